package com.garsato.bean.love;

import java.util.List;

/** Reply of summerlove.getting_gift: error "0" with the gifts found, or "203" when no try is left. */
public class LoveTaohuoBean {

    private ResultBean result;

    public ResultBean getResult() {
        return result;
    }

    public static class ResultBean {
        private String error;
        private List<GiftBean> gift;

        public String getError() {
            return error;
        }

        public List<GiftBean> getGift() {
            return gift;
        }

        public static class GiftBean {
            private int giftid;
            private int amount;

            public int getGiftid() {
                return giftid;
            }

            public int getAmount() {
                return amount;
            }
        }
    }
}
