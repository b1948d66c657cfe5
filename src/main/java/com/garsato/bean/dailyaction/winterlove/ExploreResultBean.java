package com.garsato.bean.dailyaction.winterlove;

/**
 * The result of an exploration fight: both sides' HP before and after, the story text, the
 * experience won and the stars.
 */
public class ExploreResultBean {
    private String content;
    private int experience;
    private int star;
    private int hp;
    private int remainHp;
    private int bossHp;
    private int bossRemainHp;

    public String getContent() {
        return content;
    }

    public int getExperience() {
        return experience;
    }

    public int getStar() {
        return star;
    }

    public int getHp() {
        return hp;
    }

    public int getRemainHp() {
        return remainHp;
    }

    public int getBossHp() {
        return bossHp;
    }

    public int getBossRemainHp() {
        return bossRemainHp;
    }
}
