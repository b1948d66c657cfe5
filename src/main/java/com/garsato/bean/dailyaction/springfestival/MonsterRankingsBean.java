package com.garsato.bean.dailyaction.springfestival;

import java.util.List;

/**
 * The Nian monster rankings: the user's own best score and place, and the board.
 */
public class MonsterRankingsBean {
    private UserBean user;
    private List<UserBean> board;

    public UserBean getUser() {
        return user;
    }

    public List<UserBean> getBoard() {
        return board;
    }

    public static class UserBean {
        private String nick;
        private String headshow;
        private int maxScore;
        private int ranking;

        public String getNick() {
            return nick;
        }

        public String getHeadshow() {
            return headshow;
        }

        public int getMaxScore() {
            return maxScore;
        }

        public int getRanking() {
            return ranking;
        }
    }
}
