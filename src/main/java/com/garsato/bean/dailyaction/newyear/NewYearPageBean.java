/*
 * Wraps one nested egg record that holds six int counters and flags with plain accessors. The
 * outer getter returns null until an EggBean is set, so code reaching through getEgg() needs a
 * null check.
 */
package com.garsato.bean.dailyaction.newyear;

public class NewYearPageBean {
    private EggBean egg;

    public EggBean getEgg() {
        return egg;
    }

    public void setEgg(EggBean egg) {
        this.egg = egg;
    }

    public static class EggBean {
        private int blessValue;
        private int freeHammer;
        /**
         * hammer, freeHammer and paidHammer are set independently. Nothing here keeps hammer equal
         * to the other two combined, so values such as 2, 1 and 3 can coexist.
         */
        private int hammer;
        private int remainTime;
        /**
         * An int rather than a boolean, so any value is stored, not only 0 or 1.
         */
        private int isBreak;
        private int paidHammer;

        public int getBlessValue() {
            return blessValue;
        }

        public void setBlessValue(int blessValue) {
            this.blessValue = blessValue;
        }

        public int getFreeHammer() {
            return freeHammer;
        }

        public void setFreeHammer(int freeHammer) {
            this.freeHammer = freeHammer;
        }

        public int getHammer() {
            return hammer;
        }

        public void setHammer(int hammer) {
            this.hammer = hammer;
        }

        public int getIsBreak() {
            return isBreak;
        }

        public void setIsBreak(int isBreak) {
            this.isBreak = isBreak;
        }

        public int getPaidHammer() {
            return paidHammer;
        }

        public void setPaidHammer(int paidHammer) {
            this.paidHammer = paidHammer;
        }

        public int getRemainTime() {
            return remainTime;
        }

        public void setRemainTime(int remainTime) {
            this.remainTime = remainTime;
        }
    }
}
