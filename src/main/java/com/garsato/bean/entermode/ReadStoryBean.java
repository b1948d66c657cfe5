package com.garsato.bean.entermode;

/**
 * One step of a story.
 */
public class ReadStoryBean {
    private String role;
    private MsgContentBean content;
    private int end;
    private String story_type;
    private String story_name;

    public String getRole() {
        return role;
    }

    public MsgContentBean getContent() {
        return content;
    }

    public int getEnd() {
        return end;
    }

    public String getStory_type() {
        return story_type;
    }

    public String getStory_name() {
        return story_name;
    }
}
