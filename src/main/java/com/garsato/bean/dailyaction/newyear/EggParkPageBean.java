/*
 * Holds a single int hammer count, 0 until set, with a plain getter and setter.
 */
package com.garsato.bean.dailyaction.newyear;

public class EggParkPageBean {

    private int hammer;

    public int getHammer() {
        return hammer;
    }

    public void setHammer(int hammer) {
        this.hammer = hammer;
    }

}
