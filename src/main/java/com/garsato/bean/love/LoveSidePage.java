package com.garsato.bean.love;

/** Reply of summerlove.side_page: the user and the energy each appointment place costs (a..e). */
public class LoveSidePage {

    private ResultBean result;

    public ResultBean getResult() {
        return result;
    }

    public static class ResultBean {
        private UserBean user;
        private EntryBean entry;

        public UserBean getUser() {
            return user;
        }

        public EntryBean getEntry() {
            return entry;
        }

        public static class UserBean {
            private int level;
            private int energy;
            private int recover_time;
            private int cake;
            private int chocolate;

            public int getLevel() {
                return level;
            }

            public int getEnergy() {
                return energy;
            }

            public int getRecover_time() {
                return recover_time;
            }

            public int getCake() {
                return cake;
            }

            public int getChocolate() {
                return chocolate;
            }
        }

        public static class EntryBean {
            private int a;
            private int b;
            private int c;
            private int d;
            private int e;

            public int getA() {
                return a;
            }

            public int getB() {
                return b;
            }

            public int getC() {
                return c;
            }

            public int getD() {
                return d;
            }

            public int getE() {
                return e;
            }
        }
    }
}
