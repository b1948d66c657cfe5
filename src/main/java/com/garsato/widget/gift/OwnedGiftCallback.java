package com.garsato.widget.gift;

import com.garsato.bean.OwnedGiftBean;
import com.google.gson.Gson;

import unnamed.ApiCallback;

/**
 * Reply of the owned-gift request of GiftFragment: the gifts go to its grid; a failure leaves the
 * grid as it is.
 */
class OwnedGiftCallback implements ApiCallback {
    private final GiftFragment fragment;

    OwnedGiftCallback(GiftFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onFailure(String message) {
    }

    @Override
    public void onSuccess(String response) {
        fragment.updateGifts(new Gson().fromJson(response, OwnedGiftBean.class));
    }
}
