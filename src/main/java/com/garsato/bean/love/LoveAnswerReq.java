package com.garsato.bean.love;

import com.garsato.bean.JsonRpcBean;

/** A summer-love answer (main task, side scene or special scene): the chosen answer 1 to 3. */
public class LoveAnswerReq extends JsonRpcBean {

    private ParamsBean params;

    public void setParams(ParamsBean params) {
        this.params = params;
    }

    public static class ParamsBean {
        private String openid;
        private String channelid;
        private int choice;

        public void setOpenid(String openid) {
            this.openid = openid;
        }

        public void setChannelid(String channelid) {
            this.channelid = channelid;
        }

        public void setChoice(int choice) {
            this.choice = choice;
        }
    }
}
