package com.garsato.bean.dailyaction.winterlove;

import java.util.List;

/**
 * The winter-love power rankings, current and all-time.
 */
public class PowerRankingsBean {
    private UserBean user;
    private BoardBean board;

    public UserBean getUser() {
        return user;
    }

    public BoardBean getBoard() {
        return board;
    }

    public static class UserBean {
        private String nick;
        private String headshow;
        private int power;
        private int powerRanking;
        private int historyPower;
        private int historyPowerRanking;

        public String getNick() {
            return nick;
        }

        public String getHeadshow() {
            return headshow;
        }

        public int getPower() {
            return power;
        }

        public int getPowerRanking() {
            return powerRanking;
        }

        public int getHistoryPower() {
            return historyPower;
        }

        public int getHistoryPowerRanking() {
            return historyPowerRanking;
        }
    }

    public static class BoardBean {
        private List<PowerBean> power;
        private List<HistoryPowerBean> historyPower;

        public List<PowerBean> getPower() {
            return power;
        }

        public List<HistoryPowerBean> getHistoryPower() {
            return historyPower;
        }

        public static class PowerBean {
            private String nick;
            private String headshow;
            private int power;

            public String getNick() {
                return nick;
            }

            public String getHeadshow() {
                return headshow;
            }

            public int getPower() {
                return power;
            }
        }

        public static class HistoryPowerBean {
            private String nick;
            private String headshow;
            private int power;

            public String getNick() {
                return nick;
            }

            public String getHeadshow() {
                return headshow;
            }

            public int getPower() {
                return power;
            }
        }
    }
}
