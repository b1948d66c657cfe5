package com.garsato.bean.entermode;

import com.google.gson.annotations.SerializedName;

/**
 * One step of a joke: who speaks, what, and the choices offered.
 */
public class ReadJokesBean {
    private String role;
    private MsgContentBean content;
    private ChoicesBean choices;
    private int end;
    private int season;
    private String season_type;

    public String getRole() {
        return role;
    }

    public MsgContentBean getContent() {
        return content;
    }

    public ChoicesBean getChoices() {
        return choices;
    }

    public int getEnd() {
        return end;
    }

    public int getSeason() {
        return season;
    }

    public String getSeason_type() {
        return season_type;
    }

    public static class ChoicesBean {
        @SerializedName("1")
        private _1Bean _$1;
        @SerializedName("2")
        private _2Bean _$2;

        public _1Bean get_$1() {
            return _$1;
        }

        public _2Bean get_$2() {
            return _$2;
        }

        public static class _1Bean {
            private String text;

            public String getText() {
                return text;
            }
        }

        public static class _2Bean {
            private String text;

            public String getText() {
                return text;
            }
        }
    }
}
