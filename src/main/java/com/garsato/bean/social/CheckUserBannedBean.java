package com.garsato.bean.social;

/**
 * Whether the user may chat (0) or is banned.
 */
public class CheckUserBannedBean {
    private int code;

    public int getCode() {
        return code;
    }
}
