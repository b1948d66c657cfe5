/*
 * Shows three fixed gift bags in a grid and reports a tap as a 1-based bag index. onCreateView
 * inflates the layout and binds mGridView. onViewCreated then builds the gifts list and only after
 * that the adapter, because the adapter reads gifts for its count and rows. The adapter inflates a
 * cell or reuses one, keeps the cell's holder in the view tag, and bindItem copies the bag's
 * image, name and price into it.
 */
package com.garsato.widget.gift;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garsato.activity.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.GiftBagItem;

public class GiftBagFragment extends Fragment {

    /**
     * Set by ButterKnife.bind in onCreateView and null before that, so it can only be used from
     * onViewCreated onward.
     */
    @BindView(R.id.gv_giftbag)
    GridView mGridView;
    private GiftBagAdapter adapter;
    private List<GiftBagItem> gifts;
    /**
     * Checked on every tap; while it is null, taps do nothing.
     */
    private OnGiftBagClickListener listener;

    interface OnGiftBagClickListener {
        void onItemSelected(int index);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.custom_gift_view_fragment_giftbag, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // gifts must exist before initAdapter runs, since setAdapter asks the adapter for getCount
        // straight away.
        initGifts();
        initAdapter();
    }

    private void initAdapter() {
        adapter = new GiftBagAdapter();
        mGridView.setAdapter(adapter);
        // The grid position starts at 0 and is reported plus one, so a tap on the third bag sends
        // 3.
        mGridView.setOnItemClickListener((parent, view, position, id) -> {
            if (listener != null) {
                // the listener gets a 1-based index
                listener.onItemSelected(position + 1);
            }
        });
    }

    private void initGifts() {
        gifts = new ArrayList<>();
        // All three bags cost "20" and differ only in name and image; the order they are added in
        // fixes their positions and so the index each tap reports.
        GiftBagItem bag1 = new GiftBagItem();
        bag1.setPrice("20");
        bag1.setName("超值礼包");
        bag1.setImage(R.drawable.iv_gift_pkg_1);
        GiftBagItem bag2 = new GiftBagItem();
        bag2.setPrice("20");
        bag2.setName("实惠礼包");
        bag2.setImage(R.drawable.iv_gift_pkg_2);
        GiftBagItem bag3 = new GiftBagItem();
        bag3.setPrice("20");
        bag3.setName("特惠礼包");
        bag3.setImage(R.drawable.iv_gift_pkg_3);
        gifts.add(bag1);
        gifts.add(bag2);
        gifts.add(bag3);
    }

    class GiftBagAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return gifts.size();
        }

        @Override
        public Object getItem(int position) {
            return gifts.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A null convertView means there is no recycled cell, so a new one is inflated with a
            // null parent and its holder is stored in the tag; a recycled cell gives back the
            // holder from its tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity())
                        .inflate(R.layout.custom_gift_view_item_gridview_giftbag, null);
                holder = new GiftBagViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (GiftBagViewHolder) convertView.getTag();
            }
            // bindItem reads the holder field assigned just above, so it has to run right after
            // that assignment.
            bindItem(position);
            return convertView;
        }

        /**
         * One field shared by all rows; it only points at the cell that getView is filling at that
         * moment.
         */
        private GiftBagViewHolder holder;

        private void bindItem(int position) {
            GiftBagItem item = gifts.get(position);
            int image = item.getImage();
            String price = item.getPrice();
            String name = item.getName();
            holder.mImgGiftBag.setImageResource(image);
            holder.mTxtName.setText(name);
            holder.mTxtPrice.setText(price);
        }

        class GiftBagViewHolder {
            @BindView(R.id.iv_giftbag)
            ImageView mImgGiftBag;
            @BindView(R.id.tv_price)
            TextView mTxtPrice;
            @BindView(R.id.tv_bag_name)
            TextView mTxtName;

            public GiftBagViewHolder(View view) {
                // Fills the three view fields from this cell, which must happen before bindItem
                // sets the image and texts.
                ButterKnife.bind(this, view);
            }
        }
    }
}
