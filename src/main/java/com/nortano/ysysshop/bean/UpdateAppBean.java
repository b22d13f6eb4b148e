/*
 * Holds the app update response: a code plus version number, description, update type and link.
 * updateType is a String, so the forced-update value 2 must be compared as the text "2", not as a
 * number.
 */
package com.nortano.ysysshop.bean;

/**
 * 版本更新信息
 */
public class UpdateAppBean {

    private String code;
    private DataBean data;

    public String getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        private String systemNumber;
        private String description;
        private String updateType;   //2 为强制更新
        private String link;

        public String getSystemNumber() {
            return systemNumber;
        }

        public String getDescription() {
            return description;
        }

        public String getUpdateType() {
            return updateType;
        }

        public String getLink() {
            return link;
        }
    }
}
