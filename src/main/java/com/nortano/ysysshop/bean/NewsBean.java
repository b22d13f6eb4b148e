/*
 * Holds a news list response as a list of entries, each exposing only its numeric id.
 */
package com.nortano.ysysshop.bean;

import java.util.List;

/**
 * 商城新闻列表
 */
public class NewsBean {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {

        private int id;

        public int getId() {
            return id;
        }
    }
}
