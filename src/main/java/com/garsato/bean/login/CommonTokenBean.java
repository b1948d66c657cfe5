package com.garsato.bean.login;

/**
 * A new login token, sent after a bind or unbind.
 */
public class CommonTokenBean {
    private String token;

    public String getToken() {
        return token;
    }
}
