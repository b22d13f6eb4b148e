/*
 * Combines the popup slide from AnimUtil with a fade from transparent to opaque into one
 * animation.
 */
package com.nortano.ysysshop.utils;

import android.content.Context;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;

/**
 * 滑入并淡入的动画
 */
public class TranslateFadeAnimations {

    //从gravity所在的一边滑入，同时淡入
    public static Animation createTranslateFadeAnimation(Context context, int gravity) {
        Animation translate = AnimUtil.createPopupAnimation(context, gravity);
        AnimationSet set = new AnimationSet(true);
        set.addAnimation(translate);
        set.addAnimation(new AlphaAnimation(0f, 1f));
        // The set's duration is applied to both children, so the fade runs exactly as long as the
        // slide.
        set.setDuration(translate.getDuration());
        return set;
    }
}
