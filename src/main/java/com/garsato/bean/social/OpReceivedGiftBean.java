package com.garsato.bean.social;

import java.util.List;

/**
 * The gifts another user has received.
 */
public class OpReceivedGiftBean {
    private List<GiftBean> gift;

    public List<GiftBean> getGift() {
        return gift;
    }

    public static class GiftBean {
        private int type;
        private int count;

        public int getType() {
            return type;
        }

        public int getCount() {
            return count;
        }
    }
}
