/*
 * Describes one product page: the product itself, the selectable properties each with their
 * values, and the SKUs that combine those values with their own stock, buy limit and reward. A
 * SKU's propertys list holds one value id per property, in the same order as the property list,
 * which lets a caller match a user's choices to a SKU. All fields are read only through getters.
 */
package com.nortano.ysysshop.bean;

import java.util.List;

/**
 * 商品详情：商品信息、属性和 SKU
 */
public class GoodsDetailBean {

    private ProductBean product;
    private List<PropertyBean> property;
    /**
     * Matching example: with properties colour and size and chosen value ids 3 and 7, the SKU
     * whose propertys equals [3, 7] is the one; list equality is order-sensitive, so [7, 3] would
     * not match.
     */
    private List<SkuBean> sku;

    public ProductBean getProduct() {
        return product;
    }

    public List<PropertyBean> getProperty() {
        return property;
    }

    public List<SkuBean> getSku() {
        return sku;
    }

    public static class ProductBean {

        private int id;
        private String title;
        private String subTitle;
        private String thumbnail;
        private List<String> images;
        private double price;
        private double marketPrice;
        private int soldCount;
        /**
         * Product-level stock; each SkuBean carries its own stock too, and nothing here keeps the
         * two consistent.
         */
        private int stock;
        private int collected;      //1 为已关注
        private String detail;      //商品详情 html
        /**
         * commentCount is stored apart from the three rating counts, and nothing checks that they
         * add up to it; a rate such as 80 praise out of 100 is left for the caller to compute.
         */
        private int commentCount;
        private int praiseComment;
        private int normalComment;
        private int badComment;

        public int getId() {
            return id;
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

        public List<String> getImages() {
            return images;
        }

        public double getPrice() {
            return price;
        }

        public double getMarketPrice() {
            return marketPrice;
        }

        public int getSoldCount() {
            return soldCount;
        }

        public int getStock() {
            return stock;
        }

        public int getCollected() {
            return collected;
        }

        public String getDetail() {
            return detail;
        }

        public int getCommentCount() {
            return commentCount;
        }

        public int getPraiseComment() {
            return praiseComment;
        }

        public int getNormalComment() {
            return normalComment;
        }

        public int getBadComment() {
            return badComment;
        }
    }

    public static class PropertyBean {

        private String name;
        private List<SubBean> sub;

        public String getName() {
            return name;
        }

        public List<SubBean> getSub() {
            return sub;
        }

        public static class SubBean {

            private int id;
            private String name;

            public int getId() {
                return id;
            }

            public String getName() {
                return name;
            }
        }
    }

    public static class SkuBean {

        private int id;
        private int stock;
        private int buyLimit;       //限购数量，0 为不限购
        private int rewardXibi;     //赠送喜币
        /**
         * These are boxed Integers, so compare them with equals, not ==, because values outside
         * the small cached range are distinct objects.
         */
        private List<Integer> propertys;    //按属性顺序排列的属性值 id

        public int getId() {
            return id;
        }

        public int getStock() {
            return stock;
        }

        public int getBuyLimit() {
            return buyLimit;
        }

        public int getRewardXibi() {
            return rewardXibi;
        }

        public List<Integer> getPropertys() {
            return propertys;
        }
    }
}
