/*
 * A ProgressBar that always passes the platform horizontal progress bar style attribute as its
 * default style, including when inflated from XML.
 */
package com.nortano.ysysshop.customerview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * 好评、中评、差评比例条，水平进度条样式
 */
public class EvaluateProgressBar extends ProgressBar {

    public EvaluateProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
    }
}
