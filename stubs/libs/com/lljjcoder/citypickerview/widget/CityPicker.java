/*
 * The picker offers only the five provinces in AREAS, each with a few cities and districts, while
 * the library ships a complete area list. The wheels here are platform NumberPickers in a bottom
 * Dialog, not the library's own wheel views.
 */
package com.lljjcoder.citypickerview.widget;

import android.app.Dialog;
import android.content.Context;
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
 * Stand-in for the city picker (com.lljjcoder.citypickerview.widget.CityPicker): a dialog at the
 * bottom of the screen with province, city and district wheels over a small built-in list, and
 * a 取消 / title / 确定 bar; 确定 reports province, city, district and postcode.
 */
public class CityPicker {
    // 省;市:区/邮编,区/邮编;市:...
    private static final String[] AREAS = {
            "北京市;北京市:东城区/100010,西城区/100032,朝阳区/100020,海淀区/100080",
            "上海市;上海市:黄浦区/200001,徐汇区/200030,浦东新区/200120",
            "河北省;石家庄市:长安区/050011,桥西区/050051,新华区/050051;保定市:竞秀区/071052,莲池区/071000",
            "山东省;济南市:历下区/250014,市中区/250001;青岛市:市南区/266001,市北区/266011,崂山区/266061",
            "广东省;广州市:越秀区/510030,天河区/510630;深圳市:福田区/518048,南山区/518052",
    };

    private final Context context;
    private int textSize = 18;
    private int textColor = Color.BLACK;
    private int backgroundPop = 0xa0000000;
    private int visibleItemsCount = 5;
    private int itemPadding = 5;
    private String title = "选择地区";
    private String titleBackgroundColor = "#E9E9E9";
    private String titleTextColor = "#000000";
    private String confirTextColor = "#0000FF";
    private String cancelTextColor = "#0000FF";
    private String defaultProvince = "", defaultCity = "", defaultDistrict = "";
    private boolean onlyShowProvinceAndCity;
    private boolean provinceCyclic = true, cityCyclic = true, districtCyclic = true;
    private NumberPicker provinceWheel, cityWheel, districtWheel;
    private OnCityItemClickListener listener;

    public interface OnCityItemClickListener {
        /**
         * @param citySelected 省、市、区、邮编
         */
        void onSelected(String... citySelected);
    }

    private CityPicker(Context context) {
        this.context = context;
    }

    public void setOnCityItemClickListener(OnCityItemClickListener listener) {
        this.listener = listener;
    }

