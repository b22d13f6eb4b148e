/*
 * Exercises the goods list and search screens against the shop data, adding 25 known products in
 * category 9999 before each test and removing them afterwards. Sorting is checked by reading each
 * shown item's field back from the catalogue. Paging is checked by scrolling the grid to its end
 * and reporting an idle scroll to the activity. Failing routes are installed on ShopServer only
 * inside try blocks whose finally re-registers ProductApi's usual routes.
 */
package com.nortano.ysysshop.goods;

import android.content.Intent;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.nortano.ysysshop.R;
import com.nortano.ysysshop.ShopTestBase;
import com.nortano.ysysshop.bean.CategoryBean;
import com.nortano.ysysshop.bean.GoodsListBean;
import com.nortano.ysysshop.ui.GoodsListActivity;
import com.nortano.ysysshop.ui.SearchActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import shopserver.ProductApi;
import shopserver.Shop;
import shopserver.ShopServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * 商品列表（排序、加载更多）与搜索
 */
public class GoodsListTest extends ShopTestBase {

    /** 分类 9999 下 25 件商品：id 9001..9025，价格和销量各不相同（全部商品因此也多于一页） */
    @Before
    public void addGoods() {
        // Both formulas pass through every remainder mod 25, because 7 and 11 share no factor with
        // 25, so prices 1..25 and sold counts 0..24 are all distinct. For example, i = 1 gives
        // price 8 and 11 sold, and i = 25 gives price 1 and 0 sold. Distinct values let
        // assertSorted demand a strict order.
        for (int i = 1; i <= 25; i++) {
            JsonObject product = Shop.product(102).deepCopy();
            product.addProperty("id", 9000 + i);
            product.addProperty("categoryID", 9999);
            product.addProperty("price", i * 7 % 25 + 1);
            product.addProperty("soldCount", i * 11 % 25);
            Shop.data.getAsJsonArray("products").add(product);
        }
    }

    @After
    public void removeGoods() {
        JsonArray products = Shop.data.getAsJsonArray("products");
        // Walks backwards so that removing an element never shifts one not yet checked; every id
        // above 9000 is removed.
        for (int i = products.size() - 1; i >= 0; i--) {
            if (products.get(i).getAsJsonObject().get("id").getAsInt() > 9000) products.remove(i);
        }
    }

