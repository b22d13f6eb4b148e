/*
 * Returns a short Toast that is not yet shown, with white text; SUCCESS picks green, and every
 * other style shares one other colour.
 */
package com.toast.style;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Stand-in for StyleToast (com.toast.style): a short Toast on a rounded background whose colour
 * tells the style.
 */
public class StyleToast {
    public static final int SUCCESS = 1;

    public static Toast makeText(Context context, CharSequence text, int style) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextColor(Color.WHITE);
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding / 2, padding, padding / 2);
        GradientDrawable background = new GradientDrawable();
        // 成功为绿色
        background.setColor(style == SUCCESS ? 0xFF4CAF50 : 0xFF555555);
        background.setCornerRadius(padding);
        view.setBackground(background);
        Toast toast = new Toast(context);
        toast.setView(view);
        toast.setDuration(Toast.LENGTH_SHORT);
        return toast;
    }
}
