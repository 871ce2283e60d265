/*
 * Sends SimpleCallback results to a fragment that implements RequestCallback, adding the request
 * id and bundle given at construction. Results are dropped when the fragment is no longer added or
 * does not implement the interface. The Context comes from the fragment's activity at
 * construction.
 */
package com.rallezo.core.network.callback;

import android.app.Fragment;
import android.os.Bundle;

import com.rallezo.core.network.CheckingLoginResponse;

import java.util.ArrayList;

public class SimpleFragmentCallback<T> extends SimpleCallback<T> {
    private int id;
    private Fragment fragment;
    private Bundle bundle;

    public Bundle getBundle() {
        return bundle;
    }

    public Fragment getFragment() {
        return fragment;
    }

    /**
     * Widens the stored int id to long.
     */
    public long getId() {
        return id;
    }

    public SimpleFragmentCallback(Fragment fragment, int id, Bundle bundle) {
        super(fragment.getActivity());
        this.fragment = fragment;
        this.bundle = bundle;
        this.id = id;
    }

    @Override
    public void onSimpleSuccess(T model) {
        if (fragment.isAdded() && fragment instanceof RequestCallback)
            ((RequestCallback) fragment).onSuccess(id, model, bundle);
    }

    @Override
    public void onSimpleError(int errorCode, Object error) {
        if (fragment.isAdded() && fragment instanceof RequestCallback) {
            switch (errorCode) {

                case 0:
                    ((RequestCallback) fragment).onError(id, bundle, null);
                    break;
                // A 500 payload is the single CheckingLoginResponse taken from the array.
                case 500:
                    ((RequestCallback) fragment).onError(id, bundle, (CheckingLoginResponse) error);
                    break;
                // Other codes, in practice 400, pass the payload on only when it is an ArrayList;
                // any other payload gets no callback.
                default:
                    if (error instanceof ArrayList) {
                        ((RequestCallback) fragment).onError(id, bundle, error);
                    }
            }
        }
    }
}
