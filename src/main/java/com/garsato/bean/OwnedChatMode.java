/*
 * Adds a result to whatever JsonRpcBean holds: an int status, a tip string and a channelid_arr
 * list of Integer, with no logic beyond accessors.
 */
package com.garsato.bean;

import java.util.List;

public class OwnedChatMode extends JsonRpcBean {
    private ResultBean result;

    public ResultBean getResult() {
        return result;
    }

    public void setResult(ResultBean result) {
        this.result = result;
    }

    public static class ResultBean {
        private int status;
        private String tip;
        /**
         * Boxed Integer elements may be null; unboxing one, as in int c = list.get(0), then throws
         * NullPointerException.
         */
        private List<Integer> channelid_arr;

        public List<Integer> getChannelid_arr() {
            return channelid_arr;
        }

        public int getStatus() {
            return status;
        }

        public String getTip() {
            return tip;
        }

        public void setChannelid_arr(List<Integer> channelid_arr) {
            this.channelid_arr = channelid_arr;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public void setTip(String tip) {
            this.tip = tip;
        }
    }
}
