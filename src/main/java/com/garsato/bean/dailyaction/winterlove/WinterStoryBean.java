package com.garsato.bean.dailyaction.winterlove;

/**
 * One winter-love story step: the question or the maid's reply.
 */
public class WinterStoryBean {
    private int answerCode;
    private UserBean user;
    private QuestionBean question;
    private ReplyBean reply;

    public int getAnswerCode() {
        return answerCode;
    }

    public UserBean getUser() {
        return user;
    }

    public QuestionBean getQuestion() {
        return question;
    }

    public ReplyBean getReply() {
        return reply;
    }

    public static class QuestionBean {
        private String chapter;
        private String question;
        private ChoicesBean choices;

        public String getChapter() {
            return chapter;
        }

        public String getQuestion() {
            return question;
        }

        public ChoicesBean getChoices() {
            return choices;
        }

        public static class ChoicesBean {
            private ChoiceBean A;
            private ChoiceBean B;

            public ChoiceBean getA() {
                return A;
            }

            public ChoiceBean getB() {
                return B;
            }

            public static class ChoiceBean {
                private String text;

                public String getText() {
                    return text;
                }
            }
        }
    }

    public static class ReplyBean {
        private String narrator;
        private String reply;
        private int experience;

        public String getNarrator() {
            return narrator;
        }

        public String getReply() {
            return reply;
        }

        public int getExperience() {
            return experience;
        }
    }
}
