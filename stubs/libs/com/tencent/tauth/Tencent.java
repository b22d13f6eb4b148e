package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import org.json.JSONObject;

/**
 * Stand-in for the QQ open SDK's Tencent (sharing only). No QQ app is reached: the last share
 * request is kept in lastShareParams, where a test can read it, and the listener is told the
 * share completed.
 */
public class Tencent {
    public static Bundle lastShareParams;

    private Tencent() {
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        share(params, listener);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        share(params, listener);
    }

    private static void share(Bundle params, IUiListener listener) {
        lastShareParams = params;
        // Runs before shareToQQ returns; the real SDK reports after QQ hands back.
        listener.onComplete(new JSONObject());
    }
}
