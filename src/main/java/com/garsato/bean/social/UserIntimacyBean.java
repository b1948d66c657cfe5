/*
 * Holds a single integer intimacy value with plain get and set access.
 */
package com.garsato.bean.social;

/** 用户亲密度实体类
 */
public class UserIntimacyBean {

	private int intimacy;

	public int getIntimacy() {
		return intimacy;
	}

	public void setIntimacy(int intimacy) {
		this.intimacy = intimacy;
	}


}
