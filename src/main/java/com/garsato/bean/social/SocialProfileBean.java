package com.garsato.bean.social;

import java.util.List;

/**
 * The user's own profile, with the photos, avatar and nickname under review and the users followed.
 */
public class SocialProfileBean {
    private int userid;
    private String nick;
    private String headshow;
    private int sex;
    private int age;
    private int birthday;
    private int constellation;
    private String city;
    private String description;
    private String tag;
    private String hobby;
    private int charm;
    private int receivegiftcount;
    private int profile_editable;
    private String voice_ref;
    private int voice_length;
    private int voice_status;
    private List<SocialPhotoBean> list;
    private List<SocialPhotoBean> censor_photos;
    private CensorHeadshowBean censor_headshow;
    private CensorNickBean censor_nick;
    private List<UserFollowListBean> userFollowList;

    public int getUserid() {
        return userid;
    }

    public String getNick() {
        return nick;
    }

    public String getHeadshow() {
        return headshow;
    }

    public int getSex() {
        return sex;
    }

    public int getAge() {
        return age;
    }

    public int getBirthday() {
        return birthday;
    }

    public int getConstellation() {
        return constellation;
    }

    public String getCity() {
        return city;
    }

    public String getDescription() {
        return description;
    }

    public String getTag() {
        return tag;
    }

    public String getHobby() {
        return hobby;
    }

    public int getCharm() {
        return charm;
    }

    public int getReceivegiftcount() {
        return receivegiftcount;
    }

    public int getProfile_editable() {
        return profile_editable;
    }

    public String getVoice_ref() {
        return voice_ref;
    }

    public int getVoice_length() {
        return voice_length;
    }

    public int getVoice_status() {
        return voice_status;
    }

    public List<SocialPhotoBean> getList() {
        return list;
    }

    public List<SocialPhotoBean> getCensor_photos() {
        return censor_photos;
    }

    public CensorHeadshowBean getCensor_headshow() {
        return censor_headshow;
    }

    public CensorNickBean getCensor_nick() {
        return censor_nick;
    }

    public List<UserFollowListBean> getUserFollowList() {
        return userFollowList;
    }

    public static class CensorHeadshowBean {
        private String headshow;
        private int status;

        public String getHeadshow() {
            return headshow;
        }

        public int getStatus() {
            return status;
        }
    }

    public static class CensorNickBean {
        private String nick;
        private int status;

        public String getNick() {
            return nick;
        }

        public int getStatus() {
            return status;
        }
    }

    public static class UserFollowListBean {
        private int intimacy;
        private String headshowX;
        private String nickX;

        public int getIntimacy() {
            return intimacy;
        }

        public String getHeadshowX() {
            return headshowX;
        }

        public String getNickX() {
            return nickX;
        }
    }
}
