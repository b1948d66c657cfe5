package com.garsato.bean.dailyaction.driftbottle;

/**
 * A picked voice bottle: who threw it and the URL and length (seconds) of its voice.
 */
public class GetVoiceBottleBean {
    private BottleBean bottle;

    public BottleBean getBottle() {
        return bottle;
    }

    public static class BottleBean {
        private int id;
        private int userid;
        private String nick;
        private String headshow;
        private int sex;
        private String voice;
        private int length;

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

        public int getSex() {
            return sex;
        }

        public String getVoice() {
            return voice;
        }

        public int getLength() {
            return length;
        }
    }
}
