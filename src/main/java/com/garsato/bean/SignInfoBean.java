/*
 * Holds a response in three parts: an int return code, a message string and a nested DataBean.
 * DataBean carries int counters, one long value and a list of PackageListBean rows. Every class
 * here only stores values and never checks, computes or converts them, so the meaning of each
 * number is up to the code that fills and reads it. The nested classes are static, so each can be
 * created on its own without an enclosing SignInfoBean.
 */
package com.garsato.bean;

import java.util.List;

public class SignInfoBean {

    /**
     * Stays null until setData is called or a mapper fills it, so readers should check it before
     * reaching into the nested fields.
     */
    private DataBean data;
    /**
     * A primitive int, so an unset code reads as 0 rather than null, and a caller cannot tell a
     * missing code from a sent 0.
     */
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
     * Field names keep their lowercase and underscored spelling as they stand. If a name-based
     * mapper fills this class, renaming a field or its accessors changes which key it matches.
     */
    public static class DataBean {

        private int userid;
        private int lastdays;
        /**
         * The only long among these counters, so it can hold values beyond the int range that the
         * other fields would overflow on, such as 3000000000.
         */
        private long lastsign;
        private int lastupdate;
        private int createsign;
        private int signdays;
        private int mondays;
        private int status_code;
        private int isvip;
        private int leicon;
        /**
         * Kept as an int rather than a boolean, so whatever number arrives is stored unchanged
         * with no check on its range.
         */
        private int todayfinshsign;
        /**
         * Five separate int fields with numeric suffixes instead of an array. Adding another means
         * a new field plus its getter and setter, and nothing in this class ties these fields to
         * the rows in package_list.
         */
        private int package_3;
        private int package_7;
        private int package_12;
        private int package_18;
        private int package_25;
        /**
         * Null when never set. The getter returns this same reference, so changes a caller makes
         * to the returned list are seen by the bean.
         */
        private List<PackageListBean> package_list;

        public int getUserid() {
            return userid;
        }

        public void setUserid(int userid) {
            this.userid = userid;
        }

        public int getLastdays() {
            return lastdays;
        }

        public void setLastdays(int lastdays) {
            this.lastdays = lastdays;
        }

        public long getLastsign() {
            return lastsign;
        }

        public void setLastsign(long lastsign) {
            this.lastsign = lastsign;
        }

        public int getLastupdate() {
            return lastupdate;
        }

        public void setLastupdate(int lastupdate) {
            this.lastupdate = lastupdate;
        }

        public int getCreatesign() {
            return createsign;
        }

        public void setCreatesign(int createsign) {
            this.createsign = createsign;
        }

        public int getSigndays() {
            return signdays;
        }

        public void setSigndays(int signdays) {
            this.signdays = signdays;
        }

        public int getMondays() {
            return mondays;
        }

        public void setMondays(int mondays) {
            this.mondays = mondays;
        }

        public int getStatus_code() {
            return status_code;
        }

        public void setStatus_code(int status_code) {
            this.status_code = status_code;
        }

        public int getIsvip() {
            return isvip;
        }

        public void setIsvip(int isvip) {
            this.isvip = isvip;
        }

        public int getLeicon() {
            return leicon;
        }

        public void setLeicon(int leicon) {
            this.leicon = leicon;
        }

        public int getTodayfinshsign() {
            return todayfinshsign;
        }

        public void setTodayfinshsign(int todayfinshsign) {
            this.todayfinshsign = todayfinshsign;
        }

        public int getPackage_3() {
            return package_3;
        }

        public void setPackage_3(int package_3) {
            this.package_3 = package_3;
        }

        public int getPackage_7() {
            return package_7;
        }

        public void setPackage_7(int package_7) {
            this.package_7 = package_7;
        }

        public int getPackage_12() {
            return package_12;
        }

        public void setPackage_12(int package_12) {
            this.package_12 = package_12;
        }

        public int getPackage_18() {
            return package_18;
        }

        public void setPackage_18(int package_18) {
            this.package_18 = package_18;
        }

        public int getPackage_25() {
            return package_25;
        }

        public void setPackage_25(int package_25) {
            this.package_25 = package_25;
        }

        public List<PackageListBean> getPackage_list() {
            return package_list;
        }

        public void setPackage_list(List<PackageListBean> package_list) {
            this.package_list = package_list;
        }

        /**
         * One row of package_list: five numbered int values and a status, each defaulting to 0
         * when not set.
         */
        public static class PackageListBean {

            private int giftType_1;
            private int giftType_2;
            private int giftType_3;
            private int giftType_4;
            private int giftType_5;
            private int status;

            public int getGiftType_1() {
                return giftType_1;
            }

            public void setGiftType_1(int giftType_1) {
                this.giftType_1 = giftType_1;
            }

            public int getGiftType_2() {
                return giftType_2;
            }

            public void setGiftType_2(int giftType_2) {
                this.giftType_2 = giftType_2;
            }

            public int getGiftType_3() {
                return giftType_3;
            }

            public void setGiftType_3(int giftType_3) {
                this.giftType_3 = giftType_3;
            }

            public int getGiftType_4() {
                return giftType_4;
            }

            public void setGiftType_4(int giftType_4) {
                this.giftType_4 = giftType_4;
            }

            public int getGiftType_5() {
                return giftType_5;
            }

            public void setGiftType_5(int giftType_5) {
                this.giftType_5 = giftType_5;
            }

            public int getStatus() {
                return status;
            }

            public void setStatus(int status) {
                this.status = status;
            }
        }
    }
}
