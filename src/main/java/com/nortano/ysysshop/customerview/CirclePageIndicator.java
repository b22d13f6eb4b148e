/*
 * Draws one dot per ViewPager page, filled for the selected page and outlined for the others.
 * setViewPager registers the indicator as the pager's page listener and reads the current item;
 * onPageSelected then stores the new page and redraws. All three page callbacks are passed on to
 * the single listener set through setOnPageChangeListener. The dot count is read from the pager's
 * adapter on every measure and draw, so it stays 0 until a pager with an adapter is bound.
 */
package com.nortano.ysysshop.customerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * 引导页圆点指示器：每页一个圆点，当前页的圆点为实心
 */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {

    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener pageChangeListener;  //外部的翻页监听，由指示器转发
    private int currentPage;
    private float radius;
    private Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The radius is 4 dp in pixels, and the outline stroke is a third of it.
        radius = 4 * context.getResources().getDisplayMetrics().density;
        fillPaint.setColor(Color.parseColor("#fe1952"));
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(radius / 3);
        strokePaint.setColor(Color.parseColor("#9B9B9B"));
    }

    /**
     * 绑定ViewPager，指示器接管它的翻页监听
     */
    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        viewPager.addOnPageChangeListener(this);
        currentPage = viewPager.getCurrentItem();
        // The width depends on the page count, so a new layout pass is requested along with the
        // redraw.
        requestLayout();
        invalidate();
    }

    /**
     * 设置翻页监听，翻页事件经指示器转发
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.pageChangeListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getCount();
        // Each dot takes one diameter, a gap of one diameter sits between dots, and 1 px is added.
        // Radius 8 with 3 pages gives 48 + 32 + 1 = 81, plus padding.
        int width = (int) (getPaddingLeft() + getPaddingRight() + count * radius * 2 + (count - 1) * radius * 2 + 1);
        int height = (int) (getPaddingTop() + getPaddingBottom() + radius * 2 + 1);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getCount();
        if (count == 0) return;
        // 圆点之间间隔一个直径，整体居中
        float total = count * radius * 2 + (count - 1) * radius * 2;
        // Centers the row in the full view width. With width 81, radius 8 and 3 pages, the dot
        // centers fall at 8.5, 40.5 and 72.5, four radii apart.
        float startX = (getWidth() - total) / 2 + radius;
        float cy = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            float cx = startX + i * radius * 4;
            canvas.drawCircle(cx, cy, radius, i == currentPage ? fillPaint : strokePaint);
        }
    }

    private int getCount() {
        if (viewPager == null || viewPager.getAdapter() == null) return 0;
        return viewPager.getAdapter().getCount();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Scrolling does not move the filled dot; it moves only when onPageSelected runs.
        if (pageChangeListener != null) {
            pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        currentPage = position;
        invalidate();
        if (pageChangeListener != null) {
            pageChangeListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (pageChangeListener != null) {
            pageChangeListener.onPageScrollStateChanged(state);
        }
    }
}
