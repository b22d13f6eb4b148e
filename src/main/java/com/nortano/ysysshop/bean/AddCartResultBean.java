/*
 * Read-only reply of an add-to-cart request. With no setters or constructor, only code that sets
 * fields directly can fill code, msg and data.
 */
package com.nortano.ysysshop.bean;

/**
 * 加入购物车返回结果，data 为购物车 id
 */
public class AddCartResultBean {

    private String code;
    private String msg;
    private String data;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public String getData() {
        return data;
    }
}
