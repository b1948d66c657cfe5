package com.garsato.bean.login;

/**
 * The answer to an SMS code request.
 */
public class GetVeriCodeBean {
    private String code;

    public String getCode() {
        return code;
    }
}
