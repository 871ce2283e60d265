/*
 * Stand-in for com.tbruyelle.rxpermissions2.RxPermissions, which no registry serves. request asks
 * Android for the permissions not yet granted, through a headless fragment that receives
 * onRequestPermissionsResult, and emits once whether all of them are granted.
 */
package com.tbruyelle.rxpermissions2;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.subjects.ReplaySubject;

public class RxPermissions {

    private static final String TAG = "RxPermissions";
    private static final int REQUEST_CODE = 42;

    private final Activity activity;

    public RxPermissions(Activity activity) {
        this.activity = activity;
    }

    public Observable<Boolean> request(final String... permissions) {
        return Observable.defer(new Callable<ObservableSource<Boolean>>() {
            @Override
            public ObservableSource<Boolean> call() {
                final List<String> missing = new ArrayList<>();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    for (String permission : permissions) {
                        if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED)
                            missing.add(permission);
                    }
                }
                if (missing.isEmpty())
                    return Observable.just(true);
                PermissionsFragment fragment = getFragment();
                // A new subject per request keeps the answer even if it came before the subscription.
                fragment.results = ReplaySubject.create();
                fragment.requestPermissions(missing.toArray(new String[missing.size()]), REQUEST_CODE);
                return fragment.results.take(1);
            }
        });
    }

    private PermissionsFragment getFragment() {
        FragmentManager manager = activity.getFragmentManager();
        PermissionsFragment fragment = (PermissionsFragment) manager.findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = new PermissionsFragment();
            manager.beginTransaction().add(fragment, TAG).commitAllowingStateLoss();
            manager.executePendingTransactions();
        }
        return fragment;
    }

    /** Headless fragment, added under the tag "RxPermissions", that receives the answer. */
    public static class PermissionsFragment extends Fragment {

        ReplaySubject<Boolean> results = ReplaySubject.create();

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            if (requestCode != REQUEST_CODE)
                return;
            boolean granted = permissions.length > 0;
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED)
                    granted = false;
            }
            results.onNext(granted);
        }
    }
}
