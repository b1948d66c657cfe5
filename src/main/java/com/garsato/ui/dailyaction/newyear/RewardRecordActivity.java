/*
 * Lists the user's prize records from the server, one row per record with a date, the prize name
 * and a delivery status. onCreate binds the views, sets up the back button and starts the request;
 * on success the list is stored in records, which the adapter reads directly for both the item
 * count and each row. A row with no phone has a highlighted status that opens PostInfoDialog for
 * that record; other rows show shipped or not shipped based on the express number. The activity
 * reloads the list when an "updateRewardRecord" message arrives over EventBus, and dismisses any
 * open PostInfoDialog when it is destroyed.
 */
package com.garsato.ui.dailyaction.newyear;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garsato.R;
import com.garsato.bean.dailyaction.newyear.RewardRecordBean;
import com.garsato.ui.social.exchangegift.PostInfoDialog;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.BaseSessionActivity;
import unnamed.EventMessage;
import unnamed.BaseEntityObserver;
import unnamed.ApiParams;
import unnamed.RetrofitFactory;
import unnamed.WindowUtils;
import unnamed.TimeFormatUtils;
import unnamed.ViewUtils;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class RewardRecordActivity extends BaseSessionActivity {
    /**
     * The last postal dialog opened. It is kept so a second one is not opened while it is visible,
     * and so it can be dismissed in onDestroy.
     */
    private PostInfoDialog postInfoDialog;
    /**
     * Shared with RecordAdapter, which keeps no copy; each successful load replaces the whole
     * list.
     */
    private List<RewardRecordBean.ListBean> records;

    @BindView(R.id.mg_ib_back) ImageView mImgBack;
    @BindView(R.id.recycler_list) RecyclerView mRecyclerView;
    @BindView(R.id.tv_empty) TextView mTxtEmpty;

    /**
     * Opts in to EventBus, which onUpdateEvent below relies on.
     */
    @Override
    protected boolean usesEventBus() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.egg_park_reward_record_activity);
        ButterKnife.bind(this);
        initBackButton();
        loadRecords();
    }

    private void initBackButton() {
        mImgBack.setOnClickListener(view -> onBackClick(view));
    }

    private void onBackClick(View view) {
        finish();
    }

    private void loadRecords() {
        RetrofitFactory.getInstance().getApi()
                .requestRewardRecord(ApiParams.build("break_eggs.user_exchange_record"))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseEntityObserver<RewardRecordBean>() {
                    @Override
                    protected void onSuccess(RewardRecordBean recordsBean) {
                        // Replacing the list here is how a reload after "updateRewardRecord"
                        // reaches the rows.
                        records = recordsBean.getList();
                        showRecords();
                    }
                });
    }

    private void showRecords() {
        // An empty list only shows the placeholder and leaves the RecyclerView as it is.
        if (records.isEmpty()) {
            ViewUtils.show(mTxtEmpty);
            return;
        }

        // A new adapter is created on each load; it reads records at bind time, not when it is
        // created.
        RecordAdapter adapter = new RecordAdapter();
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        mRecyclerView.setAdapter(adapter);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateEvent(EventMessage msg) {
        // Every other message text is ignored.
        if ("updateRewardRecord".equals(msg.getMessage())) {
            loadRecords();
        }
    }

    class RecordAdapter extends RecyclerView.Adapter<RecordAdapter.RecordViewHolder> {

        @Override
        public RecordViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.egg_park_reward_record_item_layout, parent, false);
            return new RecordViewHolder(v);
        }

        @Override
        public void onBindViewHolder(RecordViewHolder holder, int position) {
            RewardRecordBean.ListBean record = records.get(position);
            // The creation timestamp is shown as year-month-day only.
            String dateStr = TimeFormatUtils.formatTimestamp(record.getCreatetime(), "yyyy-MM-dd");
            holder.mTxtDate.setText(dateStr);
            holder.mTxtContent.setText(record.getName());
            // no phone yet means the postal details still have to be filled in
            if (record.getPhone() == null) {
                holder.mTxtStatus.setText("填写资料");
                holder.mTxtStatus.setTextColor(Color.parseColor("#FC7459"));
                // Holders are recycled, so this listener and color must be undone for rows that
                // have a phone, which the lines below do.
                holder.mTxtStatus.setOnClickListener(view -> onStatusClick(record, view));
                return;
            }
            String express = record.getExpress_num();
            // Only an express number of exactly "0" shows as not shipped; any other value,
            // including null, shows as shipped.
            holder.mTxtStatus.setText("0".equals(express) ? "未发货" : "已发货");
            // Restores the layout's original color, because a recycled holder may still have the
            // highlight color from a row without a phone.
            holder.mTxtStatus.setTextColor(holder.mDefaultStatusColor);
            holder.mTxtStatus.setOnClickListener(null);
        }

        private void onStatusClick(RewardRecordBean.ListBean record, View view) {
            showPostInfoDialog(record.getId());
        }

        private void showPostInfoDialog(int rewardId) {
            // Stops a second tap from stacking another postal dialog on top of the visible one.
            if (postInfoDialog != null && postInfoDialog.isVisible()) { return; }
            postInfoDialog = new PostInfoDialog();
            Bundle args = new Bundle();
            args.putInt("reward_id", rewardId);
            postInfoDialog.setArguments(args);
            postInfoDialog.show(getSupportFragmentManager(), "PostInfoDialog");
        }

        @Override
        public int getItemCount() {
            return records.size();
        }

        class RecordViewHolder extends RecyclerView.ViewHolder {
            @BindView(R.id.tv_date) TextView mTxtDate;
            @BindView(R.id.tv_content) TextView mTxtContent;
            @BindView(R.id.tv_status) TextView mTxtStatus;
            /**
             * Captured from the layout before any row changes it, and used to undo the highlight
             * color on recycled rows.
             */
            final int mDefaultStatusColor;

            public RecordViewHolder(View itemView) {
                super(itemView);
                ButterKnife.bind(this, itemView);
                mDefaultStatusColor = mTxtStatus.getCurrentTextColor();
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Reapplies the window setup each time focus changes.
        WindowUtils.setupWindow(getApplicationContext(), getWindow());
    }

    @Override
    protected void onDestroy() {
        // dismissAllowingStateLoss is used because by onDestroy the activity state may already be
        // saved, and a plain dismiss could throw.
        if (postInfoDialog != null) { postInfoDialog.dismissAllowingStateLoss(); }
        super.onDestroy();
    }
}
