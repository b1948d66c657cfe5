/*
 * Lists the user's gift exchange records. onCreate binds the views, wires the back button and
 * posts a record query through ApiClient with an ExchangeRecordCallback. showRecords then attaches
 * a new RecordAdapter that reads the records field directly, so records must be set before it is
 * called. Each row shows the date, gift name and shipping status, and its look link opens one
 * shared PostInfoDialog with that row's record.
 */
package com.garsato.activity.exchangeGift;

import android.app.Activity;
import android.content.Context;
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

import com.google.gson.Gson;
import com.garsato.activity.R;
import com.garsato.bean.GiftExchangeRecordBean;
import com.garsato.bean.request.BaseInfoReq;
import com.garsato.util.DateUtils;

import java.util.List;

import com.garsato.activity.HttpConfig;
import unnamed.ApiClient;

public class ExchangeRecordActivity extends Activity {

    /**
     * Same object as this; used by the adapter to inflate rows and by the record request.
     */
    Context context;

    @BindView(R.id.mg_ib_back)
    ImageView mImgBack;
    @BindView(R.id.recycler_list)
    RecyclerView mRecyclerView;
    @BindView(R.id.tv_empty)
    TextView mTxtEmpty;

    /**
     * Created on the first look tap and reused after that; onDestroy dismisses it if it is still
     * added.
     */
    private PostInfoDialog postInfoDialog;
    private RecordAdapter adapter;

    /**
     * The adapter's backing list. Nothing in this class assigns it, and it must be non-null when
     * showRecords runs.
     */
    List<GiftExchangeRecordBean.ResultBean> records;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.exchange_gift_record_activity);
        ButterKnife.bind(this);
        initContext();
        bindListeners();
        loadRecords();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (postInfoDialog != null && postInfoDialog.isAdded()) {
            // dismissAllowingStateLoss is used because the activity's state may already be saved
            // at this point, where a plain dismiss could throw.
            postInfoDialog.dismissAllowingStateLoss();
        }
    }

    private void initContext() {
        context = this;
    }

    private void bindListeners() {
        mImgBack.setOnClickListener(view -> finish());
    }

    private void loadRecords() {
        String requestJson = buildRequestJson();
        ApiClient.post(context, requestJson, new ExchangeRecordCallback(this));
    }

    final void showRecords() {
        setupRecycler();
        // This is the only place the empty message is made visible; a non-empty list leaves it as
        // the layout set it. Example: zero records gives an adapter with no rows plus the visible
        // empty text.
        if (records.isEmpty()) {
            mTxtEmpty.setVisibility(View.VISIBLE);
        }
    }

    private String buildRequestJson() {
        BaseInfoReq requestBean = new BaseInfoReq();
        BaseInfoReq.ParamsBean params = new BaseInfoReq.ParamsBean();
        params.setOpenid(HttpConfig.getOpenid(this));
        // Same fixed channel id as the exchange request; the method name asks for the record
        // listing.
        params.setChannelid("2001");
        requestBean.setMethod("social.user_exchange_record");
        requestBean.setParams(params);
        return new Gson().toJson(requestBean);
    }

    private void setupRecycler() {
        // Each call creates a new adapter that replaces any earlier one.
        adapter = new RecordAdapter();
        mRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        mRecyclerView.setAdapter(adapter);
    }

    class RecordAdapter extends RecyclerView.Adapter<RecordAdapter.RecordViewHolder> {

        @Override
        public RecordViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(context)
                    .inflate(R.layout.exchange_gift_record_item_layout, parent, false);
            return new RecordViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(RecordViewHolder holder, int position) {
            holder.bind(position);
        }

        @Override
        public int getItemCount() {
            // Reads the shared records list directly, so the count follows that list without
            // taking a copy.
            return records.size();
        }

        class RecordViewHolder extends RecyclerView.ViewHolder {

            @BindView(R.id.tv_date)
            TextView mTxtDate;
            @BindView(R.id.tv_content)
            TextView mTxtContent;
            @BindView(R.id.tv_status)
            TextView mTxtStatus;
            @BindView(R.id.tv_look)
            TextView mTxtLook;

            public RecordViewHolder(View itemView) {
                super(itemView);
                ButterKnife.bind(this, itemView);
            }

            public void bind(int position) {
                // The click lambda below captures this record, so each tap shows the record last
                // bound into this holder.
                GiftExchangeRecordBean.ResultBean record = records.get(position);
                // createtime is in seconds
                long time = Long.valueOf(record.getCreatetime() + "000");
                // Appending three zeros turns seconds into milliseconds as text, so 42 becomes
                // 42000, which Long.valueOf parses before the value is formatted as
                // year-month-day.
                String dateString = DateUtils.formatTime(time, "yyyy-MM-dd");
                mTxtDate.setText(dateString);
                mTxtContent.setText(record.getName());
                String expressNum = record.getExpress_num();
                // An express number of "0" gives the not-shipped label; any other value, including
                // null, gives the shipped label.
                mTxtStatus.setText("0".equals(expressNum) ? "未发货" : "已发货");
                mTxtLook.setOnClickListener(view -> {
                    // One PostInfoDialog is shared by all rows. The added check keeps a
                    // repeated tap from showing it again while it is open.
                    if (postInfoDialog == null) {
                        postInfoDialog = new PostInfoDialog();
                    }
                    if (!postInfoDialog.isAdded()) {
                        postInfoDialog.setRecord(record);
                        postInfoDialog.show(getFragmentManager(), "postInfoDialog");
                        // show only queues the transaction; running pending transactions here
                        // makes isAdded return true at once, which the check above depends on.
                        getFragmentManager().executePendingTransactions();
                    }
                });
            }
        }
    }
}
