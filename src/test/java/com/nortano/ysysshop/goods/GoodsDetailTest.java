/*
 * Drives the goods detail screen under Robolectric against the shop data in Shop. Each test logs
 * in a fresh user where it needs one, opens a detail activity through detailIntent and open, and
 * works the spec popup through tab. It then checks both the views and the records the server side
 * keeps in Shop. Tests that need extra products or reviews add them to the shared Shop data only
 * around the open call and take them out in finally, so the catalogue is unchanged for other
 * tests. Popups are reached through the application shadow's latest popup window, so each lookup
 * must come after the click that shows it.
 */
package com.nortano.ysysshop.goods;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.franmontiel.persistentcookiejar.ClearableCookieJar;
import com.google.gson.JsonObject;
import com.nortano.ysysshop.R;
import com.nortano.ysysshop.ShopTestBase;
import com.nortano.ysysshop.bean.GoodsDetailListBean;
import com.nortano.ysysshop.ui.CheckOrdersActivity;
import com.nortano.ysysshop.ui.FollowGoodsActivity;
import com.nortano.ysysshop.ui.GoodsDetailActivity;
import com.nortano.ysysshop.ui.LoginActivity;
import com.nortano.ysysshop.ui.MainActivity;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.tauth.Tencent;
import com.zhy.http.okhttp.OkHttpUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import shopserver.Shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * 商品详情：信息与图文详情、足迹、收藏、规格与数量、加入购物车、立即购买、分享
 */
public class GoodsDetailTest extends ShopTestBase {

