/*
 * A plain WebView subclass with only the XML-inflation constructor, so it can be declared in
 * layouts.
 */
package com.nortano.ysysshop.customerview;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * 商品详情页下层显示图文详情的WebView，是否还能向上滚动由外层DragScrollDetailsLayout判断
 */
public class CustomefWebView extends WebView {

    public CustomefWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
