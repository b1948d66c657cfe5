package com.garsato.bean.account;

import com.garsato.bean.common.CommonTokenParams;

public class QQBindParams extends CommonTokenParams {
    private String qqOpenid;
    private String nick;//昵称
    public String getQqOpenid() {
        return qqOpenid;
    }

    public void setQqOpenid(String qqOpenid) {
        this.qqOpenid = qqOpenid;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public String getNick() {
        return nick;
    }
}
