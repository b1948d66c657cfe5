package com.garsato.bean.dailyaction.winterlove;

/**
 * The maid's reply to a date answer and its reward.
 */
public class DateResultBean {
    private String reply;
    private RewardBean reward;

    public String getReply() {
        return reply;
    }

    public RewardBean getReward() {
        return reward;
    }

    public static class RewardBean {
        private int experience;
        private ItemBean item;

        public int getExperience() {
            return experience;
        }

        public ItemBean getItem() {
            return item;
        }

        public static class ItemBean {
            private int itemid;
            private int num;

            public int getItemid() {
                return itemid;
            }

            public int getNum() {
                return num;
            }
        }
    }
}
