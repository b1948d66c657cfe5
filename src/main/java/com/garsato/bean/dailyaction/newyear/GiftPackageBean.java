package com.garsato.bean.dailyaction.newyear;

/**
 * A new-year gift package.
 */
public class GiftPackageBean {
}
