/*
 * Shows the user's owned gifts in a grid. onViewCreated resets the list and adapter, then asks
 * ApiClient for the owned gifts with a callback that holds this fragment. updateGifts turns each
 * returned entry into a MetricsBean and replaces the list contents. The first update builds the
 * adapter and click handler, and later updates only refresh it. A tap passes the gift at that
 * position to the listener given to setListener.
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

public class GiftFragment extends Fragment {
    List<MetricsBean> gifts;
    @BindView(R.id.gv_gift)
    GridView mGridView;
    private GiftAdapter adapter;
    private OnGiftSelectedListener listener;

    interface OnGiftSelectedListener {
        void onGiftSelected(MetricsBean gift);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.custom_gift_view_fragment_gift, container, false);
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
        ApiClient.getOwnedGifts(getActivity(), new OwnedGiftCallback(this));
    }

    private void initGridView() {
        // The adapter gets the same list object that updateGifts clears and refills, so later
        // updates only need notifyDataSetChanged.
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
        // A reply with no data leaves the current list and grid as they were.
        if (bean.getData() == null) {
            return;
        }
        gifts.clear();
        List<OwnedGiftBean.DataBean> data = bean.getData();
        for (int i = 0; i < data.size(); i++) {
            OwnedGiftBean.DataBean dataBean = data.get(i);
            MetricsBean gift = new MetricsBean();
            // count goes to rank, charm to score and fee to scale; for example, type 3 with count
            // 2 becomes level 2 with rank 2.
            gift.setRank(dataBean.getCount());
            // stored as a zero-based type index
            gift.setLevel(dataBean.getType() - 1);
            gift.setScore(dataBean.getCharm());
            gift.setScale(dataBean.getFee());
            gifts.add(gift);
        }
        if (adapter == null) {
            initGridView();
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    public void setListener(OnGiftSelectedListener listener) {
        this.listener = listener;
    }
}
