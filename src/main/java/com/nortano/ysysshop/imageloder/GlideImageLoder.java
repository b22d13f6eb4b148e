/*
 * Adapter that lets the banner library's ImageLoader load images through Glide: displayImage
 * forwards to loadImage, which starts a Glide request bound to the given context and places the
 * result into the view.
 */
package com.nortano.ysysshop.imageloder;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.youth.banner.loader.ImageLoader;

/**
 * Glide 图片加载类
 */
public class GlideImageLoder extends ImageLoader {
    @Override
    public void displayImage(Context context, Object path, ImageView imageView) {
        loadImage(context, path, imageView);
    }

    //图片
    public void loadImage(Context context, Object path, ImageView imageView) {
        Glide.with(context).load(path).into(imageView);
    }

}
