/*
 * Shows the customer-service web page in a WebView with JavaScript enabled. The custom client lets
 * http and https loads go through the normal path and hands any other scheme to the system as an
 * ACTION_VIEW intent.
 */
package com.nortano.ysysshop.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.nortano.ysysshop.R;
import com.nortano.ysysshop.base.BaseActivity;

/**
 * 类说明  客户服务
 */
public class CustomerServiceActivity extends BaseActivity {
    
    private WebView webView;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_customer_service);
        
        webView = findViewById(R.id.webViewService);
        
        // Set before loadUrl so the first page already passes through this client.
        webView.setWebViewClient(new InterceptingWebViewClient());
        // 启用JS
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        // With overview mode, the wide viewport makes the page fit the screen width.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSupportZoom(true);
        
        settings.setTextSize(WebSettings.TextSize.NORMAL);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        
        webView.loadUrl("http://www.shop.example/qqzixun.html");
    }
    
    class InterceptingWebViewClient extends WebViewClient {
        
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            // Returning null lets the WebView load the resource itself.
            WebResourceResponse resourceResponse = null;
            // startsWith("http") already covers "https", so the second test never changes the
            // result.
            if (url.startsWith("http") || url.startsWith("https")) {
                resourceResponse = super.shouldInterceptRequest(view, url);
            } else {
                // 打开新的Activity
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // 没有能打开该地址的应用（如 data:、about: 的资源），留在页面里
                }
            }
            
            // Also null for other schemes after the intent is started, so the WebView still makes
            // its own attempt.
            return resourceResponse;
        }
    }
    
}
