package com.garsato.bean.dailyaction.winterlove;

/**
 * The maid's reply to a market gift.
 */
public class MarketSendBean {
    private String reply;
    private int experience;

    public String getReply() {
        return reply;
    }

    public int getExperience() {
        return experience;
    }
}
