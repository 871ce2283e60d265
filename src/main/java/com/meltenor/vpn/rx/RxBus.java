package com.meltenor.vpn.rx;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

/**
 * Hands every sent value to the current subscribers. RxJava 2 carries no null, so a null is
 * dropped.
 */
public class RxBus<T> {

    private final Subject<T> bus = PublishSubject.<T>create();

    public void send(T value) {
        if (value != null) {
            bus.onNext(value);
        }
    }

    public Observable<T> toObservable() {
        return bus;
    }
}
