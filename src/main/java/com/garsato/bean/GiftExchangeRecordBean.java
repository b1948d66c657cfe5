package com.garsato.bean;

import java.util.List;

/** Reply of social.user_exchange_record: the user's exchanges, newest as the server sends them. */
public class GiftExchangeRecordBean extends JsonRpcBean {

    private List<ResultBean> result;

    public List<ResultBean> getResult() {
        return result;
    }

    public static class ResultBean {
        private String name;
        private String createtime;
        private String receiver;
        private String phone;
        private String location;
        private String qq;
        private String express_num;
        private String express_company;

        public String getName() {
            return name;
        }

        public String getCreatetime() {
            return createtime;
        }

        public String getReceiver() {
            return receiver;
        }

        public String getPhone() {
            return phone;
        }

        public String getLocation() {
            return location;
        }

        public String getQq() {
            return qq;
        }

        public String getExpress_num() {
            return express_num;
        }

        public String getExpress_company() {
            return express_company;
        }
    }
}
