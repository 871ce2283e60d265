package com.rallezo.core.network.callback;

import java.util.ArrayList;

/**
 * Body of a 400 answer: {"errors": [...]}, read by SimpleCallback with a plain Gson.
 */
public class ErrorResponse {

    private ArrayList<String> errors;

    /**
     * An ArrayList, so that SimpleFragmentCallback passes it on; null when the body had none.
     */
    public ArrayList<String> getErrors() {
        return errors;
    }
}
