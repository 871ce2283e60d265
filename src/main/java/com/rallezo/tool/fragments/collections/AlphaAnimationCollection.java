package com.rallezo.tool.fragments.collections;

import com.rallezo.tool.fragments.R;

/**
 * Fade in and out, the same way for pops.
 */
public class AlphaAnimationCollection extends AnimationCollection {

    public AlphaAnimationCollection() {
        super(R.animator.alpha_enter, R.animator.alpha_exit, R.animator.alpha_enter, R.animator.alpha_exit);
    }
}
