/*
 * Holds the result of submitting an order: the total order number as a String, the sub-orders as a
 * list of untyped Objects, and int flags for merged payment and for whether payment is still
 * needed.
 */
package com.nortano.ysysshop.bean;

import java.util.List;

/**
 * 提交订单成功返回结果
 */
public class SubmitOrderSuccessBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        private String id;          //总订单号
        private List<Object> list;  //子订单
        private int mergePay;       //是否合并支付
        private int needPay;        //0 为无需再支付

        public String getId() {
            return id;
        }

        public List<Object> getList() {
            return list;
        }

        public int getMergePay() {
            return mergePay;
        }

        public int getNeedPay() {
            return needPay;
        }
    }
}
