package com.garsato.bean.social;

import java.util.List;

/**
 * The system messages.
 */
public class SocialSysMsgBean {
    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    public static class ListBean {
        private int time;
        private String title;
        private String content;

        public int getTime() {
            return time;
        }

        public String getTitle() {
            return title;
        }

        public String getContent() {
            return content;
        }
    }
}
