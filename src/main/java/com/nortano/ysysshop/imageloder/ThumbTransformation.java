/*
 * Cuts the centered square out of a bitmap and passes that square to the parent rounded-corner
 * transformation.
 */
package com.nortano.ysysshop.imageloder;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;

/**
 * 缩略图处理类：居中裁成正方形并加圆角
 */
public class ThumbTransformation extends RoundedCornersTransformation {

    public ThumbTransformation(Context context) {
        super(context);
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        int size = Math.min(toTransform.getWidth(), toTransform.getHeight());
        // Example: 400×300 gives size 300, x 50 and y 0, so the middle 300×300 is kept.
        int x = (toTransform.getWidth() - size) / 2;
        int y = (toTransform.getHeight() - size) / 2;
        return super.transform(pool, Bitmap.createBitmap(toTransform, x, y, size, size), outWidth, outHeight);
    }
}
