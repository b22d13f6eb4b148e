/*
 * Holds one order's detail response: receiver, address, money breakdown, order number and creation
 * time, plus OrderInfoBean sub-order lines that each carry their own id, comment flag and state.
 * Only OrderInfoBean is Parcelable, so a single line can be passed on to another screen while the
 * order itself cannot. All fields are read through getters only.
 */
package com.nortano.ysysshop.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 订单详情
 */
public class OrderDetailBean {

    private String code;
    private String msg;
    private DataBean data;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public DataBean getData() {
        return data;
    }

    /**
     * Not Parcelable, unlike the OrderInfoBean lines it holds.
     */
    public static class DataBean {

        private int id;
        private int partialShipment;    //分批发货，1 为整单处理
        private String shopName;
        private String shopLogo;
        private String receiver;        //收货人
        private String mobile;
        private String address;
        /**
         * The coupon, Xibi and balance amounts below are separate doubles, and this class neither
         * derives realPayMoney from them nor checks that they add up.
         */
        private double realPayMoney;    //实付款（含运费）
        private double shipperFee;      //运费
        private double couponValue;     //优惠券抵扣
        private double useXibi;         //使用喜币
        private double useYuE;          //使用余额
        /**
         * orderNumber is a String while id is an int; they are separate values and neither is
         * derived from the other here.
         */
        private String orderNumber;     //订单编号
        private String createTime;
        private List<OrderInfoBean> orderInfo;

        public int getId() {
            return id;
        }

        public int getPartialShipment() {
            return partialShipment;
        }

        public String getShopName() {
            return shopName;
        }

        public String getShopLogo() {
            return shopLogo;
        }

        public String getReceiver() {
            return receiver;
        }

        public String getMobile() {
            return mobile;
        }

        public String getAddress() {
            return address;
        }

        public double getRealPayMoney() {
            return realPayMoney;
        }

        public double getShipperFee() {
            return shipperFee;
        }

        public double getCouponValue() {
            return couponValue;
        }

        public double getUseXibi() {
            return useXibi;
        }

        public double getUseYuE() {
            return useYuE;
        }

        public String getOrderNumber() {
            return orderNumber;
        }

        public String getCreateTime() {
            return createTime;
        }

        public List<OrderInfoBean> getOrderInfo() {
            return orderInfo;
        }

        /**
         * A single product line of the order, Parcelable on its own so it can travel without its
         * enclosing DataBean.
         */
        public static class OrderInfoBean implements Parcelable {

            /**
             * This id is separate from the order's own id in DataBean, and it is the first value
             * in the parcel layout.
             */
            private int id;                 //子订单 id
            private String image;
            private String productTitle;
            private String propertys;
            private double price;
            private int quantity;
            private int isComment;          //1 为已评价
            /**
             * A plain int with no range check, so codes outside 1 to 4 pass through parceling
             * unchanged.
             */
            private int state;              //1 待付款 2 待发货 3 已发货 4 待评价

            public int getId() {
                return id;
            }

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

            public int getIsComment() {
                return isComment;
            }

            public int getState() {
                return state;
            }

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                // The parcel layout is an int id, three strings, one double, then three ints, and
                // the constructor below reads the same sequence. A new field must be appended at
                // the same position on both sides.
                dest.writeInt(this.id);
                dest.writeString(this.image);
                dest.writeString(this.productTitle);
                dest.writeString(this.propertys);
                dest.writeDouble(this.price);
                dest.writeInt(this.quantity);
                dest.writeInt(this.isComment);
                dest.writeInt(this.state);
            }

            protected OrderInfoBean(Parcel in) {
                this.id = in.readInt();
                this.image = in.readString();
                this.productTitle = in.readString();
                this.propertys = in.readString();
                this.price = in.readDouble();
                this.quantity = in.readInt();
                this.isComment = in.readInt();
                this.state = in.readInt();
            }

            public static final Creator<OrderInfoBean> CREATOR = new Creator<OrderInfoBean>() {
                @Override
                public OrderInfoBean createFromParcel(Parcel source) {
                    return new OrderInfoBean(source);
                }

                @Override
                public OrderInfoBean[] newArray(int size) {
                    return new OrderInfoBean[size];
                }
            };
        }
    }
}
