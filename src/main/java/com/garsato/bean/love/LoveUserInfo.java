package com.garsato.bean.love;

/** Reply of summerlove.user_info: the user's level, gift counts A..F and taohuo tries, and the last mood change. */
public class LoveUserInfo {

    private ResultBean result;

    public ResultBean getResult() {
        return result;
    }

    public static class ResultBean {
        private UserBean user;
        private double mood_change;

        public UserBean getUser() {
            return user;
        }

        public double getMood_change() {
            return mood_change;
        }

        public static class UserBean {
            private int level;
            private int free_gift;
            private int paid_gift;
            private GiftBean gift;

            public int getLevel() {
                return level;
            }

            public int getFree_gift() {
                return free_gift;
            }

            public int getPaid_gift() {
                return paid_gift;
            }

            public GiftBean getGift() {
                return gift;
            }

            public static class GiftBean {
                private int A;
                private int B;
                private int C;
                private int D;
                private int E;
                private int F;

                public int getA() {
                    return A;
                }

                public int getB() {
                    return B;
                }

                public int getC() {
                    return C;
                }

                public int getD() {
                    return D;
                }

                public int getE() {
                    return E;
                }

                public int getF() {
                    return F;
                }
            }
        }
    }
}
