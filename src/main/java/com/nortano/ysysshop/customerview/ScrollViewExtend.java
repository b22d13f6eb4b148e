/*
 * A ScrollView that forwards every scroll position change, with new and old offsets, to one
 * optional listener.
 */
package com.nortano.ysysshop.customerview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 可以监听滚动位置的ScrollView
 */
public class ScrollViewExtend extends ScrollView {

    private ScrollViewListener scrollViewListener;

    public ScrollViewExtend(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollViewListener(ScrollViewListener scrollViewListener) {
        this.scrollViewListener = scrollViewListener;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        // super runs first, so the ScrollView's own handling is done before the listener sees the
        // change.
        super.onScrollChanged(x, y, oldx, oldy);
        if (scrollViewListener != null) {
            scrollViewListener.onScrollChanged(this, x, y, oldx, oldy);
        }
    }

    public interface ScrollViewListener {
        /**
         * x and y are the new scroll offsets and oldx and oldy the previous ones, in pixels.
         */
        void onScrollChanged(ScrollViewExtend scrollView, int x, int y, int oldx, int oldy);
    }
}
