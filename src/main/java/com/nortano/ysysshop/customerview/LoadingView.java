/*
 * Draws a three-quarter arc and spins the whole view with an endlessly repeating linear rotation
 * animator. start makes the view visible and runs the animator; stop cancels it and removes the
 * view from layout.
 */
package com.nortano.ysysshop.customerview;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * 加载中的转圈控件：start()开始旋转，stop()停止并隐藏
 */
public class LoadingView extends View {

    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF arcRect = new RectF();
    private ObjectAnimator rotateAnimator;

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        // Stroke width is 4 dp, converted to pixels with the screen density.
        paint.setStrokeWidth(4 * context.getResources().getDisplayMetrics().density);
        paint.setColor(Color.parseColor("#fe1952"));
        // Animates the view's own rotation property, one full turn per second, repeating forever.
        rotateAnimator = ObjectAnimator.ofFloat(this, "rotation", 0f, 360f);
        rotateAnimator.setDuration(1000);
        rotateAnimator.setInterpolator(new LinearInterpolator());
        rotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The arc is inset by half the stroke width so the stroke is not clipped at the view
        // edges.
        float half = paint.getStrokeWidth() / 2;
        arcRect.set(half, half, getWidth() - half, getHeight() - half);
        // 画四分之三的圆弧，旋转起来就是转圈效果
        canvas.drawArc(arcRect, 0, 270, false, paint);
    }

    public void start() {
        setVisibility(VISIBLE);
        rotateAnimator.start();
    }

    public void stop() {
        // Because the animator has explicit values, the next start begins again from 0 degrees.
        rotateAnimator.cancel();
        setVisibility(GONE);
    }
}
