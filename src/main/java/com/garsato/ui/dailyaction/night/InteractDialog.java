/*
 * Lets the user spend coins on an action or a trick. Each tap compares the balance from setData
 * with the item's price. If the balance is short, it posts a payCoin message on EventBus;
 * otherwise it sends a use request. The request runs on the io scheduler and returns to the main
 * thread, where a SendGiftEvent is posted, a toast reports what was spent and gained, and the
 * dialog closes. Actions send type 1 and tricks send type 2. Both adapters and their shared
 * ViewHolder read this dialog's fields directly.
 */
package com.garsato.ui.dailyaction.night;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garsato.R;
import com.garsato.bean.dailyaction.night.NightInfoBean;
import com.garsato.bean.dailyaction.night.NightInteractBean;
import com.garsato.widget.NoScrollLinearLayoutManager;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

import unnamed.BaseDialogFragment;
import unnamed.GiftResources;
import unnamed.EventMessage;
import unnamed.SendGiftEvent;
import unnamed.BaseEntityObserver;
import unnamed.ApiParams;
import unnamed.RetrofitFactory;
import unnamed.WindowUtils;
import unnamed.ToastUtils;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Bottom sheet with two horizontal rows, actions and tricks. setData must run before the view is
 * created; otherwise both adapters report no items and the rows stay empty.
 */
public class InteractDialog extends BaseDialogFragment {

    @BindView(R.id.recycler_interact_list)
    RecyclerView mRecyclerInteractView;
    @BindView(R.id.recycler_trick_list)
    RecyclerView mRecyclerTrickView;
    @BindView(R.id.ib_close)
    ImageButton mBtnClose;

