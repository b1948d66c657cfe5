package com.garsato.bean.common;

/**
 * Base of the request params beans: every call carries the login token.
 */
public class CommonTokenParams {
    private String token;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
