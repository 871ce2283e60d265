package com.rallezo.core.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rallezo.core.activities.AbstractLauncher;

/**
 * Base of every screen fragment. onCreateView inflates getLayoutId() and runs initViews,
 * initListeners and initContent on the new view, in that order, so all three have run before
 * onViewCreated.
 */
public abstract class AbstractBasic extends Fragment {

    protected abstract int getLayoutId();

    protected abstract void initViews(View contentView);

    protected abstract int getHeaderIconsPolicy();

    public abstract void onRefresh();

    /**
     * Can override
     */
    protected void initListeners(View contentView) {
    }

    /**
     * Can override
     */
    protected void initContent() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View contentView = inflater.inflate(getLayoutId(), container, false);
        initViews(contentView);
        initListeners(contentView);
        initContent();
        return contentView;
    }

    /**
     * Shows fragment in the launcher's container, on the back stack (see CompositeFragmentManager).
     */
    public void commit(Fragment fragment, String tag, Bundle args) {
        ((AbstractLauncher) getActivity()).onCommit(fragment, tag, args);
    }

    /**
     * Pops what was committed over this fragment, back to its own back stack entry. Nothing
     * happens when this fragment is on top or has no entry.
     */
    public void popBack() {
        getFragmentManager().popBackStack(getTag(), 0);
    }
}
