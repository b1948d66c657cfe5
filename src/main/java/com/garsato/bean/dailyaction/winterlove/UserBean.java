package com.garsato.bean.dailyaction.winterlove;

/**
 * The winter-love player: level, energy, coins and energy items.
 */
public class UserBean {
    private int level;
    private int experience;
    private int levelThreshold;
    private int energy;
    private int receverTime;
    private int coin;
    private int power;
    private EnergyItemBean energyItem;

    public int getLevel() {
        return level;
    }

    public int getExperience() {
        return experience;
    }

    public int getLevelThreshold() {
        return levelThreshold;
    }

    public int getEnergy() {
        return energy;
    }

    public int getReceverTime() {
        return receverTime;
    }

    public int getCoin() {
        return coin;
    }

    public int getPower() {
        return power;
    }

    public EnergyItemBean getEnergyItem() {
        return energyItem;
    }

    public static class EnergyItemBean {
        private int small;
        private int medium;
        private int big;

        public int getSmall() {
            return small;
        }

        public int getMedium() {
            return medium;
        }

        public int getBig() {
            return big;
        }
    }
}
