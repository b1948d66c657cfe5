package com.garsato.bean.dailyaction.winterlove;

import com.google.gson.annotations.SerializedName;

/**
 * The winter-love date page: the energy cost of each action at the two places.
 */
public class DatePageBean {
    private UserBean user;
    private DateBean date;

    public UserBean getUser() {
        return user;
    }

    public DateBean getDate() {
        return date;
    }

    public static class DateBean {
        @SerializedName("1")
        private _1BeanX _$1;
        @SerializedName("2")
        private _2BeanXX _$2;

        public _1BeanX get_$1() {
            return _$1;
        }

        public _2BeanXX get_$2() {
            return _$2;
        }

        public static class _1BeanX {
            @SerializedName("1")
            private ActionBean _$1;
            @SerializedName("2")
            private ActionBean _$2;
            @SerializedName("3")
            private ActionBean _$3;

            public ActionBean get_$1() {
                return _$1;
            }

            public ActionBean get_$2() {
                return _$2;
            }

            public ActionBean get_$3() {
                return _$3;
            }
        }

        public static class _2BeanXX {
            @SerializedName("1")
            private ActionBean _$1;
            @SerializedName("2")
            private ActionBean _$2;
            @SerializedName("3")
            private ActionBean _$3;

            public ActionBean get_$1() {
                return _$1;
            }

            public ActionBean get_$2() {
                return _$2;
            }

            public ActionBean get_$3() {
                return _$3;
            }
        }

        public static class ActionBean {
            private int energy;

            public int getEnergy() {
                return energy;
            }
        }
    }
}
