package com.garsato.bean.account;

import com.garsato.bean.common.CommonTokenParams;

public class BindMobileParams extends CommonTokenParams {
    private String mobile;

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    /**
     * 验证码反馈token
     */
    private String phoneToken;

    public String getPhoneToken() {
        return phoneToken;
    }

    public void setPhoneToken(String phoneToken) {
        this.phoneToken = phoneToken;
    }
}
