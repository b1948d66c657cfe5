package com.garsato.bean.pub;

/**
 * How long the user is banned.
 */
public class BannedInfoBean {
    private int ban_day;
    private long blocktime;

    public int getBan_day() {
        return ban_day;
    }

    public long getBlocktime() {
        return blocktime;
    }
}
