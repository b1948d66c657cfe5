package unnamed;

import com.garsato.R;

/**
 * Gift tables indexed by gift type - 1. Types 1 to 5 use the same art as HttpConfig.giftIcons.
 * The gift panel lists types 1-8 as normal gifts, 9-12 as special gifts and the last eight as the
 * festival gifts; TIPS holds the tip shown on a long press.
 */
public class GiftResources {
    public static final int[] ICONS = {R.drawable.iv_gift_1, R.drawable.iv_gift_2, R.drawable.iv_gift_3,
            R.drawable.iv_gift_4, R.drawable.iv_gift_5, R.drawable.iv_gift_6, R.drawable.iv_gift_7,
            R.drawable.iv_gift_8, R.drawable.iv_gift_9, R.drawable.iv_gift_10, R.drawable.iv_gift_11,
            R.drawable.iv_gift_12, R.drawable.iv_gift_13, R.drawable.iv_gift_14, R.drawable.iv_gift_15,
            R.drawable.iv_gift_16, R.drawable.iv_gift_17, R.drawable.iv_gift_18, R.drawable.iv_gift_19,
            R.drawable.iv_gift_20};
    public static final int[] TIPS = {R.string.gift_tip_1, R.string.gift_tip_2, R.string.gift_tip_3,
            R.string.gift_tip_4, R.string.gift_tip_5, R.string.gift_tip_6, R.string.gift_tip_7,
            R.string.gift_tip_8, R.string.gift_tip_9, R.string.gift_tip_10, R.string.gift_tip_11,
            R.string.gift_tip_12, R.string.gift_tip_13, R.string.gift_tip_14, R.string.gift_tip_15,
            R.string.gift_tip_16, R.string.gift_tip_17, R.string.gift_tip_18, R.string.gift_tip_19,
            R.string.gift_tip_20};
    public static final int[] DRAWABLES = ICONS;
    public static final int[] giftIcons = ICONS;
    /** Night album art bundled per media id - 1 (NightAlbumFragment); none ships here, so every photo loads from its icon url. */
    public static final int[] albumPhotoResIds = {};
}
