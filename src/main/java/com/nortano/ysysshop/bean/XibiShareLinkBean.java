/*
 * Holds a Xibi share link response in which data is a plain String rather than a nested object.
 */
package com.nortano.ysysshop.bean;

/**
 * 喜币分享链接，data 为链接地址
 */
public class XibiShareLinkBean {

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
