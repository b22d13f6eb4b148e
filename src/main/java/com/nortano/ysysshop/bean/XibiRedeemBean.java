/*
 * Holds the result of a Xibi redemption: a code, a message and a data object whose only value is a
 * price as a double.
 */
package com.nortano.ysysshop.bean;

/**
 * 喜币兑换返回结果
 */
public class XibiRedeemBean {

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

    public static class DataBean {

        private double price;

        public double getPrice() {
            return price;
        }
    }
}
