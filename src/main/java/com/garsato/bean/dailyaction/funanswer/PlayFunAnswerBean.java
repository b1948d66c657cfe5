package com.garsato.bean.dailyaction.funanswer;

public class PlayFunAnswerBean {

    private QuizBean quiz;
    private UserBean user;
    private int points;

    public QuizBean getQuiz() {
        return quiz;
    }

    public void setQuiz(QuizBean quiz) {
        this.quiz = quiz;
    }

    public UserBean getUser() {
        return user;
    }

    public void setUser(UserBean user) {
        this.user = user;
    }

    public int getPoints() {
        return points;
    }

    public void setPoints(int points) {
        this.points = points;
    }

    public static class QuizBean {

        private ChoicesBean choices;
        private String pic;
        private String question;

        public ChoicesBean getChoices() {
            return choices;
        }

        public void setChoices(ChoicesBean choices) {
            this.choices = choices;
        }

        public String getQuestion() {
            return question;
        }

        public void setQuestion(String question) {
            this.question = question;
        }

        public String getPic() {
            return pic;
        }

        public void setPic(String pic) {
            this.pic = pic;
        }

        public static class ChoicesBean {

            private String A;
            private String B;
            private String C;
            private String D;

            public String getA() {
                return A;
            }

            public void setA(String A) {
                this.A = A;
            }

            public String getB() {
                return B;
            }

            public void setB(String B) {
                this.B = B;
            }

            public String getC() {
                return C;
            }

            public void setC(String C) {
                this.C = C;
            }

            public String getD() {
                return D;
            }

            public void setD(String D) {
                this.D = D;
            }
        }
    }

    public static class UserBean {

        private int freeQuizCard;
        private int currentRoundRight;
        private int paidQuizCard;
        private String difficulity;
        private int currentPoints;
        private int locked;
        private int resetCard;
        private int totalPoints;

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

        public String getDifficulity() {
            return difficulity;
        }

        public void setDifficulity(String difficulity) {
            this.difficulity = difficulity;
        }

        public int getCurrentPoints() {
            return currentPoints;
        }

        public void setCurrentPoints(int currentPoints) {
            this.currentPoints = currentPoints;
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

        public int getTotalPoints() {
            return totalPoints;
        }

        public void setTotalPoints(int totalPoints) {
            this.totalPoints = totalPoints;
        }
    }
}
