/*
 * Holds a ranking list. Each entry pairs two sets of nickname and head image with an index and an
 * intimacy count. The outer object only wraps the list. The nested static class carries the
 * per-entry data and can be created without an outer instance.
 */
package com.garsato.bean.dailyaction.meetlove;

import java.util.List;

public class MatchRankBean {
    /**
     * Null until set. The getter returns the same list reference that was stored, so a change made
     * through either side shows up in both.
     */
    private List<RankingBean> ranking;

    public List<RankingBean> getRanking() {
        return ranking;
    }

    public void setRanking(List<RankingBean> ranking) {
        this.ranking = ranking;
    }

    public static class RankingBean {
        /**
         * Stored as given. Nothing here checks that indexes are unique, contiguous or in list
         * order.
         */
        private int index;
        private int intimacy;
        /**
         * The opuser_ and user_ fields form two parallel sets, one nickname and one head image per
         * side.
         */
        private String opuser_headshow;
        private String opuser_nick;
        private String user_headshow;
        private String user_nick;

        public int getIndex() {
            return index;
        }

        public void setIndex(int index) {
            this.index = index;
        }

        public int getIntimacy() {
            return intimacy;
        }

        public void setIntimacy(int intimacy) {
            this.intimacy = intimacy;
        }

        public String getOpuser_headshow() {
            return opuser_headshow;
        }

        public void setOpuser_headshow(String opuser_headshow) {
            this.opuser_headshow = opuser_headshow;
        }

        public String getOpuser_nick() {
            return opuser_nick;
        }

        public void setOpuser_nick(String opuser_nick) {
            this.opuser_nick = opuser_nick;
        }

        public String getUser_headshow() {
            return user_headshow;
        }

        public void setUser_headshow(String user_headshow) {
            this.user_headshow = user_headshow;
        }

        public String getUser_nick() {
            return user_nick;
        }

        public void setUser_nick(String user_nick) {
            this.user_nick = user_nick;
        }
    }
}
