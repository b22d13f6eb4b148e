/*
 * Makes every subclass draw under a transparent status bar with light icons. Subclasses can later
 * call setStatusBarMode(1) for dark icons.
 */
package com.nortano.ysysshop.base;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

/**
 * 透明状态栏的Activity基类，布局延伸到状态栏下面
 */
public class TransparentBaseActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //状态栏透明
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        setStatusBarMode(0);
    }

    /**
     * 设置状态栏模式
     *
     * @param mode 0：浅色图标，1：深色图标（用于浅色顶部的页面，如商品详情）
     */
    public void setStatusBarMode(int mode) {
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        // Any value other than 1 gives light icons.
        if (mode == 1) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        getWindow().getDecorView().setSystemUiVisibility(flags);
    }
}
