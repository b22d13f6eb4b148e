/*
 * Draws a looping firework: an image rises from the bottom at a random horizontal spot, bursts
 * into particles at the top and launches again from a new spot. startFirework animates the image's
 * bottom margin. When the climb ends it builds a particle system, fires one burst from the image,
 * then after a short pause relaunches itself on the UI thread. The looping flag is checked at each
 * climb's end, and stopFirework clears it and hides the image. The animation relies on the bitmap,
 * screen size and context that the resource-id constructor sets.
 */
package com.obrolio.firework_core;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.Display;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ValueAnimator;
import com.plattysoft.leonids.ParticleSystem;

import java.util.Random;

public class FireWorkView extends RelativeLayout {

    public ImageView fireImage;
    private LayoutParams imageParams;
    private Bitmap bitmap;
    private ParticleSystem particleSystem;
    private int screenWidth;
    private int screenHeight;
    private Context context;
    private Random random = new Random();
    /**
     * Checked when each climb ends; once it is false, no burst or relaunch follows.
     */
    boolean looping = true;

    public FireWorkView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initImage(context);
    }

    public FireWorkView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initImage(context);
    }

    /**
     * Decodes the firework bitmap and reads the display size before initImage, so the image and
     * the random ranges in startFirework have their values; context must be an Activity.
     */
    public FireWorkView(Context context,int resId) {
        super(context);
        this.context = context;
        Display display = ((Activity)context).getWindowManager()
                .getDefaultDisplay();
        bitmap=BitmapFactory.decodeResource(this.getResources(),
                resId);
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();
        initImage(context);
    }

    public void startParticles() {
        // A fresh system for each burst: up to 100 particles of the bitmap, each living 2000 ms,
        // scaled 0.5 to 1, moving at 0.1 to 0.5 speed, spinning 90 to 180 degrees per second, and
        // fading out over the last 200 ms.
        particleSystem=new ParticleSystem((Activity)context,100,bitmap,2000L);
        particleSystem.setScaleRange(0.5f, 1.0f);
        particleSystem.setSpeedRange(0.1f, 0.5f);
        particleSystem.setRotationSpeedRange(90.f, 180.0f);
        particleSystem.setFadeOut(200L, new AccelerateInterpolator());
    }

    public void initImage(Context context) {
        fireImage = new ImageView(context);
        fireImage.setImageBitmap(bitmap);
        imageParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        imageParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        fireImage.setLayoutParams(imageParams);
        addView(fireImage);
    }

    public void startFirework() {
        fireImage.setVisibility(View.VISIBLE);
        // The left margin lands in the middle third of the screen, e.g. width 1080 gives 360 to
        // 719; nextInt needs screenWidth of at least 3.
        imageParams.leftMargin = random.nextInt(screenWidth / 3)+screenWidth/3;
        fireImage.setLayoutParams(imageParams);
        // Climbs from 0 to a random peak in the middle third of the height, e.g. height 1920 gives
        // 640 to 1279 px.
        ValueAnimator valueAnimator = ValueAnimator
                .ofInt(new int[] { 0,
                        random.nextInt((screenHeight / 3)) + screenHeight / 3 });
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (Integer) animation.getAnimatedValue();
                imageParams.bottomMargin = value;
                fireImage.setLayoutParams(imageParams);
            }
        });
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // burst at the top, then launch again from a new position
                if(looping){
                    startParticles();
                    particleSystem.oneShot(fireImage, 50);
                    // The 100 ms pause runs off the UI thread; hiding the image and relaunching
                    // are posted back because they change views.
                    new Thread(){
                        public void run() {
                            SystemClock.sleep(100);
                            ((Activity)context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    fireImage.setVisibility(View.GONE);
                                    startFirework();
                                }
                            });
                        };
                    }.start();
                }
            }

            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });
        valueAnimator.setDuration(1000L);
        valueAnimator.start();
    }

    public void stopFirework(){
        // Before the first burst particleSystem is null: there is no burst to cancel, but the
        // image is still hidden and looping cleared, so no burst or relaunch follows.
        if(particleSystem!=null){
            particleSystem.cancel();
        }
        fireImage.clearAnimation();
        fireImage.setVisibility(View.GONE);
        looping = false;
    }

}
