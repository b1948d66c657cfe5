package com.garsato.activity.summerLove.achievement;

import com.google.gson.Gson;
import com.garsato.bean.love.LoveWishInfo;

import unnamed.ApiCallback;

/** Reply of the wish page: counts the usable wish cards and shows (or refreshes) the five wishes. */
class WishLoadCallback implements ApiCallback {
    private final WishFragment fragment;
    private final boolean refresh;

    WishLoadCallback(WishFragment fragment, boolean refresh) {
        this.fragment = fragment;
        this.refresh = refresh;
    }

    @Override
    public void onFailure(String message) {
    }

    @Override
    public void onSuccess(String response) {
        LoveWishInfo.ResultBean result = new Gson().fromJson(response, LoveWishInfo.class).getResult();
        if (result == null || result.getWish_card() == null || fragment.mLayoutRoot == null) {
            return;
        }
        fragment.mWishCard = result.getWish_card();
        fragment.mWishPeople = result.getWish_people();
        fragment.mWishStatus = result.getWish_status();
        fragment.updateWishCount();
        if (refresh) {
            fragment.mAdapter.notifyDataSetChanged();
        } else {
            fragment.initRecyclerView();
        }
    }
}
