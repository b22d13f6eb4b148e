/*
 * Shows one announcement received as the "announcement" parcelable extra. The title and creation
 * time go into text views. The HTML body is loaded into a WebView after every img is set to full
 * width with automatic height. onCreate must read the extra before fillViews and loadContent,
 * because both use it.
 */
package com.nortano.ysysshop.ui;

import android.os.Bundle;
import android.webkit.WebView;
import android.widget.TextView;

import com.nortano.ysysshop.R;
import com.nortano.ysysshop.base.BaseActivity;
import com.nortano.ysysshop.bean.NewsDetailBean;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

/**
 * 公告详情页面
 */
public class AnnouncementActivity extends BaseActivity {
    private TextView titleText, timeText;
    private WebView webView;
    private NewsDetailBean.DataBean newsDetail; //公告内容

    private void loadContent() {
        String scaledImages = scaleImages(newsDetail.getContent()); //缩放图片
        // With a null base URL, relative links in the body have nothing to resolve against; the
        // content is treated as UTF-8 HTML.
        webView.loadDataWithBaseURL(null, scaledImages, "text/html", "UTF-8", null);
    }

    /**
     * 把 html 中所有图片的宽度设为 100%，高度自适应
     *
     * @param html 原始 html
     */
    private String scaleImages(String html) {
        // Jsoup wraps the fragment in a full html/head/body document, and toString returns that
        // whole document with the widened img tags.
        Document doc = Jsoup.parse(html);
        for (Element element : doc.select("img")) {
            element.attr("width", "100%").attr("height", "auto");
        }
        return doc.toString();
    }

    private void initViews() {
        titleText = findViewById(R.id.tvMainTitle);
        timeText = findViewById(R.id.tvCreateTime);
        webView = findViewById(R.id.webViewAnnouncement);
    }

    private void fillViews() {
        titleText.setText(newsDetail.getTitle());
        timeText.setText("创建时间：" + newsDetail.getCreateTime());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_announcement);
        newsDetail = getIntent().getParcelableExtra("announcement");
        initViews();
        fillViews();
        loadContent();
    }
}
