package com.garsato.bean.dailyaction.winterlove;

/**
 * The winter-love college page: the three lessons.
 */
public class CollegePageBean {
    private UserBean user;
    private LessonInfoBean lesson_info;

    public UserBean getUser() {
        return user;
    }

    public LessonInfoBean getLesson_info() {
        return lesson_info;
    }

    public static class LessonInfoBean {
        private Lesson1Bean lesson_1;
        private Lesson2Bean lesson_2;
        private Lesson3Bean lesson_3;

        public Lesson1Bean getLesson_1() {
            return lesson_1;
        }

        public Lesson2Bean getLesson_2() {
            return lesson_2;
        }

        public Lesson3Bean getLesson_3() {
            return lesson_3;
        }

        public static class Lesson1Bean {
            private int gpa;
            private int gpa_phase;
            private int next_gpa;
            private int is_lock;

            public int getGpa() {
                return gpa;
            }

            public int getGpa_phase() {
                return gpa_phase;
            }

            public int getNext_gpa() {
                return next_gpa;
            }

            public int getIs_lock() {
                return is_lock;
            }
        }

        public static class Lesson2Bean {
            private int gpa;
            private int gpa_phase;
            private int next_gpa;
            private int is_lock;

            public int getGpa() {
                return gpa;
            }

            public int getGpa_phase() {
                return gpa_phase;
            }

            public int getNext_gpa() {
                return next_gpa;
            }

            public int getIs_lock() {
                return is_lock;
            }
        }

        public static class Lesson3Bean {
            private int gpa;
            private int gpa_phase;
            private int next_gpa;
            private int is_lock;

            public int getGpa() {
                return gpa;
            }

            public int getGpa_phase() {
                return gpa_phase;
            }

            public int getNext_gpa() {
                return next_gpa;
            }

            public int getIs_lock() {
                return is_lock;
            }
        }
    }
}
