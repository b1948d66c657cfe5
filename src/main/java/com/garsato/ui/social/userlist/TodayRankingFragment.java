/*
 * Shows today's ranking as a pull-to-refresh list of users and handles the follow, unfollow, VIP
 * and gift taps on each row. When its view is created it reads the current user id from the
 * "social_sp" preferences, starts the loading view and loads the ranking. A later pull reloads
 * only when the last non-empty load is more than a minute old. Each ranking bean is wrapped in a
 * one-entry map in rankingData, and a single adapter instance reads that list when it binds a row.
 * Unfollowing goes through UnfollowDialog, whose confirm button posts an event that this fragment
 * receives over EventBus. A successful follow or unfollow posts "update_followed_users".
 */
package com.garsato.ui.social.userlist;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.baidu.mobstat.StatService;
import com.bumptech.glide.Glide;
import com.garsato.R;
import com.garsato.bean.base.EmptyEntity;
import com.garsato.bean.social.SocialRankingBean;
import com.garsato.ui.IndexActivity;
import com.garsato.ui.social.userlist.adapter.OnlineUsersAdapter;
import com.garsato.ui.social.userlist.adapter.OnlineUsersViewHolder;
import com.garsato.ui.vip.VipActivity;
import com.garsato.widget.LoadingView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.jessyan.autosize.utils.AutoSizeUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import com.garsato.pulltorefresh.library.PullToRefreshBase;
import com.garsato.pulltorefresh.library.PullToRefreshListView;

import unnamed.BaseFragment;
import unnamed.EventMessage;
import unnamed.BaseEntityObserver;
import unnamed.ApiParams;
import unnamed.RetrofitFactory;
import unnamed.LoginTokenStore;
import unnamed.ToastUtils;
import unnamed.ViewUtils;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import com.bumptech.glide.request.RequestOptions;

