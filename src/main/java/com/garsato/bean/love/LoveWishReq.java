package com.garsato.bean.love;

import com.garsato.bean.JsonRpcBean;

/** A wish on one of the five wish gifts (wishid 1 to 5). */
public class LoveWishReq extends JsonRpcBean {

    private ParamsBean params;

    public void setParams(ParamsBean params) {
        this.params = params;
    }

    public static class ParamsBean {
        private String openid;
        private String channelid;
        private int wishid;

        public void setOpenid(String openid) {
            this.openid = openid;
        }

        public void setChannelid(String channelid) {
            this.channelid = channelid;
        }

        public void setWishid(int wishid) {
            this.wishid = wishid;
        }
    }
}
