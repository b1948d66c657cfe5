package com.garsato.bean.dailyaction.winterlove;

import java.util.List;

/**
 * An exploration scene: the stars won on each of its stages.
 */
public class ExploreStageBean {
    private UserBean user;
    private List<StageBean> stage;

    public UserBean getUser() {
        return user;
    }

    public List<StageBean> getStage() {
        return stage;
    }

    public static class StageBean {
        private int star;

        public int getStar() {
            return star;
        }
    }
}
