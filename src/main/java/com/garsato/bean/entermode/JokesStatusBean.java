package com.garsato.bean.entermode;

/**
 * The jokes subscription state.
 */
public class JokesStatusBean {
    private long expired_time;

    public long getExpired_time() {
        return expired_time;
    }
}
