/*
 * Wraps one user record that holds score and firecracker counters plus a list of package entries,
 * each with its own id, received flag and score. All three classes are plain holders: setters
 * store values unchanged and getters return them, with no totals or comparisons computed. The
 * nested classes are static, so a PackagesBean can be built without a UserBean.
 */
package com.garsato.bean.dailyaction.springfestival;

import java.util.List;

public class SpringMonsterPageBean {
    private UserBean user;

    public UserBean getUser() {
        return user;
    }

    public void setUser(UserBean user) {
        this.user = user;
    }

    public static class UserBean {
        /**
         * convertableScore, score and maxScore are independent ints. No rule here keeps score at
         * or below maxScore.
         */
        private int convertableScore;
        /**
         * firecracker is not derived from freeFirecracker and paidFirecracker. Each of the three
         * must be set on its own.
         */
        private int firecracker;
        private int freeFirecracker;
        private int maxScore;
        private int paidFirecracker;
        private int score;
        private int userid;
        /**
         * Null until set. getPackages returns the stored list itself, not a copy.
         */
        private List<PackagesBean> packages;

        public int getConvertableScore() {
            return convertableScore;
        }

        public void setConvertableScore(int convertableScore) {
            this.convertableScore = convertableScore;
        }

        public int getFirecracker() {
            return firecracker;
        }

        public void setFirecracker(int firecracker) {
            this.firecracker = firecracker;
        }

        public int getFreeFirecracker() {
            return freeFirecracker;
        }

        public void setFreeFirecracker(int freeFirecracker) {
            this.freeFirecracker = freeFirecracker;
        }

        public int getMaxScore() {
            return maxScore;
        }

        public void setMaxScore(int maxScore) {
            this.maxScore = maxScore;
        }

        public int getPaidFirecracker() {
            return paidFirecracker;
        }

        public void setPaidFirecracker(int paidFirecracker) {
            this.paidFirecracker = paidFirecracker;
        }

        public int getScore() {
            return score;
        }

        public void setScore(int score) {
            this.score = score;
        }

        public int getUserid() {
            return userid;
        }

        public void setUserid(int userid) {
            this.userid = userid;
        }

        public List<PackagesBean> getPackages() {
            return packages;
        }

        public void setPackages(List<PackagesBean> packages) {
            this.packages = packages;
        }

        public static class PackagesBean {
            private int packageId;
            /**
             * An int, so any value is stored. Nothing here restricts it to 0 or 1.
             */
            private int received;
            /**
             * Separate from the user's own score. Nothing here compares or sums the two.
             */
            private int score;

            public int getPackageId() {
                return packageId;
            }

            public void setPackageId(int packageId) {
                this.packageId = packageId;
            }

            public int getReceived() {
                return received;
            }

            public void setReceived(int received) {
                this.received = received;
            }

            public int getScore() {
                return score;
            }

            public void setScore(int score) {
                this.score = score;
            }
        }
    }
}