    @Test
    public void categoryListSortsPagesAndOpensDetail() {
        // A bare category with only an id and a name is enough to open the list for that category.
        CategoryBean.SubBeanX.SubBean category = new Gson().fromJson("{\"id\":9999,\"name\":\"沙发\"}", CategoryBean.SubBeanX.SubBean.class);
        GoodsListActivity list = Robolectric.buildActivity(GoodsListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), GoodsListActivity.class).putExtra("goodsListData", category)).setup().get();
        GridView grid = list.findViewById(R.id.gridViewGoodsList);
        // The default order is by id descending, so copy 9025 comes first.
        assertSorted(list, grid, "id", -1);
        assertEquals(9025, ((GoodsListBean) grid.getItemAtPosition(0)).getId());
        list.findViewById(R.id.rbSortSales).performClick();
        assertSorted(list, grid, "soldCount", -1);
        // The first press on price sorts ascending, and a second press on the same button reverses
        // the order.
        list.findViewById(R.id.rbSortPrice).performClick();
        assertSorted(list, grid, "price", 1);
        list.findViewById(R.id.rbSortPrice).performClick();
        assertSorted(list, grid, "price", -1);

        // 加载更多时后台答出错的对象（不是数组）：列表不变
        ShopServer.route("/api/ProductAPI/GetProducts", req -> ShopServer.fail("系统繁忙"));
        try {
            scrollToBottom(list, grid);
            waitForReplies();
        } finally {
            ProductApi.register();
        }
        assertEquals(25, grid.getCount());

        // GoodsDetailTest.open also checks that the started intent targets GoodsDetailActivity.
        grid.getChildAt(0).findViewById(R.id.relativeLayoutGoods).performClick();
        Intent detail = shadowOf(list).getNextStartedActivity();
        assertEquals(((GoodsListBean) grid.getItemAtPosition(0)).getTitle(), text(GoodsDetailTest.open(detail), R.id.tvMainTitle));
    }

    @Test
    public void searchSuggestsAndSubmits() {
        // Typing triggers suggestion requests, and tapping a suggestion opens that product's
        // detail.
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        EditText input = search.findViewById(R.id.etSearchContent);
        ListView prompts = search.findViewById(R.id.lvSearch);
        input.setText("沙发");
        waitFor("搜索提示", () -> prompts.getChildCount() == 1);
        prompts.getChildAt(0).findViewById(R.id.tvPrompting).performClick();
        assertEquals("北欧布艺沙发", text(GoodsDetailTest.open(shadowOf(search).getNextStartedActivity()), R.id.tvMainTitle));

        // 提示没有结果，提交时去掉空格后有两件
        input.setText("纯棉");
        waitFor("搜索提示", () -> prompts.getChildCount() == 2);
        input.setText("纯棉 ");
        waitFor("搜索提示", () -> prompts.getChildCount() == 0);
        search.findViewById(R.id.imgSearchOk).performClick();
        waitFor("搜索结果", () -> shadowOf(search).peekNextStartedActivity() != null && prompts.getChildCount() == 2);
        GoodsListActivity list = Robolectric.buildActivity(GoodsListActivity.class, shadowOf(search).getNextStartedActivity()).setup().get();
        GridView grid = list.findViewById(R.id.gridViewGoodsList);
        // Scrolling to the end of the two results must not add items; the count stays 2 once
        // replies settle.
        scrollToBottom(list, grid);
        waitForReplies();
        assertEquals(2, grid.getCount());
        assertEquals("男士纯棉T恤", ((GoodsListBean) grid.getItemAtPosition(0)).getTitle());
        assertEquals("纯棉四件套", ((GoodsListBean) grid.getItemAtPosition(1)).getTitle());

        // A query of only a space is refused at once with 请输入产品信息.
        input.setText(" ");
        search.findViewById(R.id.imgSearchOk).performClick();
        assertEquals("请输入产品信息", ShadowToast.getTextOfLatestToast());

        // 没有结果：结果页是空的，不换成分类商品
        input.setText("没有这件");
        search.findViewById(R.id.imgSearchOk).performClick();
        waitFor("搜索结果", () -> shadowOf(search).peekNextStartedActivity() != null);
        GridView none = Robolectric.buildActivity(GoodsListActivity.class, shadowOf(search).getNextStartedActivity())
                .setup().get().findViewById(R.id.gridViewGoodsList);
        // waitForReplies is needed because a count of 0 also holds before the reply arrives.
        waitForReplies();
        assertEquals(0, none.getCount());

        // 后台答出错的对象：提示清空，不打开结果页
        ShopServer.route("/api/ProductAPI/Search", req -> ShopServer.fail("系统繁忙"));
        try {
            input.setText("沙发");
            waitForReplies();
            search.findViewById(R.id.imgSearchOk).performClick();
            waitForReplies();
        } finally {
            ProductApi.register();
        }
        assertEquals(0, prompts.getCount());
        assertNull(shadowOf(search).getNextStartedActivity());
    }

    /** 等第一页到达，滑到底松手 */
    private static void scrollToBottom(GoodsListActivity list, GridView grid) {
        // Waits for data and laid-out children, because on an empty grid count - 1 would be -1.
        waitFor("商品列表", () -> grid.getCount() > 0 && grid.getChildCount() > 0);
        grid.setSelection(grid.getCount() - 1);
        waitFor("滑到底", () -> grid.getLastVisiblePosition() == grid.getCount() - 1);
        // The activity's onScrollStateChanged is called directly with the idle state, as if the
        // finger were lifted at the bottom.
        list.onScrollStateChanged(grid, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /** 第一页 20 件，加载更多后 25 件都在，按目录里的 field 升序（1）或降序（-1）排列 */
    private static void assertSorted(GoodsListActivity list, GridView grid, String field, int direction) {
        // Each sort starts again from one page of 20, and the next page brings the last 5.
        waitFor("第一页", () -> grid.getCount() == 20);
        scrollToBottom(list, grid);
        waitFor("下一页", () -> grid.getCount() == 25);
        for (int i = 1; i < grid.getCount(); i++) {
            double before = Shop.product(((GoodsListBean) grid.getItemAtPosition(i - 1)).getId()).get(field).getAsDouble();
            double after = Shop.product(((GoodsListBean) grid.getItemAtPosition(i)).getId()).get(field).getAsDouble();
            // signum turns the difference into -1, 0 or 1. The values are distinct, so 0 never
            // appears, and the sign must equal direction.
            assertEquals(field + " 第 " + i + " 件", direction, (int) Math.signum(after - before));
        }
    }
}
