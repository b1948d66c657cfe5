package com.garsato.widget.gift;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garsato.R;
import com.garsato.bean.social.SocialGiftBean;
import com.garsato.widget.gift.adapter.BaseGiftAdapter;

import java.util.ArrayList;
import java.util.List;

import unnamed.ApiParams;
import unnamed.BaseEntityObserver;
import unnamed.GiftResources;
import unnamed.MetricsBean;
import unnamed.RetrofitFactory;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * "普通" tab of the gift panel: gift types 1 to 8 (indexes 0 to 7 of GiftResources.ICONS). Like the
 * festival tab it fetches the gift list each time its view is made. A tap and a long press go to the
 * listener; the cell shows the owned count, or the price when none is owned.
 */
public class CustomGiftFragment extends Fragment {
    private final List<MetricsBean> gifts = new ArrayList<>();
    private RecyclerView recyclerView;
    private CustomGiftListener listener;

    /** First and end (exclusive) index of this tab's gifts in the server list. */
    protected int firstIndex() {
        return 0;
    }

    protected int endIndex() {
        return 8;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        recyclerView = (RecyclerView) inflater.inflate(R.layout.custom_gift_view_fragment_list, container, false);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 4));
        showList();
        loadGifts();
        return recyclerView;
    }

    private void loadGifts() {
        RetrofitFactory.getInstance()
                .getApi()
                .getGiftList(ApiParams.giftListParams())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseEntityObserver<SocialGiftBean>() {
                    @Override
                    protected void onSuccess(SocialGiftBean data) {
                        showGifts(data.getGift());
                    }
                });
    }

    public void showGifts(List<SocialGiftBean.GiftBean> giftBeans) {
        gifts.clear();
        for (SocialGiftBean.GiftBean giftInfo : giftBeans.subList(Math.min(firstIndex(), giftBeans.size()), Math.min(endIndex(), giftBeans.size()))) {
            MetricsBean gift = new MetricsBean();
            gift.setRank(giftInfo.getCount());
            gift.setLevel(giftInfo.getType() - 1);
            gift.setScore(giftInfo.getCharm());
            gift.setScale(giftInfo.getFee());
            gifts.add(gift);
        }
        showList();
    }

    private void showList() {
        if (recyclerView == null) return;
        recyclerView.setAdapter(new BaseGiftAdapter(gifts) {
            @Override
            public void onBindGift(GiftViewHolder holder, int position) {
                final MetricsBean gift = gifts.get(position);
                holder.mImgGift.setImageResource(GiftResources.ICONS[gift.getLevel()]);
                holder.mTxtGlamour.setText("魅力值" + gift.getScore());
                holder.mTxtCountPrice.setText(gift.getRank() > 0 ? "拥有" + gift.getRank() : gift.getScale() + "元");
                holder.mImgGift.setOnClickListener(v -> {
                    if (listener != null) listener.onGiftSelected(gift);
                });
                holder.mImgGift.setOnLongClickListener(v -> {
                    if (listener != null) listener.onGiftLongPressed(gift);
                    return true;
                });
            }
        });
    }

    public void setOnGiftSelectedListener(CustomGiftListener listener) {
        this.listener = listener;
    }

    interface CustomGiftListener {
        void onGiftSelected(MetricsBean gift);

        void onGiftLongPressed(MetricsBean gift);
    }
}
