/*
 * Holds an int status_code, a tip string and a list of (count, type) entries, all as plain mutable
 * properties with no logic.
 */
package com.garsato.bean;

import java.util.List;

public class OpReceivedGiftBean {
    private int status_code;
    private String tip;
    private List<DataBean> data;

    public int getStatus_code() {
        return status_code;
    }

    public void setStatus_code(int status_code) {
        this.status_code = status_code;
    }

    public String getTip() {
        return tip;
    }

    public void setTip(String tip) {
        this.tip = tip;
    }

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    /**
     * Each entry is a pair of ints that default to 0 when absent; two entries with the same type
     * stay separate entries and are not summed.
     */
    public static class DataBean {
        private int count;
        private int type;

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }
    }
}
