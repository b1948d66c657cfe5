package com.garsato.bean.qixi;

import java.util.List;

/** Reply of doubleseventh.receive_voice_page: the users whose voices float in the second act. */
public class VoiceListBean {

    private ResultBean result;

    public ResultBean getResult() {
        return result;
    }

    public static class ResultBean {
        private List<UserListBean> user_list;

        public List<UserListBean> getUser_list() {
            return user_list;
        }

        public static class UserListBean {
            private String headshow;
            private int sex;

            public String getHeadshow() {
                return headshow;
            }

            public int getSex() {
                return sex;
            }
        }
    }
}
