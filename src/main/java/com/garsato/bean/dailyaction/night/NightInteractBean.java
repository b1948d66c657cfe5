package com.garsato.bean.dailyaction.night;

/**
 * The result of using a night gift or action.
 */
public class NightInteractBean {
    private GiftBean gift;

    public GiftBean getGift() {
        return gift;
    }

    public static class GiftBean {
        private String name;
        private int coins;
        private int fragments;
        private String audio;

        public String getName() {
            return name;
        }

        public int getCoins() {
            return coins;
        }

        public int getFragments() {
            return fragments;
        }

        public String getAudio() {
            return audio;
        }
    }
}
