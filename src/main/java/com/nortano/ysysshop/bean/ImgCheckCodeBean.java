/*
 * Holds only the result code string returned after requesting an SMS code.
 */
package com.nortano.ysysshop.bean;

/**
 * 发送短信验证码返回结果
 */
public class ImgCheckCodeBean {

    private String code;

    public String getCode() {
        return code;
    }
}
