package com.garsato.widget.gift;

import com.garsato.bean.OwnedGiftBean;
import com.google.gson.Gson;

import unnamed.ApiCallback;

/**
 * Reply of the owned-gift request of QixiGiftFragment: the doubleseventh gifts go to its grid; a failure leaves the
 * grid as it is.
 */
class QixiOwnedGiftCallback implements ApiCallback {
    private final QixiGiftFragment fragment;

    QixiOwnedGiftCallback(QixiGiftFragment fragment) {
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
