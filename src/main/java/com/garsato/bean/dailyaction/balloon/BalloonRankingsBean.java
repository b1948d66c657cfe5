package com.garsato.bean.dailyaction.balloon;

/**
 * The balloon event rankings.
 */
public class BalloonRankingsBean {
}
