/*
 * code is an int here, not a String as in the other replies, so compare it numerically.
 */
package com.nortano.ysysshop.bean;

/**
 * 手机号是否可注册，code 为 1 时可用
 */
public class MobileExistBean {

    private int code;

    public int getCode() {
        return code;
    }
}
