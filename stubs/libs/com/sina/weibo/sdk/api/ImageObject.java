package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

/**
 * Stand-in for the Weibo share SDK's ImageObject: the picture of a Weibo share.
 */
public class ImageObject {
    public Bitmap bitmap;

    /**
     * The Bitmap is kept as is, while the SDK compresses it into imageData bytes.
     */
    public void setImageObject(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
