package com.garsato.bean.social;

import java.util.List;

/**
 * A page of a 1:1 chat.
 */
public class SocialMsgBean {
    private int intimacy;
    private String opheadshow;
    private int snext;
    private List<ChatBean> chat;

    public int getIntimacy() {
        return intimacy;
    }

    public String getOpheadshow() {
        return opheadshow;
    }

    public int getSnext() {
        return snext;
    }

    public List<ChatBean> getChat() {
        return chat;
    }

    public static class ChatBean {
        private int userid;
        private int opuserid;
        private String opnick;
        private String opheadshow;
        private int type;
        private String content;
        private String ref;
        private long createtime;

        public int getUserid() {
            return userid;
        }

        public int getOpuserid() {
            return opuserid;
        }

        public String getOpnick() {
            return opnick;
        }

        public String getOpheadshow() {
            return opheadshow;
        }

        public int getType() {
            return type;
        }

        public String getContent() {
            return content;
        }

        public String getRef() {
            return ref;
        }

        public long getCreatetime() {
            return createtime;
        }
    }
}