    /**
     * Application context of the host, used to build both layout managers. It stays null if the
     * fragment has no activity when the view is created.
     */
    private Context appContext;
    private Activity activity;
    /**
     * Balance from setData, checked against item prices on each tap. This class never changes it
     * afterwards.
     */
    private int coins;
    private List<NightInfoBean.ActionsBean> actions;
    private List<NightInfoBean.FoolsBean> fools;

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // getDialog can be null, and then there is no window to place at the bottom.
            WindowUtils.setGravity(dialog, Gravity.BOTTOM);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        Window window = dialog.getWindow();
        if (window != null) {
            // Set at creation so the animation is in place before the dialog first shows.
            window.setWindowAnimations(R.style.DialogBottomAnimation);
        }
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.night_interact_dialog, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initContext must come before initViews, because the layout managers take appContext.
        initContext();
        initViews();
    }

    private void initContext() {
        activity = getActivity();
        if (activity != null) {
            appContext = activity.getApplicationContext();
        }
    }

    private void initViews() {
        mBtnClose.setOnClickListener(this::onCloseClick);

        // Each row gets its own layout manager, because RecyclerView does not allow one instance
        // to serve two lists. Both rows run horizontally with scrolling switched off.
        NoScrollLinearLayoutManager interactLayoutManager = new NoScrollLinearLayoutManager(appContext);
        interactLayoutManager.setOrientation(NoScrollLinearLayoutManager.HORIZONTAL);
        interactLayoutManager.setScrollEnabled(false);
        // Adapters are attached even when the lists are null, because their getItemCount treats
        // null as zero items.
        ActionAdapter actionAdapter = new ActionAdapter();
        mRecyclerInteractView.setLayoutManager(interactLayoutManager);
        mRecyclerInteractView.setAdapter(actionAdapter);

        NoScrollLinearLayoutManager trickLayoutManager = new NoScrollLinearLayoutManager(appContext);
        trickLayoutManager.setOrientation(NoScrollLinearLayoutManager.HORIZONTAL);
        trickLayoutManager.setScrollEnabled(false);
        FoolAdapter foolAdapter = new FoolAdapter();
        mRecyclerTrickView.setLayoutManager(trickLayoutManager);
        mRecyclerTrickView.setAdapter(foolAdapter);
    }

    private void onCloseClick(View view) {
        dismiss();
    }

    public void setData(int coins, List<NightInfoBean.ActionsBean> actions, List<NightInfoBean.FoolsBean> fools) {
        this.coins = coins;
        this.actions = actions;
        this.fools = fools;
    }

    /**
     * Sends the same use request as in GiftDialog. The type argument is passed unchanged into
     * SendGiftEvent.
     */
    private void consumeGift(int giftId, int type) {
        RetrofitFactory.getInstance()
                .getApi()
                .useGift(ApiParams.build(giftId, "night_fragments.use_gift"))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseEntityObserver<NightInteractBean>() {
                    @Override
                    protected void onSuccess(NightInteractBean data) {
                        NightInteractBean.GiftBean gift = data.getGift();
                        // giftId - 1 is the zero-based icon slot used when binding the rows. For
                        // example, giftid 4 posts slot 3.
                        EventBus.getDefault().post(new SendGiftEvent(giftId - 1, gift, type));
                        // The amounts come from the response's gift, not from the price shown in
                        // the row.
                        ToastUtils.showToast("本次消耗" + gift.getCoins() + "个乐币，获得" + gift.getFragments() + "个影集碎片");
                        // Goes through the dismiss override below, so window setup is reapplied
                        // too.
                        InteractDialog.this.dismiss();
                    }
                });
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Relies on activity from initContext. It reapplies window setup to the host window after
        // the dialog closes.
        WindowUtils.setupWindow(activity.getApplicationContext(), activity.getWindow());
    }

    class ActionAdapter extends RecyclerView.Adapter {

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindViewHolder((ViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateViewHolder(parent, viewType);
        }

        public ViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.night_action_item_layout, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public int getItemCount() {
            // A null list counts as zero items, so the row stays empty rather than failing.
            return actions == null ? 0 : actions.size();
        }

        public void bindViewHolder(ViewHolder viewHolder, int position) {
            NightInfoBean.ActionsBean actionsBean = actions.get(position);
            viewHolder.mTxtName.setText(actionsBean.getName());
            // String.valueOf keeps the price from being read as a string resource id by
            // setText(int).
            viewHolder.mTxtCount.setText(String.valueOf(actionsBean.getCoins()));
            // giftid is 1-based against GiftResources.ICONS, so giftid 1 uses ICONS[0].
            viewHolder.mImgAction.setImageResource(GiftResources.ICONS[actionsBean.getGiftid() - 1]);
            // The bean is captured at bind time, so a tap uses the price and giftid that this cell
            // shows.
            viewHolder.mImgAction.setOnClickListener(view -> onActionClick(actionsBean, view));
        }

        private void onActionClick(NightInfoBean.ActionsBean actionsBean, View view) {
            // Only a strictly smaller balance is blocked. A balance of 10 with a price of 10 goes
            // through; a balance of 9 does not.
            if (coins < actionsBean.getCoins()) {
                ToastUtils.showToast("乐币数量不足，可点击购买~");
                // After the toast, a payCoin EventMessage goes to EventBus subscribers. The method
                // returns without dismissing, so the dialog stays open.
                EventBus.getDefault().post(new EventMessage("payCoin"));
                return;
            }
            // Type 1 marks a use from the action row.
            consumeGift(actionsBean.getGiftid(), 1);
        }

    }

    /**
     * Mirrors ActionAdapter over the fools list, with the same item layout and ViewHolder. Only
     * the type sent on a tap differs.
     */
    class FoolAdapter extends RecyclerView.Adapter {

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindViewHolder((ViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateViewHolder(parent, viewType);
        }

        public ViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.night_action_item_layout, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public int getItemCount() {
            return fools == null ? 0 : fools.size();
        }

        public void bindViewHolder(ViewHolder viewHolder, int position) {
            NightInfoBean.FoolsBean foolsBean = fools.get(position);
            viewHolder.mTxtName.setText(foolsBean.getName());
            viewHolder.mTxtCount.setText(String.valueOf(foolsBean.getCoins()));
            // The same 1-based giftid rule as the action row applies: giftid 1 uses ICONS[0].
            viewHolder.mImgAction.setImageResource(GiftResources.ICONS[foolsBean.getGiftid() - 1]);
            viewHolder.mImgAction.setOnClickListener(view -> onFoolClick(foolsBean, view));
        }

        private void onFoolClick(NightInfoBean.FoolsBean foolsBean, View view) {
            if (coins < foolsBean.getCoins()) {
                ToastUtils.showToast("乐币数量不足，可点击购买~");
                EventBus.getDefault().post(new EventMessage("payCoin"));
                return;
            }
            // Type 2 marks a use from the trick row.
            consumeGift(foolsBean.getGiftid(), 2);
        }

    }

    /**
     * Shared by both adapters. night_action_item_layout must contain iv_action, tv_name and
     * tv_count for the bind to succeed.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.iv_action)
        ImageView mImgAction;

        @BindView(R.id.tv_name)
        TextView mTxtName;

        @BindView(R.id.tv_count)
        TextView mTxtCount;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

    }

}
