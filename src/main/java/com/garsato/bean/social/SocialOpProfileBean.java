package com.garsato.bean.social;

import java.util.List;

/**
 * Another user's profile.
 */
public class SocialOpProfileBean {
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
    private int isvip;
    private int intimacy;
    private int is_follow;
    private int receivegiftcount;
    private String voice_ref;
    private int voice_length;
    private int voice_status;
    private List<SocialPhotoBean> list;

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

    public int getIsvip() {
        return isvip;
    }

    public int getIntimacy() {
        return intimacy;
    }

    public int getIs_follow() {
        return is_follow;
    }

    public int getReceivegiftcount() {
        return receivegiftcount;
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
}
