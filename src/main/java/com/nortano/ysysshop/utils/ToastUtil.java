/*
 * Shows toasts only while the public toastEnabled switch is on; show2 simply forwards to
 * showToast.
 */
package com.nortano.ysysshop.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast工具类，toastEnabled为false时不显示提示
 */
public class ToastUtil {
    //Toast开关
    public static boolean toastEnabled = true;

    /**
     * duration is passed straight to Toast.makeText, e.g. Toast.LENGTH_SHORT.
     */
    public static void showToast(Context context, String msg, int duration) {
        if (toastEnabled) {
            Toast.makeText(context, msg, duration).show();
        }
    }

    public static void show2(Context context, String msg, int duration) {
        showToast(context, msg, duration);
    }
}
