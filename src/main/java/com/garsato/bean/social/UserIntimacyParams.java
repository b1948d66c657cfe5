/*
 * Request parameters that extend CommonTokenParams with one integer opuserid field, read and
 * written through plain accessors.
 */
package com.garsato.bean.social;

import com.garsato.bean.common.CommonTokenParams;

public class UserIntimacyParams extends CommonTokenParams{


    private int opuserid;

    public int getOpuserid() {
        return opuserid;
    }

    public void setOpuserid(int opuserid) {
        this.opuserid = opuserid;
    }
}
