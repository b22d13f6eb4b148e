/*
 * Keeps page swiping working with zoomable pages by turning an intercept failure into a plain
 * refusal to intercept.
 */
package com.velrovo.library.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager for zoomable PhotoView pages. A pinch on a page can make the pager's intercept
 * throw IllegalArgumentException (pointer index out of range); such an event is not
 * intercepted instead.
 */
public class HackyViewPager extends ViewPager {

    /**
     * The two-argument constructor lets the pager be inflated from an XML layout.
     */
    public HackyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}
