/*
 * Fluent setters write paging integers into the inherited bundle and return this, so calls can
 * chain.
 */
package com.rallezo.core;

import android.os.Bundle;

/**
 * Builder for args passed in a bundle
 *
 */
public class CommonBundleBuilder extends BundleBuilder {

    public CommonBundleBuilder(Bundle bundle) {
        super(bundle);
    }

    public CommonBundleBuilder() {
    }

    public CommonBundleBuilder putIntOffset(int offset){

        // The keys "offset", "count" and "limit" must match the names used wherever this bundle is
        // read back.
        bundle.putInt("offset",offset);

        return this;
    }

    public CommonBundleBuilder putIntCount(int count){

        bundle.putInt("count",count);

        return this;
    }

    public CommonBundleBuilder putIntLimit(int limit){

        bundle.putInt("limit",limit);

        return this;
    }
}
