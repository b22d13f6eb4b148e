/*
 * Crops a bitmap to a centered circle drawn on a new square bitmap whose corners stay transparent.
 */
package com.nortano.ysysshop.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

/**
 * 图片工具类
 */
public class BitmapUtils {

    //把图片裁成圆形，直径取宽高中较小的一边
    public static Bitmap toRoundBitmap(Bitmap bitmap) {
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        //居中裁剪
        canvas.translate(-(bitmap.getWidth() - size) / 2f, -(bitmap.getHeight() - size) / 2f);
        paint.setShader(shader);
        // The canvas was shifted by half the excess, so a circle at the source center lands in the
        // output center; for 200x100, size is 100, the shift is -50,0 and the center (100,50)
        // draws at (50,50) with radius 50.
        canvas.drawCircle(bitmap.getWidth() / 2f, bitmap.getHeight() / 2f, size / 2f, paint);
        return output;
    }
}
