/*
 * Pairs a media record, made of a fragment count and an image string, with a user record of coin
 * and fragment counts. Both nested types are static holders with plain accessors. Either reference
 * is null until set.
 */
package com.garsato.bean.dailyaction.night;

public class ExchangePhotoBean {
    private MediaBean media;
    private UserBean user;

    public MediaBean getMedia() {
        return media;
    }

    public void setMedia(MediaBean media) {
        this.media = media;
    }

    public UserBean getUser() {
        return user;
    }

    public void setUser(UserBean user) {
        this.user = user;
    }

    public static class UserBean {
        private int coins;
        /**
         * The user's fragments and the media's fragments are separate values. Nothing here relates
         * one to the other or updates one from the other.
         */
        private int fragments;

        public int getCoins() {
            return coins;
        }

        public void setCoins(int coins) {
            this.coins = coins;
        }

        public int getFragments() {
            return fragments;
        }

        public void setFragments(int fragments) {
            this.fragments = fragments;
        }
    }

    public static class MediaBean {
        private int fragments;
        private String img;

        public int getFragments() {
            return fragments;
        }

        public void setFragments(int fragments) {
            this.fragments = fragments;
        }

        public String getImg() {
            return img;
        }

        public void setImg(String img) {
            this.img = img;
        }
    }
}
