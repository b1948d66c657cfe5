package com.garsato.bean.dailyaction.guess;

/**
 * One guess round: the question, its two pictures and the right answer.
 */
public class PlayGuessBean {
    private UserBean user;
    private GuessBean guess;
    private String answer;

    public UserBean getUser() {
        return user;
    }

    public GuessBean getGuess() {
        return guess;
    }

    public String getAnswer() {
        return answer;
    }

    public static class UserBean {
        private int guessCard;
        private int freeGuessCard;
        private int totalPoints;

        public int getGuessCard() {
            return guessCard;
        }

        public int getFreeGuessCard() {
            return freeGuessCard;
        }

        public int getTotalPoints() {
            return totalPoints;
        }
    }

    public static class GuessBean {
        private String question;
        private ChoicesBean choices;

        public String getQuestion() {
            return question;
        }

        public ChoicesBean getChoices() {
            return choices;
        }

        public static class ChoicesBean {
            private String A;
            private String B;

            public String getA() {
                return A;
            }

            public String getB() {
                return B;
            }
        }
    }
}
