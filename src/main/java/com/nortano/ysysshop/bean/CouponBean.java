/*
 * Holds the coupons a user can claim, each with a title, the name of the category it applies to, a
 * face value, a spending threshold and an end of validity, read through getters only.
 */
package com.nortano.ysysshop.bean;

import java.util.List;

/**
 * 可领取的优惠券列表
 */
public class CouponBean {

    private String code;
    private List<DataBean> data;

    public String getCode() {
        return code;
    }

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {

        private int id;
        private String title;
        private String category;        //适用分类名称
        private double price;           //面值
        private double minSpend;        //满多少可用
        /**
         * Kept as raw text; no parsing or expiry check happens here, so comparing it with the
         * current time is up to the caller.
         */
        private String validityEnd;     //有效期截止时间

        public int getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getCategory() {
            return category;
        }

        public double getPrice() {
            return price;
        }

        public double getMinSpend() {
            return minSpend;
        }

        public String getValidityEnd() {
            return validityEnd;
        }
    }
}
