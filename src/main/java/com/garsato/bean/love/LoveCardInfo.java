package com.garsato.bean.love;

/** Reply of summerlove.wish_card_page: the user's love stars and, per wish card A..E, its cost and whether it is owned. */
public class LoveCardInfo {

    private ResultBean result;

    public ResultBean getResult() {
        return result;
    }

    public static class ResultBean {
        private int star;
        private WishCardBean wish_card;

        public int getStar() {
            return star;
        }

        public WishCardBean getWish_card() {
            return wish_card;
        }

        public static class WishCardBean {
            private ABean A;
            private ABean B;
            private ABean C;
            private ABean D;
            private ABean E;

            public ABean getA() {
                return A;
            }

            public ABean getB() {
                return B;
            }

            public ABean getC() {
                return C;
            }

            public ABean getD() {
                return D;
            }

            public ABean getE() {
                return E;
            }

            /** One card: star = its cost, get = 1 once owned. */
            public static class ABean {
                private int star;
                private int get;

                public int getStar() {
                    return star;
                }

                public int getGet() {
                    return get;
                }
            }
        }
    }
}
