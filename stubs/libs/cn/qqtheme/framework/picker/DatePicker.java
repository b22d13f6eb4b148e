/*
 * Builds year, month and day NumberPicker wheels; every change rereads all three and calls
 * refreshMonthsAndDays, which clamps month and day into the range and relabels their wheels.
 */
package cn.qqtheme.framework.picker;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * Stand-in for AndroidPicker's DatePicker (year-month-day mode): year, month and day wheels
 * kept inside the range; reports "yyyy", "MM", "dd".
 */
public class DatePicker extends WheelPicker {
    private int startYear = 2010, startMonth = 1, startDay = 1;
    private int endYear = 2020, endMonth = 12, endDay = 31;
    private int year = 2010, month = 1, day = 1;
    private NumberPicker yearWheel, monthWheel, dayWheel;
    private OnYearMonthDayPickListener onDatePickListener;

    public interface OnYearMonthDayPickListener {
        void onDatePicked(String year, String month, String day);
    }

    public DatePicker(Activity activity) {
        super(activity);
    }

    public void setRangeStart(int startYear, int startMonth, int startDay) {
        this.startYear = startYear;
        this.startMonth = startMonth;
        this.startDay = startDay;
    }

    public void setRangeEnd(int endYear, int endMonth, int endDay) {
        this.endYear = endYear;
        this.endMonth = endMonth;
        this.endDay = endDay;
    }

    public void setSelectedItem(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    public void setOnDatePickListener(OnYearMonthDayPickListener listener) {
        this.onDatePickListener = listener;
    }

    @Override
    protected View makeCenterView() {
        LinearLayout layout = new LinearLayout(activity);
        yearWheel = createWheel(layout);
        monthWheel = createWheel(layout);
        dayWheel = createWheel(layout);
        year = Math.max(startYear, Math.min(year, endYear));
        setWheelValues(yearWheel, labels(startYear, endYear, "年"), year - startYear);
        refreshMonthsAndDays();
        NumberPicker.OnValueChangeListener changeListener = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // 各滚轮的选项仍按原来的年、月排列，先读日、月再读年
                day = dayWheel.getValue() + minDay();
                month = monthWheel.getValue() + minMonth();
                year = startYear + yearWheel.getValue();
                refreshMonthsAndDays();
            }
        };
        yearWheel.setOnValueChangedListener(changeListener);
        monthWheel.setOnValueChangedListener(changeListener);
        dayWheel.setOnValueChangedListener(changeListener);
        return layout;
    }

    private int minMonth() {
        return year == startYear ? startMonth : 1;
    }

    private int minDay() {
        return year == startYear && month == startMonth ? startDay : 1;
    }

    /**
     * 按选中的年、月重排月份和日期，超出范围的取边界
     */
    private void refreshMonthsAndDays() {
        int maxMonth = year == endYear ? endMonth : 12;
        month = Math.max(minMonth(), Math.min(month, maxMonth));
        setWheelValues(monthWheel, labels(minMonth(), maxMonth, "月"), month - minMonth());
        int maxDay = new GregorianCalendar(year, month - 1, 1).getActualMaximum(Calendar.DAY_OF_MONTH);
        if (year == endYear && month == endMonth) {
            maxDay = Math.min(maxDay, endDay);
        }
        day = Math.max(minDay(), Math.min(day, maxDay));
        setWheelValues(dayWheel, labels(minDay(), maxDay, "日"), day - minDay());
    }

    private static String[] labels(int from, int to, String unit) {
        String[] labels = new String[to - from + 1];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = (from + i) + unit;
        }
        return labels;
    }

    @Override
    protected void onSubmit() {
        if (onDatePickListener != null) {
            onDatePickListener.onDatePicked(String.valueOf(year), String.format(Locale.CHINA, "%02d", month),
                    String.format(Locale.CHINA, "%02d", day));
        }
    }
}
