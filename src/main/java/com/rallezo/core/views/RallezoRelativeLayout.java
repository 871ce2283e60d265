/*
 * A RelativeLayout subclass with the three standard constructors, for use from code and from XML
 * inflation. Its layout-change listener override only hands the listener to the superclass, so
 * behavior is unchanged.
 */
package com.rallezo.core.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

public class RallezoRelativeLayout extends RelativeLayout {
    public RallezoRelativeLayout(Context context) {
        super(context);
    }

    public RallezoRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RallezoRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void addOnLayoutChangeListener(View.OnLayoutChangeListener listener) {
        super.addOnLayoutChangeListener(listener);
    }
}
