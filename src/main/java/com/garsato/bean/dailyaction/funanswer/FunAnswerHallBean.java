package com.garsato.bean.dailyaction.funanswer;

import java.util.List;

/**
 * The quiz hall of fame.
 */
public class FunAnswerHallBean {
    private List<HallBean> hall;

    public List<HallBean> getHall() {
        return hall;
    }

    public static class HallBean {
        private int rank;
        private String nick;
        private String period;
        private int score;

        public int getRank() {
            return rank;
        }

        public String getNick() {
            return nick;
        }

        public String getPeriod() {
            return period;
        }

        public int getScore() {
            return score;
        }
    }
}
