package com.garsato.bean.love;

/**
 * Reply of summerlove.enter_main_task / answer_main / reset_user: the user, the current step of the
 * main task (null when there is none) and a status: 1000 level too low, 2000 go on at once, 6000
 * the story has ended, 7000 everything is done (restart).
 */
public class LoveMainTaskInfo {

    private ResultBean result;

    public ResultBean getResult() {
        return result;
    }

    public static class ResultBean {
        private int status;
        private UserBean user;
        private TaskBean task;

        public int getStatus() {
            return status;
        }

        public UserBean getUser() {
            return user;
        }

        public TaskBean getTask() {
            return task;
        }

        public static class UserBean {
            private int level;
            private int experience;
            private int next_level_experience;
            private int phase;
            private int energy;
            private int recover_time;
            private String header;
            private int cake;
            private int chocolate;

            public int getLevel() {
                return level;
            }

            public int getExperience() {
                return experience;
            }

            public int getNext_level_experience() {
                return next_level_experience;
            }

            public int getPhase() {
                return phase;
            }

            public int getEnergy() {
                return energy;
            }

            public int getRecover_time() {
                return recover_time;
            }

            public String getHeader() {
                return header;
            }

            public int getCake() {
                return cake;
            }

            public int getChocolate() {
                return chocolate;
            }
        }

        public static class TaskBean {
            private String question;
            private String reply;
            private int experience;
            private ChoicesBean choices;

            public String getQuestion() {
                return question;
            }

            public String getReply() {
                return reply;
            }

            public int getExperience() {
                return experience;
            }

            public ChoicesBean getChoices() {
                return choices;
            }

            public static class ChoicesBean {
                private String A;
                private String B;
                private String C;

                public String getA() {
                    return A;
                }

                public String getB() {
                    return B;
                }

                public String getC() {
                    return C;
                }
            }
        }
    }
}
