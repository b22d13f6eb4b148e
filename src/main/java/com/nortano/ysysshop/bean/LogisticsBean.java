/*
 * Holds the tracking reply for a shipment: the carrier, the waybill number and a list of tracking
 * steps, each with a station text and a time, read through getters only.
 */
package com.nortano.ysysshop.bean;

import java.util.List;

/**
 * 物流信息
 */
public class LogisticsBean {

    private String code;
    private DataBean data;

    public String getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        private String shipper;         //快递公司
        private String logisticNumber;  //运单号
        /**
         * Steps are kept in the order received; nothing sorts them by acceptTime, which stays raw
         * text.
         */
        private List<InfoBean> info;

        public String getShipper() {
            return shipper;
        }

        public String getLogisticNumber() {
            return logisticNumber;
        }

        public List<InfoBean> getInfo() {
            return info;
        }

        public static class InfoBean {

            private String acceptStation;
            private String acceptTime;

            public String getAcceptStation() {
                return acceptStation;
            }

            public String getAcceptTime() {
                return acceptTime;
            }
        }
    }
}
