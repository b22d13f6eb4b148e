/*
 * The chainable setters only store settings, and oneShot rolls each particle's start values once
 * into a seven-float array. A ValueAnimator runs linearly from 0 to timeToLive over timeToLive
 * milliseconds, writes the elapsed time into a full-size ParticleField and invalidates it. onDraw
 * then places every particle at its start plus velocity times elapsed milliseconds, with velocity
 * already converted from dp to pixels, and turns it by rotation speed times elapsed seconds. A new
 * oneShot first cancels and removes the previous burst, and the field removes itself when the
 * animation ends.
 */
package com.plattysoft.leonids;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import java.util.Random;

/**
 * Stand-in for Leonids' ParticleSystem: one burst of bitmap particles drawn over the activity's
 * content view. Each flies out from the emitter's centre in a random direction, turns, and fades
 * out at the end of its life.
 */
public class ParticleSystem {
    private final ViewGroup parentView;
    private final int maxParticles;
    private final Bitmap bitmap;
    private final long timeToLive;
    private final float dpToPx;
    private final Random random = new Random();
    private float minScale = 1f, maxScale = 1f;
    private float minSpeed, maxSpeed;
    private float minRotationSpeed, maxRotationSpeed;
    private long fadeOutDuration;
    private Interpolator fadeOutInterpolator = new LinearInterpolator();
    private ValueAnimator animator;
    private ParticleField field;

    public ParticleSystem(Activity activity, int maxParticles, Bitmap bitmap, long timeToLive) {
        this.parentView = activity.findViewById(android.R.id.content);
        this.maxParticles = maxParticles;
        this.bitmap = bitmap;
        this.timeToLive = timeToLive;
        this.dpToPx = activity.getResources().getDisplayMetrics().density;
    }

    public ParticleSystem setScaleRange(float minScale, float maxScale) {
        this.minScale = minScale;
        this.maxScale = maxScale;
        return this;
    }

    /**
     * 速度单位：dp/毫秒
     */
    public ParticleSystem setSpeedRange(float minSpeed, float maxSpeed) {
        this.minSpeed = minSpeed;
        this.maxSpeed = maxSpeed;
        return this;
    }

    /**
     * 旋转速度单位：度/秒
     */
    public ParticleSystem setRotationSpeedRange(float minRotationSpeed, float maxRotationSpeed) {
        this.minRotationSpeed = minRotationSpeed;
        this.maxRotationSpeed = maxRotationSpeed;
        return this;
    }

    /**
     * 生命最后 milliseconds 毫秒内淡出
     */
    public ParticleSystem setFadeOut(long milliseconds, Interpolator interpolator) {
        this.fadeOutDuration = milliseconds;
        this.fadeOutInterpolator = interpolator;
        return this;
    }

    /**
     * 从 emitter 中心一次发射 numParticles 个粒子
     */
    public void oneShot(View emitter, int numParticles) {
        int[] parentLocation = new int[2];
        int[] emitterLocation = new int[2];
        parentView.getLocationInWindow(parentLocation);
        emitter.getLocationInWindow(emitterLocation);
        float x = emitterLocation[0] - parentLocation[0] + emitter.getWidth() / 2f;
        float y = emitterLocation[1] - parentLocation[1] + emitter.getHeight() / 2f;

        int count = Math.min(numParticles, maxParticles);
        float[][] particles = new float[count][];
        for (int i = 0; i < count; i++) {
            double angle = random.nextDouble() * 2 * Math.PI;
            float speed = (minSpeed + random.nextFloat() * (maxSpeed - minSpeed)) * dpToPx;
            // x, y, x 速度, y 速度, 缩放, 初始角度, 旋转速度
            particles[i] = new float[]{x, y, (float) Math.cos(angle) * speed, (float) Math.sin(angle) * speed,
                    minScale + random.nextFloat() * (maxScale - minScale), random.nextFloat() * 360,
                    minRotationSpeed + random.nextFloat() * (maxRotationSpeed - minRotationSpeed)};
        }
        cancel();
        field = new ParticleField(particles);
        parentView.addView(field, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        animator = ValueAnimator.ofFloat(0, timeToLive);
        animator.setDuration(timeToLive);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                field.elapsed = (Float) animation.getAnimatedValue();
                field.invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                parentView.removeView(field);
            }
        });
        animator.start();
    }

    /**
     * 停止并移除粒子
     */
    public void cancel() {
        if (animator != null) {
            animator.cancel();
            parentView.removeView(field);
        }
    }

    private class ParticleField extends View {
        private final float[][] particles;
        private final Matrix matrix = new Matrix();
        private final Paint paint = new Paint();
        float elapsed;

        ParticleField(float[][] particles) {
            super(parentView.getContext());
            this.particles = particles;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float fadeStart = timeToLive - fadeOutDuration;
            float alpha = 1f;
            if (fadeOutDuration > 0 && elapsed > fadeStart) {
                alpha = 1f - fadeOutInterpolator.getInterpolation((elapsed - fadeStart) / fadeOutDuration);
            }
            paint.setAlpha((int) (255 * alpha));
            for (float[] p : particles) {
                matrix.setTranslate(-bitmap.getWidth() / 2f, -bitmap.getHeight() / 2f);
                matrix.postScale(p[4], p[4]);
                matrix.postRotate(p[5] + p[6] * elapsed / 1000f);
                matrix.postTranslate(p[0] + p[2] * elapsed, p[1] + p[3] * elapsed);
                canvas.drawBitmap(bitmap, matrix, paint);
            }
        }
    }
}
