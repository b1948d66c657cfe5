package com.garsato.bean.dailyaction.driftbottle;

import java.util.List;

/**
 * The voice bottle page: the user's counts and the bottles.
 */
public class VoiceBottlePageBean {
    private UserBean user;
    private List<BottlesBean> bottles;

    public UserBean getUser() {
        return user;
    }

    public List<BottlesBean> getBottles() {
        return bottles;
    }

    public static class UserBean {
        private int send;
        private int receive;

        public int getSend() {
            return send;
        }

        public int getReceive() {
            return receive;
        }
    }

    public static class BottlesBean {
        private String nick;
        private String headshow;
        private int sex;
        private int length;

        public String getNick() {
            return nick;
        }

        public String getHeadshow() {
            return headshow;
        }

        public int getSex() {
            return sex;
        }

        public int getLength() {
            return length;
        }
    }
}
