package com.garsato.bean.dailyaction.meetlove;

/**
 * The user matched by meet-love.
 */
public class MatchBean {
    private int userid;
    private String nick;
    private String headshow;
    private boolean is_vip;

    public int getUserid() {
        return userid;
    }

    public String getNick() {
        return nick;
    }

    public String getHeadshow() {
        return headshow;
    }

    public boolean isIs_vip() {
        return is_vip;
    }
}
