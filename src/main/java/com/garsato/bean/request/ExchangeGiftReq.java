package com.garsato.bean.request;

import com.garsato.bean.JsonRpcBean;

/** social.exchange_gift: the gift to exchange and where to send it. */
public class ExchangeGiftReq extends JsonRpcBean {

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
        private String receiver;
        private String phone;
        private String location;
        private String qq;
        private int giftid;

        public void setOpenid(String openid) {
            this.openid = openid;
        }

        public void setChannelid(String channelid) {
            this.channelid = channelid;
        }

        public void setReceiver(String receiver) {
            this.receiver = receiver;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        public void setLocation(String location) {
            this.location = location;
        }

        public void setQq(String qq) {
            this.qq = qq;
        }

        public void setGiftid(int giftid) {
            this.giftid = giftid;
        }
    }
}
