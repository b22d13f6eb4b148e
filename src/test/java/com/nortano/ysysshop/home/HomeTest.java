/*
 * Covers the home tab of MainActivity against the fixture in Shop.data and routes in ShopServer.
 * startHome waits for category tabs and goods. The helpers click, bannerPage and gridItem turn a
 * tap into the intent it started, or bring a banner page or grid cell into view. The tests check
 * the banner, recommendation slots, announcements, shortcuts and the goods feed with paging and
 * refresh. They also cover offline start, a broken server reply, leaving before replies arrive and
 * an empty news reply. Tests that change adverts rely on the @Before/@After pair to restore them;
 * tests that change routes call StartApi.register in finally.
 */
package com.nortano.ysysshop.home;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ViewFlipper;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.nortano.ysysshop.R;
import com.nortano.ysysshop.ShopTestBase;
import com.nortano.ysysshop.bean.GoodsDetailListBean;
import com.nortano.ysysshop.bean.NewsDetailBean;
import com.nortano.ysysshop.fragment.framework_fragment.HomePageFragment;
import com.nortano.ysysshop.fragment.home_inner_fragment.HomeInnerFragment;
import com.nortano.ysysshop.ui.AnnouncementActivity;
import com.nortano.ysysshop.ui.BalancesActivity;
import com.nortano.ysysshop.ui.GoodsDetailActivity;
import com.nortano.ysysshop.ui.MainActivity;
import com.nortano.ysysshop.ui.SearchActivity;
import com.nortano.ysysshop.ui.WebViewActivity;
import com.nortano.ysysshop.ui.XiCouponActivity;
import com.nortano.ysysshop.ui.XibiActivity;
import com.youth.banner.Banner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import shopserver.Shop;
import shopserver.ShopServer;
import shopserver.StartApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * 首页标签：分类标签、轮播图、四个推荐位、商品流（下拉刷新、上拉加载）、公告、快捷入口与搜索；没有网络时的对话框
 */
public class HomeTest extends ShopTestBase {

    /**
     * A copy of the adverts fixture taken before each test. It serves both as the source of
     * expected values and as the state restored afterwards, since several tests change Shop.data's
     * adverts in place.
     */
    private JsonObject adverts;

    @Before
    public void saveAdverts() {
        // deepCopy matters: a plain reference would change along with the live object and restore
        // nothing.
        adverts = Shop.data.getAsJsonObject("adverts").deepCopy();
    }

    @After
    public void restoreAdverts() {
        Shop.data.add("adverts", adverts);
    }

    /** 打开主页面，等首页的分类标签和商品到达 */
    private static MainActivity startHome() {
        MainActivity main = MainTabsTest.startMain();
        TabLayout tabs = main.findViewById(R.id.tabLayoutSwitch);
        GridView grid = main.findViewById(R.id.homeGridView);
        // More than one tab means categories arrived. A grid count above 2 means at least one
        // goods item beyond the two header positions.
        waitFor("首页", () -> tabs.getTabCount() > 1 && grid.getCount() > 2);
        return main;
    }

