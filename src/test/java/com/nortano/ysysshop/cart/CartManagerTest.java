/*
 * Unit-tests the static CartManager rules on a two-shop cart parsed from CART_JSON: ticking goods,
 * shops and select-all, the count and price totals, count changes and the local line count. setUp
 * fills the local CartDatabase the same way the cart screen does on load. Each test therefore
 * begins with three saved lines and nothing ticked.
 */
package com.nortano.ysysshop.cart;

import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nortano.ysysshop.bean.CartBean;
import com.nortano.ysysshop.database.CartDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * 购物车的选择规则与合计
 */
@RunWith(RobolectricTestRunner.class)
public class CartManagerTest {

    //两个店铺：店铺0有两件商品，店铺1有一件
    private static final String CART_JSON = "{\"code\":\"1\",\"msg\":\"ok\",\"data\":["
            + "{\"sellerID\":12,\"shopName\":\"自营\",\"carts\":[{\"id\":101,\"count\":2,\"price\":59.9},{\"id\":102,\"count\":1,\"price\":0.1}]},"
            + "{\"sellerID\":13,\"shopName\":\"\",\"carts\":[{\"id\":201,\"count\":3,\"price\":10}]}]}";

    /**
     * Shop groups from CART_JSON: index 0 holds goods 101 and 102, and index 1 holds 201.
     */
    private List<CartBean.DataBean> carts;

    @Before
    public void setUp() {
        // The database must be initialised before any CartManager call touches it.
        CartDatabase.init(RuntimeEnvironment.getApplication());
        carts = new Gson().fromJson(CART_JSON, CartBean.class).getData();
        //与购物车页面加载时一样：清空本地购物车，再保存每个条目
        CartManager.clearCart();
        for (CartBean.DataBean store : carts) {
            for (CartBean.DataBean.CartsBean goods : store.getCarts()) {
                CartManager.saveCartItem(String.valueOf(goods.getId()), String.valueOf(goods.getCount()));
            }
        }
        CartManager.saveCartData(carts);
    }

    @Test
    public void totalsCountOnlySelectedGoodsAndSelectAllTicksEverything() {
        // Totals are the item count and the price with two decimals; nothing is ticked yet.
        assertArrayEquals(new String[]{"0", "0.00"}, CartManager.calculateTotals(carts));
        CartManager.selectChild(carts, 0, 0);
        // Goods 101: 2 x 59.9 = 119.80.
        assertArrayEquals(new String[]{"2", "119.80"}, CartManager.calculateTotals(carts));
        CartManager.selectGroup(carts, 1);
        CartManager.selectChild(carts, 0, 1);
        // Adding shop 1 (3 x 10) and goods 102 (1 x 0.1) gives 6 items and 119.80 + 30 + 0.10 =
        // 149.90.
        assertArrayEquals(new String[]{"6", "149.90"}, CartManager.calculateTotals(carts));
        CartManager.selectChild(carts, 0, 0);
        // Ticking goods 101 again unticks it, leaving 4 items and 30.10.
        assertArrayEquals(new String[]{"4", "30.10"}, CartManager.calculateTotals(carts));
        //全选：全部选中；已全选时再点：全部取消
        ImageView selectAll = new ImageView(RuntimeEnvironment.getApplication());
        // The boolean passed in is the current select-all state. Passing false ticks everything,
        // and the call returns the new state.
        assertTrue(CartManager.selectAll(carts, false, selectAll));
        assertTrue(carts.get(0).isGroupSelected() && carts.get(1).isGroupSelected());
        assertArrayEquals(new String[]{"6", "149.90"}, CartManager.calculateTotals(carts));
        assertFalse(CartManager.selectAll(carts, true, selectAll));
        assertFalse(carts.get(0).getCarts().get(0).isChildSelected());
        assertArrayEquals(new String[]{"0", "0.00"}, CartManager.calculateTotals(carts));
    }

    @Test
    public void shopAndAllFollowTheTickedGoods() {
        // selectChild toggles one goods line and returns whether every line is now ticked. Shop 1
        // is still unticked, so it returns false even once shop 0 is full.
        assertFalse(CartManager.selectChild(carts, 0, 0));
        assertFalse(carts.get(0).isGroupSelected());
        assertFalse(CartManager.selectChild(carts, 0, 1));
        assertTrue(carts.get(0).isGroupSelected());
        //店铺1选中后，全部商品都已选中
        assertTrue(CartManager.selectGroup(carts, 1));
        assertTrue(carts.get(1).getCarts().get(0).isChildSelected());
        assertFalse(CartManager.selectChild(carts, 1, 0));
        assertFalse(carts.get(1).isGroupSelected());
        //店铺0取消选择，其下的商品都取消
        assertFalse(CartManager.selectGroup(carts, 0));
        assertFalse(carts.get(0).getCarts().get(1).isChildSelected());
    }

    @Test
    public void countChangesStayAtLeastOneAndMoveTheTotals() {
        TextView num = new TextView(RuntimeEnvironment.getApplication());
        CartBean.DataBean.CartsBean goods = carts.get(0).getCarts().get(1);
        // Decreasing from 1 stays at 1; two increases then give 3.
        CartManager.changeCount(false, goods, num);
        assertEquals("1", num.getText().toString());
        CartManager.changeCount(true, goods, num);
        CartManager.changeCount(true, goods, num);
        assertEquals("3", num.getText().toString());
        CartManager.selectChild(carts, 0, 1);
        // 3 x 0.1 = 0.30.
        assertArrayEquals(new String[]{"3", "0.30"}, CartManager.calculateTotals(carts));
    }

    @Test
    public void deletedGoodsLeaveTheCount() {
        // The count is of saved lines (101, 102 and 201), not the sum of quantities, which would
        // be 6.
        assertEquals(3, CartManager.getCartCount());
        //与删除商品时一样：删除本地条目，再从集合中移除
        CartManager.deleteById("102");
        carts.get(0).getCarts().remove(1);
        assertEquals(2, CartManager.getCartCount());
    }
}
