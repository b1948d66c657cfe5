package com.garsato.bean.dailyaction.newyear;

import java.util.List;

/**
 * The user's egg-quiz prizes and their postal state.
 */
public class RewardRecordBean {
    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    public static class ListBean {
        private int id;
        private String name;
        private long createtime;
        private String phone;
        private String express_num;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public long getCreatetime() {
            return createtime;
        }

        public String getPhone() {
            return phone;
        }

        public String getExpress_num() {
            return express_num;
        }
    }
}
