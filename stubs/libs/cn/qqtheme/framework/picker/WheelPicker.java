/*
 * Subclasses supply the wheels and the submit action. show() calls makeCenterView each time, so
 * wheels are rebuilt on every show, and 确定 dismisses the dialog before calling onSubmit.
 */
package cn.qqtheme.framework.picker;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

/**
 * Stand-in for AndroidPicker's WheelPicker: a dialog at the bottom of the screen with a
 * "取消 / title / 确定" bar above the wheels (NumberPicker); 确定 reports the choice.
 */
public abstract class WheelPicker {
    protected final Activity activity;
    private CharSequence titleText = "";
    private int textSize = 16;
    private int textColor = Color.BLACK;
    private int offset = 1;
    private boolean lineVisible = true;
    private boolean shadowVisible = true;
    private boolean cycleDisable = true;

    protected WheelPicker(Activity activity) {
        this.activity = activity;
    }

    public void setTitleText(CharSequence titleText) {
        this.titleText = titleText;
    }

    /**
     * 字号，单位 sp
     */
    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    /**
     * 选中项上下各显示的条数（NumberPicker 固定三项，这里决定滚轮高度）
     */
    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setLineVisible(boolean lineVisible) {
        this.lineVisible = lineVisible;
    }

    public void setShadowVisible(boolean shadowVisible) {
        this.shadowVisible = shadowVisible;
    }

    public void setCycleDisable(boolean cycleDisable) {
        this.cycleDisable = cycleDisable;
    }

    /**
     * 滚轮区域
     */
    protected abstract View makeCenterView();

    /**
     * 点击确定
     */
    protected abstract void onSubmit();

    public void show() {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        LinearLayout topBar = new LinearLayout(activity);
        TextView cancelView = barText("取消");
        TextView titleView = barText(titleText);
        TextView submitView = barText("确定");
        topBar.addView(cancelView);
        topBar.addView(titleView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        topBar.addView(submitView);
        root.addView(topBar);
        root.addView(makeCenterView());
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        submitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                onSubmit();
            }
        });
        dialog.setContentView(root);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.show();
    }

    private TextView barText(CharSequence text) {
        TextView view = new TextView(activity);
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        int padding = dp(12);
        view.setPadding(padding, padding, padding, padding);
        return view;
    }

    /**
     * 按设置新建一个滚轮，权重 1
     */
    protected NumberPicker createWheel(LinearLayout parent) {
        NumberPicker wheel = new NumberPicker(activity);
        wheel.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        wheel.setTextColor(textColor);
        wheel.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSize,
                activity.getResources().getDisplayMetrics()));
        if (!lineVisible) {
            wheel.setSelectionDividerHeight(0);
        }
        wheel.setVerticalFadingEdgeEnabled(shadowVisible);
        parent.addView(wheel, new LinearLayout.LayoutParams(0, dp((2 * offset + 1) * (textSize + 24)), 1));
        return wheel;
    }

    /**
     * 换滚轮的选项并选中第 index 项
     */
    protected void setWheelValues(NumberPicker wheel, String[] values, int index) {
        wheel.setDisplayedValues(null);
        wheel.setMinValue(0);
        wheel.setMaxValue(values.length - 1);
        wheel.setDisplayedValues(values);
        wheel.setValue(index);
        wheel.setWrapSelectorWheel(!cycleDisable);
    }

    private int dp(int value) {
        return (int) (value * activity.getResources().getDisplayMetrics().density);
    }
}
