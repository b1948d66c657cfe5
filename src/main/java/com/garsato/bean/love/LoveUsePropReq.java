package com.garsato.bean.love;

import com.garsato.bean.JsonRpcBean;

/** Using energy items: how many cakes and chocolates. */
public class LoveUsePropReq extends JsonRpcBean {

    private ParamsBean params;

    public void setParams(ParamsBean params) {
        this.params = params;
    }

    public static class ParamsBean {
        private String openid;
        private String channelid;
        private int cake;
        private int chocolate;
        private int unlock;

        public void setOpenid(String openid) {
            this.openid = openid;
        }

        public void setChannelid(String channelid) {
            this.channelid = channelid;
        }

        public void setCake(int cake) {
            this.cake = cake;
        }

        public void setChocolate(int chocolate) {
            this.chocolate = chocolate;
        }

        public void setUnlock(int unlock) {
            this.unlock = unlock;
        }
    }
}
