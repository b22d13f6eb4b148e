/*
 * Stacks its children as full-size pages, one below another, and scrolls itself between the first
 * two. onInterceptTouchEvent watches vertical drags and takes over only when the child under the
 * finger cannot scroll further in the drag direction. onTouchEvent then follows the finger, and on
 * release either snaps back or switches page with a 300 ms scrollY animation. currentIndex is the
 * state both touch methods read, and the listener hears each switch.
 */
package com.nortano.ysysshop.customerview;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * 商品详情的上下两层布局：第一个子控件是上层（商品信息），第二个子控件是下层（图文详情）。
 * 上层滚到底后继续上拉进入下层，下层在顶部时继续下拉回到上层。
 */
public class DragScrollDetailsLayout extends ViewGroup {

    /**
     * 当前显示的层：上层或下层
     */
    public enum CurrentTargetIndex {
        UPSTAIRS, DOWNSTAIRS
    }

    /**
     * Changed only on finger release in onTouchEvent; it decides both which drag direction may be
     * intercepted and where the release animation ends.
     */
    private CurrentTargetIndex currentIndex = CurrentTargetIndex.UPSTAIRS;
    private OnSlideDetailsListener slideDetailsListener;
    private int touchSlop;
    private float downX;
    private float downY;
    /**
     * Y of the previous event, used for incremental scrolling; it is set on DOWN and again at the
     * moment of interception.
     */
    private float lastY;

    public DragScrollDetailsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnSlideDetailsListener(OnSlideDetailsListener slideDetailsListener) {
        this.slideDetailsListener = slideDetailsListener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // 每一层都占满整个布局
        int childWidthSpec = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
        int childHeightSpec = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(childWidthSpec, childHeightSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Child i is placed at i*height, so the second page sits exactly one layout height below
        // the first. A scrollY of 0 or of height therefore shows one whole page.
        int height = b - t;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).layout(0, i * height, r - l, (i + 1) * height);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // With fewer than two children there is no second page, so touches are never intercepted.
        if (getChildCount() < 2) return false;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                lastY = downY;
                break;
            case MotionEvent.ACTION_MOVE:
                // Offsets are measured from the DOWN point, not from the previous move, so the
                // slop test covers the whole gesture so far.
                float dx = ev.getX() - downX;
                float dy = ev.getY() - downY;
                // Only a drag longer than the touch slop and more vertical than horizontal is
                // considered. canScrollVertically needs view-local coordinates: adding getScrollY
                // gives content coordinates, which match the first child at top 0. The second
                // child starts at getHeight, so that is subtracted for it.
                if (Math.abs(dy) > touchSlop && Math.abs(dy) > Math.abs(dx)) {
                    // 上层向上拉且已到底，或下层向下拉且已到顶，才由本布局接管
                    boolean intercept = currentIndex == CurrentTargetIndex.UPSTAIRS
                            ? dy < 0 && !canScrollVertically(getChildAt(0), 1, ev.getX(), ev.getY() + getScrollY())
                            : dy > 0 && !canScrollVertically(getChildAt(1), -1, ev.getX(), ev.getY() + getScrollY() - getHeight());
                    if (intercept) {
                        // Resetting lastY here means the first move in onTouchEvent scrolls only
                        // by motion after interception, not by the slop already travelled.
                        lastY = ev.getY();
                        return true;
                    }
                }
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Consuming DOWN keeps the rest of the gesture coming here when no child handled
                // it.
                return true;
            case MotionEvent.ACTION_MOVE:
                // A finger moving up (lastY greater than y) increases scrollY, and the target is
                // clamped to 0..height so neither page is overscrolled. Example: scrollY 100,
                // lastY 500, y 480 gives 120.
                int target = getScrollY() + (int) (lastY - ev.getY());
                scrollTo(0, Math.max(0, Math.min(getHeight(), target)));
                lastY = ev.getY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // 拖动超过四分之一高度就切换到另一层，否则回到原来的层
                int base = currentIndex == CurrentTargetIndex.UPSTAIRS ? 0 : getHeight();
                // Example with height 800 on the upper page: releasing at scrollY 250 is more than
                // 200 from 0, so the layout switches and animates to 800. Releasing at 150
                // animates back to 0.
                if (Math.abs(getScrollY() - base) > getHeight() / 4) {
                    currentIndex = currentIndex == CurrentTargetIndex.UPSTAIRS
                            ? CurrentTargetIndex.DOWNSTAIRS : CurrentTargetIndex.UPSTAIRS;
                    if (slideDetailsListener != null) {
                        slideDetailsListener.onTargetIndexChanged(currentIndex);
                    }
                }
                int end = currentIndex == CurrentTargetIndex.UPSTAIRS ? 0 : getHeight();
                // The animator drives setScrollY through the "scrollY" property name, from the
                // current offset to the resting offset of the chosen page.
                ObjectAnimator.ofInt(this, "scrollY", getScrollY(), end).setDuration(300).start();
                break;
        }
        // Every event is reported as handled, so the whole gesture stays with this layout once it
        // has it.
        return true;
    }

    /**
     * 触点下的控件（逐层向里找）能否往direction方向滚动，x、y为view内的坐标
     */
    private boolean canScrollVertically(View view, int direction, float x, float y) {
        // The view itself is checked first. Otherwise the search follows the topmost visible child
        // under the point, starting from the last-drawn child, with the point shifted by the
        // group's scroll into that child's coordinates. Only that one child is followed, so a
        // scrollable view elsewhere does not block the drag.
        if (view.canScrollVertically(direction)) return true;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            float px = x + group.getScrollX();
            float py = y + group.getScrollY();
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View child = group.getChildAt(i);
                if (child.getVisibility() == VISIBLE && px >= child.getLeft() && px < child.getRight()
                        && py >= child.getTop() && py < child.getBottom()) {
                    return canScrollVertically(child, direction, px - child.getLeft(), py - child.getTop());
                }
            }
        }
        return false;
    }

    /**
     * 切换上下层的回调
     */
    public interface OnSlideDetailsListener {
        void onTargetIndexChanged(CurrentTargetIndex newIndex);
    }
}
