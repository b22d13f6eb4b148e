package com.sina.weibo.sdk.api.share;

/**
 * Stand-in for the Weibo share SDK's IWeiboHandler: receives share results.
 */
public interface IWeiboHandler {
    /**
     * Only Response is declared here; the SDK's handler also has a Request callback.
     */
    interface Response {
        void onResponse(BaseResponse baseResp);
    }
}
