/*
 * Abstract list fragment base whose onResume only delegates to the superclass.
 */
package com.meltenor.vpn.fragments.base;

import com.rallezo.core.fragments.AbstractBasicList;

public abstract class BaseApplicationListFragment extends AbstractBasicList {

    @Override
    public void onResume() {
        super.onResume();
    }
}
