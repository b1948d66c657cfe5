/*
 * Request parameters for setting a user's avatar, adding a headshow string and an integer
 * censor_type to the token fields inherited from CommonTokenParams.
 */
package com.garsato.bean.social;

import com.garsato.bean.common.CommonTokenParams;

public class SocialSetAvatarParams extends CommonTokenParams {
	private  String headshow;
	private int censor_type;
	public int getCensor_type() {
		return censor_type;
	}
	public void setCensor_type(int censor_type) {
		this.censor_type = censor_type;
	}
	public String getHeadshow() {
		return headshow;
	}
	public void setHeadshow(String headshow) {
		this.headshow = headshow;
	}
	
}
