package com.garsato.activity;

/**
 * The Euro-cup travel cities, in screen order (Italy, France, Germany, Netherlands, UK): the keys
 * the maideurope server uses for them (getUserStatus "process", checkPostcard "card", toTravel
 * "cityid") and their names.
 */
public class EuropeCityConfig {
    public static final String[] CITY_IDS = {"italy", "france", "germany", "netherlands", "uk"};
    public static final String[] CITY_NAMES = {"意大利", "法国", "德国", "荷兰", "英国"};
}
