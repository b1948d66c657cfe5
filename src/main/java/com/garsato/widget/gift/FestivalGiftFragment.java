/*
 * Festival tab page that loads the gift catalogue, shows eight entries in a four-column grid and
 * reports taps to a registered listener. onViewCreated binds the views, wires the button that
 * opens the festival activity and starts the request. The subscription is stored and disposed when
 * the view is destroyed. showGifts turns server gifts into MetricsBean rows and rebuilds the
 * adapter on every call, whether it follows loading or comes from the parent's updateGiftList.
 */
package com.garsato.widget.gift;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garsato.R;
import com.garsato.bean.social.SocialGiftBean;
import com.garsato.ui.dailyaction.springfestival.monster.SpringMonsterActivity;
import com.garsato.widget.gift.adapter.BaseGiftAdapter;

import java.util.ArrayList;
import java.util.List;

import unnamed.ApiParams;
import unnamed.BaseEntityObserver;
import unnamed.GiftResources;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import unnamed.MetricsBean;
import unnamed.RetrofitFactory;
import unnamed.ToastUtils;
import unnamed.ViewUtils;

/**
 * 春节活动送礼界面
 *
 */
public class FestivalGiftFragment extends Fragment {
    @BindView(R.id.btn_go)
    Button mBtnGo;
    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;
    /**
     * Rows backing the adapter; showGifts refills this list in place.
     */
    private List<MetricsBean> gifts = new ArrayList<>();
    /**
     * Set by the hosting gift view; taps are ignored while it is null.
     */
    private FestivalGiftListener listener;
    /**
     * Captured on subscribe so onDestroyView can cancel a request still in flight.
     */
    private Disposable mGiftDisposable;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.festival_gift_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);
        setupButtons();
        loadGifts();
    }

    @Override
    public void onDestroyView() {
        // Disposing here stops a late response from rebuilding the grid after the view is gone.
        if (mGiftDisposable != null) {
            mGiftDisposable.dispose();
            mGiftDisposable = null;
        }
        super.onDestroyView();
    }

    private void setupButtons() {
        mBtnGo.setOnClickListener(this::onGoClick);
    }

    private void onGoClick(View v) {
        Intent intent = new Intent(getContext(), SpringMonsterActivity.class);
        startActivity(intent);
    }

    private void loadGifts() {
        RetrofitFactory.getInstance()
                .getApi()
                .getGiftList(ApiParams.giftListParams())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(d -> mGiftDisposable = d)
                .subscribe(new BaseEntityObserver<SocialGiftBean>() {
                    @Override
                    protected void onSuccess(SocialGiftBean data) {
                        showGifts(data.getGift());
                    }
                });
    }

    public void showGifts(List<SocialGiftBean.GiftBean> giftBeans) {
        if (!gifts.isEmpty()) {
            gifts.clear();
        }
        int length = GiftResources.ICONS.length;
        // Takes the eight entries that end at index ICONS.length, so with 20 icons entries 12 to
        // 19 are shown; giftBeans must hold at least ICONS.length entries or subList throws.
        List<SocialGiftBean.GiftBean> leastEight = giftBeans.subList(length - 8, length);
        for (int i = 0; i < leastEight.size(); i++) {
            SocialGiftBean.GiftBean giftInfo = leastEight.get(i);
            MetricsBean gift = new MetricsBean();
            gift.setRank(giftInfo.getCount());
            // Server types start at 1 while the icon and tip arrays start at 0, hence the minus
            // one.
            gift.setLevel(giftInfo.getType() - 1);
            gift.setScore(giftInfo.getCharm());
            // The fee is stored as scale, which the gift view uses as the unit price.
            gift.setScale(giftInfo.getFee());
            gifts.add(gift);
        }
        setupRecycler();
    }

    private void setupRecycler() {
        // A new adapter is built on every call rather than notifying the old one.
        BaseGiftAdapter adapter = new BaseGiftAdapter(gifts) {
            @Override
            @SuppressLint("SetTextI18n")
            public void onBindGift(GiftViewHolder holder, int position) {
                ViewUtils.show(holder.mImgTitle);
                final MetricsBean gift = gifts.get(position);
                final int giftLevel = gift.getLevel();
                gift.getScale();
                int score = gift.getScore();
                int rank = gift.getRank();
                holder.mImgGift.setImageResource(GiftResources.ICONS[giftLevel]);
                holder.mTxtGlamour.setText("魅力值" + score);
                holder.mTxtCountPrice.setText("拥有" + rank);
                // The tap hands the whole row to the listener, which chooses between buying and
                // sending from its rank.
                holder.mImgGift.setOnClickListener(v -> {
                    if (listener != null) {
                        listener.onGiftSelected(gift);
                    }
                });
                // 返回true表示消费长按事件，不再触发单击
                holder.mImgGift.setOnLongClickListener(v -> {
                    // Shows this level's tip text; the long press never opens the quantity panel
                    // here.
                    ToastUtils.showToastResId(GiftResources.TIPS[giftLevel]);
                    return true;
                });
            }
        };
        // Four gifts per row.
        GridLayoutManager manager = new GridLayoutManager(getContext(), 4);
        mRecyclerView.setLayoutManager(manager);
        mRecyclerView.setAdapter(adapter);
    }

    public void setOnGiftSelectedListener(FestivalGiftListener listener) {
        this.listener = listener;
    }

    /**
     * Only taps are reported to the host; long presses are handled inside this fragment.
     */
    interface FestivalGiftListener {
        void onGiftSelected(MetricsBean gift);
    }
}
