package com.garsato.ui.maidmode;

/**
 * What EntertainmentReadingActivity reads: jokes or strange-news stories ("enter_type" extra).
 */
public enum EnterType {
    JOKES,
    STRANGE_NEWS
}
