package com.garsato.bean.pub;

import java.util.List;

/**
 * The events on offer.
 */
public class ActivityListBean {
    private List<ActivityBean> activity;

    public List<ActivityBean> getActivity() {
        return activity;
    }

    public static class ActivityBean {
        private String actionkey;
        private String type;
        private String endtime;

        public String getActionkey() {
            return actionkey;
        }

        public String getType() {
            return type;
        }

        public String getEndtime() {
            return endtime;
        }
    }
}
