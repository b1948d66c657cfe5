package com.garsato.bean.qixi;

import com.garsato.bean.JsonRpcBean;

/** Reporting a received voice by its id. */
public class ReportVoiceReq extends JsonRpcBean {

    private ParamsBean params;

    public void setParams(ParamsBean params) {
        this.params = params;
    }

    public static class ParamsBean {
        private int voiceid;

        public void setVoiceid(int voiceid) {
            this.voiceid = voiceid;
        }
    }
}
