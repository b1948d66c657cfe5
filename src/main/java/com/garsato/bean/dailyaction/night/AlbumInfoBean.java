package com.garsato.bean.dailyaction.night;

import java.util.List;

/**
 * The night album: the user's fragments and the photos they unlock.
 */
public class AlbumInfoBean {
    private UserBean user;
    private List<MediaBean> media;
    private String audio;

    public UserBean getUser() {
        return user;
    }

    public List<MediaBean> getMedia() {
        return media;
    }

    public String getAudio() {
        return audio;
    }

    public static class UserBean {
        private int fragments;

        public int getFragments() {
            return fragments;
        }
    }

    public static class MediaBean {
        private int media_id;
        private String img;
        private String icon;
        private int status;
        private int fragments;

        public int getMedia_id() {
            return media_id;
        }

        public String getImg() {
            return img;
        }

        public String getIcon() {
            return icon;
        }

        public int getStatus() {
            return status;
        }

        public int getFragments() {
            return fragments;
        }
    }
}
