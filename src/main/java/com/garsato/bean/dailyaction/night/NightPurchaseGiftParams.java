/*
 * Adds a gift id and a quantity to the state inherited from CommonTokenParams. Both ints start at
 * 0 and are stored without checks, so a zero or negative quantity is kept as set.
 */
package com.garsato.bean.dailyaction.night;

import com.garsato.bean.common.CommonTokenParams;

public class NightPurchaseGiftParams extends CommonTokenParams {
    private int giftid;
    private int quantity;

    public int getGiftid() {
        return giftid;
    }

    public void setGiftid(int giftid) {
        this.giftid = giftid;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }
}
