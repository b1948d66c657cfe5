package qsbk.app.core.model;

import java.io.Serializable;
import java.util.List;
import java.util.Random;

/** A live-module user. origin is the platform the account comes from, origin_id its id there. */
public class User implements Serializable {
    public long id;
    public String name;
    public String headurl;
    public int age;
    public int gender;
    public String intro;
    public long nick_id;
    public long origin;
    public long origin_id;
    public boolean is_follow;
    public int vip;
    public int code;
    public int manual;
    public boolean is_1v1_anchor;
    public List<String> gallery_urls;
    public List<String> video_urls;
    public List<Gallery> gallerie;
    public CoverVideo coverVideo;
    public Adventure adventure;

    public long getOrigin() {
        return origin;
    }

    public long getOriginId() {
        return origin_id;
    }

    public long getPlatformId() {
        return id;
    }

    public String getAvatarOriginUrl() {
        return headurl;
    }

    public boolean isFemale() {
        return gender == 2;
    }

    public boolean isFollow() {
        return is_follow;
    }

    public boolean isVip() {
        return vip > 0;
    }

    public boolean hasGalleryUrls() {
        return gallery_urls != null && !gallery_urls.isEmpty();
    }

    public boolean hasVideoUrls() {
        return video_urls != null && !video_urls.isEmpty();
    }

    public String getRandomVideoUrl() {
        return hasVideoUrls() ? video_urls.get(new Random().nextInt(video_urls.size())) : null;
    }

    /** code 2 means verified; manual is set while a manual review is pending. */
    public void setVerifyCode(int code, int manual) {
        this.code = code;
        this.manual = manual;
    }
}
