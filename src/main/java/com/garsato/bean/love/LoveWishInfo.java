package com.garsato.bean.love;

/**
 * Reply of summerlove.wish_page: the wish cards A..E (owned, used), how many people wished for each
 * gift (p1..p5) and whether the user did (1).
 */
public class LoveWishInfo {

    private ResultBean result;

    public ResultBean getResult() {
        return result;
    }

    public static class ResultBean {
        private WishCardBean wish_card;
        private WishPeopleBean wish_people;
        private WishStatusBean wish_status;

        public WishCardBean getWish_card() {
            return wish_card;
        }

        public WishPeopleBean getWish_people() {
            return wish_people;
        }

        public WishStatusBean getWish_status() {
            return wish_status;
        }

        public static class WishCardBean {
            private CardBean A;
            private CardBean B;
            private CardBean C;
            private CardBean D;
            private CardBean E;

            public CardBean getA() {
                return A;
            }

            public CardBean getB() {
                return B;
            }

            public CardBean getC() {
                return C;
            }

            public CardBean getD() {
                return D;
            }

            public CardBean getE() {
                return E;
            }

            public static class CardBean {
                private int get;
                private int used;

                public int getGet() {
                    return get;
                }

                public int getUsed() {
                    return used;
                }
            }
        }

        public static class WishPeopleBean {
            private int p1;
            private int p2;
            private int p3;
            private int p4;
            private int p5;

            public int getP1() {
                return p1;
            }

            public int getP2() {
                return p2;
            }

            public int getP3() {
                return p3;
            }

            public int getP4() {
                return p4;
            }

            public int getP5() {
                return p5;
            }
        }

        public static class WishStatusBean {
            private int p1;
            private int p2;
            private int p3;
            private int p4;
            private int p5;

            public int getP1() {
                return p1;
            }

            public int getP2() {
                return p2;
            }

            public int getP3() {
                return p3;
            }

            public int getP4() {
                return p4;
            }

            public int getP5() {
                return p5;
            }
        }
    }
}
