package com.garsato.bean.entermode;

import java.util.List;

/**
 * data of jokes.joke_list: the joke titles of one type, in reading order.
 */
public class JokeListBean {
    private List<String> list;

    public List<String> getList() {
        return list;
    }

    public void setList(List<String> list) {
        this.list = list;
    }
}
