package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Intent;

/**
 * Stand-in for the Weibo share SDK's IWeiboShareAPI.
 */
public interface IWeiboShareAPI {
    void registerApp();

    void sendRequest(Activity activity, SendMultiMessageToWeiboRequest request);

    /**
     * 从微博返回时调用，把分享结果交给 response
     */
    void handleWeiboResponse(Intent intent, IWeiboHandler.Response response);
}
