/*
 * Runs the cart tab of MainActivity against the in-process shop server: loading and reloading
 * lines grouped by shop, ticking and totals, editing counts and deleting, and handing the ticked
 * lines to checkout. openCart is the common start: a new user logs in, two products are added over
 * the cart API, and the tab is opened once three rows show. settle captures the checkout Intent as
 * it is sent, and settledCartId decodes the selection it carries back into a cart id. addToCart
 * and openCartTab are also used by the logout test in PersonalCenterTest.
 */
package com.nortano.ysysshop.checkout;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Parcel;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.nortano.ysysshop.R;
import com.nortano.ysysshop.ShopTestBase;
import com.nortano.ysysshop.cart.CartManager;
import com.nortano.ysysshop.ui.CheckOrdersActivity;
import com.nortano.ysysshop.ui.MainActivity;
import com.nortano.ysysshop.utils.SerializableHashMap;
import com.zhy.http.okhttp.OkHttpUtils;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import shopserver.CartApi;
import shopserver.Shop;
import shopserver.ShopServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * 购物车页：按店铺分组的列表、勾选与合计、编辑数量与删除、去结算
 */
public class CartTest extends ShopTestBase {

    /**
     * Set by openCart and read by view.
     */
    private MainActivity main;
    private ExpandableListView list;

    /** 经 CartAPI/Add 加入购物车 */
    public static void addToCart(int productId, int skuId, int count) {
        // The request goes through OkHttpUtils, whose client cookie jar holds the login session,
        // so the line lands in that user's server cart.
        reply(OkHttpUtils.post().url("http://www.shop.example/api/CartAPI/Add").addParams("productID", String.valueOf(productId))
                .addParams("skuID", String.valueOf(skuId)).addParams("count", String.valueOf(count)).build());
    }

    /** 点结算，返回启动结算页的 Intent：像系统那样打包后读出（交出后购物车会清空它的选择集合） */
    static Intent settle(Activity activity) {
        Intent[] started = new Intent[1];
        Instrumentation.ActivityMonitor monitor = new Instrumentation.ActivityMonitor() {
            @Override
            public Instrumentation.ActivityResult onStartActivity(Intent intent) {
                // Writing the Intent to a Parcel and reading it back copies its extras, as a real
                // start would. Without the copy, the selection map would be read after the cart
                // has emptied it.
                Parcel parcel = Parcel.obtain();
                intent.writeToParcel(parcel, 0);
                parcel.setDataPosition(0);
                started[0] = Intent.CREATOR.createFromParcel(parcel);
                // Null means the monitor supplies no result of its own.
                return null;
            }
        };
        InstrumentationRegistry.getInstrumentation().addMonitor(monitor);
        activity.findViewById(R.id.tvSettlement).performClick();
        // The monitor is removed right after the click, so it only sees this one start.
        InstrumentationRegistry.getInstrumentation().removeMonitor(monitor);
        return started[0];
    }

    /** 结算页由选择集合里唯一的 "<店铺>*<位置>" 与组位置找到的购物车 id */
    static int settledCartId(Intent intent) {
        SerializableHashMap selection = (SerializableHashMap) intent.getSerializableExtra("selectCartBean");
        // Exactly one line must be selected for the id to be unambiguous.
        assertEquals(1, selection.getMap().size());
        Map.Entry<String, Integer> key = selection.getMap().entrySet().iterator().next();
        // The map value is the group index, and the part after '*' in the key is the child index.
        // For example, a key ending in *1 with value 0 names the second cart line of group 0.
        return selection.getShopCartList().get(key.getValue()).getCarts().get(Integer.parseInt(key.getKey().split("\\*")[1])).getId();
    }

    /** 像用户那样打开购物车标签，等列表出来（rows 行：店铺行加商品行） */
    public static MainActivity openCartTab(int rows) {
        // MainActivity keeps the cart listener in a static field; clearing it drops the previous
        // test's cart page.
        MainActivity.setCartListener(null); // 前一个测试的购物车页
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
        main.findViewById(R.id.rbShoppingCart).performClick();
        // getChildCount counts the rows on screen. Waiting for rows therefore means the groups
        // have expanded and every line is drawn.
        waitFor("购物车", () -> main.findViewById(R.id.expandableListView) != null
                && ((ExpandableListView) main.findViewById(R.id.expandableListView)).getChildCount() == rows);
        return main;
    }

    /** 新用户登录，购物车里有沙发（1599 元一件）和白酒（468 元两件），打开购物车页 */
    private Shop.User openCart() throws Exception {
        String mobile = newUser();
        login(mobile);
        // Product 101 with sku 502, and product 106 with quantity 2, show under one shop. That
        // gives three rows: the shop row and two goods rows.
        addToCart(101, 502, 1);
        addToCart(106, 0, 2);
        main = openCartTab(3);
        list = main.findViewById(R.id.expandableListView);
        return Shop.users.get(mobile);
    }

    /** 第 row 行（0 为店铺行）里的控件 */
    private View view(int row, int id) {
        // Row 0 is the shop row, followed by the goods in the order the list shows them.
        return list.getChildAt(row).findViewById(id);
    }

