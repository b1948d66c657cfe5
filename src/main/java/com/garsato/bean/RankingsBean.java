/*
 * Wraps an int retCode and a retMsg string around a data object that carries its own status_code
 * and a ranking list of RankingBean entries. The two codes are independent fields, so reading one
 * says nothing about the other, and data may be null. Each RankingBean stores mostly ints plus a
 * few strings and a tag list; no sorting or rank computation happens here, so rank is whatever
 * value was set.
 */
package com.garsato.bean;

import java.util.List;

public class RankingsBean {
    private int retCode;
    private String retMsg;
    private DataBean data;

    public int getRetCode() {
        return retCode;
    }

    public String getRetMsg() {
        return retMsg;
    }

    public DataBean getData() {
        return data;
    }

    public void setRetCode(int retCode) {
        this.retCode = retCode;
    }

    public void setRetMsg(String retMsg) {
        this.retMsg = retMsg;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        private int status_code;
        /**
         * Stored in the order supplied; entries are not sorted by rank, so list position and
         * getRank can disagree.
         */
        private List<RankingBean> ranking;

        public int getStatus_code() {
            return status_code;
        }

        public List<RankingBean> getRanking() {
            return ranking;
        }

        public void setStatus_code(int status_code) {
            this.status_code = status_code;
        }

        public void setRanking(List<RankingBean> ranking) {
            this.ranking = ranking;
        }

        public static class RankingBean {
            private int age;
            private int charm;
            private String headshow;
            private int isvip;
            private String location;
            private String nick;
            /**
             * rank is set directly, not derived from charm or list position; with rank missing it
             * reads 0.
             */
            private int rank;
            private int receivegiftcount;
            private int sex;
            /**
             * userid is an int here but a String in OnlineUserBean, so matching users across the
             * two needs conversion, for example String.valueOf(1024) equals "1024".
             */
            private int userid;
            /**
             * vipfee stays a String while isvip is an int; the two are not checked against each
             * other.
             */
            private String vipfee;
            /**
             * A list of strings rather than OnlineUserBean's single tag string; null when absent,
             * so iteration needs a null check.
             */
            private List<String> tag;

            public int getAge() {
                return age;
            }

            public int getCharm() {
                return charm;
            }

            public String getHeadshow() {
                return headshow;
            }

            public int getIsvip() {
                return isvip;
            }

            public String getLocation() {
                return location;
            }

            public String getNick() {
                return nick;
            }

            public int getRank() {
                return rank;
            }

            public int getReceivegiftcount() {
                return receivegiftcount;
            }

            public int getSex() {
                return sex;
            }

            public int getUserid() {
                return userid;
            }

            public String getVipfee() {
                return vipfee;
            }

            public List<String> getTag() {
                return tag;
            }

            public void setAge(int age) {
                this.age = age;
            }

            public void setCharm(int charm) {
                this.charm = charm;
            }

            public void setHeadshow(String headshow) {
                this.headshow = headshow;
            }

            public void setIsvip(int isvip) {
                this.isvip = isvip;
            }

            public void setLocation(String location) {
                this.location = location;
            }

            public void setNick(String nick) {
                this.nick = nick;
            }

            public void setRank(int rank) {
                this.rank = rank;
            }

            public void setReceivegiftcount(int receivegiftcount) {
                this.receivegiftcount = receivegiftcount;
            }

            public void setSex(int sex) {
                this.sex = sex;
            }

            public void setUserid(int userid) {
                this.userid = userid;
            }

            public void setVipfee(String vipfee) {
                this.vipfee = vipfee;
            }

            public void setTag(List<String> tag) {
                this.tag = tag;
            }
        }
    }
}