    private static HomeInnerFragment homeInner(MainActivity main) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof HomePageFragment) {
                // The home fragment's first child is taken to be the HomeInnerFragment; anything
                // else fails here with a ClassCastException.
                return (HomeInnerFragment) fragment.getChildFragmentManager().getFragments().get(0);
            }
        }
        throw new AssertionError("没有首页");
    }

    /** 点一下，返回打开的页面（没有打开则为 null） */
    static Intent click(Activity activity, View view) {
        view.performClick();
        // Idling the main looper runs work posted by the click handler before the started intent
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedActivity consumes the intent, so each call sees only activities started
        // since the previous read.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** 翻到轮播图的第 i 页 */
    static View bannerPage(Banner banner, int i) {
        // Takes the banner's first child as its ViewPager.
        ViewPager pager = (ViewPager) banner.getChildAt(0);
        // false jumps straight to page i without a smooth scroll.
        pager.setCurrentItem(i, false);
        View[] page = new View[1];
        waitFor("轮播图第 " + i + " 页", () -> {
            for (int j = 0; j < pager.getChildCount(); j++) {
                // Pages are laid side by side, so page i starts at i times the pager width; with
                // width 480, page 2 has left 960. Matching on position avoids depending on child
                // order.
                if (pager.getChildAt(j).getLeft() == i * pager.getWidth()) page[0] = pager.getChildAt(j);
            }
            return page[0] != null;
        });
        return page[0];
    }

    /** 滑到商品表格的第 position 个位置（前两个位置是头部） */
    private static View gridItem(GridView grid, int position) {
        grid.setSelection(position);
        waitFor("商品", () -> grid.getFirstVisiblePosition() <= position && position <= grid.getLastVisiblePosition());
        // The child index is relative to the first visible position: if position 2 is the first
        // visible, position 5 is child 3.
        return grid.getChildAt(position - grid.getFirstVisiblePosition());
    }

    private static String goodsLink(Intent intent) {
        assertEquals(GoodsDetailActivity.class.getName(), intent.getComponent().getClassName());
        return ((GoodsDetailListBean.DataBean) intent.getParcelableExtra("goodsData")).getLink();
    }

    @Test
    public void homeTabShowsCatalogueAndOpensPages() {
        MainActivity main = startHome();
        TabLayout tabs = main.findViewById(R.id.tabLayoutSwitch);
        JsonArray categories = Shop.data.getAsJsonArray("categories");
        // One tab per category plus the home tab.
        assertEquals(categories.size() + 1, tabs.getTabCount());
        assertEquals("首页", tabs.getTabAt(0).getText());
        // Tab 2 shows categories[1], because tab 0 is home.
        assertEquals(categories.get(1).getAsJsonObject().get("name").getAsString(), tabs.getTabAt(2).getText());

        // 轮播图（500）按链接打开商品详情、网页或 HTML
        Banner banner = main.findViewById(R.id.banner);
        JsonArray bannerAdverts = adverts.getAsJsonArray("500");
        // Banner pages 0, 1 and 2 open goods detail, a web page with a URL extra, and an HTML
        // extra respectively.
        assertEquals("101", goodsLink(click(main, bannerPage(banner, 0))));
        Intent page = click(main, bannerPage(banner, 1));
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(bannerAdverts.get(1).getAsJsonObject().get("link").getAsString(), page.getStringExtra("loopAdLink_url"));
        Intent html = click(main, bannerPage(banner, 2));
        assertEquals(bannerAdverts.get(2).getAsJsonObject().get("link").getAsString(), html.getStringExtra("loopAdLink_html"));

        // 四个推荐位（501）
        waitFor("推荐位", () -> homeInner(main).getView() != null);
        assertEquals("103", goodsLink(click(main, main.findViewById(R.id.imgHomeRecommentSort01))));
        assertEquals("107", goodsLink(click(main, main.findViewById(R.id.imgHomeRecommentSort04))));

        // 公告：推荐的新闻标题都到齐后才显示，外加一条提示
        ViewFlipper flipper = main.findViewById(R.id.viewFlipper);
        // Three children are the two news titles plus the prompt string; containsAll ignores their
        // order.
        waitFor("公告", () -> flipper.getChildCount() == 3);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < flipper.getChildCount(); i++) {
            titles.add(text(flipper.getChildAt(i), R.id.tvAD));
        }
        assertTrue(titles.toString(), titles.containsAll(Arrays.asList(main.getString(R.string.view_notefacation),
                "示例商城新版上线", "端午节发货安排")));
        // The opened announcement is compared with whatever title sits at index 1, so the check
        // does not depend on flipper order.
        Intent announcement = click(main, flipper.getChildAt(1));
        assertEquals(AnnouncementActivity.class.getName(), announcement.getComponent().getClassName());
        assertEquals(titles.get(1), ((NewsDetailBean.DataBean) announcement.getParcelableExtra("announcement")).getTitle());

        // 余额、喜币、领券中心与搜索
        assertEquals(BalancesActivity.class.getName(), click(main, main.findViewById(R.id.rLBalances)).getComponent().getClassName());
        assertEquals(XibiActivity.class.getName(), click(main, main.findViewById(R.id.rLXiMoney)).getComponent().getClassName());
        Intent coupons = click(main, main.findViewById(R.id.rLVoucher));
        assertEquals(XiCouponActivity.class.getName(), coupons.getComponent().getClassName());
        // The coupon centre is opened with no extras at all.
        assertNull(coupons.getExtras());
        assertEquals(SearchActivity.class.getName(), click(main, main.findViewById(R.id.imgSearch)).getComponent().getClassName());

        // 商品流（502）
        GridView grid = main.findViewById(R.id.homeGridView);
        // Two header positions come before the feed items.
        assertEquals(2 + adverts.getAsJsonArray("502").size(), grid.getCount());
        View first = gridItem(grid, 2);
        assertEquals("北欧布艺沙发", text(first, R.id.tvHomeGoodsName));
        // The price is shown with a "¥ " prefix and one decimal place.
        assertEquals("¥ 1999.0", text(first, R.id.tvHomeGoodsPrice));
        assertEquals("101", goodsLink(click(main, first.findViewById(R.id.lLHomeItem))));
    }

    @Test
    public void refreshReplacesFeedAndLoadMoreAppendsNextPage() {
        JsonArray feed = Shop.data.getAsJsonObject("adverts").getAsJsonArray("502");
        // Appends 17 copies, cycling through the first 8 entries. With the fixture's 8 entries the
        // feed grows to 25, so page 1 holds 20 and page 2 the remaining 5. @After restores the
        // adverts.
        for (int i = 0; i < 17; i++) {
            feed.add(feed.get(i % 8).deepCopy());
        }
        MainActivity main = startHome();
        GridView grid = main.findViewById(R.id.homeGridView);
        HomeInnerFragment home = homeInner(main);
        // Only the first page of 20 is loaded at start.
        assertEquals(2 + 20, grid.getCount());

        // 滑到底停下：加载第 2 页的 5 个
        gridItem(grid, grid.getCount() - 1);
        // The fragment's scroll listener is called directly with IDLE once the last item is on
        // screen; that is what asks for the next page.
        home.onScrollStateChanged(grid, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        waitFor("加载更多", () -> grid.getCount() == 2 + 25);
        // Position 2 + 24 is feed entry 24, appended at i = 16, a copy of entry 16 % 8 = 0.
        assertEquals("北欧布艺沙发", ((GoodsDetailListBean.DataBean) grid.getAdapter().getItem(2 + 24)).getTitle());

        // 下拉刷新：重新从第 1 页加载，不重复
        home.onRefresh();
        // Back to 20 rather than 45 shows refresh starts again from page 1 and replaces the feed.
        waitFor("刷新", () -> grid.getCount() == 2 + 20);
        SwipeRefreshLayout swipe = main.findViewById(R.id.tabLayoutSwitchHome);
        assertFalse(swipe.isRefreshing());
    }

    @Test
    public void offlineShowsNetworkDialog() {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app see itself as offline from the start.
        shadowOf(manager).setActiveNetworkInfo(null);
        MainActivity main = MainTabsTest.startMain();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("亲，网络不可用⊙﹏⊙‖∣°", shadowOf(dialog).getTitle().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.imgNoNet).getVisibility());
        // The dialog's positive button opens the system wireless settings.
        Intent settings = click(main, dialog.getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals(Settings.ACTION_WIRELESS_SETTINGS, settings.getAction());
    }

    @Test
    public void serverErrorStopsRefreshSpinner() {
        MainActivity main = startHome();
        // Replacing the feed array with a string makes the next goods reply unusable; @After puts
        // the array back.
        Shop.data.getAsJsonObject("adverts").addProperty("502", "损坏的数据");
        SwipeRefreshLayout swipe = main.findViewById(R.id.tabLayoutSwitchHome);
        // The spinner is switched on first so the wait has a state change to observe.
        swipe.setRefreshing(true);
        homeInner(main).onRefresh();
        waitFor("出错后停止刷新", () -> !swipe.isRefreshing());
    }

    @Test
    public void leavingBeforeRepliesArriveDoesNotCrash() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        CountDownLatch categories = new CountDownLatch(1);
        CountDownLatch pages = new CountDownLatch(1);
        // Replaces the categories route with one that blocks until the latch is released, so the
        // reply can be held back until after the activity is gone.
        ShopServer.route("/api/ProductAPI/GetCategorys", req -> {
            categories.await();
            return Shop.data.getAsJsonArray("categories");
        });
        try {
            // 分类还没到就离开
            Robolectric.buildActivity(MainActivity.class, intent).setup().pause().stop().destroy();
            categories.countDown();
            // Once released, the late reply reaches a destroyed activity; the test passes if
            // nothing throws.
            waitForReplies();

            // 分类已到，各页的轮播图和分类入口还没到就离开
            StartApi.register();
            ShopServer.route("/api/AdvertAPI/GetList", req -> {
                pages.await();
                JsonElement list = adverts.get(req.param("type"));
                // Adverts are looked up in the saved copy by the "type" parameter; types with no
                // entry get an empty array.
                return ShopServer.ok("", list == null ? new JsonArray() : list);
            });
            ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, intent).setup();
            TabLayout tabs = main.get().findViewById(R.id.tabLayoutSwitch);
            waitFor("分类标签", () -> tabs.getTabCount() > 1);
            main.pause().stop().destroy();
            pages.countDown();
            waitForReplies();
        } finally {
            // Releasing both latches again is harmless if they are already open, and keeps any
            // server thread from staying blocked after a failure.
            categories.countDown();
            pages.countDown();
            StartApi.register();
        }
    }

    @Test
    public void emptyNewsReplyShowsNoAnnouncements() {
        // The news endpoint replies with an empty body.
        ShopServer.route("/api/newsapi/getlist", req -> new byte[0]);
        try {
            MainActivity main = startHome();
            waitForReplies();
            // Not even the prompt line is added when news titles never arrive.
            assertEquals(0, ((ViewFlipper) main.findViewById(R.id.viewFlipper)).getChildCount());
        } finally {
            StartApi.register();
        }
    }
}
