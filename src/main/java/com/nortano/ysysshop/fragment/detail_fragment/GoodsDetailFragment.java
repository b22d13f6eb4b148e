/*
 * Shows product detail HTML in a WebView set up for JavaScript, a wide viewport and zoom. The HTML
 * arrives by broadcast. The nested GoodsLinkReceiver reads the "goodsLink" extra, rewrites it with
 * jsoup and loads it into the static webView. For that reason onCreateView must have run before
 * any broadcast arrives.
 */
package com.nortano.ysysshop.fragment.detail_fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;

import com.nortano.ysysshop.R;
import com.nortano.ysysshop.customerview.CustomefWebView;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.safety.Whitelist;

public class GoodsDetailFragment extends Fragment {

    private String tag = GoodsDetailFragment.class.getSimpleName();
    private Context context;
    /**
     * Static so the static receiver can reach it; each new fragment view replaces it, so
     * broadcasts always load into the latest one.
     */
    private static CustomefWebView webView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.goodsdetail_fragment_layout, null, false);
        context = getActivity();
        // 初始化控件和WebView设置
        initViews(view);
        initWebSettings();

        Log.i(tag, "onCreateView: " + "这句话该显示");
        return view;
    }

    private void initWebSettings() {

        // 支持javascript
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // 允许js自动打开窗口
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        //扩大比例的缩放
        webSettings.setUseWideViewPort(true);
        // 缩放至屏幕宽度
        webSettings.setLoadWithOverviewMode(true);
        // 设置可以支持缩放
        webSettings.setSupportZoom(true);
        //设置最大字号
        webSettings.setTextSize(WebSettings.TextSize.LARGEST);
        // 窄列布局
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

    }


    private void initViews(View view) {
        webView = view.findViewById(R.id.customefWebView);
    }

    //  接收数据，显示在页面上
    public static class GoodsLinkReceiver extends BroadcastReceiver {
        private String tag = GoodsLinkReceiver.class.getSimpleName();

        @Override
        public void onReceive(Context context, Intent intent) {
            String goodsLink = intent.getStringExtra("goodsLink");
            // The rewritten HTML is then loaded with a null base URL, so relative links and image
            // paths inside it have nothing to resolve against.
            goodsLink = modifyImages(goodsLink);

            // 加载详情内容
            webView.loadDataWithBaseURL(null, goodsLink, "text/html", "UTF-8", null);
        }

        // 将图片缩放到适合屏幕
        private String modifyImages(String detail) {
            // jsoup 解析DOM
            String content = Jsoup.clean(detail, Whitelist.relaxed().addAttributes(":all", "style", "class"));
            // clean keeps the relaxed whitelist's tags plus style and class on every tag. The
            // cleaned text is parsed again so that each img can be forced to full width with
            // automatic height. toString returns a whole document with html, head and body wrapped
            // around the content.
            Document document = Jsoup.parse(content);
            for (Element element : document.select("img")) {
                element.attr("width", "100%").attr("height", "auto");
            }
            return document.toString();
        }

    }


}
