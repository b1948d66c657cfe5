package com.garsato.bean.dailyaction.guess;

import java.util.List;

/**
 * The guess event page: the user and the ranking board.
 */
public class GuessPageBean {
    private UserBean user;
    private List<BoardBean> board;
    private int rankPass;

    public UserBean getUser() {
        return user;
    }

    public List<BoardBean> getBoard() {
        return board;
    }

    public int getRankPass() {
        return rankPass;
    }

    public static class UserBean {
        private int totalPoints;
        private int rank;

        public int getTotalPoints() {
            return totalPoints;
        }

        public int getRank() {
            return rank;
        }
    }

    public static class BoardBean {
        private int index;
        private String headshow;
        private String nick;
        private int total_points;

        public int getIndex() {
            return index;
        }

        public String getHeadshow() {
            return headshow;
        }

        public String getNick() {
            return nick;
        }

        public int getTotal_points() {
            return total_points;
        }
    }
}
