/*
 * An EditText whose onTouchEvent always returns false, so it never consumes a touch and the event
 * goes on to its parent's handling.
 */
package com.nortano.ysysshop.customerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * 只用来显示日期的输入框：自己不处理触摸事件，点击交给外层的行布局（弹出日期选择器）
 */
public class DispatchEditText extends EditText {

    public DispatchEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }
}
