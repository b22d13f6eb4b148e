/*
 * Only Default is defined; the real Transformer has many more animations.
 */
package com.youth.banner;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Stand-in for Banner 1.x's Transformer: the page animations callers pick from.
 */
public class Transformer {
    /**
     * 默认左右滑动，不加额外效果
     */
    public static final ViewPager.PageTransformer Default = new ViewPager.PageTransformer() {
        @Override
        public void transformPage(View page, float position) {
        }
    };
}
