/*
 * Hands out AnimationCollection objects by type from one shared instance. Each collection is built
 * on first request and cached in a static SparseArray keyed by type. Later calls with the same
 * type return the same object.
 */
package com.rallezo.tool.fragments.collections;

import android.util.SparseArray;

/**
 * Factory of animation collections
 */
public final class AnimationCollectionFactory {

    /**
     * The cache is shared by every caller and has no synchronization, so concurrent first requests
     * for one type may each build a collection.
     */
    private static final SparseArray<AnimationCollection> CACHE = new SparseArray<AnimationCollection>();

    private AnimationCollectionFactory() {
    }

    /**
     * The holder class is initialized only on first access, which creates the single instance
     * lazily without locking.
     */
    public static AnimationCollectionFactory getInstance() {
        return AnimationCollectionFactoryHolder.INSTANCE;
    }

    public final AnimationCollection get(final int typeAnimation) {
        AnimationCollection animationCollection = CACHE.get(typeAnimation);
        if (animationCollection == null) {
            animationCollection = getAnimationCollection(typeAnimation);
            // An unknown type gives null, which is not cached, so each request for that type runs
            // the switch again and returns null.
            if (animationCollection != null) {
                CACHE.put(typeAnimation, animationCollection);
            }
        }
        return animationCollection;
    }

    private AnimationCollection getAnimationCollection(final int typeAnimation) {
        AnimationCollection collection = null;

        // Only ALPHA and SLIDE map to a collection; any other value falls through and leaves
        // collection null.
        switch (typeAnimation) {
            case Type.ALPHA:
                collection = new AlphaAnimationCollection();
                break;
            case Type.SLIDE:
                collection = new SlideAnimationCollection();
                break;
        }

        return collection;
    }

    public static class AnimationCollectionFactoryHolder {
        public static final AnimationCollectionFactory INSTANCE = new AnimationCollectionFactory();
    }

    /**
     * Types of animation collection
     */
    public interface Type {
        /**
         * These values serve as both the switch labels and the cache keys, so each type needs a
         * distinct value.
         */
        int ALPHA = 12289;
        int SLIDE = 12290;
    }
}
