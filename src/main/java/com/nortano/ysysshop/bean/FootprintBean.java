/*
 * Holds the browsing-history list, each entry with its own record id plus the product id, title,
 * thumbnail and price, read through getters only.
 */
package com.nortano.ysysshop.bean;

import java.util.List;

/**
 * 我的足迹列表
 */
public class FootprintBean {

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
         * Identifies the footprint record and is a separate value from productID; the two should
         * not be swapped.
         */
        private int id;             //足迹 id
        private int productID;
        private String title;
        private String thumbnail;
        private double price;

        public int getId() {
            return id;
        }

        public int getProductID() {
            return productID;
        }

        public String getTitle() {
            return title;
        }

        public String getThumbnail() {
            return thumbnail;
        }

        public double getPrice() {
            return price;
        }
    }
}
