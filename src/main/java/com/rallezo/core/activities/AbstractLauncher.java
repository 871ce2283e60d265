package com.rallezo.core.activities;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;

import com.rallezo.tool.fragments.CompositeFragmentManager;

/**
 * Activity that shows its screens as fragments in one container. onCreate sets the content view
 * and the fragment manager; the first fragment (getInitFragment) is committed in onPostCreate, so
 * a subclass's own onCreate has finished before that fragment builds its views.
 */
public abstract class AbstractLauncher extends Activity {

    protected CompositeFragmentManager fragmentManager;

    protected abstract void initSocialNetworks();

    protected abstract void initViews();

    protected abstract void initDependencies();

    protected abstract int getContentViewLayoutResId();

    protected abstract int getContentViewContainerId();

    protected abstract Fragment getInitFragment();

    /**
     * Called when the back stack changed, with the fragment now in the container.
     */
    public abstract void onChange(Fragment current);

    public abstract void onEvent(int event, Bundle args);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initDependencies();
        setContentView(getContentViewLayoutResId());
        fragmentManager = new CompositeFragmentManager(getFragmentManager(), getContentViewContainerId());
        fragmentManager.manager.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                onChange(fragmentManager.getCurrent());
            }
        });
        initSocialNetworks();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // A restored activity already holds its fragments.
        if (fragmentManager.getCurrent() == null) {
            final Fragment initFragment = getInitFragment();
            fragmentManager.commit(initFragment, initFragment.getClass().getSimpleName(), null);
        }
    }

    /** Pops the back stack first; Robolectric's ShadowActivity.onBackPressed only finishes. */
    @Override
    public void onBackPressed() {
        if (fragmentManager.manager.getBackStackEntryCount() > 0) {
            fragmentManager.manager.popBackStackImmediate();
        } else {
            super.onBackPressed();
        }
    }

    public CompositeFragmentManager getCompositeFragmentManager() {
        return fragmentManager;
    }

    public void onCommit(Fragment fragment, String tag, Bundle args) {
        fragmentManager.commit(fragment, tag, args);
    }
}
