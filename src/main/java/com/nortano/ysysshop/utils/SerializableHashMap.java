/*
 * Bundles the selected-item map and the cart list in one Serializable object so both can travel
 * together in an Intent extra.
 */
package com.nortano.ysysshop.utils;

import com.nortano.ysysshop.bean.CartBean;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

/**
 * 通过Intent传递购物车选中的商品
 */
public class SerializableHashMap implements Serializable {
    //选中商品的key（"店铺*子节点位置"）与其组位置
    private HashMap<String, Integer> map;
    //购物车商品集合
    private List<CartBean.DataBean> shopCartList;

    public HashMap<String, Integer> getMap() {
        return map;
    }

    public void setMap(HashMap<String, Integer> map) {
        this.map = map;
    }

    public List<CartBean.DataBean> getShopCartList() {
        return shopCartList;
    }

    /**
     * Java serialization of this object succeeds only if every list element is itself
     * Serializable; otherwise writing throws NotSerializableException.
     */
    public void setShopCartList(List<CartBean.DataBean> shopCartList) {
        this.shopCartList = shopCartList;
    }
}
