package com.rallezo.tool.fragments.collections;

import com.rallezo.tool.fragments.R;

/**
 * Forward the new fragment slides in from the right and the old one out to the left; a pop
 * slides the other way.
 */
public class SlideAnimationCollection extends AnimationCollection {

    public SlideAnimationCollection() {
        super(R.animator.slide_left_enter, R.animator.slide_left_exit,
                R.animator.slide_right_enter, R.animator.slide_right_exit);
    }
}
