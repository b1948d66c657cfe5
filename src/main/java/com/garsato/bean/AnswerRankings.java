package com.garsato.bean;

import java.util.List;

/**
 * The answer-match board: the user's own line (data.rank) and the list (data.ranking).
 */
public class AnswerRankings {
    private int ret;
    private String msg;
    private Data data;

    public int getRet() {
        return ret;
    }

    public String getMsg() {
        return msg;
    }

    public Data getData() {
        return data;
    }

    public static class Data {
        private RankingData rank;
        private List<RankingData> ranking;

        public RankingData getRank() {
            return rank;
        }

        public List<RankingData> getRanking() {
            return ranking;
        }

        public static class RankingData {
            private String nick;
            private int index;
            private int right_num;
            private int score;

            public String getNick() {
                return nick;
            }

            public int getIndex() {
                return index;
            }

            public int getRight_num() {
                return right_num;
            }

            public int getScore() {
                return score;
            }
        }
    }
}
