/*
 * Holds the sub-orders created for an order: a code and message plus a nested data object whose
 * list entries expose only an int id. Reaching an id goes through getData, getList and the
 * element, and each of these is null if it was never filled.
 */
package com.nortano.ysysshop.bean;

import java.util.List;

/**
 * 创建订单返回的子订单列表
 */
public class TotalOrderBean {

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

        private List<ListBean> list;

        public List<ListBean> getList() {
            return list;
        }

        public static class ListBean {

            private int id;

            public int getId() {
                return id;
            }
        }
    }
}
