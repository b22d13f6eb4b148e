/*
 * Holds the guide and ad page images as a code plus entries made of a sort number and an image
 * string. The list is returned as received and is never reordered by sort here.
 */
package com.nortano.ysysshop.bean;

import java.util.List;

/**
 * 引导页与广告页图片
 */
public class WelcomeBean {

    private String code;
    private List<DataBean> data;

    public String getCode() {
        return code;
    }

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {

        private int sort;
        private String image;

        public int getSort() {
            return sort;
        }

        public String getImage() {
            return image;
        }
    }
}
