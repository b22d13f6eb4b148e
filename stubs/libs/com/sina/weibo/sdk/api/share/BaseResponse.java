package com.sina.weibo.sdk.api.share;

/**
 * Stand-in for the Weibo share SDK's BaseResponse: errCode 0 is success, 1 cancel, 2 failure.
 */
public class BaseResponse {
    public int errCode;
}
