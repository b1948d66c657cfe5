package com.garsato.bean.social;

import java.util.List;

/**
 * A page of online users.
 */
public class OnlineUserBean {
    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    public static class ListBean {
        private int userid;
        private String nick;
        private String headshow;
        private int sex;
        private int age;
        private String city;
        private String tag;
        private int charm;
        private int isvip;
        private int vipfee;
        private int receivegiftcount;
        private int is_follow;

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

        public int getAge() {
            return age;
        }

        public String getCity() {
            return city;
        }

        public String getTag() {
            return tag;
        }

        public int getCharm() {
            return charm;
        }

        public int getIsvip() {
            return isvip;
        }

        public int getVipfee() {
            return vipfee;
        }

        public int getReceivegiftcount() {
            return receivegiftcount;
        }

        public int getIs_follow() {
            return is_follow;
        }

        public void setIs_follow(int is_follow) {
            this.is_follow = is_follow;
        }
    }
}
