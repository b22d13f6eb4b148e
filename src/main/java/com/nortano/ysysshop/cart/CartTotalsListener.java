package com.nortano.ysysshop.cart;

/**
 * 购物车数量与金额计算、全选状态的监听
 */
public interface CartTotalsListener {
    //选中商品的数量与总价
    void onTotalsChanged(String totals, String totalsPrice);

    //全选按钮的选中状态
    void onSelectAllChanged(boolean selected);
}
