/*
 * Drives the home screen's per-category tabs under Robolectric. categoryPage selects a tab, finds
 * the matching page among the home fragment's children and waits until the page view holds its
 * first shortcut. The tests compare the goods list, shortcut labels, banner and refresh against
 * the shared Shop.data fixture, and follow each click through the intent it starts. Adverts are
 * looked up by category id plus a three-digit suffix, so expected sizes come from the same data
 * the server replies with.
 */
package com.nortano.ysysshop.home;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.nortano.ysysshop.R;
import com.nortano.ysysshop.ShopTestBase;
import com.nortano.ysysshop.bean.GoodsDetailListBean;
import com.nortano.ysysshop.fragment.framework_fragment.HomePageFragment;
import com.nortano.ysysshop.fragment.home_inner_fragment.OutherInnerFragment;
import com.nortano.ysysshop.ui.GoodsDetailActivity;
import com.nortano.ysysshop.ui.GoodsListActivity;
import com.nortano.ysysshop.ui.MainActivity;
import com.youth.banner.Banner;

import org.junit.Test;
import org.robolectric.Robolectric;

import shopserver.Shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * 首页的分类标签页：轮播图（分类id+001）、商品列表（+002）和四个分类入口（+003），下拉刷新
 */
public class CategoryPageTest extends ShopTestBase {

    /** 打开主页面，选中第 index 个分类的标签，等它的商品列表到达 */
    private static OutherInnerFragment categoryPage(MainActivity main, int index) {
        TabLayout tabs = main.findViewById(R.id.tabLayoutSwitch);
        // Tab 0 is the home tab, so category index i sits at tab i + 1; the count must exceed i +
        // 1 before that tab exists.
        waitFor("分类标签", () -> tabs.getTabCount() > index + 1);
        tabs.getTabAt(index + 1).select();
        // A one-element array lets the lambda below read the fragment the loop finds, since a
        // lambda can only capture effectively final locals.
        OutherInnerFragment[] page = new OutherInnerFragment[1];
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (!(fragment instanceof HomePageFragment)) continue;
            for (Fragment child : fragment.getChildFragmentManager().getFragments()) {
                // Pages are matched by their "index" argument rather than by position in the child
                // manager, so the order in which pages were added does not matter.
                if (child instanceof OutherInnerFragment && child.getArguments().getInt("index") == index) {
                    page[0] = (OutherInnerFragment) child;
                }
            }
        }
        // The first shortcut row exists only once the page view is inflated, so later findViewById
        // calls on this view do not return null.
        waitFor("分类页", () -> page[0].getView().findViewById(R.id.rLClassift_0) != null);
        return page[0];
    }

    @Test
    public void categoryPageShowsBannerGoodsAndShortcuts() {
        MainActivity main = MainTabsTest.startMain();
        // 第二个分类"家居"（id 26）
        OutherInnerFragment fragment = categoryPage(main, 1);
        View page = fragment.getView();
        // Category 26 with suffix "002" gives key "26002", the goods adverts for this page.
        JsonArray goods = Shop.data.getAsJsonObject("adverts").getAsJsonArray("26002");
        ListView list = page.findViewById(R.id.lvOutherClassify);
        // The list holds one row more than the fixture goods, so 3 goods give a count of 4.
        waitFor("商品列表", () -> list.getCount() == 1 + goods.size());

        // 四个分类入口打开该分类的商品列表
        waitFor("分类入口", () -> text(page, R.id.tvClassify_3).equals("卧室"));
        assertEquals("沙发", text(page, R.id.tvClassify_0));
        // click returns the intent started by the tap, or null when nothing was started.
        Intent goodsList = HomeTest.click(main, page.findViewById(R.id.rLClassift_0));
        assertEquals(GoodsListActivity.class.getName(), goodsList.getComponent().getClassName());
        // The shortcut passes the clicked entry as a parcelable; link "45" is the value the goods
        // list below loads.
        assertEquals("45", ((GoodsDetailListBean.DataBean) goodsList.getParcelableExtra("outher2GoodsListData")).getLink());
        // Building GoodsListActivity from the captured intent tests the receiving side with the
        // extra exactly as it was sent.
        GridView goodsGrid = Robolectric.buildActivity(GoodsListActivity.class, goodsList).setup().get().findViewById(R.id.gridViewGoodsList);
        waitFor("商品列表", () -> goodsGrid.getChildCount() == 1);
        assertEquals("北欧布艺沙发", text(goodsGrid.getChildAt(0), R.id.tvGoodsListName));

        // 轮播图与商品打开商品详情
        Intent detail = HomeTest.click(main, HomeTest.bannerPage((Banner) page.findViewById(R.id.bannerOutherClassify), 1));
        assertEquals(GoodsDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("102", ((GoodsDetailListBean.DataBean) detail.getParcelableExtra("goodsData")).getLink());
        // Row 0 is the extra row counted above, so the first goods item is child 1.
        waitFor("商品条目", () -> list.getChildCount() > 1);
        detail = HomeTest.click(main, list.getChildAt(1).findViewById(R.id.lLOtherItem));
        assertEquals("101", ((GoodsDetailListBean.DataBean) detail.getParcelableExtra("goodsData")).getLink());

        // 下拉刷新：重新加载，不重复
        fragment.onRefresh();
        waitFor("刷新", () -> list.getCount() == 1 + goods.size());
    }

    @Test
    public void shortcutWithoutDataDoesNothing() {
        MainActivity main = MainTabsTest.startMain();
        // "生活"分类没有入口数据
        View page = categoryPage(main, 2).getView();
        // Precondition: the fixture has no shortcut entry for category 27, so its shortcuts have
        // no data behind them.
        assertNull(Shop.data.getAsJsonObject("adverts").get("27003"));
        // A null intent means the tap started no activity.
        assertNull(HomeTest.click(main, page.findViewById(R.id.rLClassift_0)));
        assertNull(HomeTest.click(main, page.findViewById(R.id.rLClassift_3)));
    }
}