    /**
     * Reaches the detail the way a user does, from the home feed, then checks prices, images, the
     * review ratio, the HTML detail and the footprint the visit leaves. The four added reviews for
     * product 101 score 3, 3, 2 and 1, so the expected bars are 2 of 4 = 50, 1 of 4 = 25 and 1 of
     * 4 = 25.
     */
    @Test
    public void detailFromHomeFeedRecordsFootprint() throws Exception {
        String mobile = newUser();
        login(mobile);
        List<JsonObject> reviews = new ArrayList<>();
        for (int score : new int[]{3, 3, 2, 1}) {
            JsonObject review = new JsonObject();
            review.addProperty("productID", 101);
            review.addProperty("score", score);
            reviews.add(review);
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The personal page is visited first so its footprint counter view can be captured here
        // and checked at the end, after the detail has recorded the visit.
        main.findViewById(R.id.rbPersonalDetail).performClick();
        waitFor("我的页面", () -> main.findViewById(R.id.tvUserName) != null && mobile.equals(text(main, R.id.tvUserName)));
        TextView footprints = main.findViewById(R.id.tvBrowseRecord);
        main.findViewById(R.id.rbHomePage).performClick();
        GridView feed = main.findViewById(R.id.homeGridView);
        waitFor("首页商品", () -> feed.getCount() > 2);
        feed.setSelection(2);    // 滑到第一件商品（前面是头部）
        waitFor("首页商品", () -> main.findViewById(R.id.lLHomeItem) != null);
        main.findViewById(R.id.lLHomeItem).performClick();

        // The reviews sit in the shared data only while the detail opens; the finally block takes
        // them out even if open fails.
        Shop.reviews.addAll(reviews);
        GoodsDetailActivity detail;
        try {
            detail = open(shadowOf(main).getNextStartedActivity());
        } finally {
            Shop.reviews.removeAll(reviews);
        }
        assertEquals("北欧布艺沙发", text(detail, R.id.tvMainTitle));
        assertEquals("三人位可拆洗，送抱枕", text(detail, R.id.tvSubTitle));
        assertEquals("1999.0", text(detail, R.id.tvPracticePrice));
        assertEquals("2599.0", text(detail, R.id.tvMarketPrice));
        assertEquals("月售36件", text(detail, R.id.tvSales));
        // The image pager holds two pages for this product.
        assertEquals(2, ((RecyclerView) detail.findViewById(R.id.recyclerViewPagerGD)).getAdapter().getItemCount());
        ProgressBar nice = detail.findViewById(R.id.progressBarNice);
        ProgressBar general = detail.findViewById(R.id.progressGrneral);
        ProgressBar bad = detail.findViewById(R.id.progressBad);
        waitFor("评价比例", () -> nice.getProgress() == 50 && general.getProgress() == 25 && bad.getProgress() == 25);
        WebView web = detail.findViewById(R.id.customefWebView);
        waitFor("图文详情", () -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        // The detail HTML must carry the product image at width 100% with auto height, so it
        // scales to the width of the web view.
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains(
                "<img src=\"http://www.shop.example/img/c97b4a_360x480.png\" width=\"100%\" height=\"auto\">"));

        // 足迹记下了，"我的"页的足迹数跟着变
        assertEquals(101, Shop.users.get(mobile).footprints.get(0).get("productID").getAsInt());
        // The counter on the personal page changes only after the footprint reply, so the test
        // waits until it both reads 1 and is visible.
        waitFor("足迹数", () -> "1".equals(footprints.getText().toString()) && footprints.getVisibility() == View.VISIBLE);
    }

    /**
     * Following is a toggle on one checkbox: the first click adds product 104 to the user's
     * follows on the server, and the second click removes it. Reopening the detail shows the
     * checked state is loaded back from the server, and the follow list screen sees the one entry.
     */
    @Test
    public void followAndUnfollow() throws Exception {
        String mobile = newUser();
        login(mobile);
        GoodsDetailActivity detail = open(detailIntent("104"));
        CheckBox follow = detail.findViewById(R.id.cbFollow);
        follow.performClick();
        toast("收藏成功");
        assertEquals(104, Shop.users.get(mobile).follows.get(0).get("productID").getAsInt());
        assertTrue(((CheckBox) open(detailIntent("104")).findViewById(R.id.cbFollow)).isChecked());
        ListView follows = Robolectric.buildActivity(FollowGoodsActivity.class).setup().get().findViewById(R.id.lvFollow);
        waitFor("关注列表", () -> follows.getCount() == 1);

        follow.performClick();
        toast("已取消收藏");
        assertTrue(Shop.users.get(mobile).follows.isEmpty());
    }

    /**
     * Checks that choosing tabs builds the prompt text, that stock and the purchase limit bound
     * the quantity, and that a group with many sizes still fits. Picking 灰色 and then 米白 in the
     * same color group replaces the first choice, so only size is still asked for.
     */
    @Test
    public void specPopupPicksSkuAndLimitsNumber() throws Exception {
        login(newUser());
        GoodsDetailActivity detail = open(detailIntent("101"));
        detail.findViewById(R.id.rLIntoSpecifications).performClick();
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        tab(popup, "灰色").performClick();
        tab(popup, "米白").performClick();
        assertEquals("请选择：尺寸\t", text(popup, R.id.tvPwAttrSelect));
        tab(popup, "双人位").performClick();
        assertEquals("已选择：颜色:米白\t\t尺寸:双人位\t\t", text(popup, R.id.tvPwAttrSelect));
        assertEquals("库存5件", text(popup, R.id.tvPwStock));
        assertEquals("赠送喜币15枚", text(popup, R.id.tvRewardXibi));
        assertEquals(View.GONE, popup.findViewById(R.id.tvBuyLimit).getVisibility());
        // Starting from 1 with stock 5, seven presses on add stop at 5. Seven presses on minus
        // then stop at 1 and never go lower.
        for (int i = 0; i < 7; i++) popup.findViewById(R.id.imgAdd).performClick();
        assertEquals("5", text(popup, R.id.tvBuyNumber));
        for (int i = 0; i < 7; i++) popup.findViewById(R.id.imgMinus).performClick();
        assertEquals("1", text(popup, R.id.tvBuyNumber));

        // 限购的商品，尺码很多：两行标签高低不同，列表量出的高度也放得下
        JsonObject product = Shop.product(104).deepCopy();
        // A copy of product 104 under id 9104 gets twelve extra sizes, 31码 to 42码, in its second
        // property group. That makes the size row differ in height from the color row.
        product.addProperty("id", 9104);
        for (int i = 1; i <= 12; i++) {
            JsonObject size = new JsonObject();
            size.addProperty("id", 9000 + i);
            size.addProperty("name", (30 + i) + "码");
            product.getAsJsonArray("property").get(1).getAsJsonObject().getAsJsonArray("sub").add(size);
        }
        Shop.data.getAsJsonArray("products").add(product);
        // The detail opens and its spec popup is shown inside try, so both run before finally
        // removes the copy.
        try {
            open(detailIntent("9104")).findViewById(R.id.rLIntoSpecifications).performClick();
        } finally {
            Shop.data.getAsJsonArray("products").remove(product);
        }
        View limited = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        tab(limited, "黑色").performClick();
        tab(limited, "L").performClick();
        ListView sizes = limited.findViewById(R.id.lvTabAttr);
        // The list height must equal the sum of both row heights, so neither row is clipped.
        assertEquals(sizes.getChildAt(0).getHeight() + sizes.getChildAt(1).getHeight(), sizes.getHeight());
        assertEquals("库存40件", text(limited, R.id.tvPwStock));
        assertEquals("限购2件", text(limited, R.id.tvBuyLimit));
        // Starting at 1 with a limit of 2, the first press reaches 2 and the next two are refused
        // with the 限购哦 toast.
        for (int i = 0; i < 3; i++) limited.findViewById(R.id.imgAdd).performClick();
        assertEquals("2", text(limited, R.id.tvBuyNumber));
        assertEquals("限购哦", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Simulates view recycling: row 0, built for the color group, is handed back to the adapter as
     * the convert view for position 1, the size group. After rebinding, its tab must read 双人位, and
     * a click on it must count as a size choice, so the prompt still asks for color.
     */
    @Test
    public void recycledSpecRowShowsItsOwnGroup() throws Exception {
        login(newUser());
        open(detailIntent("101")).findViewById(R.id.rLIntoSpecifications).performClick();
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Called only to wait until the rows exist; the returned tab is not clicked, so no color
        // is chosen.
        tab(popup, "米白");
        // 列表把颜色一行复用给尺寸一行：标签是尺寸，点选记在尺寸下
        ListView rows = popup.findViewById(R.id.lvTabAttr);
        ViewGroup row = (ViewGroup) rows.getChildAt(0);
        rows.getAdapter().getView(1, row, rows);
        assertEquals("双人位", ((TextView) row.getChildAt(1)).getText().toString());
        row.getChildAt(1).performClick();
        assertEquals("请选择：颜色\t", text(popup, R.id.tvPwAttrSelect));
    }

    /**
     * Adding to cart from the popup sends the chosen SKU and quantity, and one press on add takes
     * the count from 1 to 2. For product 102, which has no properties, the same button adds one
     * piece at once with no choice in a popup.
     */
    @Test
    public void addToCartWithAndWithoutProperties() throws Exception {
        String mobile = newUser();
        login(mobile);
        GoodsDetailActivity detail = open(detailIntent("103"));
        detail.findViewById(R.id.rlAddShoppingCar).performClick();
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        tab(popup, "纯白").performClick();
        popup.findViewById(R.id.imgAdd).performClick();
        popup.findViewById(R.id.btnAddShopCart).performClick();
        waitFor("加入购物车", () -> Shop.users.get(mobile).carts.size() == 1);
        waitFor("提示", () -> ShadowToast.getLatestToast() != null
                && "已添加到购物车".equals(((TextView) ShadowToast.getLatestToast().getView()).getText().toString()));
        JsonObject line = Shop.users.get(mobile).carts.get(0);
        assertEquals(506, line.get("skuID").getAsInt());
        assertEquals(2, line.get("count").getAsInt());

        // 没有规格的商品直接加入一件
        open(detailIntent("102")).findViewById(R.id.rlAddShoppingCar).performClick();
        // The new line is appended after the first, so index 1 belongs to product 102.
        waitFor("加入购物车", () -> Shop.users.get(mobile).carts.size() == 2);
        assertEquals(102, Shop.users.get(mobile).carts.get(1).get("productID").getAsInt());
        assertEquals(1, Shop.users.get(mobile).carts.get(1).get("count").getAsInt());
    }

    /**
     * Buy now goes through the cart: the chosen SKU with quantity 2 becomes the user's first cart
     * line. The checkout intent carries that line's id as goodsID, not the product id.
     */
    @Test
    public void buyNowOpensCheckoutWithThatCartLine() throws Exception {
        String mobile = newUser();
        login(mobile);
        GoodsDetailActivity detail = open(detailIntent("107"));
        detail.findViewById(R.id.rlImmediatelyBuy).performClick();
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        tab(popup, "4L").performClick();
        popup.findViewById(R.id.imgAdd).performClick();
        popup.findViewById(R.id.btnBuy).performClick();
        // Waits with peek so the started intent is still there for getNextStartedActivity on the
        // next step.
        waitFor("订单确认", () -> shadowOf(detail).peekNextStartedActivity() != null);
        Intent checkout = shadowOf(detail).getNextStartedActivity();
        assertEquals(CheckOrdersActivity.class.getName(), checkout.getComponent().getClassName());
        JsonObject line = Shop.users.get(mobile).carts.get(0);
        assertEquals(line.get("id").getAsString(), checkout.getStringExtra("goodsID"));
        assertEquals(514, line.get("skuID").getAsInt());
        assertEquals(2, line.get("count").getAsInt());
    }

    /**
     * Each share target must receive the product title, the mobile product link and the product
     * image. The asserts read the last request that Tencent and WeiboShareSDK keep in static
     * fields.
     */
    @Test
    public void shareCarriesTitleLinkAndPicture() throws Exception {
        login(newUser());
        GoodsDetailActivity detail = open(detailIntent("105"));
        String link = "http://m.shop.example/productinfo?id=105";
        detail.findViewById(R.id.rlShare).performClick();
        PopupWindow share = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View popup = share.getContentView();
        // 微信：取到商品图做缩略图、交给微信 SDK 后关掉分享框（没有装微信，SDK 不发出）
        assertTrue(share.isShowing());
        popup.findViewById(R.id.imgWechatGroupShare).performClick();
        waitFor("微信分享", () -> !share.isShowing());

        popup.findViewById(R.id.imgQQFriendShare).performClick();
        assertEquals("碎花连衣裙", Tencent.lastShareParams.getString("title"));
        assertEquals(link, Tencent.lastShareParams.getString("targetUrl"));
        assertEquals("http://www.shop.example/img/f06292_200x200.png", Tencent.lastShareParams.getString("imageUrl"));
        popup.findViewById(R.id.imgQzone).performClick();
        assertEquals(link, Tencent.lastShareParams.getString("targetUrl"));
        // Qzone takes images as a list, so the same URL must be its first element.
        assertEquals("http://www.shop.example/img/f06292_200x200.png", Tencent.lastShareParams.getStringArrayList("imageUrl").get(0));
        popup.findViewById(R.id.imgSinaWeiboShare).performClick();
        waitFor("微博分享", () -> WeiboShareSDK.lastRequest != null && WeiboShareSDK.lastRequest.multiMessage.imageObject != null);
        // The Weibo text is the title, a tab, the subtitle, then the link with no separator.
        assertEquals("碎花连衣裙\t法式复古，收腰显瘦" + link, WeiboShareSDK.lastRequest.multiMessage.textObject.text);

        // 商品图取不到：加载中的遮罩也要收起
        JsonObject product = Shop.product(105).deepCopy();
        // Copy 9105 points its thumbnail at an image that cannot be fetched, so the picture load
        // for sharing fails.
        product.addProperty("id", 9105);
        product.addProperty("thumbnail", "http://www.shop.example/img/none.png");
        Shop.data.getAsJsonArray("products").add(product);
        try {
            detail = open(detailIntent("9105"));
        } finally {
            Shop.data.getAsJsonArray("products").remove(product);
        }
        detail.findViewById(R.id.rlShare).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.imgSinaWeiboShare).performClick();
        // After every pending reply has been handled, the loading overlay must be gone even though
        // the image never arrived.
        waitForReplies();
        assertEquals(View.GONE, detail.findViewById(R.id.rlLoadingView).getVisibility());
    }

    /**
     * Three refusals, each leaving the user on the detail with a message. The first detail opens
     * before any login, so adding to cart shows 请您先登录 and starts LoginActivity.
     */
    @Test
    public void refusedActionsTellTheUser() throws Exception {
        // 没有登录：去登录
        GoodsDetailActivity detail = open(detailIntent("101"));
        detail.findViewById(R.id.rlAddShoppingCar).performClick();
        assertEquals("请您先登录", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());

        // 规格没选完
        login(newUser());
        detail = open(detailIntent("101"));
        detail.findViewById(R.id.rlImmediatelyBuy).performClick();
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        tab(popup, "灰色").performClick();
        // Only color is chosen for product 101, which also needs a size, so buying is refused at
        // once with a toast.
        popup.findViewById(R.id.btnBuy).performClick();
        assertEquals("请选择完整套餐", ShadowToast.getTextOfLatestToast());

        // 登录已失效（本机还记着已登录）：立即购买显示后台的提示，不去确认订单
        ((ClearableCookieJar) OkHttpUtils.getInstance().getOkHttpClient().cookieJar()).clear();
        detail = open(detailIntent("106"));
        detail.findViewById(R.id.rlImmediatelyBuy).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btnBuy).performClick();
        toast("请先登录");
        waitForReplies();
        // waitForReplies runs first, so every reply has landed before the test checks that no
        // checkout was started.
        assertNull(shadowOf(detail).getNextStartedActivity());
        assertFalse(detail.isFinishing());
    }

    /**
     * While the review bars are still below 100, a new thread with the Timer- prefix that
     * java.util.Timer uses by default must exist. After pause, stop and destroy, that thread must
     * end.
     */
    @Test
    public void closingStopsTheReviewBarTimer() {
        // Threads alive before the activity starts are excluded, so an older timer is not mistaken
        // for this one.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        ActivityController<GoodsDetailActivity> controller = Robolectric.buildActivity(GoodsDetailActivity.class, detailIntent("102")).setup();
        ProgressBar nice = controller.get().findViewById(R.id.progressBarNice);
        waitFor("评价进度条", () -> nice.getProgress() < 100);
        Thread timer = Thread.getAllStackTraces().keySet().stream()
                .filter(thread -> thread.getName().startsWith("Timer-") && !before.contains(thread)).findFirst().get();
        controller.pause().stop().destroy();
        waitFor("定时器停止", () -> !timer.isAlive());
    }

    /** 像首页、广告那样打开商品详情的 Intent */
    static Intent detailIntent(String productId) {
        // The product id goes in the bean's link field under the goodsData extra; nothing else in
        // the bean is set.
        GoodsDetailListBean.DataBean data = new GoodsDetailListBean.DataBean();
        data.setLink(productId);
        return new Intent(RuntimeEnvironment.getApplication(), GoodsDetailActivity.class).putExtra("goodsData", data);
    }

    /** 打开 intent 指向的商品详情，等商品信息显示出来 */
    static GoodsDetailActivity open(Intent intent) {
        // Rejects intents aimed at any other screen, so callers passing a captured started intent
        // find out when navigation went elsewhere.
        assertEquals(GoodsDetailActivity.class.getName(), intent.getComponent().getClassName());
        GoodsDetailActivity detail = Robolectric.buildActivity(GoodsDetailActivity.class, intent).setup().get();
        // A non-empty main title shows the product reply has arrived; the asserts that follow rely
        // on loaded data.
        waitFor("商品详情", () -> text(detail, R.id.tvMainTitle).length() > 0);
        return detail;
    }

    /** 规格弹出框里文字为 name 的标签 */
    private static View tab(View popup, String name) {
        // Waits until the popup list has built at least one row. Only rows laid out at the moment
        // are searched, and every child of a row is taken as a TextView.
        waitFor("规格标签", () -> ((ViewGroup) popup.findViewById(R.id.lvTabAttr)).getChildCount() > 0);
        ListView rows = popup.findViewById(R.id.lvTabAttr);
        for (int i = 0; i < rows.getChildCount(); i++) {
            ViewGroup tabs = (ViewGroup) rows.getChildAt(i);
            for (int j = 0; j < tabs.getChildCount(); j++) {
                if (((TextView) tabs.getChildAt(j)).getText().toString().equals(name)) return tabs.getChildAt(j);
            }
        }
        // A missing tab fails the test and names the label that was asked for.
        throw new AssertionError("没有规格标签 " + name);
    }
}
