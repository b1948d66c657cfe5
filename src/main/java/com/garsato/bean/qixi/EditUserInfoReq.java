package com.garsato.bean.qixi;

import com.garsato.bean.JsonRpcBean;

/** The qixi first act's user info: sex (0 female), birthday in seconds and the sign 1 to 12. */
public class EditUserInfoReq extends JsonRpcBean {

    private ParamsBean params;

    public void setParams(ParamsBean params) {
        this.params = params;
    }

    public static class ParamsBean {
        private String openid;
        private String channelid;
        private int sex;
        private long birthday;
        private int constellation;

        public void setOpenid(String openid) {
            this.openid = openid;
        }

        public void setChannelid(String channelid) {
            this.channelid = channelid;
        }

        public void setSex(int sex) {
            this.sex = sex;
        }

        public void setBirthday(long birthday) {
            this.birthday = birthday;
        }

        public void setConstellation(int constellation) {
            this.constellation = constellation;
        }
    }
}
