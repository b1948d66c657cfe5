package com.garsato.bean.dailyaction.driftbottle;

import java.util.List;

public class PaperBottlePageBean {

    private UserBean user;
    private List<BottlesBean> bottles;

    public UserBean getUser() {
        return user;
    }

    public void setUser(UserBean user) {
        this.user = user;
    }

    public List<BottlesBean> getBottles() {
        return bottles;
    }

    public void setBottles(List<BottlesBean> bottles) {
        this.bottles = bottles;
    }

    public static class UserBean {

        private int freeSend;
        private int send;
        private int receive;
        private int freeReceive;
        private int paidSend;
        private int paidReceive;

        public int getFreeSend() {
            return freeSend;
        }

        public void setFreeSend(int freeSend) {
            this.freeSend = freeSend;
        }

        public int getSend() {
            return send;
        }

        public void setSend(int send) {
            this.send = send;
        }

        public int getReceive() {
            return receive;
        }

        public void setReceive(int receive) {
            this.receive = receive;
        }

        public int getFreeReceive() {
            return freeReceive;
        }

        public void setFreeReceive(int freeReceive) {
            this.freeReceive = freeReceive;
        }

        public int getPaidSend() {
            return paidSend;
        }

        public void setPaidSend(int paidSend) {
            this.paidSend = paidSend;
        }

        public int getPaidReceive() {
            return paidReceive;
        }

        public void setPaidReceive(int paidReceive) {
            this.paidReceive = paidReceive;
        }
    }

    public static class BottlesBean {

        private String content;
        private int sex;
        private String nick;
        private String headshow;

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getHeadshow() {
            return headshow;
        }

        public void setHeadshow(String headshow) {
            this.headshow = headshow;
        }

        public int getSex() {
            return sex;
        }

        public void setSex(int sex) {
            this.sex = sex;
        }

        public String getNick() {
            return nick;
        }

        public void setNickname(String nick) {
            this.nick = nick;
        }
    }
}
