package com.garsato.widget.gift;

/**
 * "精品" tab of the gift panel: gift types 9 to 12, shown like the "普通" tab.
 */
public class SpecialGiftFragment extends CustomGiftFragment {
    @Override
    protected int firstIndex() {
        return 8;
    }

    @Override
    protected int endIndex() {
        return 12;
    }

    interface SpecialGiftListener extends CustomGiftListener {
    }
}
