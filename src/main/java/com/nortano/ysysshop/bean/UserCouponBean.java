/*
 * Holds the user's claimed coupon list. Each coupon has an id, category id and name, title, face
 * value, minimum spend and an end-of-validity string.
 */
package com.nortano.ysysshop.bean;

import java.util.List;

/**
 * 用户已领取的优惠券列表
 */
public class UserCouponBean {

    private String code;
    private String msg;
    private List<DataBean> data;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {

        private int id;
        private int categoryID;         //0 为通用券
        private String category;
        private String title;
        /**
         * For example, price 10 with minSpend 100 reads as 10 off once the spend reaches 100. Both
         * are doubles, and nothing here checks price against minSpend.
         */
        private double price;           //面值
        private double minSpend;        //满多少可用
        /**
         * Kept as text; nothing here parses it or compares it with the current time.
         */
        private String validityEnd;     //有效期截止时间

        public int getId() {
            return id;
        }

        public int getCategoryID() {
            return categoryID;
        }

        public String getCategory() {
            return category;
        }

        public String getTitle() {
            return title;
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
