/*
 * Tests the classify tab's three-level category browser. The first-level list comes from the
 * server's categories. Selecting an entry refills the second-level list, and each second-level row
 * holds a grid of its third-level children. Taps on a second-level title or a third-level cell
 * start GoodsListActivity with the chosen category as a parcelable extra. A second test empties
 * the categories fixture to check that the lists stay empty.
 */
package com.nortano.ysysshop.home;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.nortano.ysysshop.R;
import com.nortano.ysysshop.ShopTestBase;
import com.nortano.ysysshop.bean.CategoryBean;
import com.nortano.ysysshop.ui.GoodsListActivity;
import com.nortano.ysysshop.ui.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import shopserver.Shop;

import static org.junit.Assert.assertEquals;

/**
 * 分类标签：左边第一级，右边第二级和其下的第三级；点第二级标题或第三级打开该分类的商品列表
 */
public class ClassifyTest extends ShopTestBase {

    @Test
    public void threeLevelBrowserOpensGoodsList() {
        MainActivity main = MainTabsTest.startMain();
        // lvClass1 exists only after the classify fragment's view is created, so its lookup is
        // wrapped in a wait.
        main.findViewById(R.id.rbClassify).performClick();
        waitFor("分类", () -> main.findViewById(R.id.lvClass1) != null);
        ListView level1 = main.findViewById(R.id.lvClass1);
        ListView level2 = main.findViewById(R.id.lvClass2);
        // More than one child in both lists means the first-level data arrived and the first
        // entry's children filled the right side.
        waitFor("第一级", () -> level1.getChildCount() > 1 && level2.getChildCount() > 1);
        assertEquals(View.GONE, main.findViewById(R.id.rlEmptyLayout).getVisibility());
        // One first-level row per category in the fixture.
        assertEquals(Shop.data.getAsJsonArray("categories").size(), level1.getCount());
        assertEquals("酒水", text(level1.getChildAt(0), R.id.tvC1Title));
        assertEquals("白酒", text(level2.getChildAt(0), R.id.tvTitleC2));

        // 选"家居"：右边换成客厅、卧室
        level1.performItemClick(level1.getChildAt(1), 1, 1);
        // The first row's title is checked as well as the count, since rows of the previous
        // selection can remain until the adapter refreshes.
        waitFor("第二级", () -> level2.getChildCount() == 2 && text(level2.getChildAt(0), R.id.tvTitleC2).equals("客厅"));
        assertEquals("卧室", text(level2.getChildAt(1), R.id.tvTitleC2));
        Intent intent = HomeTest.click(main, level2.getChildAt(0).findViewById(R.id.rLC2Title));
        assertEquals(GoodsListActivity.class.getName(), intent.getComponent().getClassName());
        // The second-level tap sends the category under "level2ClassifyData"; its id is 31.
        assertEquals(31, ((CategoryBean.SubBeanX) intent.getParcelableExtra("level2ClassifyData")).getId());
        // 商品列表页加载这个分类（含第三级）的商品
        GridView goods = Robolectric.buildActivity(GoodsListActivity.class, intent).setup().get().findViewById(R.id.gridViewGoodsList);
        // Two goods are expected because the list covers the category and its third-level
        // children.
        waitFor("商品列表", () -> goods.getChildCount() == 2);
        assertEquals("实木茶几", text(goods.getChildAt(0), R.id.tvGoodsListName));

        // Each second-level row has its own nested grid, so the third-level grid is found inside
        // row 0.
        GridView level3 = level2.getChildAt(0).findViewById(R.id.gridViewC2);
        waitFor("第三级", () -> level3.getChildCount() == 2);
        assertEquals("茶几", text(level3.getChildAt(1), R.id.tvInnderTitleC2));
        intent = HomeTest.click(main, level3.getChildAt(1).findViewById(R.id.lLC3Title));
        // Third-level taps use a different extra key, "goodsListData", with the third-level bean
        // type.
        assertEquals(46, ((CategoryBean.SubBeanX.SubBean) intent.getParcelableExtra("goodsListData")).getId());
    }

    @Test
    public void noCategoriesLeavesListsEmpty() {
        JsonArray categories = Shop.data.getAsJsonArray("categories");
        // Shop.data is static and shared by all tests, so the original array is kept and put back
        // in finally even if an assertion fails.
        Shop.data.add("categories", new JsonArray());
        try {
            MainActivity main = MainTabsTest.startMain();
            main.findViewById(R.id.rbClassify).performClick();
            // Nothing visible changes to poll for, so the test waits for all server replies
            // instead.
            waitForReplies();
            assertEquals(0, ((ListView) main.findViewById(R.id.lvClass1)).getCount());
        } finally {
            Shop.data.add("categories", categories);
        }
    }
}
