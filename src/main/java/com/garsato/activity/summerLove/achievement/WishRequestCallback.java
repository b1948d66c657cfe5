package com.garsato.activity.summerLove.achievement;

import android.widget.Toast;

import com.garsato.util.CommonUtils;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApiCallback;
import unnamed.ErrorLogger;

/** Reply of a wish: the row shows it as wished with one more person, or its button works again. */
class WishRequestCallback implements ApiCallback {
    private final WishFragment.WishAdapter.WishViewHolder holder;

    WishRequestCallback(WishFragment.WishAdapter.WishViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onFailure(String message) {
        CommonUtils.showToast(holder.itemView.getContext(), message, Toast.LENGTH_SHORT);
        holder.mBtnWish.setEnabled(true);
    }

    @Override
    public void onSuccess(String response) {
        try {
            JSONObject result = new JSONObject(response).getJSONObject("result");
            if (result.getInt("code") == 0) {
                CommonUtils.showToast(holder.itemView.getContext(), "许愿成功", Toast.LENGTH_SHORT);
                holder.mBtnWish.setText("已许愿");
                int people = Integer.parseInt(holder.mTxtPeopleCount.getText().toString());
                holder.mTxtPeopleCount.setText(String.valueOf(people + 1));
                return;
            }
            CommonUtils.showToast(holder.itemView.getContext(), result.optString("msg"), Toast.LENGTH_SHORT);
        } catch (JSONException e) {
            ErrorLogger.log(e);
        }
        holder.mBtnWish.setEnabled(true);
    }
}
