/*
 * Intercepts a leftward move past the touch slop once the first child cannot scroll further right.
 * onTouchEvent then slides that child by half the drag and resets it on release or cancel.
 */
package com.android.yzl.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Stand-in for PullLeftToRefreshLayout (com.android.yzl.lib): when its content is scrolled to the
 * right end, pulling further left by 60dp and letting go calls onRefresh.
 */
public class PullLeftToRefreshLayout extends FrameLayout {
    private OnRefreshListener onRefreshListener;
    private final int touchSlop;
    private final int refreshDistance;
    private float downX;

    public interface OnRefreshListener {
        void onRefresh();
    }

    public PullLeftToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        refreshDistance = (int) (60 * context.getResources().getDisplayMetrics().density);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.onRefreshListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            // 内容已到最右端还在向左拉，由本控件接管
            View content = getChildAt(0);
            return downX - ev.getX() > touchSlop && content != null && !content.canScrollHorizontally(1);
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        View content = getChildAt(0);
        float distance = Math.max(0, downX - ev.getX());
        if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && content != null) {
            content.setTranslationX(-distance / 2);
        } else if (ev.getActionMasked() == MotionEvent.ACTION_UP || ev.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            if (content != null) {
                content.setTranslationX(0);
            }
            if (ev.getActionMasked() == MotionEvent.ACTION_UP && distance > refreshDistance && onRefreshListener != null) {
                onRefreshListener.onRefresh();
            }
        }
        return true;
    }
}
