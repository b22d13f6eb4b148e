/*
 * Pairs captcha image bytes with the session they belong to; the setter keeps the caller's array
 * without copying it, and both fields start null.
 */
package com.nortano.ysysshop.bean;

/**
 * 图片验证码及其 session
 */
public class ImgCodeBeanResult {

    private byte[] bytesImg;
    private String session;

    public byte[] getBytesImg() {
        return bytesImg;
    }

    public void setBytesImg(byte[] bytesImg) {
        this.bytesImg = bytesImg;
    }

    public String getSession() {
        return session;
    }

    public void setSession(String session) {
        this.session = session;
    }
}
