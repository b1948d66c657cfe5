/*
 * Holds a top-level coin count plus a nested user record with coins, fragments and a
 * package_received int, all stored and returned unchanged.
 */
package com.garsato.bean.dailyaction.night;

public class NightPurchaseGiftBean {
    /**
     * Distinct from user.coins. The two are stored separately and never compared or synced here.
     */
    private int coins;
    private UserBean user;

    public int getCoins() {
        return coins;
    }

    public void setCoins(int coins) {
        this.coins = coins;
    }

    public UserBean getUser() {
        return user;
    }

    public void setUser(UserBean user) {
        this.user = user;
    }

    public static class UserBean {
        private int coins;
        private int fragments;
        /**
         * An int, not a boolean, so any value set is kept as it is.
         */
        private int package_received;

        public int getCoins() {
            return coins;
        }

        public void setCoins(int coins) {
            this.coins = coins;
        }

        public int getFragments() {
            return fragments;
        }

        public void setFragments(int fragments) {
            this.fragments = fragments;
        }

        public int getPackage_received() {
            return package_received;
        }

        public void setPackage_received(int package_received) {
            this.package_received = package_received;
        }
    }
}
