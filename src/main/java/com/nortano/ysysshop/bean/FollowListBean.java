/*
 * Holds the list of followed products, each with a product id, title, subtitle, thumbnail and
 * current price, read through getters only.
 */
package com.nortano.ysysshop.bean;

import java.util.List;

/**
 * 关注的商品列表
 */
public class FollowListBean {

    private String code;
    private List<DataBean> data;

    public String getCode() {
        return code;
    }

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {

        /**
         * Only productID identifies an entry; unlike FootprintBean, there is no separate record
         * id.
         */
        private int productID;
        private String title;
        private String subTitle;
        private String thumbnail;
        private double nowPrice;

        public int getProductID() {
            return productID;
        }

        public String getTitle() {
            return title;
        }

        public String getSubTitle() {
            return subTitle;
        }

        public String getThumbnail() {
            return thumbnail;
        }

        public double getNowPrice() {
            return nowPrice;
        }
    }
}
