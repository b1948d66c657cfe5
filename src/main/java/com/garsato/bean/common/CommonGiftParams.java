package com.garsato.bean.common;

public class CommonGiftParams extends CommonTokenParams {

    private int giftid;

    public int getGiftid() {
        return giftid;
    }

    public void setGiftid(int giftid) {
        this.giftid = giftid;
    }
}
