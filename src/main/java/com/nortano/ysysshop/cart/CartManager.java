/*
 * Keeps the shopping cart's selection and totals in step. Item counts live in the ShoppingCartDb
 * singleton, while selection flags live on the CartBean store and goods objects the caller passes
 * in. The select methods toggle flags on those lists and then compare the number of selected goods
 * with the row count of the local table to decide the select-all state. The list and the table
 * must therefore hold the same items for select-all to come out true. calculateTotals reads the
 * same flags to produce the count and price strings.
 */
package com.nortano.ysysshop.cart;

import android.widget.ImageView;
import android.widget.TextView;

import com.nortano.ysysshop.R;
import com.nortano.ysysshop.bean.CartBean;
import com.nortano.ysysshop.database.ShoppingCartDb;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

/**
 * 购物车计算器：本地购物车表中的条目、商品的选择状态、选中商品的数量与总价
 */
public class CartManager {

    //清空本地购物车
    public static void clearCart() {
        ShoppingCartDb.getInstance().clearCart();
    }

    //保存一个购物车条目的id与数量
    public static void saveCartItem(String cartId, String count) {
        ShoppingCartDb.getInstance().addToCart(cartId, count);
    }

    //把购物车数据中每个条目的数量写入本地购物车
    public static void saveCartData(List<CartBean.DataBean> carts) {
        for (CartBean.DataBean store : carts) {
            for (CartBean.DataBean.CartsBean goods : store.getCarts()) {
                // Ids and counts are stored as strings, and every goods line in every store is
                // written, selected or not.
                ShoppingCartDb.getInstance().updateNum(String.valueOf(goods.getId()), String.valueOf(goods.getCount()));
            }
        }
    }

    //本地购物车的条目数
    public static int getCartCount() {
        return ShoppingCartDb.getInstance().getCartCount();
    }

    //通过cartId删除本地购物车中的条目
    public static void deleteById(String cartId) {
        ShoppingCartDb.getInstance().removeFromCart(cartId);
    }

    //勾选框的图标
    public static void setCheckIcon(boolean selected, ImageView checkIcon) {
        checkIcon.setImageResource(selected ? R.mipmap.def : R.mipmap.un_def);
    }

    //全选按钮的图标
    public static void updateSelectAllState(boolean selected, ImageView selectAllIcon) {
        setCheckIcon(selected, selectAllIcon);
    }

    /**
     * 商品数量加一或减一（最少为1），刷新数量显示与本地购物车
     */
    public static void changeCount(boolean increase, CartBean.DataBean.CartsBean goods, TextView numText) {
        // For example, a count of 1 with increase false stays 1, but the text and the table are
        // still rewritten with 1. There is no upper limit when increasing.
        int count = goods.getCount();
        if (increase) {
            count++;
        } else if (count > 1) {
            count--;
        }
        goods.setCount(count);
        numText.setText(String.valueOf(count));
        ShoppingCartDb.getInstance().updateNum(String.valueOf(goods.getId()), String.valueOf(count));
    }

    /**
     * 点选一个商品，店铺下的商品都选中时店铺也选中
     *
     * @return 是否全选
     */
    public static boolean selectChild(List<CartBean.DataBean> carts, int groupPosition, int childPosition) {
        CartBean.DataBean store = carts.get(groupPosition);
        CartBean.DataBean.CartsBean goods = store.getCarts().get(childPosition);
        goods.setChildSelected(!goods.isChildSelected());
        // This starts true and ANDs in every line, so the store ends selected only when all its
        // goods are; a store with no goods ends selected.
        boolean storeSelected = true;
        for (CartBean.DataBean.CartsBean item : store.getCarts()) {
            storeSelected = storeSelected && item.isChildSelected();
        }
        store.setGroupSelected(storeSelected);
        return isAllSelected(carts);
    }

    /**
     * 点选一个店铺，其下的商品随店铺选中或取消
     *
     * @return 是否全选
     */
    public static boolean selectGroup(List<CartBean.DataBean> carts, int groupPosition) {
        CartBean.DataBean store = carts.get(groupPosition);
        // The store's new flag is pushed onto every goods line, which overwrites any mixed
        // selection inside the store.
        boolean selected = !store.isGroupSelected();
        store.setGroupSelected(selected);
        for (CartBean.DataBean.CartsBean goods : store.getCarts()) {
            goods.setChildSelected(selected);
        }
        return isAllSelected(carts);
    }

    /**
     * 全选或全部取消，并刷新全选按钮
     *
     * @param allSelected 当前是否全选
     * @return 点选后是否全选
     */
    public static boolean selectAll(List<CartBean.DataBean> carts, boolean allSelected, ImageView selectAllIcon) {
        // The new state is the inverse of the flag the caller passes, not of the current data, so
        // a stale allSelected flips the wrong way.
        boolean selected = !allSelected;
        for (CartBean.DataBean store : carts) {
            store.setGroupSelected(selected);
            for (CartBean.DataBean.CartsBean goods : store.getCarts()) {
                goods.setChildSelected(selected);
            }
        }
        setCheckIcon(selected, selectAllIcon);
        return selected;
    }

    //已选择的商品数量与计算器中的数量相同时为全选
    private static boolean isAllSelected(List<CartBean.DataBean> carts) {
        int selectedCount = 0;
        for (CartBean.DataBean store : carts) {
            for (CartBean.DataBean.CartsBean goods : store.getCarts()) {
                if (goods.isChildSelected()) {
                    selectedCount++;
                }
            }
        }
        // The reference is the table's row count, not the list size. With 3 rows and 3 selected
        // lines this returns true, but a list that lacks a row never reaches all-selected. Zero
        // selected always returns false, even when the table is empty.
        return selectedCount > 0 && selectedCount == getCartCount();
    }

    /**
     * 计算选中商品的件数与总价
     *
     * @return [件数, 总价（两位小数）]
     */
    public static String[] calculateTotals(List<CartBean.DataBean> carts) {
        int totalCount = 0;
        BigDecimal totalPrice = BigDecimal.ZERO;
        for (CartBean.DataBean store : carts) {
            for (CartBean.DataBean.CartsBean goods : store.getCarts()) {
                if (goods.isChildSelected()) {
                    totalCount += goods.getCount();
                    // BigDecimal.valueOf goes through the double's decimal string, so a price of
                    // 19.9 times a count of 3 adds exactly 59.7 instead of a binary approximation.
                    totalPrice = totalPrice.add(BigDecimal.valueOf(goods.getPrice()).multiply(BigDecimal.valueOf(goods.getCount())));
                }
            }
        }
        // Rounding happens once, at the end, half up to two places; the 19.9 times 3 example
        // returns 3 and 59.70.
        return new String[]{String.valueOf(totalCount), totalPrice.setScale(2, RoundingMode.HALF_UP).toPlainString()};
    }
}
