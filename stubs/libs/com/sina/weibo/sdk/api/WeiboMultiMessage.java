package com.sina.weibo.sdk.api;

/**
 * Stand-in for the Weibo share SDK's WeiboMultiMessage: text and picture shared together.
 */
public class WeiboMultiMessage {
    /**
     * Unlike the SDK's class, this stub has no mediaObject field.
     */
    public TextObject textObject;
    public ImageObject imageObject;
}
