package com.zhy.http.okhttp;

import android.os.Handler;
import android.os.Looper;

import com.zhy.http.okhttp.builder.GetBuilder;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.builder.PostStringBuilder;

import okhttp3.OkHttpClient;

/**
 * Stand-in for okhttputils 2.6.x (com.zhy.http.okhttp.OkHttpUtils): request builders over one
 * shared okhttp3 client; callbacks come back on the main thread.
 */
public class OkHttpUtils {
    private static OkHttpUtils mInstance;
    private final OkHttpClient mOkHttpClient;

    private OkHttpUtils(OkHttpClient okHttpClient) {
        mOkHttpClient = okHttpClient;
    }

    public static synchronized void initClient(OkHttpClient okHttpClient) {
        // Replaces the instance on every call and returns nothing; the real initClient keeps the
        // first instance and returns it.
        mInstance = new OkHttpUtils(okHttpClient);
    }

    public static synchronized OkHttpUtils getInstance() {
        // 未配置时用默认客户端
        if (mInstance == null) {
            initClient(new OkHttpClient());
        }
        return mInstance;
    }

    public OkHttpClient getOkHttpClient() {
        return mOkHttpClient;
    }

    public static GetBuilder get() {
        return new GetBuilder();
    }

    public static PostFormBuilder post() {
        return new PostFormBuilder();
    }

    public static PostStringBuilder postString() {
        return new PostStringBuilder();
    }

    /**
     * 切回主线程执行
     */
    public static void runOnMain(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
