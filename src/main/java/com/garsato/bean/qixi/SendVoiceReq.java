/*
 * Request body for sending a voice: the JsonRpcBean fields plus a params object naming the
 * channel, the receiving openid, the voice string and its duration. Callers fill a ParamsBean and
 * then attach it with setParams; params stays null until then.
 */
package com.garsato.bean.qixi;

import com.garsato.bean.JsonRpcBean;

public class SendVoiceReq extends JsonRpcBean {

    private ParamsBean params;

    public ParamsBean getParams() {
        return params;
    }

    public void setParams(ParamsBean params) {
        this.params = params;
    }

    public static class ParamsBean {

        private String channelid;
        /**
         * This is an int, so an unset duration reads as 0, not as absent.
         */
        private int duration;
        private String openid;
        private String voice;

        public String getChannelid() {
            return channelid;
        }

        public int getDuration() {
            return duration;
        }

        public String getOpenid() {
            return openid;
        }

        public String getVoice() {
            return voice;
        }

        public void setChannelid(String channelid) {
            this.channelid = channelid;
        }

        public void setDuration(int duration) {
            this.duration = duration;
        }

        public void setOpenid(String openid) {
            this.openid = openid;
        }

        public void setVoice(String voice) {
            this.voice = voice;
        }
    }
}
