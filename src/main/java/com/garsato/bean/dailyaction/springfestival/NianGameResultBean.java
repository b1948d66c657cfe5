package com.garsato.bean.dailyaction.springfestival;

/**
 * Reply to the end of a Nian monster round: the score the server gave for the hits.
 */
public class NianGameResultBean {
    private int score;

    public int getScore() {
        return score;
    }
}
