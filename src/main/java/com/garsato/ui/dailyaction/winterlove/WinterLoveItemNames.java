package com.garsato.ui.dailyaction.winterlove;

import com.garsato.R;

/**
 * Winter-love item tables. Items are indexed by item id: 0 small, 1 medium and 2 big energy
 * bottle (the sizes UseEnergyPropDialog knows). Market goods art is indexed by goods position.
 */
public class WinterLoveItemNames {
    public static final String[] names = {"体力瓶(小)", "体力瓶(中)", "体力瓶(大)"};

    /** small icons, for the prop box */
    public static final int[] propIcons = {R.drawable.winter_love_prop_ic_energy_small,
            R.drawable.winter_love_prop_ic_energy_medium, R.drawable.winter_love_prop_ic_energy_big};

    /** large images, for the use dialog */
    public static final int[] propImages = {R.drawable.winter_love_prop_img_energy_small,
            R.drawable.winter_love_prop_img_energy_medium, R.drawable.winter_love_prop_img_energy_big};

    public static final int[] GIFT_IMAGES = {R.drawable.winter_love_us_market_ic_gift_01,
            R.drawable.winter_love_us_market_ic_gift_02, R.drawable.winter_love_us_market_ic_gift_03,
            R.drawable.winter_love_us_market_ic_gift_04, R.drawable.winter_love_us_market_ic_gift_05,
            R.drawable.winter_love_us_market_ic_gift_06, R.drawable.winter_love_us_market_ic_gift_07,
            R.drawable.winter_love_us_market_ic_gift_08};
}
