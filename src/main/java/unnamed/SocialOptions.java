package unnamed;

import com.garsato.util.SocialTags;

/**
 * The fixed choices of the tag and hobby pickers (SocialTagHobbyActivity): the tags are the shared
 * social tags; the hobbies a plain list.
 */
public class SocialOptions {
    public static final String[] TAGS = SocialTags.otherTags;

    public static final String[] HOBBIES = {"看书", "音乐", "电影", "旅行", "运动", "游戏", "美食", "摄影",
            "动漫", "唱歌", "跳舞", "画画", "宠物", "购物", "追剧", "睡觉"};
}
