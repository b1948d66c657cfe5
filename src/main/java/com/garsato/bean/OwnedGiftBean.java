/*
 * Holds two int codes, ret and retCode, and two lists whose entries share the same four fields:
 * charm, count, fee and type. DataBean and DoubleseventhBean have identical shape but no shared
 * supertype, so code that treats both lists alike must handle each type or copy fields across.
 */
package com.garsato.bean;

import java.util.List;

public class OwnedGiftBean {
    /**
     * ret and retCode are independent ints, both 0 when absent; nothing here reconciles them.
     */
    private int ret;
    private int retCode;
    private List<DataBean> data;
    private List<DoubleseventhBean> doubleseventh;

    public List<DataBean> getData() {
        return data;
    }

    public List<DoubleseventhBean> getDoubleseventh() {
        return doubleseventh;
    }

    public int getRet() {
        return ret;
    }

    public int getRetCode() {
        return retCode;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    public void setDoubleseventh(List<DoubleseventhBean> doubleseventh) {
        this.doubleseventh = doubleseventh;
    }

    public void setRet(int ret) {
        this.ret = ret;
    }

    public void setRetCode(int retCode) {
        this.retCode = retCode;
    }

    public static class DataBean {
        private int charm;
        private int count;
        /**
         * fee is a float, so decimal amounts are approximated: 19.9f is stored as
         * 19.8999996185302734375, and sums over many fees drift accordingly.
         */
        private float fee;
        private int type;

        public int getCharm() {
            return charm;
        }

        public int getCount() {
            return count;
        }

        public float getFee() {
            return fee;
        }

        public int getType() {
            return type;
        }

        public void setCharm(int charm) {
            this.charm = charm;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public void setFee(float fee) {
            this.fee = fee;
        }

        public void setType(int type) {
            this.type = type;
        }
    }

    /**
     * Field-for-field twin of DataBean; a change to one class is not reflected in the other.
     */
    public static class DoubleseventhBean {
        private int charm;
        private int count;
        private float fee;
        private int type;

        public int getCharm() {
            return charm;
        }

        public int getCount() {
            return count;
        }

        public float getFee() {
            return fee;
        }

        public int getType() {
            return type;
        }

        public void setCharm(int charm) {
            this.charm = charm;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public void setFee(float fee) {
            this.fee = fee;
        }

        public void setType(int type) {
            this.type = type;
        }
    }
}
