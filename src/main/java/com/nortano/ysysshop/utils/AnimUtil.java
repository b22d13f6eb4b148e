/*
 * Builds a vertical slide-in for popups, lasting the platform's medium animation time.
 */
package com.nortano.ysysshop.utils;

import android.content.Context;
import android.view.Gravity;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * 动画工具类
 */
public class AnimUtil {

    /**
     * 弹出窗口从gravity所在的一边（Gravity.TOP或Gravity.BOTTOM）滑入
     */
    public static Animation createPopupAnimation(Context context, int gravity) {
        // RELATIVE_TO_SELF makes -1 one own height above and 1 one height below; any other gravity
        // gives 0, so the view does not move.
        float fromY = gravity == Gravity.TOP ? -1f : gravity == Gravity.BOTTOM ? 1f : 0f;
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, 0f);
        animation.setDuration(context.getResources().getInteger(android.R.integer.config_mediumAnimTime));
        return animation;
    }
}
