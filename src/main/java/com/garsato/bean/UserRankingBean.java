/*
 * Holds a response with an int retCode, a retMsg string and a DataBean of three int values; the
 * classes only store what they are given and check nothing.
 */
package com.garsato.bean;

public class UserRankingBean {

    private DataBean data;
    private int retCode;
    private String retMsg;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public int getRetCode() {
        return retCode;
    }

    public void setRetCode(int retCode) {
        this.retCode = retCode;
    }

    public String getRetMsg() {
        return retMsg;
    }

    public void setRetMsg(String retMsg) {
        this.retMsg = retMsg;
    }

    /**
     * Static nested, so it can be built on its own. Each int reads 0 when never set, so an unset
     * rank looks the same as a rank of 0.
     */
    public static class DataBean {

        private int my_rank;
        private int op_rank;
        private int status_code;

        public int getMy_rank() {
            return my_rank;
        }

        public void setMy_rank(int my_rank) {
            this.my_rank = my_rank;
        }

        public int getOp_rank() {
            return op_rank;
        }

        public void setOp_rank(int op_rank) {
            this.op_rank = op_rank;
        }

        public int getStatus_code() {
            return status_code;
        }

        public void setStatus_code(int status_code) {
            this.status_code = status_code;
        }
    }
}
