package com.garsato.bean.love;

/** Reply of an appointment scene (enter/answer side or special task): the scene step and the user. */
public class LoveSideTaskInfo {

    private ResultBean result;

    public ResultBean getResult() {
        return result;
    }

    public static class ResultBean {
        private TaskBean task;
        private UserBean user;

        public TaskBean getTask() {
            return task;
        }

        public UserBean getUser() {
            return user;
        }

        public static class UserBean {
            private String header;

            public String getHeader() {
                return header;
            }
        }

        public static class TaskBean {
            private String scene;
            private String background;
            private String question;
            private String reply;
            private int experience;
            private ChoicesBean choices;

            public String getScene() {
                return scene;
            }

            public String getBackground() {
                return background;
            }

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
