package com.garsato.bean.pub;

/**
 * The result of a sign-in (the payload of com.garsato.bean.SignInBean).
 */
public class SignInBean extends com.garsato.bean.SignInBean.DataBean {
}
