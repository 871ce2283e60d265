package com.rallezo.core;

import android.os.Bundle;

/**
 * Fills a bundle through chained calls; build() hands it out.
 */
public class BundleBuilder {

    protected final Bundle bundle;

    public BundleBuilder() {
        this(new Bundle());
    }

    /**
     * Writes into the given bundle.
     */
    public BundleBuilder(Bundle bundle) {
        this.bundle = bundle;
    }

    public BundleBuilder putString(String key, String value) {
        bundle.putString(key, value);
        return this;
    }

    public BundleBuilder putInt(String key, int value) {
        bundle.putInt(key, value);
        return this;
    }

    public Bundle build() {
        return bundle;
    }
}
