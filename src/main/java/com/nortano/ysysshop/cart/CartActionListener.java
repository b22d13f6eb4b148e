package com.nortano.ysysshop.cart;

import com.nortano.ysysshop.utils.SerializableHashMap;

/**
 * 购物车结算监听
 */
public interface CartActionListener {
    //传入已选择的购物车商品，去结算
    void goToCheckout(SerializableHashMap smap);
}
