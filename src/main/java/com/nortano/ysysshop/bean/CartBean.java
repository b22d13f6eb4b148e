/*
 * Models the cart grouped by shop. Each group holds its seller, shop name and cart lines. Both
 * levels also carry local-only fields for buyer note, edit mode and selection, which the UI sets
 * while the server fields stay read only. Groups and lines are Serializable, so they can be passed
 * whole with those local flags included, but the outer wrapper is not.
 */
package com.nortano.ysysshop.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 购物车列表，按店铺分组
 */
public class CartBean {

    private String code;
    private String msg;
    /**
     * Each entry is one shop group; null unless filled, so check before iterating.
     */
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

    /**
     * None of the fields is transient, so serializing a group also carries its note, edit and
     * selection state and every line in carts.
     */
    public static class DataBean implements Serializable {

        private int sellerID;
        private String shopName;
        private List<CartsBean> carts;
        private String note;                //买家留言（本地）
        /**
         * This group flag is independent of each line's own editing flag; nothing here keeps them
         * in step.
         */
        private boolean editing;            //店铺是否处于编辑状态（本地）
        /**
         * Nothing here ties groupSelected to the lines' childSelected values; code that toggles
         * one must update the others itself, for example clearing the group flag when any line is
         * deselected.
         */
        private boolean groupSelected;      //店铺是否选中（本地）

        public int getSellerID() {
            return sellerID;
        }

        public String getShopName() {
            return shopName;
        }

        public List<CartsBean> getCarts() {
            return carts;
        }

        public String getNote() {
            return note;
        }

        public void setNote(String note) {
            this.note = note;
        }

        public boolean isEditing() {
            return editing;
        }

        public void setEditing(boolean editing) {
            this.editing = editing;
        }

        public boolean isGroupSelected() {
            return groupSelected;
        }

        public void setGroupSelected(boolean groupSelected) {
            this.groupSelected = groupSelected;
        }

        public static class CartsBean implements Serializable {

            private int id;                 //购物车 id
            private String title;
            private String image;
            private String property;
            /**
             * No total is stored: a line of price 12.5 and count 3 comes to 37.5, and shipperFee
             * is kept separately and not folded in here.
             */
            private double price;
            private int count;
            private double shipperFee;      //运费
            private int parentCategoryID;   //一级分类 id
            private boolean childSelected;  //是否选中（本地）
            private boolean editing;        //是否处于编辑状态（本地）

            public int getId() {
                return id;
            }

            public String getTitle() {
                return title;
            }

            public String getImage() {
                return image;
            }

            public String getProperty() {
                return property;
            }

            public double getPrice() {
                return price;
            }

            public int getCount() {
                return count;
            }

            /**
             * count is the only server field with a setter, so quantity edits change it in place
             * while price stays as received.
             */
            public void setCount(int count) {
                this.count = count;
            }

            public double getShipperFee() {
                return shipperFee;
            }

            public int getParentCategoryID() {
                return parentCategoryID;
            }

            public boolean isChildSelected() {
                return childSelected;
            }

            public void setChildSelected(boolean childSelected) {
                this.childSelected = childSelected;
            }

            public boolean isEditing() {
                return editing;
            }

            public void setEditing(boolean editing) {
                this.editing = editing;
            }
        }
    }
}
