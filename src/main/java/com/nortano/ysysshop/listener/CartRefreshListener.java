/*
 * A one-method callback; the implementer decides how the cart is reloaded.
 */
package com.nortano.ysysshop.listener;

/**
 * 购物车刷新监听，切换到购物车标签时重新加载购物车
 */
public interface CartRefreshListener {
    void refreshCart();
}
