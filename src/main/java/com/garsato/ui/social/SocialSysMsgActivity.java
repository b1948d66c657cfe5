/*
 * Shows the user's system messages in a list, newest first, and lets the user clear them on the
 * server. onCreate binds the views, sets up the title and clear button, then starts loadMessages.
 * Its response passes through the static messages list to refreshList, which sorts the list and
 * attaches a MsgAdapter that reads the same list. clearMessages asks the server to clear the
 * messages, then empties that list and redraws. Each request runs on an io thread, and its result
 * is handled on the main thread, where the list and views are changed.
 */
package com.garsato.ui.social;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.garsato.R;
import com.garsato.bean.base.EmptyEntity;
import com.garsato.bean.social.SocialSysMsgBean;

import java.util.Collections;
import java.util.List;

import unnamed.BaseSessionActivity;
import unnamed.BaseEntityObserver;
import unnamed.ApiParams;
import unnamed.RetrofitFactory;
import unnamed.TimeFormatUtils;
import unnamed.ViewUtils;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * 系统消息界面
 */
public class SocialSysMsgActivity extends BaseSessionActivity {

    @BindView(R.id.ib_back) ImageButton mBtnBack;
    @BindView(R.id.tv_title) TextView mTxtTitle;
    @BindView(R.id.ib_right) ImageButton mBtnClear;
    @BindView(R.id.tv_empty) TextView mTxtEmpty;
    @BindView(R.id.recycler_msg) RecyclerView mRecyclerView;

    /**
     * Static because the static MsgAdapter reads it directly and has no reference to the activity.
     * It holds whatever the last successful load returned.
     */
    private static List<SocialSysMsgBean.ListBean> messages;
    private MsgAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sys_msg);
        // Must run before initViews, which writes to the bound title and clear button fields.
        ButterKnife.bind(this);
        initViews();
        loadMessages();
    }

    private void initViews() {
        mTxtTitle.setText("系统消息");
        mBtnClear.setBackgroundResource(R.drawable.social_btn_empty_msg_selector);
    }

    // 加载消息
    private void loadMessages() {
        // subscribeOn moves the network call to an io thread; observeOn brings the result back to
        // the main thread so onSuccess may touch views.
        RetrofitFactory.getInstance().getApi()
                .fetchSysMsg(ApiParams.build("censor.user_get_info"))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseEntityObserver<SocialSysMsgBean>() {
                    @Override
                    protected void onSuccess(SocialSysMsgBean msgResult) {
                        // 保存消息
                        messages = msgResult.getList();
                        // 刷新列表
                        refreshList();
                    }
                });
    }

    private void refreshList() {
        // A null or empty list shows the empty-state text and attaches no adapter. Otherwise the
        // clear button is shown and a fresh adapter is attached.
        if(null != messages && !messages.isEmpty()){

            // 消息按时间排序
            Collections.sort(messages, (m1, m2) -> compareByTime(m1, m2));

            ViewUtils.show(mBtnClear);

            adapter = new MsgAdapter();
            LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
            mRecyclerView.setLayoutManager(layoutManager);
            mRecyclerView.setAdapter(adapter);

        }else{
            ViewUtils.show(mTxtEmpty);
        }

    }

    /**
     * Sorts by time, descending. For times 100 and 200 it returns 200 - 100 = 100, a positive
     * result, so the 100 message sorts after the 200 one and newer times come first.
     */
    private static int compareByTime(SocialSysMsgBean.ListBean bean1, SocialSysMsgBean.ListBean bean2) {
        int time1 = bean1.getTime();
        int time2 = bean2.getTime();
        return time2 - time1;
    }

    /**
     * Reached through the generated binding for the back and right buttons; the right button
     * clears the messages.
     */
    @OnClick
    public void onClick(View v){

        switch (v.getId()){
            case R.id.ib_back:
                finish();
                break;

            case R.id.ib_right:
                // 清空消息
                clearMessages();
                break;
        }
    }

    // 清空消息
    private void clearMessages() {
        RetrofitFactory.getInstance().getApi()
                .requestEmptyEntity(ApiParams.build("censor.clear_user_get_info"))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseEntityObserver<EmptyEntity>() {
                    // Runs after the server accepted the clear. The list is emptied in place, so
                    // the adapter, which reads messages, then reports zero items.
                    @Override
                    protected void onSuccess(EmptyEntity entity) {
                        // 清空消息
                        messages.clear();
                        // 通知数据发生改变
                        adapter.notifyDataSetChanged();
                        // 显示"无消息"
                        ViewUtils.show(mTxtEmpty);
                    }
                });
    }

    /**
     * Binds by position straight from the static messages list, so item count and content follow
     * whatever that list holds at layout time.
     */
    static class MsgAdapter extends RecyclerView.Adapter{

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((MsgViewHolder)holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            return createHolder(parent, viewType);
        }

        public MsgViewHolder createHolder(ViewGroup parent, int viewType){
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.social_sys_msg_recycler_item_layout, parent, false);
            return new MsgViewHolder(itemView);
        }

        public void bindHolder(MsgViewHolder holder, int position){
            SocialSysMsgBean.ListBean bean = messages.get(position);
            holder.mTxtTitle.setText(bean.getTitle());
            holder.mTxtContent.setText(bean.getContent());
            // 时间戳转为日期
            String date = TimeFormatUtils.formatTimestamp(bean.getTime(), "MM月dd日 HH:mm");
            holder.mTxtTime.setText(date);
        }



        @Override
        public int getItemCount() {
            return messages.size();
        }
    }

    /**
     * ButterKnife.bind here uses the generated row binding to fill the three text fields.
     */
    static class MsgViewHolder extends RecyclerView.ViewHolder{

        @BindView(R.id.tv_title) TextView mTxtTitle;
        @BindView(R.id.tv_content) TextView mTxtContent;
        @BindView(R.id.tv_time) TextView mTxtTime;

        MsgViewHolder(View view){
            super(view);
            ButterKnife.bind(this, view);
        }
    }
}
