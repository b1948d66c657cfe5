package com.garsato.widget.gift;

import android.app.Fragment;
import android.content.Context;
import android.view.View;

import com.garsato.widget.gift.adapter.GiftAdapter;

import java.util.List;

import unnamed.GiftResources;
import unnamed.MetricsBean;

/**
 * Owned-gift grid of the old gift fragments: icon of the zero-based type (level), owned count
 * (rank), charm (score) and price (scale).
 */
public class GiftFragmentAdapter extends GiftAdapter {
    private final List<MetricsBean> gifts;

    public GiftFragmentAdapter(Fragment fragment, Context context, List<MetricsBean> gifts) {
        super(context, gifts);
        this.gifts = gifts;
    }

    @Override
    public void bindViewHolder(GiftViewHolder holder, int position) {
        MetricsBean gift = gifts.get(position);
        holder.mImgGift.setImageResource(GiftResources.ICONS[gift.getLevel()]);
        holder.mTxtGlamour.setText("魅力值" + gift.getScore());
        holder.mTxtCountPrice.setText(gift.getRank() > 0 ? "拥有" + gift.getRank() : gift.getScale() + "元");
        holder.mImgTitle.setVisibility(View.GONE);
    }
}
