/*
 * Models a user-info reply: the JsonRpcBean fields plus a result holding a status code, a
 * three-slot match block and the user's profile with voice quotas. Callers read it as getResult,
 * then getCode, getMatch or getUser. A nested object that was never set is null, while int and
 * long fields fall back to 0. The three match slots use separate classes with the same two fields,
 * so code that treats them alike must handle each type on its own.
 */
package com.garsato.bean.qixi;

import com.garsato.bean.JsonRpcBean;

public class UserInfoBean extends JsonRpcBean {

    private ResultBean result;

    public ResultBean getResult() {
        return result;
    }

    public void setResult(ResultBean result) {
        this.result = result;
    }

    public static class ResultBean {

        /**
         * This is an int, so a reply without a code reads as 0, which looks the same as an
         * explicit 0.
         */
        private int code;
        private MatchBean match;
        private UserBean user;

        public int getCode() {
            return code;
        }

        public MatchBean getMatch() {
            return match;
        }

        public UserBean getUser() {
            return user;
        }

        public void setCode(int code) {
            this.code = code;
        }

        public void setMatch(MatchBean match) {
            this.match = match;
        }

        public void setUser(UserBean user) {
            this.user = user;
        }

        /**
         * Holds the slots A, B and C, and each can be null regardless of the others.
         */
        public static class MatchBean {

            /**
             * The fields are named A, B and C and the setters take parameters with the same names,
             * so the setters must write this.A, this.B and this.C to reach the fields.
             */
            private ABean A;
            private BBean B;
            private CBean C;

            public ABean getA() {
                return A;
            }

            public BBean getB() {
                return B;
            }

            public CBean getC() {
                return C;
            }

            public void setA(ABean A) {
                this.A = A;
            }

            public void setB(BBean B) {
                this.B = B;
            }

            public void setC(CBean C) {
                this.C = C;
            }

            /**
             * Same shape as BBean and CBean, a match string and an int rate; rate is 0 when unset
             * and match is null.
             */
            public static class ABean {

                private String match;
                private int rate;

                public String getMatch() {
                    return match;
                }

                public int getRate() {
                    return rate;
                }

                public void setMatch(String match) {
                    this.match = match;
                }

                public void setRate(int rate) {
                    this.rate = rate;
                }
            }

            /**
             * Has no type link to ABean or CBean, so a value can't be passed where another slot's
             * type is expected even though the fields match.
             */
            public static class BBean {

                private String match;
                private int rate;

                public String getMatch() {
                    return match;
                }

                public int getRate() {
                    return rate;
                }

                public void setMatch(String match) {
                    this.match = match;
                }

                public void setRate(int rate) {
                    this.rate = rate;
                }
            }

            /**
             * The third slot, with the same two fields; getC returns null when C was never set.
             */
            public static class CBean {

                private String match;
                private int rate;

                public String getMatch() {
                    return match;
                }

                public int getRate() {
                    return rate;
                }

                public void setMatch(String match) {
                    this.match = match;
                }

                public void setRate(int rate) {
                    this.rate = rate;
                }
            }
        }

        /**
         * The user's profile plus four voice counters: free and paid, each split into send and
         * receive. Every field is a primitive, so a missing key leaves 0 rather than null, and a
         * zero counter can't be told apart from an unset one.
         */
        public static class UserBean {

            /**
             * The only long field here, so it holds values beyond the int range; copying it into
             * an int would cut them off.
             */
            private long birthday;
            private int charm;
            private int chat_girl_status;
            private int constellation;
            /**
             * The counters come in pairs, and any total is left to the caller: for example,
             * free_send_voice_times 2 plus paid_send_voice_times 3 gives 5 sends.
             */
            private int free_receive_voice_times;
            private int free_send_voice_times;
            private int paid_receive_voice_times;
            private int paid_send_voice_times;
            private int sex;
            private int userid;
            private int vip_status;

            public long getBirthday() {
                return birthday;
            }

            public int getCharm() {
                return charm;
            }

            public int getChat_girl_status() {
                return chat_girl_status;
            }

            public int getConstellation() {
                return constellation;
            }

            public int getFree_receive_voice_times() {
                return free_receive_voice_times;
            }

            public int getFree_send_voice_times() {
                return free_send_voice_times;
            }

            public int getPaid_receive_voice_times() {
                return paid_receive_voice_times;
            }

            public int getPaid_send_voice_times() {
                return paid_send_voice_times;
            }

            public int getSex() {
                return sex;
            }

            public int getUserid() {
                return userid;
            }

            public int getVip_status() {
                return vip_status;
            }

            public void setBirthday(long birthday) {
                this.birthday = birthday;
            }

            public void setCharm(int charm) {
                this.charm = charm;
            }

            public void setChat_girl_status(int chat_girl_status) {
                this.chat_girl_status = chat_girl_status;
            }

            public void setConstellation(int constellation) {
                this.constellation = constellation;
            }

            public void setFree_receive_voice_times(int free_receive_voice_times) {
                this.free_receive_voice_times = free_receive_voice_times;
            }

            public void setFree_send_voice_times(int free_send_voice_times) {
                this.free_send_voice_times = free_send_voice_times;
            }

            public void setPaid_receive_voice_times(int paid_receive_voice_times) {
                this.paid_receive_voice_times = paid_receive_voice_times;
            }

            public void setPaid_send_voice_times(int paid_send_voice_times) {
                this.paid_send_voice_times = paid_send_voice_times;
            }

            public void setSex(int sex) {
                this.sex = sex;
            }

            public void setUserid(int userid) {
                this.userid = userid;
            }

            public void setVip_status(int vip_status) {
                this.vip_status = vip_status;
            }
        }
    }
}
