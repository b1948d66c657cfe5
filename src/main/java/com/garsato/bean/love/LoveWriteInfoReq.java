package com.garsato.bean.love;

import com.garsato.bean.JsonRpcBean;

/** The winner's delivery details for a wish prize (giftid = the prize). */
public class LoveWriteInfoReq extends JsonRpcBean {

    private ParamsBean params;

    public void setParams(ParamsBean params) {
        this.params = params;
    }

    public static class ParamsBean {
        private String openid;
        private String channelid;
        private String location;
        private String receiver;
        private String phone;
        private String qq;
        private int giftid;

        public void setOpenid(String openid) {
            this.openid = openid;
        }

        public void setChannelid(String channelid) {
            this.channelid = channelid;
        }

        public void setLocation(String location) {
            this.location = location;
        }

        public void setReceiver(String receiver) {
            this.receiver = receiver;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        public void setQq(String qq) {
            this.qq = qq;
        }

        public void setGiftid(int giftid) {
            this.giftid = giftid;
        }
    }
}
