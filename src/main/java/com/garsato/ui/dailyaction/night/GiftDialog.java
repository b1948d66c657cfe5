/*
 * Shows the night gift grid as a dialog anchored to the bottom of the screen. The caller passes
 * the coin balance and gift list through setGiftData before the view is created, and onViewCreated
 * builds a three-column grid from them. Tapping a gift the user owns sends a use request off the
 * main thread; on success an event goes to EventBus and the dialog closes. Tapping a gift with
 * none available opens PurchaseGiftDialog with the same balance instead. Each call to dismiss also
 * reapplies window setup to the host activity.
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
import com.garsato.widget.NoScrollGridLayoutManager;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

import unnamed.BaseDialogFragment;
import unnamed.GiftResources;
import unnamed.SendGiftEvent;
import unnamed.BaseEntityObserver;
import unnamed.ApiParams;
import unnamed.RetrofitFactory;
import unnamed.WindowUtils;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class GiftDialog extends BaseDialogFragment {

    @BindView(R.id.ib_close)
    ImageButton mBtnClose;
    @BindView(R.id.recycler_list)
    RecyclerView mRecyclerView;

    private Activity activity;
    private Context context;
    /**
     * Set only through setGiftData. If it is still null when the view is created, no adapter is
     * attached and the grid stays empty.
     */
    private List<NightInfoBean.GiftsBean> gifts;
    /**
     * Balance from the caller. This class passes it on to PurchaseGiftDialog and never changes it.
     */
    private int coins;

    @Override
    public void onStart() {
        super.onStart();
        // getDialog can return null, and then there is no window to position. The gravity is
        // applied here, after creation, when the dialog's window exists.
        Dialog dialog = getDialog();
        if (dialog != null) {
            WindowUtils.setGravity(dialog, Gravity.BOTTOM);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        Window window = dialog.getWindow();
        if (window != null) {
            // The animation is set at creation time so it is in place before the dialog first
            // shows.
            window.setWindowAnimations(R.style.DialogBottomAnimation);
        }
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.night_gift_dialog, container, false);
        // Fills mBtnClose and mRecyclerView through GiftDialog_ViewBinding. The night_gift_dialog
        // layout must contain both ids.
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initContext must run first, because initRecyclerView passes context to the layout
        // manager.
        initContext();
        initClickListeners();
        initRecyclerView();
    }

    private void initClickListeners() {
        mBtnClose.setOnClickListener(this::onCloseClick);
    }

    private void onCloseClick(View view) {
        dismiss();
    }

    private void initContext() {
        // getActivity returns null if the fragment is not attached, and then context stays null as
        // well.
        activity = getActivity();
        if (activity != null) {
            context = activity.getApplicationContext();
        }
    }

    public void setGiftData(int coins, List<NightInfoBean.GiftsBean> gifts) {
        this.coins = coins;
        this.gifts = gifts;
    }

    private void initRecyclerView() {
        // With no gift data the RecyclerView gets neither a layout manager nor an adapter, so
        // nothing is drawn.
        if (gifts == null) {
            return;
        }

        // The adapter keeps no copy of the data. It reads this dialog's gifts and coins fields on
        // every call.
        GiftAdapter giftAdapter = new GiftAdapter();
        // Three columns, so six gifts fill two rows. Scrolling is switched off through the
        // widget's own setter.
        NoScrollGridLayoutManager layoutManager = new NoScrollGridLayoutManager(context, 3);
        layoutManager.setScrollEnabled(false);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(giftAdapter);
    }

    /**
     * On success, the event carries giftId - 1, the zero-based slot also used for GiftResources.ICONS,
     * and type 0 marks a use from this dialog. The dialog then closes.
     */
    private void useGift(int giftId) {
        // The request runs on the io scheduler, and results come back on the main thread, so
        // onSuccess can post and dismiss directly. Only the success path is overridden here.
        RetrofitFactory.getInstance()
                .getApi()
                .useGift(ApiParams.build(giftId, "night_fragments.use_gift"))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseEntityObserver<NightInteractBean>() {
                    @Override
                    protected void onSuccess(NightInteractBean data) {
                        // For example, giftid 3 posts slot 2 together with the gift data from the
                        // response.
                        EventBus.getDefault().post(new SendGiftEvent(giftId - 1, data.getGift(), 0));
                        GiftDialog.this.dismiss();
                    }
                });
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Relies on activity, which initContext sets when the view is created. Window setup is
        // reapplied to the host window after this dialog closes.
        WindowUtils.setupWindow(activity.getApplicationContext(), activity.getWindow());
    }

    /**
     * A raw adapter over the outer gifts list. It only ever creates GiftViewHolder, so the cast in
     * onBindViewHolder holds for its own holders.
     */
    class GiftAdapter extends RecyclerView.Adapter {

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindGiftViewHolder((GiftViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateGiftViewHolder(parent, viewType);
        }

        public GiftViewHolder inflateGiftViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView adds the item view to the parent itself.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.night_gift_item_layout, parent, false);
            return new GiftViewHolder(view);
        }

        @Override
        public int getItemCount() {
            // There is no null check here, because initRecyclerView attaches this adapter only
            // after finding gifts non-null.
            return gifts.size();
        }

        public void bindGiftViewHolder(GiftViewHolder viewHolder, int position) {
            NightInfoBean.GiftsBean giftsBean = gifts.get(position);
            // giftid is 1-based: giftid 1 uses ICONS[0], so it must lie within 1..ICONS.length.
            viewHolder.mImgGift.setImageResource(GiftResources.ICONS[giftsBean.getGiftid() - 1]);
            // available decides both the text and the tap action. With 0 or less the cell shows
            // the coin price per item, for example 20 followed by the unit. With more, for example
            // 2, it shows the owned count.
            int available = giftsBean.getAvailable();
            if (available <= 0) {
                viewHolder.mTxtCountPrice.setText(giftsBean.getCoins() + "乐币/个");
            } else {
                viewHolder.mTxtCountPrice.setText("拥有：" + available);
            }
            // String.valueOf is needed because setText with a plain int would be read as a string
            // resource id.
            viewHolder.mTxtChip.setText(String.valueOf(giftsBean.getFragments()));
            // The lambda captures available and the bean at bind time. A tap therefore acts on the
            // count that is shown.
            viewHolder.mImgGift.setOnClickListener(view -> onGiftClick(available, giftsBean, view));
        }

        private void onGiftClick(int available, NightInfoBean.GiftsBean giftsBean, View view) {
            if (available <= 0) {
                PurchaseGiftDialog purchaseGiftDialog = new PurchaseGiftDialog();
                purchaseGiftDialog.setGiftInfo(coins, giftsBean);
                // The purchase dialog is shown through the fragment manager that holds this
                // dialog, under the tag purchaseGiftDialog. GiftDialog stays open underneath.
                purchaseGiftDialog.show(getFragmentManager(), "purchaseGiftDialog");
            } else {
                useGift(giftsBean.getGiftid());
            }
        }

        /**
         * ButterKnife.bind fills the three fields through the generated binding. The item layout
         * must contain iv_gift, tv_gift_count_price and tv_chip.
         */
        class GiftViewHolder extends RecyclerView.ViewHolder {

            @BindView(R.id.iv_gift)
            ImageView mImgGift;

            @BindView(R.id.tv_gift_count_price)
            TextView mTxtCountPrice;

            @BindView(R.id.tv_chip)
            TextView mTxtChip;

            public GiftViewHolder(View itemView) {
                super(itemView);
                ButterKnife.bind(this, itemView);
            }

        }
    }

}
