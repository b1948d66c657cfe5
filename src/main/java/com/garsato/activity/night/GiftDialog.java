/*
 * Shows the user's gifts in a three-column grid inside a dialog, where a tap either buys a gift
 * the user has none of or spends one they own. Callers pass the list and a dialog type through
 * setGiftData before the view is created, and onViewCreated then builds the grid from that list.
 * Owned gifts are spent through a network request whose result goes to UseGiftObserver on the main
 * thread. Gifts with none owned open PurchaseGiftDialog, which gets the same dialog type.
 */
package com.garsato.activity.night;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garsato.activity.R;
import com.garsato.base.BaseDialogFragment;
import com.garsato.bean.night.NightInfoBean;
import unnamed.WindowUtils;

import java.util.List;

import unnamed.RetrofitFactory;
import io.reactivex.schedulers.Schedulers;
import unnamed.GiftIcons;
import io.reactivex.android.schedulers.AndroidSchedulers;
import unnamed.RequestParams;

public class GiftDialog extends BaseDialogFragment {
    @BindView(R.id.recycler_list)RecyclerView mRecyclerView;
    @BindView(R.id.ib_close)ImageButton mBtnClose;

    private List<NightInfoBean.GiftsBean> mGifts;
    private Context mContext;
    private GiftAdapter mAdapter;
    private int mDialogType;

    /**
     * Must run before onViewCreated, because setupRecycler reads the list only once and a list set
     * later is never shown.
     */
    public void setGiftData(int dialogType, List<NightInfoBean.GiftsBean> gifts) {
        mDialogType = dialogType;
        mGifts = gifts;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.night_gift_dialog, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            WindowUtils.setupWindow(getActivity(), dialog);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The context is stored first because the grid's layout manager and every later use
        // request read mContext.
        bindContext();
        setupCloseButton();
        setupRecycler();
    }

    private void setupCloseButton() {
        mBtnClose.setOnClickListener(view -> GiftDialog.this.dismiss());
    }

    private void bindContext() {
        mContext = getActivity();
    }

    private void setupRecycler() {
        // With no list the grid gets no adapter and stays empty. This also means getItemCount,
        // which has no null check, only ever sees a non-null list.
        if (mGifts == null) {
            return;
        }
        mAdapter = new GiftAdapter();
        // Three columns with scrolling turned off, so rows below the dialog's visible area cannot
        // be scrolled into view.
        NoScrollGridLayoutManager manager = new NoScrollGridLayoutManager(mContext, 3);
        manager.setScrollEnabled(false);
        mRecyclerView.setLayoutManager(manager);
        mRecyclerView.setAdapter(mAdapter);
    }


    /**
     * The request runs on an IO thread and its result is delivered on the main thread, so the
     * observer can update views.
     */
    private void useGift(int giftId) {
        RetrofitFactory.getInstance().getApi()
                .request(RequestParams.build(mContext, giftId,
                        "night_fragments.use_gift"))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new UseGiftObserver(this, mContext, giftId));
    }

     class GiftAdapter extends RecyclerView.Adapter<GiftAdapter.GiftViewHolder> {

        @Override
        public GiftViewHolder onCreateViewHolder(ViewGroup parent, int i) {
            View layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.night_gift_item_layout, parent, false);
            return new GiftViewHolder(layout);
        }

        @Override
        public int getItemCount() {
            return mGifts.size();
        }

        @Override
        public void onBindViewHolder(GiftViewHolder holder, int pos) {
            NightInfoBean.GiftsBean gift = mGifts.get(pos);
            // Gift ids start at 1, so an id of 1 picks the first icon, at index 0.
            holder.mImgGift.setImageResource(GiftIcons.RES_IDS[gift.getGiftid() - 1]);
            int count = gift.getAvailable();
            // Zero or fewer owned shows the per-unit coin price instead of a count. For example, 0
            // owned at a price of 5 shows the price text built from 5, while 3 owned shows the
            // owned count 3.
            if (count <= 0) {
                holder.mTxtCountPrice.setText(gift.getCoins() + "乐币/个");
            } else {
                holder.mTxtCountPrice.setText("拥有：" + count);
            }
            holder.mTxtChip.setText(String.valueOf(gift.getFragments()));
            // count is captured when the row is bound, so a tap chooses between buying and using
            // from the availability this row shows, not from any newer value.
            holder.mImgGift.setOnClickListener(view -> {
                if (count <= 0) {
                    PurchaseGiftDialog dialog = new PurchaseGiftDialog();
                    dialog.setData(mDialogType, gift);
                    dialog.show(getFragmentManager(), "purchaseGiftDialog");
                    return;
                }
                useGift(gift.getGiftid());
            });
        }

        class GiftViewHolder extends RecyclerView.ViewHolder {
            @BindView(R.id.iv_gift)ImageView mImgGift;
            @BindView(R.id.tv_gift_count_price)TextView mTxtCountPrice;
            @BindView(R.id.tv_chip)TextView mTxtChip;

            public GiftViewHolder(View itemView) {
                super(itemView);
                ButterKnife.bind(this, itemView);
            }
        }
    }
}
