package com.garsato.bean.pub;

/**
 * A received sign-in gift (the payload of com.garsato.bean.SignGiftBean).
 */
public class SignGiftBean extends com.garsato.bean.SignGiftBean.DataBean {
}
