/*
 * Wraps android.util.Log behind the public logEnabled switch, which any caller can change at
 * runtime.
 */
package com.nortano.ysysshop.utils;

import android.util.Log;

/**
 * 日志工具类，logEnabled为false时不输出日志
 */
public class LogUtils {
    //日志开关
    public static boolean logEnabled = true;

    //调试日志
    public static void log(String tag, String msg) {
        if (logEnabled) {
            Log.d(tag, msg);
        }
    }

    //错误日志
    public static void e(String tag, String msg) {
        if (logEnabled) {
            Log.e(tag, msg);
        }
    }

    /**
     * error and logError both go through e, so the switch silences them too.
     */
    public static void error(String tag, String msg) {
        e(tag, msg);
    }

    public static void logError(String tag, String msg) {
        e(tag, msg);
    }
}
