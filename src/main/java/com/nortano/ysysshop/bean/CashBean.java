/*
 * Holds the default payout bank card: a reply code plus one card with id, bank name and card
 * number, read through getters only.
 */
package com.nortano.ysysshop.bean;

/**
 * 默认的收款银行卡
 */
public class CashBean {

    private String code;
    /**
     * Null unless filled; check it before reading the card.
     */
    private DataBean data;

    public String getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        private int id;
        private String bankName;
        private String bankCode;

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
