/*
 * Reads and writes values in one private SharedPreferences file; putPreference and
 * getPreferenceString do the work, and putString and getString only forward to them.
 */
package com.nortano.ysysshop.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences工具类，所有的键都存在同一个文件中
 */
public class SharedPreferenceUtils {
    private static final String PREFERENCE_NAME = "ysysshop";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 保存数据，布尔值按布尔保存，其他类型（字符串、数字）都按字符串保存
     */
    public static void putPreference(Context context, String key, Object value) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else {
            // Numbers become text, e.g. 5 is stored as "5" and comes back through
            // getPreferenceString as a string; a null value is stored as "null", which reads the
            // same as a missing key.
            editor.putString(key, String.valueOf(value));
        }
        // apply writes asynchronously and does not report failure.
        editor.apply();
    }

    /**
     * 读取字符串，没有保存过时返回"null"
     */
    public static String getPreferenceString(Context context, String key) {
        return getPreferences(context).getString(key, "null");
    }

    //读取布尔值，默认false
    public static boolean getPreferenceBoolean(Context context, String key) {
        return getPreferences(context).getBoolean(key, false);
    }

    public static void putString(Context context, String key, String value) {
        putPreference(context, key, value);
    }

    public static String getString(Context context, String key) {
        return getPreferenceString(context, key);
    }
}
