package com.nortano.ysysshop.imageloder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.e_2;
import com.youth.banner.loader.ImageLoader;

/**
 * Glide 图片加载类
 */
public class GlideImageLoder extends ImageLoader {
    @Override
    public void displayImage(Context context, Object path, View imageView) {
        loadImage(context, path, (ImageView) imageView);
    }

    //图片
    public void loadImage(Context context, Object path, ImageView imageView) {
        e_2.b(context).a(path).a(imageView);
    }

}
