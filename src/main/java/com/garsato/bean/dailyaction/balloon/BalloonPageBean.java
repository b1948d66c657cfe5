package com.garsato.bean.dailyaction.balloon;

/**
 * The balloon event page.
 */
public class BalloonPageBean {
}