public class TodayRankingFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    /**
     * Time of the last load that reached updateAdapter, in epoch milliseconds. It stays 0 until
     * then, which refreshIfStale treats as never loaded.
     */
    long lastRefreshTime;
    @BindView(R.id.online_user_list)
    PullToRefreshListView mPullToRefreshListView;
    @BindView(R.id.tv_empty)
    TextView mTxtEmpty;
    @BindView(R.id.loading_view)
    LoadingView mLoadingView;
    /**
     * Row map most recently read by bindView. It is overwritten for every row drawn, so it only
     * holds the right row's data during a bind.
     */
    Map<String, Object> currentItem;
    /**
     * Shared with the adapter by reference. loadRanking refills this same list in place, so
     * notifyDataSetChanged is enough to show new data.
     */
    List<Map<String, Object>> rankingData;
    private Context appContext;
    /**
     * Bean whose unfollow is waiting for confirmation in UnfollowDialog. It is set when a followed
     * row's follow button is tapped and cleared only after the unfollow request succeeds.
     */
    private SocialRankingBean.RankingBean pendingUnfollowBean;
    private FragmentActivity activity;
    /**
     * Logged-in user's id from preferences. onItemClick compares it with the tapped row's id to
     * choose between the own-profile tab and the other-user tab.
     */
    private String currentUserId;
    private OnlineUsersAdapter adapter;
    /**
     * Receives gift taps from rows. It is set from outside through setGiftListener and must be set
     * before any gift button is pressed, because onGiftClick calls it without a check.
     */
    private GiftListener giftListener;
    SharedPreferences sharedPreferences;

    @Override
    protected boolean useEventBus() {
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_social_user_list, container, false);
        // Binding here fills the list, empty-text and loading-view fields before onViewCreated
        // uses them.
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Order matters: initState must run first, because initViews and loadRanking use the
        // appContext, rankingData and preferences it sets up.
        initState();
        initViews();
        // This first load is unconditional and does not pass through the one-minute check in
        // refreshIfStale.
        loadRanking();
    }

    private void initState() {
        this.activity = getActivity();
        if (activity != null) {
            appContext = activity.getApplicationContext();
        }
        if (appContext != null) {
            sharedPreferences = appContext.getSharedPreferences("social_sp", android.content.Context.MODE_PRIVATE);
        }
        rankingData = new ArrayList<>();
        // Falls back to an empty string when the key is absent, so the equals call in onItemClick
        // has a non-null receiver.
        this.currentUserId = sharedPreferences.getString("social_userid", "");
    }

    private void initViews() {
        mLoadingView.start();
        mTxtEmpty.setText(R.string.social_users_online_rankings_empty);
        mPullToRefreshListView.setOnItemClickListener(this);
        // Only pulling down from the top starts a refresh; nothing loads more rows from the
        // bottom.
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                refreshIfStale();
                // The analytics event is logged on every pull, including pulls that refreshIfStale
                // throttles.
                StatService.onEvent(appContext, "4001015", "UserListRefresh");
            }
        });
    }

    /**
     * Reloads on the first pull, or when more than 60 000 ms have passed since the last non-empty
     * load; otherwise it only closes the pull indicator after one second. Example: a load at t=100
     * 000 and a pull at t=130 000 differ by 30 000, so no request is sent. A pull at t=170 000
     * differs by 70 000 and reloads.
     */
    private void refreshIfStale() {
        if (lastRefreshTime == 0) {
            loadRanking();
        } else if (System.currentTimeMillis() - lastRefreshTime > 60000L) {
            loadRanking();
        } else {
            // 如果频繁刷新，则延时1s
            new Handler().postDelayed(() -> stopRefreshing(), 1000);
        }
    }

    private void stopRefreshing() {
        mPullToRefreshListView.onRefreshComplete();
    }

    /**
     * 接口获取今日排行用户信息
     */
    private void loadRanking() {
        // Sends the stored login token with flag 1. The results are handled on the main thread
        // because every callback below touches views.
        String loginToken = LoginTokenStore.loadToken();
        int flag = 1;
        RetrofitFactory.getInstance().getApi().getTodayRanking(ApiParams.todayRankingParams(loginToken, flag))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseEntityObserver<SocialRankingBean>() {
                    @Override
                    protected void onSuccess(SocialRankingBean socialRankingBean) {
                        // The loading view stops on every outcome, including the null and empty
                        // cases below.
                        mLoadingView.stop();

                        if (socialRankingBean == null) {
                            // Each early return must close the pull indicator itself, since on the
                            // normal path only updateAdapter does so.
                            mPullToRefreshListView.onRefreshComplete();
                            return;
                        }

                        List<SocialRankingBean.RankingBean> ranking = socialRankingBean.getRanking();
                        // On an empty list rankingData is left as it was and lastRefreshTime is
                        // not updated, so throttling is still measured from the last non-empty
                        // load.
                        if (ranking.isEmpty()) {
                            ViewUtils.show(mTxtEmpty);
                            mPullToRefreshListView.onRefreshComplete();
                            return;
                        }

                        ViewUtils.hide(mTxtEmpty);
                        // Cleared and refilled in place rather than replaced, because the adapter
                        // holds this exact list instance.
                        rankingData.clear();
                        for (int i = 0; i < ranking.size(); i++) {
                            Map<String, Object> item = new HashMap<>();
                            // Each row map carries the bean under "userKey"; bindView reads it
                            // back with the same key and casts it.
                            item.put("userKey", ranking.get(i));
                            rankingData.add(item);
                        }
                        updateAdapter();
                    }

                    @Override
                    protected void onFailWithData(SocialRankingBean socialRankingBean, String err) {
                        // Failure only closes the indicator and the loading view. Previous rows
                        // and lastRefreshTime stay unchanged, so the next pull is still throttled
                        // against the earlier load.
                        super.onFailWithData(socialRankingBean, err);
                        mPullToRefreshListView.onRefreshComplete();
                        mLoadingView.stop();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        mPullToRefreshListView.onRefreshComplete();
                        mLoadingView.stop();
                    }
                });
    }

    /**
     * Creates the adapter on the first non-empty load and afterwards only notifies it. It then
     * records the load time that refreshIfStale checks and closes the pull indicator.
     */
    private void updateAdapter() {
        if (adapter == null) {
            adapter = new OnlineUsersAdapter(rankingData) {
                @Override
                public View bindView(OnlineUsersViewHolder viewHolder, int position, View convertView) {
                    // position indexes rankingData directly, so the server's list order is the
                    // displayed rank order.
                    currentItem = rankingData.get(position);
                    viewHolder.mImgTodayRanking.setVisibility(View.VISIBLE);
                    // Positions 0 to 2 (ranks 1 to 3) get their own badge image and hide the
                    // number. From position 3 on, a generic badge shows position + 1; for example,
                    // position 3 shows "4".
                    switch (position) {
                        case 0:
                            viewHolder.mImgTodayRanking.setImageResource(R.drawable.day_1st_03);
                            viewHolder.mTxtTodayRanking.setVisibility(View.GONE);
                            break;
                        case 1:
                            viewHolder.mImgTodayRanking.setImageResource(R.drawable.day_2nd_03);
                            viewHolder.mTxtTodayRanking.setVisibility(View.GONE);
                            break;
                        case 2:
                            viewHolder.mImgTodayRanking.setImageResource(R.drawable.day_3rd_03);
                            viewHolder.mTxtTodayRanking.setVisibility(View.GONE);
                            break;
                        default:
                            // The rank text shrinks as the number grows. Position 9 shows "10",
                            // the first two-digit rank, at size 11. Position 99 shows "100" and
                            // hits both checks, so the second call leaves it at 9.
                            if (position >= 9) {
                                viewHolder.mTxtTodayRanking.setTextSize(11.0f);
                            }
                            if (position >= 99) {
                                viewHolder.mTxtTodayRanking.setTextSize(9.0f);
                            }
                            viewHolder.mImgTodayRanking.setImageResource(R.drawable.day_4th_03);
                            viewHolder.mTxtTodayRanking.setText(String.valueOf(position + 1));
                            viewHolder.mTxtTodayRanking.setVisibility(View.VISIBLE);
                            break;
                    }
                    SocialRankingBean.RankingBean bean = (SocialRankingBean.RankingBean) currentItem.get("userKey");

                    // The value is read once at bind time and captured by the click lambda. The
                    // list must therefore be redrawn after a follow change for a click to act on
                    // the new state.
                    int is_follow = bean.getIs_follow();
                    if (is_follow == 1) {  //有关注取消关注
                        ViewUtils.hide(viewHolder.mTxtFollow);
                        viewHolder.mImgFollow.setImageResource(R.drawable.social_userlist_ic_follow);
                    } else {
                        ViewUtils.show(viewHolder.mTxtFollow);
                        viewHolder.mImgFollow.setImageResource(R.drawable.social_userlist_ic_unfollow);
                    }
                    viewHolder.mLayoutFollow.setOnClickListener(v -> onFollowClick(is_follow, bean, v));

                    //昵称
                    String nick = bean.getNick();
                    //魅力值
                    viewHolder.mTxtGlamour.setText(String.valueOf(bean.getCharm()));
                    //用户id
                    viewHolder.userId = String.valueOf(bean.getUserid());
                    //头像
                    viewHolder.headUrl = bean.getHeadshow();
                    RequestOptions options = new RequestOptions()
                            .placeholder(R.drawable.iv_cover_none)
                            .error(R.drawable.iv_cover_none);
                    // Uses the application context, so the image load is not tied to the
                    // fragment's lifecycle. The placeholder and the error fallback show the same
                    // empty-cover image.
                    Glide.with(appContext)
                            .load(viewHolder.headUrl)
                            .apply(options)
                            .into(viewHolder.mImgHead);
                    viewHolder.mTxtNick.setText(nick);
                    //性别
                    int sex = bean.getSex();
                    // Only 0 and 1 are handled; any other value leaves the background colour and
                    // the sex icon as they were.
                    if (sex == 0) {
                        viewHolder.mLayoutBg.setBackgroundColor(Color.parseColor("#ffc8bc"));
                        viewHolder.mImgSex.setImageResource(R.drawable.iv_girl);
                    } else if (sex == 1) {
                        viewHolder.mLayoutBg.setBackgroundColor(Color.parseColor("#a6dbf7"));
                        viewHolder.mImgSex.setImageResource(R.drawable.iv_boy);
                    }
                    viewHolder.mLayoutBg.setVisibility(View.VISIBLE);
                    //年龄
                    viewHolder.mTxtAge.setText(String.valueOf(bean.getAge()));
                    // 标签
                    List<String> tag_list = bean.getTag();
                    TextView[] tags = new TextView[]{viewHolder.mTxtTagOne,
                            viewHolder.mTxtTagTwo,
                            viewHolder.mTxtTagThree,
                            viewHolder.mTxtTagFour};
                    // With no tags, the first slot shows a grey placeholder text and the other
                    // three slots are hidden.
                    if (tag_list.isEmpty()) {
                        viewHolder.mTxtTagOne.setBackgroundColor(Color.parseColor("#ededed"));
                        viewHolder.mTxtTagOne.setVisibility(View.VISIBLE);
                        viewHolder.mTxtTagOne.setText(getResources().getString(R.string.single_str, "Ta还没有留下标签哦"));
                        viewHolder.mTxtTagTwo.setVisibility(View.GONE);
                        viewHolder.mTxtTagThree.setVisibility(View.GONE);
                        viewHolder.mTxtTagFour.setVisibility(View.GONE);
                    } else {
                        // charLen totals the lengths of the tags accepted so far; index is the
                        // next free slot among the four TextViews.
                        int charLen = 0, index = 0;
                        String[] tag_arr = new String[tag_list.size()];
                        tag_list.toArray(tag_arr);
                        for (String tag : tag_arr) {
                            // Masked "******" entries and empty or null tags are skipped; they use
                            // no slot and add no length.
                            if ((!"******".equals(tag)) && (!TextUtils.isEmpty(tag))) {
                                charLen += tag.length();
                                // Stops at the first tag that would push the total past 13
                                // characters, or once all four slots are used. Later tags are not
                                // tried, even if they are shorter. Example: "music", "travel",
                                // "food" give totals 5, 11, then 15, so only the first two are
                                // shown.
                                if (charLen > 13 || index >= tags.length) {
                                    break;
                                }
                                // Only the first shown tag gets the pink background; the other
                                // slots keep whatever background they already had.
                                if (index == 0) {
                                    tags[index].setBackgroundColor(Color.parseColor("#fcc0d1"));
                                }
                                tags[index].setVisibility(View.VISIBLE);
                                tags[index].setText(tag);
                                index++;
                            }
                        }
                        // Hides every slot that was not filled, including all four when every tag
                        // was skipped.
                        for (int i = index; i < tags.length; i++) {
                            tags[i].setVisibility(View.GONE);
                        }
                    }
                    //位置
                    String location = bean.getLocation();
                    // TextUtils.isEmpty also covers null, so a missing location shows the fixed
                    // fallback text.
                    if (TextUtils.isEmpty(location)) {
                        viewHolder.mTxtCity.setText("火星");
                    } else {
                        viewHolder.mTxtCity.setText(location);
                    }

                    if (bean.getIsvip() == 1) {     // vip
                        viewHolder.mLayoutRoot.setBackgroundResource(R.drawable.iv_vip_social_bg);
                        int height_dp = 90;
                        // Converts 90 dp to pixels for the current screen; VIP rows get this fixed
                        // height instead of wrapping their content.
                        int height_pt = AutoSizeUtils.dp2px(appContext, height_dp);
                        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT, height_pt);
                        viewHolder.mLayoutRoot.setLayoutParams(layoutParams);
                        viewHolder.mImgVip.setVisibility(View.VISIBLE);
                        // svip:100000、5400
                        // vip:1000、600
                        int vipfee = bean.getVipfee();
                        // Only 100000 and 5400 pick the svip badge. Every other fee, listed or
                        // not, falls to the vip badge.
                        switch (vipfee) {
                            case 100000:
                                viewHolder.mImgVip.setImageResource(R.drawable.userlist_svip_tag);
                                break;
                            case 5400:
                                viewHolder.mImgVip.setImageResource(R.drawable.userlist_svip_tag);
                                break;
                            case 1000:
                                viewHolder.mImgVip.setImageResource(R.drawable.userlist_vip_tag);
                                break;
                            case 600:
                                viewHolder.mImgVip.setImageResource(R.drawable.userlist_vip_tag);
                                break;
                            default:
                                viewHolder.mImgVip.setImageResource(R.drawable.userlist_vip_tag);
                                break;
                        }
                        viewHolder.mImgVip.setOnClickListener(v -> onVipClick(v));
                        viewHolder.mTxtNick.setTextColor(Color.parseColor("#ff0000"));
                    } else {
                        // This branch undoes the VIP branch's background, fixed height, badge and
                        // red nick. That matters when a recycled VIP row is reused for a non-VIP
                        // user.
                        viewHolder.mLayoutRoot.setBackgroundColor(Color.parseColor("#ffffff"));
                        viewHolder.mLayoutRoot.setLayoutParams(new AbsListView.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                        viewHolder.mImgVip.setVisibility(View.GONE);
                        viewHolder.mTxtNick.setTextColor(Color.parseColor("#4e3325"));
                    }
                    viewHolder.mLayoutGift.setVisibility(View.VISIBLE);
                    viewHolder.mLayoutGift.setTag(position);
                    int receivegiftcount = bean.getReceivegiftcount();
                    TextView gift_num_tv = viewHolder.mLayoutGift.findViewById(R.id.userlist_tv_gift_num);
                    String gift_num;
                    // Counts up to 9999 are shown as they are. Larger counts are divided by 10000,
                    // formatted with one decimal and given a "w" suffix; for example, 15000 gives
                    // "1.5w" and 12345 gives "1.2w".
                    if (receivegiftcount <= 9999) {
                        gift_num_tv.setText(String.valueOf(receivegiftcount));
                    } else {
                        gift_num = new DecimalFormat("0.0").format((float) receivegiftcount / 10000);
                        gift_num_tv.setText(gift_num + "w");
                    }
                    // The lambda reads userId from the holder at click time, so it uses whichever
                    // user the holder was last bound to.
                    viewHolder.mLayoutGift.setOnClickListener(v -> onGiftClick(nick, viewHolder, v));
                    return null;
                }

                // For a followed user, this stores the bean and opens UnfollowDialog; the request
                // is sent only after confirmation arrives through unfollowUserEvent. For a user
                // who is not followed, it sends the follow request at once.
                private void onFollowClick(int is_follow, SocialRankingBean.RankingBean bean, View v) {
                    if (is_follow == 1) {
                        pendingUnfollowBean = bean;
                        new UnfollowDialog().show(activity.getSupportFragmentManager(),
                                "UnfollowDialog");
                    } else {
                        followUser(bean);
                    }
                }

                private void onVipClick(View v) {
                    StatService.onEvent(appContext, "200403", "toVIP", 1);
                    Intent intent = new Intent(appContext, VipActivity.class);
                    // NEW_TASK is required because the activity is started from the application
                    // context rather than from an Activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    appContext.startActivity(intent);
                }

                private void onGiftClick(String nick, OnlineUsersViewHolder viewHolder, View v) {
                    StatService.onEvent(appContext, "200433", "clickGift", 1);
                    // Hands the nick and the row's user id to the listener; giftListener must
                    // already have been set through setGiftListener.
                    giftListener.onGiftSend(nick, viewHolder.userId);
                }
            };
            // The adapter is attached once; later loads only notify it.
            mPullToRefreshListView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
        // Set only here, so the timer in refreshIfStale counts from the last non-empty load, not
        // from failed or empty ones.
        lastRefreshTime = System.currentTimeMillis();
        mPullToRefreshListView.onRefreshComplete();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void unfollowUserEvent(EventMessage event) {
        // Other bus messages are ignored, and the null check drops a confirmation when no unfollow
        // is pending.
        if ("unfollow_user".equals(event.getMessage())) {
            if (pendingUnfollowBean != null) {
                unfollowUser(pendingUnfollowBean);
            }
        }
    }

    /**
     * Sends the follow request for the row's user id. On success it updates the bean in place,
     * which is the same object held in rankingData, and redraws the list so the row shows as
     * followed. No failure callback is overridden here.
     */
    private void followUser(SocialRankingBean.RankingBean bean) {
        RetrofitFactory.getInstance().getApi().updateFollow(ApiParams.followParams(bean.getUserid()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseEntityObserver<EmptyEntity>() {
                    @Override
                    protected void onSuccess(EmptyEntity emptyEntity) {
                        bean.setIs_follow(1);
                        ToastUtils.showToast("已关注");
                        adapter.notifyDataSetChanged();
                        // Posted only after success, so listeners see the updated follow state.
                        EventBus.getDefault().post(new EventMessage("update_followed_users"));
                    }
                });
    }

    /**
     * Mirrors followUser for unfollowing. pendingUnfollowBean stays set if the request fails,
     * because it is cleared only in onSuccess.
     */
    private void unfollowUser(SocialRankingBean.RankingBean bean) {
        RetrofitFactory.getInstance().getApi().updateFollow(ApiParams.unfollowParams(bean.getUserid()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseEntityObserver<EmptyEntity>() {
                    @Override
                    protected void onSuccess(EmptyEntity emptyEntity) {
                        pendingUnfollowBean = null;
                        bean.setIs_follow(0);
                        ToastUtils.showToast("取消关注");
                        adapter.notifyDataSetChanged();
                        EventBus.getDefault().post(new EventMessage("update_followed_users"));
                    }
                });
    }

    public void setGiftListener(GiftListener giftListener) {
        this.giftListener = giftListener;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Assumes the fragment's activity is embedded in an IndexActivity. getParent returns that
        // embedding activity, and the cast fails if the host is anything else.
        IndexActivity activity = (IndexActivity)
                this.activity.getParent();
        // Assumes the row view's tag holds its OnlineUsersViewHolder, which carries the id, nick,
        // head URL and city as they were last bound.
        OnlineUsersViewHolder viewHolder = (OnlineUsersViewHolder) view.getTag();
        if (currentUserId.equals(viewHolder.userId)) {
            activity.selectSocialProfileTab();
        } else {
            SharedPreferences.Editor edit = sharedPreferences.edit();
            // These keys pass the tapped user's data to the other-user profile tab. The city is
            // read from the row's text, so it can be the fallback text rather than a real
            // location.
            edit.putString("socail_profile_opuserid", viewHolder.userId);
            edit.putString("socialop_nick", viewHolder.mTxtNick.getText().toString());
            edit.putString("socialop_headurl", viewHolder.headUrl);
            edit.putString("socialop_city", viewHolder.mTxtCity.getText().toString());

            edit.putInt("last_page", 1);
            edit.putInt("last_last_page", 1);
            // apply updates the in-memory values at once and writes to disk in the background, so
            // the profile tab selected next already sees the new values.
            edit.apply();

            activity.selectSocialOpProfileTab();
            StatService.onEvent(appContext, "4001005", "UserProfileClick");
        }
    }
}
