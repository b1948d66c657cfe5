package com.garsato.bean.dailyaction.funanswer;

import java.util.List;

/**
 * 排行榜
 */

public class FunAnswerRankingsBean {

    private UserBean user;
    private List<BoardBean> board;

    public UserBean getUser() {
        return user;
    }

    public void setUser(UserBean user) {
        this.user = user;
    }

    public List<BoardBean> getBoard() {
        return board;
    }

    public void setBoard(List<BoardBean> board) {
        this.board = board;
    }

    public static class UserBean {

        private int freeQuizCard;
        private int currentRoundRight;
        private int paidQuizCard;
        private int difficulity;
        private String nick;
        private int rank;
        private String headshow;
        private int totalPoints;
        private int locked;
        private int resetCard;
        private int currentPoints;

        public int getFreeQuizCard() {
            return freeQuizCard;
        }

        public void setFreeQuizCard(int freeQuizCard) {
            this.freeQuizCard = freeQuizCard;
        }

        public int getCurrentRoundRight() {
            return currentRoundRight;
        }

        public void setCurrentRoundRight(int currentRoundRight) {
            this.currentRoundRight = currentRoundRight;
        }

        public int getPaidQuizCard() {
            return paidQuizCard;
        }

        public void setPaidQuizCard(int paidQuizCard) {
            this.paidQuizCard = paidQuizCard;
        }

        public int getDifficulity() {
            return difficulity;
        }

        public void setDifficulity(int difficulity) {
            this.difficulity = difficulity;
        }

        public String getNick() {
            return nick;
        }

        public void setNick(String nick) {
            this.nick = nick;
        }

        public int getRank() {
            return rank;
        }

        public void setRank(int rank) {
            this.rank = rank;
        }

        public String getHeadshow() {
            return headshow;
        }

        public void setHeadshow(String headshow) {
            this.headshow = headshow;
        }

        public int getTotalPoints() {
            return totalPoints;
        }

        public void setTotalPoints(int totalPoints) {
            this.totalPoints = totalPoints;
        }

        public int getLocked() {
            return locked;
        }

        public void setLocked(int locked) {
            this.locked = locked;
        }

        public int getResetCard() {
            return resetCard;
        }

        public void setResetCard(int resetCard) {
            this.resetCard = resetCard;
        }

        public int getCurrentPoints() {
            return currentPoints;
        }

        public void setCurrentPoints(int currentPoints) {
            this.currentPoints = currentPoints;
        }
    }

    public static class BoardBean {

        private int index;
        private String nick;
        private String headshow;
        private int userid;
        private int total_points;

        public int getIndex() {
            return index;
        }

        public void setIndex(int index) {
            this.index = index;
        }

        public String getNick() {
            return nick;
        }

        public void setNick(String nick) {
            this.nick = nick;
        }

        public String getHeadshow() {
            return headshow;
        }

        public void setHeadshow(String headshow) {
            this.headshow = headshow;
        }

        public int getUserid() {
            return userid;
        }

        public void setUserid(int userid) {
            this.userid = userid;
        }

        public int getTotal_points() {
            return total_points;
        }

        public void setTotal_points(int total_points) {
            this.total_points = total_points;
        }
    }
}
