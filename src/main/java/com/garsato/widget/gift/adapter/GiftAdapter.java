/*
 * Serves a list of MetricsBean gifts to an AdapterView and leaves filling each cell to subclasses.
 * getView inflates the cell layout only when no recycled view is passed in. It keeps a
 * GiftViewHolder in the view's tag and reuses it on later calls, so each cell's views are looked
 * up once. The holder then goes to bindViewHolder with the position. Count and items are read
 * straight from the list, so the list must not be null.
 */
package com.garsato.widget.gift.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garsato.activity.R;

import java.util.List;

import unnamed.MetricsBean;

public abstract class GiftAdapter extends BaseAdapter {

    private Context context;
    private List<MetricsBean> gifts;
    /**
     * Replaced on every getView call, so it only refers to the holder bound most recently.
     */
    private GiftViewHolder currentHolder;

    public GiftAdapter(Context context, List<MetricsBean> gifts) {
        this.context = context;
        this.gifts = gifts;
    }


    @Override
    public int getCount() {
        return gifts.size();
    }

    @Override
    public Object getItem(int i) {
        return gifts.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is just the position, so it does not follow an item if the list is reordered.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.custom_gift_view_item_gridview_gift, null);
            currentHolder = new GiftViewHolder(view);
            view.setTag(currentHolder);
        } else {
            // The tag set on inflation lets a recycled view skip both inflating and the id
            // lookups.
            currentHolder = (GiftViewHolder) view.getTag();
        }
        bindViewHolder(currentHolder, i);

        return view;
    }

    // Fills the holder's views with the gift at the given position.
    public abstract void bindViewHolder(GiftViewHolder giftViewHolder, int position);

    public class GiftViewHolder {

        @BindView(R.id.iv_gift)
        public ImageView mImgGift;
        @BindView(R.id.tv_gift_count_price)
        public TextView mTxtCountPrice;
        @BindView(R.id.tv_glamour)
        public TextView mTxtGlamour;
        @BindView(R.id.iv_title)
        public ImageView mImgTitle;

        /**
         * ButterKnife fills the four annotated fields from this view. It fails if the layout lacks
         * any of the ids.
         */
        public GiftViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

}
