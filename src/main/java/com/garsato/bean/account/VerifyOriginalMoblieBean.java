package com.garsato.bean.account;

public class VerifyOriginalMoblieBean {

    private String phoneToken;

    public String getPhoneToken() {
        return phoneToken;
    }

    public void setPhoneToken(String phoneToken) {
        this.phoneToken = phoneToken;
    }
}
