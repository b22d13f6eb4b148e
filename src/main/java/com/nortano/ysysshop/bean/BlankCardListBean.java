/*
 * Holds a user's bank cards as a list of entries, each with an id, bank name and card number, read
 * through getters only; unlike most replies here it has no code field.
 */
package com.nortano.ysysshop.bean;

import java.util.List;

/**
 * 用户的银行卡列表
 */
public class BlankCardListBean {

    /**
     * Only getters exist, so this stays null unless filled by reflection-based mapping; check
     * before iterating.
     */
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {

        private int id;
        private String bankName;
        private String bankCode;    //卡号

        public int getId() {
            return id;
        }

        public String getBankName() {
            return bankName;
        }

        public String getBankCode() {
            return bankCode;
        }
    }
}
