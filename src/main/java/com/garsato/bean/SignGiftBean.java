/*
 * Holds an int retCode and a retMsg string with a data object that nests a status_code, a tip and
 * a gift record of eight fixed int counters, giftType_1 through giftType_8. Each counter is its
 * own field with its own getter and setter, so there is no indexed access and reading all eight
 * means eight calls.
 */
package com.garsato.bean;

public class SignGiftBean {
    /**
     * Outer retCode is separate from data.status_code; both are ints and default to 0, so an
     * absent code reads like an explicit 0.
     */
    private int retCode;
    private String retMsg;
    private DataBean data;

    public int getRetCode() {
        return retCode;
    }

    public String getRetMsg() {
        return retMsg;
    }

    public DataBean getData() {
        return data;
    }

    public void setRetCode(int retCode) {
        this.retCode = retCode;
    }

    public void setRetMsg(String retMsg) {
        this.retMsg = retMsg;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        /**
         * Null when the gift object was absent, so getData().getGift().getGiftType_1() needs null
         * checks at both steps.
         */
        private GiftBean gift;
        private int status_code;
        private String tip;

        public GiftBean getGift() {
            return gift;
        }

        public int getStatus_code() {
            return status_code;
        }

        public String getTip() {
            return tip;
        }

        public void setGift(GiftBean gift) {
            this.gift = gift;
        }

        public void setStatus_code(int status_code) {
            this.status_code = status_code;
        }

        public void setTip(String tip) {
            this.tip = tip;
        }

        public static class GiftBean {
            /**
             * A counter missing from the input stays 0: with only giftType_1 = 2 and giftType_3 =
             * 1 set, the other six getters return 0.
             */
            private int giftType_1;
            private int giftType_2;
            private int giftType_3;
            private int giftType_4;
            private int giftType_5;
            private int giftType_6;
            private int giftType_7;
            /**
             * Last of the eight fixed slots; a ninth type needs a new field plus getter and
             * setter, as nothing here loops over the slots.
             */
            private int giftType_8;

            public int getGiftType_1() {
                return giftType_1;
            }

            public int getGiftType_2() {
                return giftType_2;
            }

            public int getGiftType_3() {
                return giftType_3;
            }

            public int getGiftType_4() {
                return giftType_4;
            }

            public int getGiftType_5() {
                return giftType_5;
            }

            public int getGiftType_6() {
                return giftType_6;
            }

            public int getGiftType_7() {
                return giftType_7;
            }

            public int getGiftType_8() {
                return giftType_8;
            }

            public void setGiftType_1(int giftType_1) {
                this.giftType_1 = giftType_1;
            }

            public void setGiftType_2(int giftType_2) {
                this.giftType_2 = giftType_2;
            }

            public void setGiftType_3(int giftType_3) {
                this.giftType_3 = giftType_3;
            }

            public void setGiftType_4(int giftType_4) {
                this.giftType_4 = giftType_4;
            }

            public void setGiftType_5(int giftType_5) {
                this.giftType_5 = giftType_5;
            }

            public void setGiftType_6(int giftType_6) {
                this.giftType_6 = giftType_6;
            }

            public void setGiftType_7(int giftType_7) {
                this.giftType_7 = giftType_7;
            }

            public void setGiftType_8(int giftType_8) {
                this.giftType_8 = giftType_8;
            }
        }
    }
}
