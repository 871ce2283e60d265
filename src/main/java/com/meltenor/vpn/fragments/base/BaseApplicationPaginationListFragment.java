/*
 * Abstract paginated list fragment base whose onResume only calls the superclass and adds nothing.
 */
package com.meltenor.vpn.fragments.base;

import com.rallezo.core.fragments.AbstractBasicListPagination;

public abstract class BaseApplicationPaginationListFragment extends AbstractBasicListPagination {

    @Override
    public void onResume() {
        super.onResume();
    }
}
