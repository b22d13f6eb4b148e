/*
 * Robolectric tests that start each web-backed screen with an Intent, read through the shadow what
 * its WebView was last told to load, and check that content. A URL extra is loaded as is, while an
 * HTML extra or an announcement body is passed as data with its images given full-width sizing.
 * The customer-service test fetches the page the screen loaded from the test server and takes the
 * consultation link out of it. It then feeds URLs to the screen's WebViewClient to see which ones
 * start an outside activity.
 */
package com.nortano.ysysshop.home;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.nortano.ysysshop.R;
import com.nortano.ysysshop.ShopTestBase;
import com.nortano.ysysshop.bean.NewsDetailBean;
import com.nortano.ysysshop.ui.AnnouncementActivity;
import com.nortano.ysysshop.ui.CustomerServiceActivity;
import com.nortano.ysysshop.ui.WebViewActivity;
import com.zhy.http.okhttp.OkHttpUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * 网页：按地址或按 HTML 显示（图片占满宽度）；公告详情；客服页面里 QQ 的链接交给 QQ 打开
 */
public class WebPagesTest extends ShopTestBase {

    /**
     * The generic findViewById infers WebView from the return type, so an id of another view type
     * fails with a ClassCastException here.
     */
    private static WebView webView(Activity activity, int id) {
        return activity.findViewById(id);
    }

    @Test
    public void webPageByUrlOrHtml() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class);
        intent.putExtra("loopAdLink_url", "http://m.shop.example/productinfo?id=104");
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        // getLastLoadedUrl records only loadUrl calls, so this shows the url extra went to loadUrl
        // unchanged.
        assertEquals("http://m.shop.example/productinfo?id=104", shadowOf(webView(page, R.id.webView)).getLastLoadedUrl());

        intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class);
        intent.putExtra("loopAdLink_html", "<p>新人专享</p><img src='http://www.shop.example/img/26a69a_360x480.png'>");
        page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        // The data field holds the markup given to loadDataWithBaseURL, not the raw extra.
        String html = shadowOf(webView(page, R.id.webView)).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("<p>新人专享</p>"));
        // The input img tag has no size attributes, so finding them proves the screen rewrote the
        // tag before loading.
        assertTrue(html, html.contains("width=\"100%\" height=\"auto\""));
    }

    @Test
    public void announcementShowsNewsDetail() {
        // 首页公告栏传来的是服务端的新闻详情
        NewsDetailBean news = new Gson().fromJson(reply(OkHttpUtils.post().url("http://www.shop.example/api/newsapi/get")
                .addParams("id", "1").build()), NewsDetailBean.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AnnouncementActivity.class);
        // Only the data part of the server reply is handed over, as the home page's announcement
        // bar does.
        intent.putExtra("announcement", news.getData());
        AnnouncementActivity page = Robolectric.buildActivity(AnnouncementActivity.class, intent).setup().get();
        assertEquals("示例商城新版上线", text(page, R.id.tvMainTitle));
        // The label text is prefixed to the server's createTime.
        assertEquals("创建时间：2017-06-01 10:00:00", text(page, R.id.tvCreateTime));
        String html = shadowOf(webView(page, R.id.webViewAnnouncement)).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("示例商城新版上线，购物更流畅。"));
        assertTrue(html, html.contains("width=\"100%\" height=\"auto\""));
    }

    @Test
    public void customerServiceOpensQqLinks() {
        CustomerServiceActivity page = Robolectric.buildActivity(CustomerServiceActivity.class).setup().get();
        WebView webView = webView(page, R.id.webViewService);
        String url = shadowOf(webView).getLastLoadedUrl();
        assertEquals("http://www.shop.example/qqzixun.html", url);
        // 页面里的咨询链接不是 http(s)：交给 QQ 打开；http 的请求留在页面里
        String html = reply(OkHttpUtils.get().url(url).build());
        // The leading .* is greedy, so this captures the last href value in the page; with no href
        // at all the whole page is left unchanged and the startsWith check fails, printing it.
        String qq = html.replaceAll("(?s).*href=\"([^\"]*)\".*", "$1");
        assertTrue(qq, qq.startsWith("mqqwpa://"));
        // getNextStartedActivity removes what it returns, so each later null check covers only the
        // calls made since the previous read.
        shadowOf(webView).getWebViewClient().shouldInterceptRequest(webView, "http://www.shop.example/img/fe1952_80x80.png");
        assertNull(shadowOf(page).getNextStartedActivity());
        shadowOf(webView).getWebViewClient().shouldInterceptRequest(webView, qq);
        Intent open = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(Uri.parse(qq), open.getData());
        // 没有应用能打开的资源地址（about:blank 的内嵌框）：留在页面里
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        shadowOf(webView).getWebViewClient().shouldInterceptRequest(webView, "about:blank");
        assertNull(shadowOf(page).getNextStartedActivity());
    }
}
