package com.garsato.bean.dailyaction.winterlove;

import java.util.List;

/**
 * The winter-love items the user owns.
 */
public class UserPropsBean {
    private List<ItemsBean> items;

    public List<ItemsBean> getItems() {
        return items;
    }

    public static class ItemsBean {
        private int id;
        private String name;
        private String content;
        private int num;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getContent() {
            return content;
        }

        public int getNum() {
            return num;
        }
    }
}
