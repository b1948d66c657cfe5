package com.garsato.bean.dailyaction.night;

import java.util.List;

/**
 * The night page: the user's coins and the gifts, actions and pranks on offer.
 */
public class NightInfoBean {
    private UserBean user;
    private List<GiftsBean> gifts;
    private List<ActionsBean> actions;
    private List<FoolsBean> fools;
    private String audio;

    public UserBean getUser() {
        return user;
    }

    public List<GiftsBean> getGifts() {
        return gifts;
    }

    public List<ActionsBean> getActions() {
        return actions;
    }

    public List<FoolsBean> getFools() {
        return fools;
    }

    public String getAudio() {
        return audio;
    }

    public static class UserBean {
        private int coins;
        private int package_received;

        public int getCoins() {
            return coins;
        }

        public int getPackage_received() {
            return package_received;
        }
    }

    public static class GiftsBean {
        private int giftid;
        private String name;
        private int coins;
        private int fragments;
        private int available;

        public int getGiftid() {
            return giftid;
        }

        public String getName() {
            return name;
        }

        public int getCoins() {
            return coins;
        }

        public int getFragments() {
            return fragments;
        }

        public int getAvailable() {
            return available;
        }
    }

    public static class ActionsBean {
        private int giftid;
        private String name;
        private int coins;

        public int getGiftid() {
            return giftid;
        }

        public String getName() {
            return name;
        }

        public int getCoins() {
            return coins;
        }
    }

    public static class FoolsBean {
        private int giftid;
        private String name;
        private int coins;

        public int getGiftid() {
            return giftid;
        }

        public String getName() {
            return name;
        }

        public int getCoins() {
            return coins;
        }
    }
}
