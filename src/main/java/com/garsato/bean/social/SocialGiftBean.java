package com.garsato.bean.social;

import java.util.List;

/**
 * The gift catalogue with the user's counts.
 */
public class SocialGiftBean {
    private List<GiftBean> gift;

    public List<GiftBean> getGift() {
        return gift;
    }

    public static class GiftBean {
        private int type;
        private int count;
        private int charm;
        private int fee;

        public int getType() {
            return type;
        }

        public int getCount() {
            return count;
        }

        public int getCharm() {
            return charm;
        }

        public int getFee() {
            return fee;
        }
    }
}
