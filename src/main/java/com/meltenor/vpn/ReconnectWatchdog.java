/*
 * Counts down a fixed delay and then asks the owning PostAuthorizationFragment to reconnect,
 * unless stop is called first. start launches a one-second ticker that logs the remaining seconds
 * to the fragment's console and calls reconnect once all ticks finish. stop disposes the ticker,
 * which logs the connection state instead. A disposed Disposable marks the idle state, so a call
 * to start while a countdown is running does nothing.
 */
package com.meltenor.vpn;

import com.meltenor.vpn.fragments.PostAuthorizationFragment;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

public class ReconnectWatchdog {
    private static final int DEFAULT_DELAY = 25 * 1000;

    private int delay = DEFAULT_DELAY;
    /**
     * Starts out disposed so the first call to start passes its idle check.
     */
    private Disposable disposable = Disposables.disposed();
    private final PostAuthorizationFragment fragment;

    public ReconnectWatchdog(PostAuthorizationFragment fragment) {
        this.fragment = fragment;
        this.delay = DEFAULT_DELAY; // reset delay
    }

    public void start() {
        if (disposable.isDisposed()) {
            // The default 25000 ms gives 25 ticks; a delay under 1000 ms would give 0 ticks and
            // complete at once.
            int seconds = delay / 1000;
            writeToConsole("started, time: " + seconds);
            disposable = Observable.interval(1, TimeUnit.SECONDS)
                    .subscribeOn(Schedulers.computation())
                    .observeOn(AndroidSchedulers.mainThread())
                    .take(seconds)
                    .doOnNext(new Consumer<Long>() {
                        @Override
                        public void accept(Long aLong) throws Exception {
                            // aLong counts up from 0, so the log shows 25 down to 1.
                            writeToConsole("time: " + (seconds - aLong));
                        }
                    })
                    .doOnDispose(new Action() {
                        @Override
                        public void run() throws Exception {
                            writeToConsole("stopped, state: " + fragment.getCurrentConnectionState());
                        }
                    })
                    .doOnComplete(new Action() {
                        @Override
                        public void run() throws Exception {
                            // Completion only happens after every tick has been emitted; disposing
                            // through stop ends the chain without reaching this point.
                            reconnect();
                        }
                    })
                    .subscribe();
        }
    }

    public void stop() {
        disposable.dispose();
    }

    private void reconnect() {
        writeToConsole("Finished, state: " + fragment.getCurrentConnectionState() + ", try reconnect");
        fragment.reConnect(true);
    }

    private void writeToConsole(String output) {
        // Every message is prefixed so watchdog lines stand out in the fragment's console.
        fragment.writeToConsole("Reconnect WDT: " + output);
    }

    private boolean isStopCommand() {
        switch (fragment.getCurrentConnectionState()) {
            case "CONNECTED":
                return true;
        }
        return false;
    }
}
