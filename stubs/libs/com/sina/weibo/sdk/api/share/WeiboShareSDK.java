package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the Weibo share SDK's WeiboShareSDK. No Weibo app is reached: the last request is
 * kept in lastRequest, where a test can read it, and the next handleWeiboResponse reports it as
 * shared (errCode 0).
 */
public class WeiboShareSDK {
    public static SendMultiMessageToWeiboRequest lastRequest;

    public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
        return new IWeiboShareAPI() {
            private boolean pending;

            // This does nothing here, while the SDK registers the app key with the Weibo client.
            @Override
            public void registerApp() {
            }

            @Override
            public void sendRequest(Activity activity, SendMultiMessageToWeiboRequest request) {
                lastRequest = request;
                pending = true;
            }

            @Override
            public void handleWeiboResponse(Intent intent, IWeiboHandler.Response response) {
                // The intent is ignored here, while in the SDK the result is read from it.
                if (pending) {
                    pending = false;
                    response.onResponse(new BaseResponse());
                }
            }
        };
    }
}
