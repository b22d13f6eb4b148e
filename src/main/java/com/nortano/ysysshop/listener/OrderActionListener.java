/*
 * Receives the whole remark map on every change, not only the changed entry.
 */
package com.nortano.ysysshop.listener;

import java.util.HashMap;

/**
 * 订单备注监听，备注按店铺的组位置保存
 */
public interface OrderActionListener {
    void onRemarkMapChanged(HashMap<Integer, String> remarkMap);
}
