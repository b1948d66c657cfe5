/*
 * Holds a grab-voice reply: the JsonRpcBean fields plus a result that pairs a chosen user's
 * profile with one voice entry. Callers read it as getResult, then getChosen_user or getVoice,
 * then the plain getters. Each level is null when it was never set, so each one needs a null check
 * before the next step. The voice id is the one field whose Java name differs from its JSON key.
 */
package com.garsato.bean.qixi;

import com.garsato.bean.JsonRpcBean;

import com.google.gson.annotations.SerializedName;

public class GrabVoiceBean extends JsonRpcBean {

    /**
     * Null until it is set, so callers must check it before reading chosen_user or voice.
     */
    private ResultBean result;

    public ResultBean getResult() {
        return result;
    }

    public void setResult(ResultBean result) {
        this.result = result;
    }

    /**
     * Its two parts are independent: either one can be null while the other is set, and nothing
     * here links the user to the voice.
     */
    public static class ResultBean {

        /**
         * The getter and setter names keep the underscore of the field name, and they return or
         * store the nested object itself.
         */
        private ChosenUserBean chosen_user;
        private VoiceBean voice;

        public ChosenUserBean getChosen_user() {
            return chosen_user;
        }

        public VoiceBean getVoice() {
            return voice;
        }

        public void setChosen_user(ChosenUserBean chosen_user) {
            this.chosen_user = chosen_user;
        }

        public void setVoice(VoiceBean voice) {
            this.voice = voice;
        }

        public static class ChosenUserBean {

            private String headshow;
            private String nickname;
            /**
             * The int fields in this class default to 0 when they are never set, so an explicit 0
             * can't be told apart from a missing value.
             */
            private int sex;
            private int userid;
            private int vip_status;

            public String getHeadshow() {
                return headshow;
            }

            public String getNickname() {
                return nickname;
            }

            public int getSex() {
                return sex;
            }

            public int getUserid() {
                return userid;
            }

            public int getVip_status() {
                return vip_status;
            }

            public void setHeadshow(String headshow) {
                this.headshow = headshow;
            }

            public void setNickname(String nickname) {
                this.nickname = nickname;
            }

            public void setSex(int sex) {
                this.sex = sex;
            }

            public void setUserid(int userid) {
                this.userid = userid;
            }

            public void setVip_status(int vip_status) {
                this.vip_status = vip_status;
            }
        }

        public static class VoiceBean {

            private int duration;
            /**
             * Gson reads and writes this field under the JSON key "id", so the Java name idX and
             * its accessors can change without changing the JSON.
             */
            @SerializedName("id")
            private int idX;
            private int report_times;
            private String url;

            public int getDuration() {
                return duration;
            }

            public int getIdX() {
                return idX;
            }

            public int getReport_times() {
                return report_times;
            }

            public String getUrl() {
                return url;
            }

            public void setDuration(int duration) {
                this.duration = duration;
            }

            public void setIdX(int idX) {
                this.idX = idX;
            }

            public void setReport_times(int report_times) {
                this.report_times = report_times;
            }

            public void setUrl(String url) {
                this.url = url;
            }
        }
    }
}
