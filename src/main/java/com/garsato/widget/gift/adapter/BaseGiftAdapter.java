package com.garsato.widget.gift.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garsato.R;

import java.util.List;

import unnamed.MetricsBean;

/**
 * Grid of gift cells over a list of gifts; a subclass fills each cell in onBindGift.
 */
public abstract class BaseGiftAdapter extends RecyclerView.Adapter<BaseGiftAdapter.GiftViewHolder> {
    private final List<MetricsBean> gifts;

    public BaseGiftAdapter(List<MetricsBean> gifts) {
        this.gifts = gifts;
    }

    public abstract void onBindGift(GiftViewHolder holder, int position);

    @Override
    public GiftViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new GiftViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.custom_gift_view_item_gridview_gift, parent, false));
    }

    @Override
    public void onBindViewHolder(GiftViewHolder holder, int position) {
        onBindGift(holder, position);
    }

    @Override
    public int getItemCount() {
        return gifts.size();
    }

    public static class GiftViewHolder extends RecyclerView.ViewHolder {
        public ImageView mImgGift;
        public TextView mTxtCountPrice;
        public TextView mTxtGlamour;
        public ImageView mImgTitle;

        public GiftViewHolder(View view) {
            super(view);
            mImgGift = view.findViewById(R.id.iv_gift);
            mTxtCountPrice = view.findViewById(R.id.tv_gift_count_price);
            mTxtGlamour = view.findViewById(R.id.tv_glamour);
            mImgTitle = view.findViewById(R.id.iv_title);
        }
    }
}
