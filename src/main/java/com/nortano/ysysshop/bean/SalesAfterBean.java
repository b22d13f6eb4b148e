/*
 * Holds an after-sale order list response: for each order, its id, seller id, shop name and logo,
 * and its OrderInfoBean product lines. The server fields have getters only, while storeName,
 * storeLogo, storeID and totalOrdeID also have setters. Code can therefore copy the enclosing
 * order's shop and id onto each line after loading, and a line read on its own still carries them.
 * None of these types is Parcelable.
 */
package com.nortano.ysysshop.bean;

import java.util.List;

/**
 * 售后订单列表
 */
public class SalesAfterBean {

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
        private int sellerID;
        private String shopName;
        private String shopLogo;
        private List<OrderInfoBean> orderInfo;

        public int getId() {
            return id;
        }

        public int getSellerID() {
            return sellerID;
        }

        public String getShopName() {
            return shopName;
        }

        public String getShopLogo() {
            return shopLogo;
        }

        public List<OrderInfoBean> getOrderInfo() {
            return orderInfo;
        }

        public static class OrderInfoBean {

            private String image;
            private String productTitle;
            private String propertys;
            private double price;
            private int quantity;
            /**
             * If nothing sets these fields, the strings stay null and totalOrdeID stays 0, so an
             * id of 0 cannot be told apart from an unset one.
             */
            private String storeName;   //所属店铺（本地）
            private String storeLogo;
            private String storeID;
            private int totalOrdeID;    //所属总订单 id（本地）

            public String getImage() {
                return image;
            }

            public String getProductTitle() {
                return productTitle;
            }

            public String getPropertys() {
                return propertys;
            }

            public double getPrice() {
                return price;
            }

            public int getQuantity() {
                return quantity;
            }

            public String getStoreName() {
                return storeName;
            }

            public void setStoreName(String storeName) {
                this.storeName = storeName;
            }

            public String getStoreLogo() {
                return storeLogo;
            }

            public void setStoreLogo(String storeLogo) {
                this.storeLogo = storeLogo;
            }

            public void setStoreID(String storeID) {
                this.storeID = storeID;
            }

            public int getTotalOrdeID() {
                return totalOrdeID;
            }

            public void setTotalOrdeID(int totalOrdeID) {
                this.totalOrdeID = totalOrdeID;
            }
        }
    }
}
