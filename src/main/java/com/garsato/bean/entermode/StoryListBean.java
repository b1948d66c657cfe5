package com.garsato.bean.entermode;

import java.util.List;

/**
 * data of story.story_list: the story names of one story type.
 */
public class StoryListBean {
    private List<String> list;

    public List<String> getList() {
        return list;
    }

    public void setList(List<String> list) {
        this.list = list;
    }
}
