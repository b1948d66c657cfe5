package com.garsato.bean.entermode;

/**
 * The user's coins.
 */
public class LecoinBean {
}
