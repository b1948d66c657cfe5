package com.garsato.bean.pub;

/**
 * The user's VIP state as the server reports it.
 */
public class VipInfoBean {
    private int isvip;
    private int vip_endtime;
    private int thistime;
    private int bubble;
    private int pendant;

    public int getIsvip() {
        return isvip;
    }

    public int getVip_endtime() {
        return vip_endtime;
    }

    public int getThistime() {
        return thistime;
    }

    public int getBubble() {
        return bubble;
    }

    public int getPendant() {
        return pendant;
    }
}
