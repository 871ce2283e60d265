package com.rallezo.tool.fragments;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;

import com.rallezo.tool.fragments.collections.AnimationCollectionFactory;

/**
 * Shows fragments one at a time in a container of the activity, with a back stack.
 */
public class CompositeFragmentManager {

    public final FragmentManager manager;
    private final int containerId;

    public CompositeFragmentManager(FragmentManager manager, int containerId) {
        this.manager = manager;
        this.containerId = containerId;
    }

    /**
     * Replaces the fragment in the container with fragment (slide animation), under tag. args,
     * when not null, become the fragment's arguments. The replace goes on the back stack, named
     * tag, when it replaces a fragment, so Back returns to that one; the first fragment of an
     * empty container is not put on it.
     */
    public void commit(Fragment fragment, String tag, Bundle args) {
        if (args != null) {
            fragment.setArguments(args);
        }
        final boolean replacesFragment = getCurrent() != null;
        final FragmentTransaction transaction = manager.beginTransaction();
        if (replacesFragment) {
            AnimationCollectionFactory.getInstance().get(AnimationCollectionFactory.Type.SLIDE)
                    .setAnimationForTransaction(transaction);
        }
        transaction.replace(containerId, fragment, tag);
        if (replacesFragment) {
            transaction.addToBackStack(tag);
        }
        transaction.commit();
    }

    /**
     * The fragment now in the container, or null.
     */
    public Fragment getCurrent() {
        return manager.findFragmentById(containerId);
    }
}
