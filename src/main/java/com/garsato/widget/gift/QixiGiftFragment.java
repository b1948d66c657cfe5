/*
 * Shows the user's owned gifts from the doubleseventh list in a grid. onViewCreated resets the
 * list and adapter, then asks ApiClient for the owned gifts with a callback that holds this
 * fragment. updateGifts turns each doubleseventh entry into a MetricsBean and replaces the list
 * contents. The first update builds the adapter and click handler, and later updates only refresh
 * it. A tap passes the gift at that position to the listener when one is set.
 */
package com.garsato.widget.gift;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garsato.activity.R;
import com.garsato.bean.OwnedGiftBean;
import com.garsato.widget.gift.adapter.GiftAdapter;

import java.util.ArrayList;
import java.util.List;

import unnamed.ApiClient;
import unnamed.MetricsBean;

public class QixiGiftFragment extends Fragment {
    List<MetricsBean> gifts;
    @BindView(R.id.gv_gift)
    GridView mGridView;
    private GiftAdapter adapter;
    private OnQixiGiftSelectedListener listener;

    interface OnQixiGiftSelectedListener {
        void onGiftSelected(MetricsBean gift);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.custom_gift_view_fragment_qixi, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initGifts();
        requestOwnedGifts();
    }

    private void initGifts() {
        gifts = new ArrayList<>();
        // With adapter null, the next updateGifts builds the grid adapter again instead of
        // refreshing one tied to an earlier view.
        adapter = null;
    }

    private void requestOwnedGifts() {
        ApiClient.getOwnedGifts(getActivity(), new QixiOwnedGiftCallback(this));
    }

    private void initGridView() {
        // The adapter shares the list object that updateGifts clears and refills, so later updates
        // only need notifyDataSetChanged.
        adapter = new GiftFragmentAdapter(this, getActivity(), gifts);
        mGridView.setAdapter(adapter);
        mGridView.setOnItemClickListener((parent, view, position, id) -> {
            if (listener != null) {
                MetricsBean gift = gifts.get(position);
                listener.onGiftSelected(gift);
            }
        });
    }

    public void updateGifts(OwnedGiftBean bean) {
        // Returns before touching the list if either data or doubleseventh is null, even though
        // only the doubleseventh entries are read below.
        if (bean.getData() == null || bean.getDoubleseventh() == null) {
            return;
        }
        gifts.clear();
        List<OwnedGiftBean.DoubleseventhBean> data = bean.getDoubleseventh();
        for (int i = 0; i < data.size(); i++) {
            OwnedGiftBean.DoubleseventhBean doubleseventhBean = data.get(i);
            MetricsBean gift = new MetricsBean();
            // count goes to rank, charm to score and fee to scale; for example, type 1 with count
            // 4 becomes level 0 with rank 4.
            gift.setRank(doubleseventhBean.getCount());
            // stored as a zero-based type index
            gift.setLevel(doubleseventhBean.getType() - 1);
            gift.setScore(doubleseventhBean.getCharm());
            gift.setScale(doubleseventhBean.getFee());
            gifts.add(gift);
        }
        if (adapter == null) {
            initGridView();
        } else {
            adapter.notifyDataSetChanged();
        }
    }
}
