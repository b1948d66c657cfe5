package com.garsato.bean.account;

/**
 * The phone, QQ and WeChat bound to the account (login.bind_info).
 */
public class BindInfoBean {
    private String phone;
    private String qq;
    private String wechat;

    public String getPhone() {
        return phone;
    }

    public String getQq() {
        return qq;
    }

    public String getWechat() {
        return wechat;
    }
}
