package com.garsato.bean.dailyaction.driftbottle;

/**
 * A picked paper bottle.
 */
public class GetPaperBottleBean {
    private BottleBean bottle;

    public BottleBean getBottle() {
        return bottle;
    }

    public static class BottleBean {
        private int id;
        private int userid;
        private String nick;
        private String headshow;
        private String content;
        private int vip;

        public int getId() {
            return id;
        }

        public int getUserid() {
            return userid;
        }

        public String getNick() {
            return nick;
        }

        public String getHeadshow() {
            return headshow;
        }

        public String getContent() {
            return content;
        }

        public int getVip() {
            return vip;
        }
    }
}