    @Test
    public void listLoadsByShopAndReloads() throws Exception {
        openCart();
        assertEquals("自营", text(list.getChildAt(0), R.id.tvStoreName));
        assertEquals("北欧布艺沙发", text(list.getChildAt(1), R.id.tvGoodsName));
        assertEquals("颜色:米白 尺寸:双人位", text(list.getChildAt(1), R.id.tvProperty));
        assertEquals("2", text(list.getChildAt(2), R.id.tvGoodsPayNumber));
        // Two saved lines, one per product, although the quantities add up to three.
        assertEquals(2, CartManager.getCartCount());

        // 别处加入一件后回到购物车标签：经主页面的购物车监听重新加载，本地表不重复
        addToCart(103, 505, 1);
        // Switching away and back triggers the reload through the main page's cart listener.
        main.findViewById(R.id.rbHomePage).performClick();
        main.findViewById(R.id.rbShoppingCart).performClick();
        waitFor("重新加载", () -> list.getExpandableListAdapter().getChildrenCount(0) == 3);
        // The count is 3, not 5, because the local table is cleared before the reloaded lines are
        // saved.
        assertEquals(3, CartManager.getCartCount());
        assertEquals(View.GONE, main.findViewById(R.id.rlLoadCartLayout).getVisibility());
    }

    @Test
    public void ticksFollowTotals() throws Exception {
        openCart();
        view(1, R.id.ivCheckGood).performClick();
        // One sofa at 1599.
        assertEquals("合计：¥1599.00", text(main, R.id.tvTotal));
        assertEquals("结算(1)", text(main, R.id.tvSettlement));
        view(0, R.id.imgCheckStore).performClick();
        // Ticking the shop ticks both goods: 1599 + 2 x 468 = 2535. The settle button counts
        // quantities, 1 + 2 = 3.
        assertEquals("合计：¥2535.00", text(main, R.id.tvTotal));
        assertEquals("结算(3)", text(main, R.id.tvSettlement));
        // 已全选时点全选：全部取消，结算时没有商品
        main.findViewById(R.id.imgSelectAll).performClick();
        assertEquals("合计：¥0.00", text(main, R.id.tvTotal));
        main.findViewById(R.id.tvSettlement).performClick();
        assertEquals("请选择产品", ShadowToast.getTextOfLatestToast());
        // With nothing ticked, the click only shows a toast and starts no activity.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void editCountAndDelete() throws Exception {
        Shop.User user = openCart();
        view(2, R.id.ivCheckGood).performClick();
        view(0, R.id.tvEditGoods).performClick();
        // The edit switch on the shop row shows the count editor in each goods row; the wait
        // covers the redraw.
        waitFor("编辑", () -> view(2, R.id.rlEditStatus).getVisibility() == View.VISIBLE);
        view(2, R.id.imgAdd).performClick();
        assertEquals("3", text(list.getChildAt(2), R.id.tvGoodsSelectNum));
        // Pressing the switch again ends editing, and the new count is sent to the server.
        view(0, R.id.tvEditGoods).performClick();
        // Index 1 is the second line added, the liquor, which now holds 3.
        waitFor("数量已改", () -> user.carts.get(1).get("count").getAsInt() == 3);

        view(0, R.id.tvEditGoods).performClick();
        waitFor("编辑", () -> view(1, R.id.rlEditStatus).getVisibility() == View.VISIBLE);
        view(1, R.id.tvDeleteGoods).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("确认删除该商品吗?", ((TextView) dialog.findViewById(R.id.tvConfirmMessage)).getText().toString());
        // The deletion only goes through after the dialog is confirmed.
        dialog.findViewById(R.id.btnConfirmOk).performClick();
        waitFor("已删除", () -> user.carts.size() == 1);
        assertEquals(106, user.carts.get(0).get("productID").getAsInt());
        // The liquor moved from child 1 to child 0 when the sofa was removed, and the settle check
        // that follows proves its tick still points at its id.
        assertEquals(1, CartManager.getCartCount());
        // 删除前勾选的白酒仍是结算的那一件
        assertEquals(user.carts.get(0).get("id").getAsInt(), settledCartId(settle(main)));
    }

    @Test
    public void settleSendsTickedLinesOnly() throws Exception {
        Shop.User user = openCart();
        main.findViewById(R.id.tvSettlement).performClick();
        assertEquals("请选择产品", ShadowToast.getTextOfLatestToast());
        // 勾选店铺再取消一件：只有另一件去结算
        view(0, R.id.imgCheckStore).performClick();
        // The shop tick selected both goods; unticking the sofa leaves only the liquor.
        view(1, R.id.ivCheckGood).performClick();
        Intent intent = settle(main);
        assertEquals(CheckOrdersActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(user.carts.get(1).get("id").getAsInt(), settledCartId(intent));
    }

    @Test
    public void failedReloadKeepsCartAndSaysSo() throws Exception {
        openCart();
        // The GetList handler is replaced with one that throws, so the reload fails.
        ShopServer.route("/api/CartAPI/GetList", req -> {
            throw new Exception("down");
        });
        try {
            main.findViewById(R.id.rbHomePage).performClick();
            main.findViewById(R.id.rbShoppingCart).performClick();
            toast("请求购物车数据失败");
        } finally {
            // The normal cart handlers are restored even if the toast check fails, so later tests
            // get working routes.
            CartApi.register();
        }
        assertEquals(View.GONE, main.findViewById(R.id.rlLoadCartLayout).getVisibility());
        // The local lines from the earlier load survive the failed reload, and the list still
        // computes totals from them.
        assertEquals(2, CartManager.getCartCount());
        // 勾选一件：列表仍在，合计照算
        view(1, R.id.ivCheckGood).performClick();
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals("合计：¥1599.00", text(main, R.id.tvTotal));
    }
}
