/*
 * Adds a result to whatever JsonRpcBean holds: an int code and a list of (giftid, amount) pairs.
 * The nested types are plain getter and setter pairs with no logic.
 */
package com.garsato.bean;

import java.util.List;

public class ExchangeGiftBean extends JsonRpcBean {

    private ResultBean result;

    public ResultBean getResult() {
        return result;
    }

    public void setResult(ResultBean result) {
        this.result = result;
    }

    public static class ResultBean {
        private int code;
        /**
         * Null when never set; setGift stores the caller's list reference rather than a copy, so
         * later changes to that list show through getGift.
         */
        private List<GiftBean> gift;

        public int getCode() {
            return code;
        }

        public List<GiftBean> getGift() {
            return gift;
        }

        public void setCode(int code) {
            this.code = code;
        }

        public void setGift(List<GiftBean> gift) {
            this.gift = gift;
        }

        public static class GiftBean {
            private int amount;
            private int giftid;

            public int getAmount() {
                return amount;
            }

            public int getGiftid() {
                return giftid;
            }

            public void setAmount(int amount) {
                this.amount = amount;
            }

            public void setGiftid(int giftid) {
                this.giftid = giftid;
            }
        }
    }
}
