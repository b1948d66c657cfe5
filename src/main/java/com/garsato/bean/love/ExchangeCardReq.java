package com.garsato.bean.love;

import com.garsato.bean.JsonRpcBean;

/** Exchanging love stars for a wish card (cardid 1 to 5). */
public class ExchangeCardReq extends JsonRpcBean {

    private ParamsBean params;

    public void setParams(ParamsBean params) {
        this.params = params;
    }

    public static class ParamsBean {
        private String openid;
        private String channelid;
        private int cardid;

        public void setOpenid(String openid) {
            this.openid = openid;
        }

        public void setChannelid(String channelid) {
            this.channelid = channelid;
        }

        public void setCardid(int cardid) {
            this.cardid = cardid;
        }
    }
}
