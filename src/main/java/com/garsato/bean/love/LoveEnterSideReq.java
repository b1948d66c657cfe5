package com.garsato.bean.love;

import com.garsato.bean.JsonRpcBean;

/** Entering an appointment scene: taskid 1 to 5 is school, mall, playground, spot, seaside. */
public class LoveEnterSideReq extends JsonRpcBean {

    private ParamsBean params;

    public void setParams(ParamsBean params) {
        this.params = params;
    }

    public static class ParamsBean {
        private String openid;
        private String channelid;
        private int taskid;

        public void setOpenid(String openid) {
            this.openid = openid;
        }

        public void setChannelid(String channelid) {
            this.channelid = channelid;
        }

        public void setTaskid(int taskid) {
            this.taskid = taskid;
        }
    }
}
