package com.garsato.bean.login;

/**
 * A login: the token, "signup" for a new user, and the nickname.
 */
public class LoginBean {
    private String token;
    private String action;
    private String nick;

    public String getToken() {
        return token;
    }

    public String getAction() {
        return action;
    }

    public String getNick() {
        return nick;
    }
}
