/*
 * Holds three integer slots that Gson fills from JSON members named "1", "2" and "3".
 */
package com.garsato.bean.social;

import com.google.gson.annotations.SerializedName;

public class UserMemeBean {

    /**
     * The JSON keys stay numeric while the Java fields get readable names; renaming a field here
     * does not change the key Gson reads.
     */
    @SerializedName(value = "1")
    private int slot1;

    @SerializedName(value = "2")
    private int slot2;

    @SerializedName(value = "3")
    private int slot3;


    public int getSlot1() {
        return slot1;
    }

    public void setSlot1(int slot1) {
        this.slot1 = slot1;
    }

    public int getSlot2() {
        return slot2;
    }

    public void setSlot2(int slot2) {
        this.slot2 = slot2;
    }

    public int getSlot3() {
        return slot3;
    }

    public void setSlot3(int slot3) {
        this.slot3 = slot3;
    }
}
