/*
 * Adds a direction check before SwipeRefreshLayout's own intercept logic. Once a gesture has moved
 * sideways further than the touch slop and further than it moved vertically, every later move of
 * that gesture returns false, so the child keeps the horizontal swipe.
 */
package com.nortano.ysysshop.customerview;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * 只响应竖直下拉的刷新布局：横向滑动（如轮播图）不被拦截
 */
public class VerticalSwipeRefreshLayout extends SwipeRefreshLayout {

    private int touchSlop;
    private float startX;
    private float startY;
    private boolean horizontalDrag;     //本次手势是否为横向滑动

    public VerticalSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startX = ev.getX();
                startY = ev.getY();
                // Each new gesture starts undecided.
                horizontalDrag = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Once a gesture is marked horizontal, the base class is not consulted again until
                // the next DOWN.
                if (horizontalDrag) {
                    return false;
                }
                float dx = Math.abs(ev.getX() - startX);
                float dy = Math.abs(ev.getY() - startY);
                if (dx > touchSlop && dx > dy) {
                    horizontalDrag = true;
                    return false;
                }
                break;
        }
        // DOWN and moves that are still undecided go to the base class, so vertical
        // pull-to-refresh works as usual.
        return super.onInterceptTouchEvent(ev);
    }
}
