/*
 * Shows two horizontal rows of paid interactions, actions and tricks, and spends coins on an item
 * when it is tapped. setData must supply the coin balance and both lists before the view is
 * created, because onViewCreated builds both rows immediately. A tap compares the stored balance
 * with the item's price. If the balance is too low, a toast appears and a VoiceEvent is posted;
 * otherwise a use request is sent and its result reaches InteractGiftObserver on the main thread,
 * tagged 1 for an action or 2 for a trick. Both adapters share one row layout and one holder
 * class.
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
import com.garsato.util.CommonUtils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

import unnamed.RetrofitFactory;
import io.reactivex.schedulers.Schedulers;
import unnamed.GiftIcons;
import io.reactivex.android.schedulers.AndroidSchedulers;
import unnamed.RequestParams;
import unnamed.VoiceEvent;

public class InteractDialog extends BaseDialogFragment {
    Context mContext;
    @BindView(R.id.recycler_interact_list)RecyclerView mRecyclerInteractView;
    @BindView(R.id.recycler_trick_list)RecyclerView mRecyclerTrickView;
    @BindView(R.id.ib_close)ImageButton mBtnClose;

    private List<NightInfoBean.ActionsBean> mActions;
    private List<NightInfoBean.FoolsBean> mFools;
    private int mCoins;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.night_interact_dialog, container, false);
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
        // mContext must be set before setupRecyclers, which passes it to both layout managers.
        bindContext();
        setupRecyclers();
    }

    private void bindContext() {
        mContext = getActivity();
    }

    /**
     * type is passed only to the observer; the request itself carries just the gift id.
     */
    private void useGift(int giftId, int type) {
        RetrofitFactory.getInstance().getApi()
                .request(RequestParams.build(mContext, giftId, "night_fragments.use_gift"))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new InteractGiftObserver(this, mContext, giftId, type));
    }

    /**
     * Only this method assigns mCoins, so every later tap is checked against the balance given
     * here.
     */
    public void setData(int coins, List<NightInfoBean.ActionsBean> actionsBeans, List<NightInfoBean.FoolsBean> foolsBeans) {
        mCoins = coins;
        mActions = actionsBeans;
        mFools = foolsBeans;
    }

    private void setupRecyclers() {
        // Each list gets its own layout manager, because a RecyclerView layout manager cannot be
        // attached to two lists at once.
        mBtnClose.setOnClickListener(view -> InteractDialog.this.dismiss());
        NoScrollLinearLayoutManager mLayoutManager = new NoScrollLinearLayoutManager(mContext);
        // With scrolling off, the row shows only what fits.
        mLayoutManager.setOrientation(NoScrollLinearLayoutManager.HORIZONTAL);
        mLayoutManager.setScrollEnabled(false);
        ActionAdapter mActionAdapter = new ActionAdapter();
        mRecyclerInteractView.setLayoutManager(mLayoutManager);
        mRecyclerInteractView.setAdapter(mActionAdapter);

        NoScrollLinearLayoutManager mTrickLayoutManager = new NoScrollLinearLayoutManager(mContext);
        mTrickLayoutManager.setOrientation(NoScrollLinearLayoutManager.HORIZONTAL);
        mTrickLayoutManager.setScrollEnabled(false);
        TrickAdapter mTrickAdapter = new TrickAdapter();
        mRecyclerTrickView.setLayoutManager(mTrickLayoutManager);
        mRecyclerTrickView.setAdapter(mTrickAdapter);
    }

    class ActionAdapter extends RecyclerView.Adapter<ViewHolder> {
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
            View view = LayoutInflater
                    .from(parent.getContext())
                    .inflate(R.layout.night_action_item_layout, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public int getItemCount() {
            // A null list counts as empty, so the dialog can open without setData, and
            // onBindViewHolder is then never called.
            return mActions == null ? 0 : mActions.size();
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int pos) {
            NightInfoBean.ActionsBean actionsBean = mActions.get(pos);
            holder.mTxtName.setText(actionsBean.getName());
            holder.mTxtCount.setText(String.valueOf(actionsBean.getCoins()));
            // Ids start at 1, so a giftid of 1 selects the icon at index 0.
            holder.mImgAction.setImageResource(GiftIcons.RES_IDS[actionsBean.getGiftid() - 1]);
            holder.mImgAction.setOnClickListener(view -> {
                // The test is strictly less than: a balance of 10 can use an item that costs 10
                // but not one that costs 11.
                if (mCoins < actionsBean.getCoins()) {
                    CommonUtils.showToast(mContext, "乐币数量不足，可点击购买~");
                    EventBus.getDefault().post(new VoiceEvent("payCoin"));
                    return;
                }
                // Type 1 marks a tap from the action list.
                useGift(actionsBean.getGiftid(), 1);
            });
        }
    }

    class TrickAdapter extends RecyclerView.Adapter<ViewHolder> {
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
            View view = LayoutInflater
                    .from(parent.getContext())
                    .inflate(R.layout.night_action_item_layout, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public int getItemCount() {
            // As in ActionAdapter, a null list counts as empty.
            return mFools == null ? 0 : mFools.size();
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int pos) {
            NightInfoBean.FoolsBean foolsBean = mFools.get(pos);
            holder.mTxtName.setText(foolsBean.getName());
            holder.mTxtCount.setText(String.valueOf(foolsBean.getCoins()));
            holder.mImgAction.setImageResource(GiftIcons.RES_IDS[foolsBean.getGiftid() - 1]);
            holder.mImgAction.setOnClickListener(view -> {
                if (mCoins < foolsBean.getCoins()) {
                    CommonUtils.showToast(mContext, "乐币数量不足，可点击购买~");
                    EventBus.getDefault().post(new VoiceEvent("payCoin"));
                    return;
                }
                // Type 2 marks a tap from the trick list; the balance check above is the same as
                // the one in ActionAdapter.
                useGift(foolsBean.getGiftid(), 2);
            });
        }
    }

    /**
     * Used by both adapters; it binds its three views from the shared row layout when it is
     * constructed.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.iv_action)ImageView mImgAction;
        @BindView(R.id.tv_name)TextView mTxtName;
        @BindView(R.id.tv_count)TextView mTxtCount;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
