package com.garsato.bean.dailyaction.funanswer;

import com.google.gson.annotations.SerializedName;

/**
 * The quiz main page: the user's cards, points and challenge scores.
 */
public class FunAnswerPageBean {
    private UserBean user;

    public UserBean getUser() {
        return user;
    }

    public static class UserBean {
        private int quizCard;
        private String headshow;
        private int totalPoints;
        private ChallengeBean challenge;

        public int getQuizCard() {
            return quizCard;
        }

        public void setQuizCard(int quizCard) {
            this.quizCard = quizCard;
        }

        public String getHeadshow() {
            return headshow;
        }

        public int getTotalPoints() {
            return totalPoints;
        }

        public ChallengeBean getChallenge() {
            return challenge;
        }

        public static class ChallengeBean {
            @SerializedName("1")
            private int _$1;
            @SerializedName("2")
            private int _$2;
            @SerializedName("3")
            private int _$3;

            public int get_$1() {
                return _$1;
            }

            public int get_$2() {
                return _$2;
            }

            public int get_$3() {
                return _$3;
            }
        }
    }
}
