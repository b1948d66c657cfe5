/*
 * Extends CommonTokenParams with an opuserid kept as a String, unlike the integer opuserid in
 * UserIntimacyParams.
 */
package com.garsato.bean.social;

import com.garsato.bean.common.CommonTokenParams;

public class UserRankingParams extends CommonTokenParams{

	private String opuserid;

	public String getOpuserid() {
		return opuserid;
	}

	public void setOpuserid(String opuserid) {
		this.opuserid = opuserid;
	}
}
