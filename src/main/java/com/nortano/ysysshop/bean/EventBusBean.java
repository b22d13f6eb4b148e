/*
 * Carries either new avatar image bytes or a refresh marker as an event; both start null, and the
 * setter keeps the caller's array without copying it.
 */
package com.nortano.ysysshop.bean;

/**
 * EventBus 消息：新头像或刷新标记
 */
public class EventBusBean {

    private byte[] headPic;
    private String refresh;

    public byte[] getHeadPic() {
        return headPic;
    }

    public void setHeadPic(byte[] headPic) {
        this.headPic = headPic;
    }

    public String getRefresh() {
        return refresh;
    }

    public void setRefresh(String refresh) {
        this.refresh = refresh;
    }
}
