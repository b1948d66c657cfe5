/*
 * Request for sending a gift: the JsonRpcBean fields plus params naming the channel, the receiving
 * openid and the gift id. params stays null until setParams is called, so it has to be set before
 * the request is sent.
 */
package com.garsato.bean.request;

import com.garsato.bean.JsonRpcBean;

public class SendGiftReq extends JsonRpcBean {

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
         * This is an int, so an unset gift id reads as 0.
         */
        private int giftid;
        private String openid;

        public String getChannelid() {
            return channelid;
        }

        public int getGiftid() {
            return giftid;
        }

        public String getOpenid() {
            return openid;
        }

        public void setChannelid(String channelid) {
            this.channelid = channelid;
        }

        public void setGiftid(int giftid) {
            this.giftid = giftid;
        }

        public void setOpenid(String openid) {
            this.openid = openid;
        }
    }
}
