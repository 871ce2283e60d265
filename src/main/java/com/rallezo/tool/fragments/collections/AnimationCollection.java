/*
 * Holds the animator ids for a fragment transaction, either enter and exit only or with pop
 * animations too, and applies them to a transaction.
 */
package com.rallezo.tool.fragments.collections;

import android.app.FragmentTransaction;

/**
 * Object of collection of animations
 */
public class AnimationCollection {

    /**
     * The array length is 2 or 4, set by the chosen constructor, and setAnimationForTransaction
     * switches on it.
     */
    private final int[] collection;

    public AnimationCollection(final int enter, final int exit) {
        collection = new int[]{enter, exit};
    }

    public AnimationCollection(final int enter, final int exit, final int popEnter, final int popExit) {
        collection = new int[]{enter, exit, popEnter, popExit};
    }

    public void setAnimationForTransaction(final FragmentTransaction transaction) {
        // Only the two constructors set the array, so lengths 2 and 4 are the only cases that
        // occur.
        switch (collection.length) {
            case 2:
                transaction.setCustomAnimations(collection[0], collection[1]);
                break;
            case 4:
                // The four-argument form also sets the animations played when the transaction is
                // popped from the back stack.
                transaction.setCustomAnimations(collection[0], collection[1], collection[2], collection[3]);
                break;
        }
    }
}
