/*
 * Shows an ad link either as a remote page or as an HTML fragment carried in the intent.
 * "loopAdLink_url" takes priority and is loaded directly. Otherwise "loopAdLink_html" is rewritten
 * so images fit the screen width, then loaded as data. onCreate binds the WebView before loading,
 * because loadContent uses it.
 */
package com.nortano.ysysshop.ui;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.nortano.ysysshop.R;
import com.nortano.ysysshop.base.TransparentBaseActivity;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class WebViewActivity extends TransparentBaseActivity {
    private WebView webView;
    private String pageUrl;

    /**
     * 将html中img标签的宽设为100%、高设为auto，用以在手机上显示（响应式）
     *
     * @return 改变样式后的html
     */
    private String toResponsiveHtml(String html) {
        // Jsoup wraps even a fragment in a full html, head and body document, so the returned
        // string is a complete page.
        Document document = Jsoup.parse(html);
        // Any width or height an img already has is overwritten; an input with no img tags passes
        // through unchanged apart from the wrapping.
        for (Element img : document.select("img")) {
            img.attr("width", "100%").attr("height", "auto");
        }
        return document.toString();
    }

    private void bindViews() {
        webView = findViewById(R.id.webView);
    }

    private void loadContent() {
        Intent intent = this.getIntent();
        if (intent.getStringExtra("loopAdLink_url") != null) {
            // A plain WebViewClient keeps followed links inside this WebView instead of handing
            // them to a browser.
            webView.setWebViewClient(new WebViewClient());
            pageUrl = intent.getStringExtra("loopAdLink_url");
            webView.loadUrl(pageUrl);
        } else if (intent.getStringExtra("loopAdLink_html") != null) {
            pageUrl = intent.getStringExtra("loopAdLink_html");
            // The fragment has no base URL, so the page gets no site origin to resolve relative
            // links against.
            webView.loadDataWithBaseURL(null, toResponsiveHtml(pageUrl), "text/html", "UTF-8", null);
        }
        WebSettings webSettings =  webView.getSettings();
        webSettings.setJavaScriptEnabled(true);          //设置支持JavaScript
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true); //设置是否允许弹出Windows
        webSettings.setUseWideViewPort(true);            //设置此属性，可任意比例缩放
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportZoom(true);                //设置可以支持支持缩放
        webSettings.setTextSize(WebSettings.TextSize.NORMAL);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        bindViews();
        loadContent();
    }
}
