package com.garsato.bean.pub;

/**
 * The maid's greeting and level.
 */
public class GreetingBean {
    private int level;
    private String greeting;
    private LevelDataBean levelData;

    public int getLevel() {
        return level;
    }

    public String getGreeting() {
        return greeting;
    }

    public LevelDataBean getLevelData() {
        return levelData;
    }

    public static class LevelDataBean {
        private String title;

        public String getTitle() {
            return title;
        }
    }
}
