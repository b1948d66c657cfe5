package com.garsato.bean.pub;

/**
 * The sign-in state (the payload of com.garsato.bean.SignInfoBean).
 */
public class SignInfoBean extends com.garsato.bean.SignInfoBean.DataBean {
}
