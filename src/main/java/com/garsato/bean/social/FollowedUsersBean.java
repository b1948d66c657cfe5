package com.garsato.bean.social;

import java.util.List;

/**
 * The users the user follows.
 */
public class FollowedUsersBean {
    private List<UserFollowListBean> userFollowList;

    public List<UserFollowListBean> getUserFollowList() {
        return userFollowList;
    }

    public static class UserFollowListBean {
        private int userid;
        private String nick;
        private String headshow;
        private int charm;
        private int intimacy;
        private int isvip;
        private int receivegiftcount;

        public int getUserid() {
            return userid;
        }

        public String getNick() {
            return nick;
        }

        public String getHeadshow() {
            return headshow;
        }

        public int getCharm() {
            return charm;
        }

        public int getIntimacy() {
            return intimacy;
        }

        public int getIsvip() {
            return isvip;
        }

        public int getReceivegiftcount() {
            return receivegiftcount;
        }
    }
}
