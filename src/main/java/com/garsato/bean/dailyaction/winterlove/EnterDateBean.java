package com.garsato.bean.dailyaction.winterlove;

/**
 * The question asked on a date.
 */
public class EnterDateBean {
    private QuestionBean question;

    public QuestionBean getQuestion() {
        return question;
    }

    public static class QuestionBean {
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
