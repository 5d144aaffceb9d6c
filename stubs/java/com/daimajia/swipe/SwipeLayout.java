// Stand-in for daimajia AndroidSwipeLayout's SwipeLayout (the published 1.2.0 is built against the
// old support library). Only the members the app calls; it has no swipe gesture, so a row is never
// open and close() has nothing to slide back.
package com.daimajia.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class SwipeLayout extends FrameLayout {

    public SwipeLayout(Context context) {
        super(context);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwipeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void close() {
    }
}
