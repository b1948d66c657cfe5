package com.garsato.bean.social;

import java.util.List;

/**
 * The user's conversations.
 */
public class SocialOtherMsgBean {
    private List<MsgBean> msg;

    public List<MsgBean> getMsg() {
        return msg;
    }

    public static class MsgBean {
        private int id;
        private int opuserid;
        private String opnick;
        private String opheadshow;
        private String content;
        private String lastupdate;
        private String isnew;

        public int getId() {
            return id;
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

        public String getContent() {
            return content;
        }

        public String getLastupdate() {
            return lastupdate;
        }

        public String getIsnew() {
            return isnew;
        }
    }
}
