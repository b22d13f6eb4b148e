/*
 * Shows the items on one wheel, starting at the first, and reports the chosen index and item on
 * 确定.
 */
package cn.qqtheme.framework.picker;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

/**
 * Stand-in for AndroidPicker's OptionPicker: one wheel over the given items.
 */
public class OptionPicker extends WheelPicker {
    private final String[] items;
    private NumberPicker wheel;
    private OnOptionPickListener onOptionPickListener;

    public interface OnOptionPickListener {
        void onOptionPicked(int index, String item);
    }

    public OptionPicker(Activity activity, String[] items) {
        super(activity);
        this.items = items;
    }

    public void setOnOptionPickListener(OnOptionPickListener listener) {
        this.onOptionPickListener = listener;
    }

    @Override
    protected View makeCenterView() {
        LinearLayout layout = new LinearLayout(activity);
        wheel = createWheel(layout);
        setWheelValues(wheel, items, 0);
        return layout;
    }

    @Override
    protected void onSubmit() {
        if (onOptionPickListener != null) {
            onOptionPickListener.onOptionPicked(wheel.getValue(), items[wheel.getValue()]);
        }
    }
}
