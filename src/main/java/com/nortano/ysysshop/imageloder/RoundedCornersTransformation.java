/*
 * Glide bitmap transformation that keeps the image size but rounds its corners. The constructor
 * converts a radius in dp into pixels. transform passes the source to roundCorners, which draws a
 * rounded rectangle filled by a shader over the source onto a pooled or new ARGB_8888 bitmap of
 * the same size.
 */
package com.nortano.ysysshop.imageloder;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * 圆角图片处理类
 */
public class RoundedCornersTransformation extends BitmapTransformation {
    /**
     * Corner radius in pixels. It is static so that the static roundCorners and getId can read it,
     * and every constructor call overwrites it.
     */
    private static float radius = 0f; //圆角半径

    public RoundedCornersTransformation(Context context) {
        this(context, 4);
    }

    public RoundedCornersTransformation(Context context, int dp) {
        super(context);
        // dp is scaled by the system display density; for example, the default 4 dp at density 3.0
        // gives a 12-pixel radius.
        radius = Resources.getSystem().getDisplayMetrics().density * dp;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        return roundCorners(pool, toTransform);
    }

    @Override
    public String getId() {
        // The rounded radius is part of the cache key, so results with different radii are cached
        // separately; a 12-pixel radius gives the class name followed by "12".
        return getClass().getName() + Math.round(radius);
    }

    private static Bitmap roundCorners(BitmapPool pool, Bitmap source) {
        if (source == null) return null;

        //此处设置图片大小
        Bitmap result = pool.get(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        paint.setShader(new BitmapShader(source, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
        paint.setAntiAlias(true);
        // The rectangle covers the whole source, so only the corners outside the rounded arcs are
        // left unpainted.
        RectF rectF = new RectF(0f, 0f, source.getWidth(), source.getHeight());
        canvas.drawRoundRect(rectF, radius, radius, paint);
        return result;
    }
}
