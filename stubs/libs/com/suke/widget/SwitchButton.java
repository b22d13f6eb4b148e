package com.suke.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;

/**
 * Stand-in for SwitchButton (com.suke.widget.SwitchButton): an on/off switch view; a tap or
 * setChecked with a new state tells the listener.
 */
public class SwitchButton extends View implements Checkable {
    private boolean checked;
    private OnCheckedChangeListener onCheckedChangeListener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    public interface OnCheckedChangeListener {
        void onCheckedChanged(SwitchButton view, boolean isChecked);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        // Custom sb_ attributes in attrs, such as colours and the starting checked state, are not
        // read here, unlike in the library, so the switch always starts off.
        super(context, attrs);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle();
            }
        });
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.onCheckedChangeListener = listener;
    }

    @Override
    public void setChecked(boolean checked) {
        if (this.checked == checked) {
            return;
        }
        // The state flips at once with no sliding animation, where the library animates the knob.
        this.checked = checked;
        invalidate();
        if (onCheckedChangeListener != null) {
            onCheckedChangeListener.onCheckedChanged(this, checked);
        }
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(resolveSize((int) (52 * density), widthMeasureSpec),
                resolveSize((int) (32 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // 开：绿色轨道、圆钮在右；关：灰色轨道、圆钮在左；不可用时半透明
        int alpha = isEnabled() ? 255 : 110;
        float height = getHeight();
        rect.set(0, 0, getWidth(), height);
        paint.setColor(checked ? 0xFF51D367 : 0xFFDDDDDD);
        paint.setAlpha(alpha);
        canvas.drawRoundRect(rect, height / 2, height / 2, paint);
        paint.setColor(Color.WHITE);
        paint.setAlpha(alpha);
        float radius = height / 2 - 2;
        canvas.drawCircle(checked ? getWidth() - height / 2 : height / 2, height / 2, radius, paint);
    }
}
