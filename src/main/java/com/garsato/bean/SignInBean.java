/*
 * Holds a single data object mixing String and int properties, with no top-level code; status_code
 * lives inside data, so a null data leaves no status to read.
 */
package com.garsato.bean;

public class SignInBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * Eleven properties, three ints (isvip, leicon, status_code) and eight Strings; the setters
     * store values without checks.
     */
    public static class DataBean {
        private String benefit;
        private String content;
        /**
         * days and signdays are two separate strings that nothing keeps in step, and arithmetic
         * needs parsing: Integer.parseInt("7") + 1 gives 8, while "7" + 1 gives "71".
         */
        private String days;
        private String imgurl;
        /**
         * isvip is an int here as in RankingBean, but a String in OnlineUserBean's ListBean.
         */
        private int isvip;
        private int leicon;
        /**
         * sign_score is text too, so comparing scores as strings orders "10" before "9".
         */
        private String sign_score;
        private String signdays;
        private int status_code;
        private String taboo;
        private String tip;

        public String getBenefit() {
            return benefit;
        }

        public String getContent() {
            return content;
        }

        public String getDays() {
            return days;
        }

        public String getImgurl() {
            return imgurl;
        }

        public int getIsvip() {
            return isvip;
        }

        public int getLeicon() {
            return leicon;
        }

        public String getSign_score() {
            return sign_score;
        }

        public String getSigndays() {
            return signdays;
        }

        public int getStatus_code() {
            return status_code;
        }

        public String getTaboo() {
            return taboo;
        }

        public String getTip() {
            return tip;
        }

        public void setBenefit(String benefit) {
            this.benefit = benefit;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public void setDays(String days) {
            this.days = days;
        }

        public void setImgurl(String imgurl) {
            this.imgurl = imgurl;
        }

        public void setIsvip(int isvip) {
            this.isvip = isvip;
        }

        public void setLeicon(int leicon) {
            this.leicon = leicon;
        }

        public void setSign_score(String sign_score) {
            this.sign_score = sign_score;
        }

        public void setSigndays(String signdays) {
            this.signdays = signdays;
        }

        public void setStatus_code(int status_code) {
            this.status_code = status_code;
        }

        public void setTaboo(String taboo) {
            this.taboo = taboo;
        }

        public void setTip(String tip) {
            this.tip = tip;
        }
    }
}
