package com.rallezo.core.network.callback;

import android.os.Bundle;

/**
 * Implemented by fragments that SimpleFragmentCallback reports to. operationTag is the id the
 * request was started with, additional the bundle given with it.
 */
public interface RequestCallback {

    void onSuccess(int operationTag, Object successObject, Bundle additional);

    /**
     * object is null, a CheckingLoginResponse (status 500) or the ErrorResponse errors (400).
     */
    void onError(int operationTag, Bundle additional, Object object);
}
