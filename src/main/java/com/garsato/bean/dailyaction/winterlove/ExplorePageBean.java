package com.garsato.bean.dailyaction.winterlove;

import java.util.List;

/**
 * The winter-love explore page: the state of each adventure.
 */
public class ExplorePageBean {
    private UserBean user;
    private List<AdventureBean> adventure;

    public UserBean getUser() {
        return user;
    }

    public List<AdventureBean> getAdventure() {
        return adventure;
    }

    public static class AdventureBean {
        private int status;

        public int getStatus() {
            return status;
        }
    }
}