    public void show() {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        LinearLayout topBar = new LinearLayout(context);
        topBar.setBackgroundColor(Color.parseColor(titleBackgroundColor));
        TextView cancelView = barText("取消", cancelTextColor);
        TextView titleView = barText(title, titleTextColor);
        TextView confirmView = barText("确定", confirTextColor);
        topBar.addView(cancelView);
        topBar.addView(titleView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        topBar.addView(confirmView);
        root.addView(topBar);

        LinearLayout wheels = new LinearLayout(context);
        provinceWheel = createWheel(wheels);
        cityWheel = createWheel(wheels);
        districtWheel = createWheel(wheels);
        districtWheel.setVisibility(onlyShowProvinceAndCity ? View.GONE : View.VISIBLE);
        root.addView(wheels);
        setWheelValues(provinceWheel, names(AREAS, ";"), indexOf(names(AREAS, ";"), defaultProvince), provinceCyclic);
        refreshCities(defaultCity, defaultDistrict);
        provinceWheel.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                refreshCities("", "");
            }
        });
        cityWheel.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                refreshDistricts("");
            }
        });

        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (listener != null) {
                    String[] district = districts()[districtWheel.getValue()].split("/");
                    listener.onSelected(names(AREAS, ";")[provinceWheel.getValue()],
                            names(cities(), ":")[cityWheel.getValue()], district[0], district[1]);
                }
            }
        });
        dialog.setContentView(root);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setDimAmount(Color.alpha(backgroundPop) / 255f);
        dialog.show();
    }

    // 选中省份的 "市:区/邮编,..." 列表
    private String[] cities() {
        String[] parts = AREAS[provinceWheel.getValue()].split(";");
        String[] cities = new String[parts.length - 1];
        System.arraycopy(parts, 1, cities, 0, cities.length);
        return cities;
    }

    // 选中城市的 "区/邮编" 列表
    private String[] districts() {
        return cities()[cityWheel.getValue()].split(":")[1].split(",");
    }

    private void refreshCities(String city, String district) {
        setWheelValues(cityWheel, names(cities(), ":"), indexOf(names(cities(), ":"), city), cityCyclic);
        refreshDistricts(district);
    }

    private void refreshDistricts(String district) {
        setWheelValues(districtWheel, names(districts(), "/"), indexOf(names(districts(), "/"), district), districtCyclic);
    }

    private static String[] names(String[] entries, String separator) {
        String[] names = new String[entries.length];
        for (int i = 0; i < entries.length; i++) {
            names[i] = entries[i].split(separator)[0];
        }
        return names;
    }

    // 找不到时选第一项；"河北" 也能选中 "河北省"
    private static int indexOf(String[] names, String name) {
        for (int i = 0; i < names.length; i++) {
            if (!name.isEmpty() && names[i].startsWith(name)) {
                return i;
            }
        }
        return 0;
    }

    private TextView barText(String text, String color) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextColor(Color.parseColor(color));
        view.setGravity(Gravity.CENTER);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        int padding = dp(12);
        view.setPadding(padding, padding, padding, padding);
        return view;
    }

    private NumberPicker createWheel(LinearLayout parent) {
        NumberPicker wheel = new NumberPicker(context);
        wheel.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        wheel.setTextColor(textColor);
        wheel.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSize,
                context.getResources().getDisplayMetrics()));
        // NumberPicker 固定显示三项，可见条数和间距决定滚轮高度
        parent.addView(wheel, new LinearLayout.LayoutParams(0, dp(visibleItemsCount * (textSize + 2 * itemPadding)), 1));
        return wheel;
    }

    private static void setWheelValues(NumberPicker wheel, String[] values, int index, boolean cyclic) {
        wheel.setDisplayedValues(null);
        wheel.setMinValue(0);
        wheel.setMaxValue(values.length - 1);
        wheel.setDisplayedValues(values);
        wheel.setValue(index);
        wheel.setWrapSelectorWheel(cyclic);
    }

    private int dp(int value) {
        return (int) (value * context.getResources().getDisplayMetrics().density);
    }

    public static class Builder {
        private final CityPicker picker;

        public Builder(Context context) {
            picker = new CityPicker(context);
        }

        /**
         * 滚轮字号，单位 sp
         */
        public Builder textSize(int textSize) {
            picker.textSize = textSize;
            return this;
        }

        public Builder textColor(int textColor) {
            picker.textColor = textColor;
            return this;
        }

        public Builder title(String title) {
            picker.title = title;
            return this;
        }

        /**
         * 弹窗外的遮罩颜色，只取透明度
         */
        public Builder backgroundPop(int backgroundPop) {
            picker.backgroundPop = backgroundPop;
            return this;
        }

        public Builder titleBackgroundColor(String color) {
            picker.titleBackgroundColor = color;
            return this;
        }

        public Builder titleTextColor(String color) {
            picker.titleTextColor = color;
            return this;
        }

        public Builder confirTextColor(String color) {
            picker.confirTextColor = color;
            return this;
        }

        public Builder cancelTextColor(String color) {
            picker.cancelTextColor = color;
            return this;
        }

        public Builder province(String province) {
            picker.defaultProvince = province;
            return this;
        }

        public Builder city(String city) {
            picker.defaultCity = city;
            return this;
        }

        public Builder district(String district) {
            picker.defaultDistrict = district;
            return this;
        }

        public Builder onlyShowProvinceAndCity(boolean onlyShowProvinceAndCity) {
            picker.onlyShowProvinceAndCity = onlyShowProvinceAndCity;
            return this;
        }

        public Builder provinceCyclic(boolean cyclic) {
            picker.provinceCyclic = cyclic;
            return this;
        }

        public Builder cityCyclic(boolean cyclic) {
            picker.cityCyclic = cyclic;
            return this;
        }

        public Builder districtCyclic(boolean cyclic) {
            picker.districtCyclic = cyclic;
            return this;
        }

        public Builder visibleItemsCount(int count) {
            picker.visibleItemsCount = count;
            return this;
        }

        /**
         * 滚轮每项上下的间距，单位 dp
         */
        public Builder itemPadding(int padding) {
            picker.itemPadding = padding;
            return this;
        }

        public CityPicker build() {
            return picker;
        }
    }
}
