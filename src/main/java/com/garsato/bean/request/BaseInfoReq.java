package com.garsato.bean.request;

import com.garsato.bean.JsonRpcBean;

/**
 * A game-server request that carries the user (openid, channelid) and, for some methods, a choice
 * or a card id (left out of the JSON when not set).
 */
public class BaseInfoReq extends JsonRpcBean {

    private ParamsBean params;

    public ParamsBean getParams() {
        return params;
    }

    public void setParams(ParamsBean params) {
        this.params = params;
    }

    public static class ParamsBean {
        private String openid;
        private String channelid;
        private Integer choice;
        private Integer cardid;

        public void setOpenid(String openid) {
            this.openid = openid;
        }

        public void setChannelid(String channelid) {
            this.channelid = channelid;
        }

        public void setChoice(int choice) {
            this.choice = choice;
        }

        public void setCardid(int cardid) {
            this.cardid = cardid;
        }
    }
}
