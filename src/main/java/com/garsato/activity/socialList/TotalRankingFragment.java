/*
 * Shows the ranking requested from ApiClient with kind "0" in a list that refreshes only by
 * pulling from the top. onViewCreated runs initFields first, since it sets the context, prefs,
 * items and signed-in user id that the list and click handling need. It then wires the list and
 * sends the first request. The load callback, refresh listener and delayed task receive this
 * fragment. updateList builds the adapter once, afterwards only notifies it, stamps lastLoadTime
 * and tells the list the refresh is complete.
 */
package com.garsato.activity.socialList;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.baidu.mobstat.StatService;
import com.garsato.ui.IndexActivity;
import com.garsato.activity.R;
import com.garsato.activity.socialList.adapter.UserListAdapter;
import com.garsato.activity.socialList.adapter.UserListViewHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import thirdparty.pulltorefresh.library.PullToRefreshBase;
import thirdparty.pulltorefresh.library.PullToRefreshListView;

import unnamed.ApiClient;

public class TotalRankingFragment extends Fragment implements AdapterView.OnItemClickListener {

    List<Map<String, Object>> items;
    Map<String, Object> userInfo;
    SharedPreferences prefs;
    long lastLoadTime;
    private UserListAdapter adapter;
    Context context;
    @BindView(R.id.online_user_pb_load)
    ProgressBar mPbLoad;
    @BindView(R.id.online_user_list)
    PullToRefreshListView mPullToRefreshListView;
    private String userId;
    static final String[] labelNames = {"火星", "木星", "水星", "金星", "天王星", "海王星", "冥王星", "土星", "九重天"};
    SocialListCallback callback;

    private void initFields() {
        context = getActivity();
        // Unlike the kind "1" ranking, this reads the user id from "robot_talk" and later writes
        // the chosen profile there too.
        prefs = context.getSharedPreferences("robot_talk", Context.MODE_PRIVATE);
        items = new ArrayList<>();
        // Empty when no id is stored, so a row then matches only if its own id is also empty.
        userId = prefs.getString("social_userid", "");
    }

    private void initViews() {
        mPbLoad.setVisibility(View.VISIBLE);
        mPullToRefreshListView.setOnItemClickListener(this);
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mPullToRefreshListView.setOnRefreshListener(new TotalRankingRefreshListener(this));
    }

    /**
     * Requests again when nothing has loaded or the last update is over 60 seconds old. Otherwise
     * it posts TotalRankingDelayedTask to run one second later.
     */
    final void loadIfStale() {
        if (lastLoadTime == 0
                || System.currentTimeMillis() - lastLoadTime > 1000 * 60) {
            requestRanking();
        } else {
            new Handler().postDelayed(new TotalRankingDelayedTask(this), 1000);
        }
    }

    private void requestRanking() {
        // "0" selects this list's ranking kind; TodayRankingFragment passes "1" to the same call.
        ApiClient.getRanking(context,
                "0",
                new TotalRankingLoadCallback(this));
    }

    final void updateList() {
        if (this.adapter != null) {
            this.adapter.notifyDataSetChanged();
        } else {
            this.adapter = new TotalRankingAdapter(this, items);
            mPullToRefreshListView.setAdapter(this.adapter);
        }

        lastLoadTime = System.currentTimeMillis();
        // Called after every update, including the first load, which started without a pull.
        mPullToRefreshListView.onRefreshComplete();
    }

    public void setCallback(SocialListCallback cb) {
        callback = cb;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater,
                             ViewGroup viewGroup, Bundle bundle) {
        View view = layoutInflater
                .inflate(R.layout.fragment_online_users, viewGroup, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initFields();
        initViews();
        requestRanking();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view,
                            int position, long id) {
        // The parent of the hosting activity must be an IndexActivity, or the cast throws before
        // anything else runs.
        IndexActivity indexActivity = (IndexActivity) ((Activity) context).getParent();
        UserListViewHolder holder = (UserListViewHolder) view.getTag();
        // A click on the signed-in user's own row opens the own-profile screen and stores nothing.
        if (userId.equals(holder.primaryText)) {
            indexActivity.openOwnProfile();
            return;
        }
        // Otherwise the chosen user's id, nick, head URL and city are committed synchronously
        // before the profile opens, and the click is logged after.
        SharedPreferences.Editor shareEdit = prefs.edit();
        shareEdit.putString("socail_profile_opuserid", holder.primaryText);
        shareEdit.putString("socialop_nick", holder.mTxtNick.getText().toString());
        shareEdit.putString("socialop_headurl", holder.secondaryText);
        shareEdit.putString("socialop_city", holder.mTxtCity.getText().toString());
        shareEdit.putInt("last_page", 1);
        shareEdit.putInt("last_last_page", 1);
        shareEdit.commit();
        indexActivity.openUserProfile();
        StatService.onEvent(context, "4001005", "UserProfileClick");
    }
}
