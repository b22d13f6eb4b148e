/*
 * Sets process-wide state once at startup: multidex loading, screen adaptation by device size,
 * global switches that silence logging and toasts, and the shared OkHttp client used through
 * OkHttpUtils. The client keeps cookies in SharedPreferences so they survive app restarts, and it
 * allows 10 000 ms each to connect and to read.
 */
package com.nortano.ysysshop.application;

import android.content.Context;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;

import com.franmontiel.persistentcookiejar.PersistentCookieJar;
import com.franmontiel.persistentcookiejar.cache.SetCookieCache;
import com.franmontiel.persistentcookiejar.persistence.SharedPrefsCookiePersistor;
import com.nortano.ysysshop.utils.LogUtils;
import com.nortano.ysysshop.utils.ToastUtil;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * Application
 */
public class YsysApplication extends MultiDexApplication {
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs in attachBaseContext, before onCreate, so classes in secondary dex files can load
        // before any app code needs them.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        //屏幕适配工具
        com.zhy.autolayout.config.AutoLayoutConifg.getInstance().useDeviceSize();
        //关闭日志
        LogUtils.logEnabled = false;
        //关闭Toast提示
        ToastUtil.toastEnabled = false;
        //持久化Cookie管理
        PersistentCookieJar cookieJar = new PersistentCookieJar(new SetCookieCache(),new SharedPrefsCookiePersistor(getApplicationContext()));
        //okhttp-utils配置
        OkHttpUtils.initClient(new OkHttpClient.Builder().cookieJar(cookieJar).connectTimeout(10000L, TimeUnit.MILLISECONDS)
                .readTimeout(10000L, TimeUnit.MILLISECONDS)
                .build());
        // Called last, once the HTTP client already exists.
        initExtras();
    }

    /**
     * 额外配置，当前为空
     */
    private void initExtras(){
    }
}
