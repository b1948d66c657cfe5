/*
 * Connects a gift grid cell's holder to its views: the constructor finds the count text and gift
 * image in the item view and stores them in the holder, and unbind releases them again.
 */
package com.garsato.activity.summerLove;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import com.garsato.activity.R;

import butterknife.internal.Utils;

public class SummerLoveGiftActivity$GiftViewHolder_ViewBinding implements Unbinder {
    private SummerLoveGiftActivity.GiftViewHolder target;

    public SummerLoveGiftActivity$GiftViewHolder_ViewBinding(SummerLoveGiftActivity.GiftViewHolder target, View source) {
        this.target = target;

        target.mTxtCount = Utils.findRequiredViewAsType(source, R.id.tv_count, "field 'mTxtCount'", TextView.class);
        target.mImgGift = Utils.findRequiredViewAsType(source, R.id.iv_gift, "field 'mImgGift'", ImageView.class);
    }

    @Override
    public void unbind() {
        SummerLoveGiftActivity.GiftViewHolder target = this.target;
        // A null target means unbind already ran, so a second call fails instead of silently
        // passing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTxtCount = null;
        target.mImgGift = null;
    }
}
