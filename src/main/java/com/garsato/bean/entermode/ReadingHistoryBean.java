package com.garsato.bean.entermode;

/**
 * The story the user read last.
 */
public class ReadingHistoryBean {
    private String story_name;

    public String getStory_name() {
        return story_name;
    }
}
