/*
 * Shows a paged, pull-to-refresh list of online users filtered by sex and a voice setting, with
 * native ads placed between user rows. onViewCreated sets things up in a fixed order: arguments
 * and preferences, then the ad loader, then the list listeners, then a first load. loadUsers
 * fetches a page and wraps each user in a map under "userKey". After a cycling number of users it
 * adds an ad map under "adkey", and the anonymous adapter draws both kinds of row from that shared
 * dataList. Follow taps call the server at once, while unfollow shows a dialog and acts only when
 * an "unfollow_user" event arrives.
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
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.androidquery.AQuery;
import com.baidu.mobstat.StatService;
import com.garsato.R;
import com.garsato.bean.base.EmptyEntity;
import com.garsato.bean.social.OnlineUserBean;
import com.garsato.ui.IndexActivity;
import com.garsato.ui.social.userlist.adapter.OnlineUsersAdapter;
import com.garsato.ui.social.userlist.adapter.OnlineUsersViewHolder;
import com.garsato.ui.vip.VipActivity;
import com.garsato.widget.LoadingView;
import com.qq.e.ads.cfg.BrowserType;
import com.qq.e.ads.cfg.DownAPPConfirmPolicy;
import com.qq.e.ads.nativ.NativeAD;
import com.qq.e.ads.nativ.NativeADDataRef;
import com.qq.e.comm.util.AdError;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.jessyan.autosize.utils.AutoSizeUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import com.garsato.pulltorefresh.library.PullToRefreshBase;
import com.garsato.pulltorefresh.library.PullToRefreshListView;

import unnamed.BaseFragment;
import unnamed.EventMessage;
import unnamed.BaseEntityObserver;
import unnamed.ApiParams;
import unnamed.RetrofitFactory;
import com.garsato.util.CommonUtils;
import unnamed.LoginTokenStore;
import unnamed.ToastUtils;
import unnamed.ViewUtils;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import com.bumptech.glide.request.RequestOptions;

public class OnlineUsersFragment extends BaseFragment implements
        AdapterView.OnItemClickListener {

    @BindView(R.id.online_user_list)
    PullToRefreshListView mPullToRefreshListView;

    @BindView(R.id.tv_empty)
    TextView mTxtEmpty;

    @BindView(R.id.loading_view)
    LoadingView mLoadingView;

    /**
     * Filter values sent with every user request; set from the fragment arguments or from
     * setFilter.
     */
    private int sex;
    private int voiceDesc;

    private Context context;
    private FragmentActivity parentActivity;
    /**
     * 0 means the next successful load goes through refreshAdapter (replace mode); 1 means it
     * appends and only notifies the adapter.
     */
    int pageMode;
    /**
     * Set to 10 by reloadUsers and to 50 by each pull-up.
     */
    int pageSize;  //每页数量
    int offset;    // 起始位置
    /**
     * Backing rows for the adapter. Each map holds either a user bean under "userKey" or an ad
     * under "adkey", and an index here matches the adapter position.
     */
    private List<Map<String, Object>> dataList;
    private OnlineUsersAdapter adapter;
    private List<OnlineUserBean.ListBean> userList;
    SharedPreferences prefs;
    /**
     * True only while a stored flag is set and its stored expiry, in seconds, is still in the
     * future; it blocks both ad requests and ad insertion.
     */
    private boolean adsDisabled = false;

    /**
     * Time in ms of the last replace-mode adapter update; 0 means none yet, so refreshIfStale
     * always loads.
     */
    long lastRefreshTime;

    /**
     * Gaps, counted in user rows, between ad slots. adGroupIndex wraps back to 0 after 2, so the
     * gaps cycle 4, 8, 13, 4, 8, 13.
     */
    private static final int[] adInsertPositions = {4, 8, 13, 17, 20, 26, 33, 37, 42, 44, 46, 48};
    private NativeAD nativeAd;
    private int adGroupIndex;
    /**
     * Users added since the last ad slot. It carries over between pages, so the spacing runs
     * across page boundaries.
     */
    private int itemsSinceAd;
    /**
     * Ads delivered by the SDK listener, appended as they arrive; entries before adListCursor have
     * already been placed in dataList.
     */
    private List<NativeADDataRef> adList;
    private int adListCursor;

    /**
     * User whose unfollow is waiting for confirmation; set by the follow button, used by
     * unfollowUserEvent and cleared when the unfollow succeeds.
     */
    private OnlineUserBean.ListBean pendingUnfollowUser;
    /**
     * Receives gift taps; it must be set through setCallback before any gift button is tapped.
     */
    private GiftListener callback;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.fragment_social_user_list, container, false);
        // Binding must happen here, before onViewCreated touches the injected views.
        ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Order matters: initArguments creates prefs and adList, which the ad listener and
        // requestAdIfNeeded use, and nativeAd must exist before requestAdIfNeeded calls loadAD.
        initArguments();
        initNativeAd();
        requestAdIfNeeded();
        initListView();
        reloadUsers();
    }

    /**
     * Reads the filters from the arguments, caches the application context, creates the
     * collections and reads the ad setting. context must be non-null before the preferences are
     * opened.
     */
    private void initArguments() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            // The values are cast to int, so "sex" and "voicedesc" are expected to be stored as
            // Integer.
            sex = (int) arguments.get("sex");
            voiceDesc = (int) arguments.get("voicedesc");
        }
        parentActivity = getActivity();
        if (parentActivity != null) {
            context = parentActivity.getApplicationContext();
        }

        adList = new ArrayList<>();
        dataList = new ArrayList<>();
        prefs = context.getSharedPreferences("robot_talk", Context.MODE_PRIVATE);
        loadAdConfig();
    }

    /**
     * The spinner runs until the first response stops it, and both pull directions are enabled.
     */
    private void initListView() {
        mLoadingView.start();
        mTxtEmpty.setText(R.string.social_users_online_rankings_empty);
        mPullToRefreshListView.setOnItemClickListener(this);
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        mPullToRefreshListView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
                    @Override
                    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                        // Pull-down starts again from offset 0 in replace mode, though
                        // refreshIfStale may skip the request.
                        pageMode = 0; // 刷新数据
                        offset = 0;
                        refreshIfStale();
                        StatService.onEvent(context, "4001015", "UserListRefresh");
                    }

                    @Override
                    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                        // Each pull-up moves the offset by 50, giving 50, 100, 150; when it
                        // reaches 200 no request is made.
                        pageSize = 50;
                        offset += pageSize;
                        pageMode = 1;// 加载更多数据
                        if (offset >= 200) {
                            ToastUtils.showToast("暂无更多用户");
                            // The pull indicator is still showing, so ending it is posted one
                            // second later.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    mPullToRefreshListView.onRefreshComplete();
                                }
                            }, 1000);

                        } else {
                            // false keeps the current rows, and the new page is appended.
                            loadUsers(false);
                        }
                        StatService.onEvent(context, "4001016", "UserListLoadMore");
                    }
                });
    }

    /**
     * A missing expiry reads as 0, which is never later than now, so ads then stay enabled.
     * Example: flag true and expiry one hour ahead disables ads until that time passes.
     */
    private void loadAdConfig() {
        boolean flagEnabled = prefs.getBoolean("sdpovkstmwtm", false);
        long exposeExpire = prefs.getLong("jsfaiukaekq", 0);
        long now = System.currentTimeMillis() / 1000;
        adsDisabled = flagEnabled && exposeExpire > now;
    }

    /**
     * Allows at most one pull-down request per minute. A lastRefreshTime of 0, or one older than
     * 60000 ms, triggers a replace load; otherwise the pull just ends after a second. For example,
     * a pull 30 s after the last update makes no request.
     */
    private void refreshIfStale() {
        if (lastRefreshTime == 0) {
            loadUsers(true);
        } else if (System.currentTimeMillis() - lastRefreshTime > 60 * 1000) {
            loadUsers(true);
        } else {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mPullToRefreshListView.onRefreshComplete();
                }
            }, 1000);
        }
    }

    /**
     * Restarts paging at offset 0 with 10 users per page and replaces the rows. Ads not yet shown
     * are kept: with 12 loaded and the cursor at 5, the ads at indices 5 to 11 become the new list
     * from index 0, and the cursor and spacing counters restart.
     */
    public void reloadUsers() {
        List<NativeADDataRef> tempList = new ArrayList<>(adList);
        adList.clear();
        for (int i = adListCursor; i < tempList.size(); i++) {
            adList.add(tempList.get(i));
        }
        tempList.clear();
        adGroupIndex = 0;
        adListCursor = 0;
        itemsSinceAd = 0;
        offset = 0;
        pageSize = 10;
        pageMode = 0;
        loadUsers(true);
    }

    /**
     * Creates and attaches the adapter on first use and otherwise only notifies it. Either way it
     * records the time that refreshIfStale checks.
     */
    private void refreshAdapter() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        } else {
            adapter = new OnlineUsersAdapter(dataList) {
                @Override
                public View bindView(final OnlineUsersViewHolder holder, final int position, View contentView) {
                    Map<String, Object> dataMap = dataList.get(position);
                    // 显示广告样式
                    if (dataMap.containsKey("adkey")) {
                        ViewUtils.hide(holder.mLayoutFollow);
                        holder.mLayoutBg.setVisibility(View.GONE);
                        holder.mLayoutGift.setVisibility(View.GONE);
                        holder.mTxtTagTwo.setVisibility(View.GONE);
                        holder.mTxtTagThree.setVisibility(View.GONE);
                        holder.mTxtTagFour.setVisibility(View.GONE);
                        holder.mTxtGlamour.setVisibility(View.GONE);
                        holder.mTxtGlamourTitle.setVisibility(View.GONE);
                        holder.mTxtGdt.setVisibility(View.VISIBLE);
                        holder.mImgGdtLogo.setVisibility(View.VISIBLE);
                        holder.mTxtTagOne.setVisibility(View.VISIBLE);
                        AQuery aq = new AQuery(contentView);
                        NativeADDataRef adDataRef = (NativeADDataRef) dataMap.get("adkey");
                        aq.id(R.id.userlist_iv_head).image(adDataRef.getIconUrl(), false, true);
                        aq.id(R.id.userlist_tv_nick).text(adDataRef.getTitle());
                        aq.id(R.id.userlist_tv_tagone).text(adDataRef.isAPP() ? "APP" : "详情");
                        holder.mTxtTagOne.setBackgroundColor(Color.parseColor("#fcc0d1"));
                        holder.mTxtCity.setText("推广");
                        holder.mLayoutRoot.setBackgroundColor(Color.parseColor("#ffffff"));
                        adDataRef.onExposured(contentView);
                        return contentView;
                    }

                    // Clears the ad-only widgets that a recycled ad row may have left visible.
                    holder.mTxtGdt.setVisibility(View.GONE);
                    holder.mImgGdtLogo.setVisibility(View.GONE);

                    final OnlineUserBean.ListBean userBean = (OnlineUserBean.ListBean) dataMap.get("userKey");
                    // 1 means already followed. The value is captured at bind time; after a follow
                    // change the adapter is notified, so the row is bound again with the new
                    // value.
                    final int isFollow = userBean.getIs_follow();
                    if (isFollow == 1) {
                        ViewUtils.hide(holder.mTxtFollow);
                        holder.mImgFollow.setImageResource(R.drawable.social_userlist_ic_follow);
                    } else {
                        ViewUtils.show(holder.mTxtFollow);
                        holder.mImgFollow.setImageResource(R.drawable.social_userlist_ic_unfollow);
                    }

                    // A followed user is stored and a confirmation dialog is shown, and the
                    // request runs later in unfollowUserEvent; an unfollowed user is followed at
                    // once.
                    holder.mLayoutFollow.setOnClickListener((view) -> {
                        if (isFollow == 1) {
                            pendingUnfollowUser = userBean;
                            UnfollowDialog unfollowDialog = new UnfollowDialog();
                            unfollowDialog.show(parentActivity.getSupportFragmentManager(), "UnfollowDialog");
                        } else {
                            followUser(userBean);
                        }
                    });

                    String nick = userBean.getNick();

                    holder.mTxtGlamour.setText(String.valueOf(userBean.getCharm()));
                    // Stored on the holder so onItemClick can read them from the tapped view's
                    // tag.
                    holder.userId = String.valueOf(userBean.getUserid());
                    holder.headUrl = userBean.getHeadshow();

                    RequestOptions options = new RequestOptions()
                            .placeholder(R.drawable.iv_cover_none)
                            .error(R.drawable.iv_cover_none);

                    // The same drawable is shown while loading and when loading fails.
                    com.bumptech.glide.Glide.with(context).load(holder.headUrl).apply(options).into(holder.mImgHead);
                    holder.mTxtNick.setText(nick);

                    int sex = userBean.getSex();
                    // Sex 0 gets a pink background and the girl icon; 1 gets blue and the boy
                    // icon.
                    if (sex == 0) {
                        holder.mLayoutBg.setBackgroundColor(Color.parseColor("#ffc8bc"));
                        holder.mImgSex.setImageResource(R.drawable.iv_girl);
                    } else if (sex == 1) {
                        holder.mLayoutBg.setBackgroundColor(Color.parseColor("#a6dbf7"));
                        holder.mImgSex.setImageResource(R.drawable.iv_boy);
                    }
                    holder.mLayoutBg.setVisibility(View.VISIBLE);

                    holder.mTxtAge.setText(String.valueOf(userBean.getAge()));

                    // Tags come as one '|'-separated string, and entries that are "******", empty
                    // or a single space are skipped. Up to four views are filled while the running
                    // character total stays at most 13. For example, "singing|travel|cooking"
                    // gives totals 7, 13 and 20, so only the first two are shown.
                    TextView[] holderTagViews = {holder.mTxtTagOne, holder.mTxtTagTwo, holder.mTxtTagThree, holder.mTxtTagFour};
                    String tag = userBean.getTag();
                    if (TextUtils.isEmpty(tag.trim())) {
                        holder.mTxtTagOne.setBackgroundColor(Color.parseColor("#ededed"));
                        holder.mTxtTagOne.setVisibility(View.VISIBLE);
                        holder.mTxtTagTwo.setVisibility(View.GONE);
                        holder.mTxtTagThree.setVisibility(View.GONE);
                        holder.mTxtTagFour.setVisibility(View.GONE);
                        holder.mTxtTagOne.setText(getResources().getString(R.string.single_str, "Ta还没有留下标签哦"));
                    } else {
                        String[] userTags = tag.split("\\|");
                        int maxWords = 0;
                        int taViewIndex = 0;
                        for (String tagWord : userTags) {
                            if (tagWord.equals("******") || tagWord.equals("") || tagWord.equals(" ")) {
                                continue;
                            }
                            maxWords += tagWord.length();
                            // Tag views past the last one filled are hidden after the loop.
                            if (maxWords > 13 || taViewIndex >= holderTagViews.length) {
                                break;
                            }
                            if (taViewIndex == 0) {
                                // Only the first tag view gets the pink background; the empty-tag
                                // and ad branches give it other colours.
                                holderTagViews[taViewIndex].setBackgroundColor(Color.parseColor("#fcc0d1"));
                            }
                            holderTagViews[taViewIndex].setVisibility(View.VISIBLE);
                            holderTagViews[taViewIndex].setText(tagWord);
                            taViewIndex++;
                        }
                        // Hides the unfilled views, including any left visible by an earlier bind.
                        for (int i = taViewIndex; i < holderTagViews.length; i++) {
                            holderTagViews[i].setVisibility(View.GONE);
                        }
                    }

                    String city = userBean.getCity();
                    // A null or empty city shows a fixed placeholder.
                    if (TextUtils.isEmpty(city)) {
                        holder.mTxtCity.setText("火星");
                    } else {
                        holder.mTxtCity.setText(city);
                    }

                    // VIP rows use a background image and a fixed height of 90 dp. Non-VIP rows
                    // reset the height to wrap-content because the view may have been a VIP row
                    // before.
                    if (userBean.getIsvip() == 1) {
                        holder.mLayoutRoot.setBackgroundResource(R.drawable.iv_vip_social_bg);
                        int height = AutoSizeUtils.dp2px(context, 90f);
                        ListView.LayoutParams rootParams = new ListView.LayoutParams(ListView.LayoutParams.MATCH_PARENT, height);
                        holder.mLayoutRoot.setLayoutParams(rootParams);
                        holder.mImgVip.setVisibility(View.VISIBLE);
                        int fee = userBean.getVipfee();
                        // The badge depends on vipfee: 5400 and 100000 show the svip tag, and
                        // every other fee shows the vip tag.
                        switch (fee) {
                            case 600:
                                holder.mImgVip.setImageResource(R.drawable.userlist_vip_tag);
                                break;
                            case 1000:
                                holder.mImgVip.setImageResource(R.drawable.userlist_vip_tag);
                                break;
                            case 5400:
                                holder.mImgVip.setImageResource(R.drawable.userlist_svip_tag);
                                break;
                            case 100000:
                                holder.mImgVip.setImageResource(R.drawable.userlist_svip_tag);
                                break;
                            default:
                                holder.mImgVip.setImageResource(R.drawable.userlist_vip_tag);
                                break;
                        }
                        holder.mImgVip.setOnClickListener((view) -> onVipClick(view));

                        holder.mTxtNick.setTextColor(Color.parseColor("#ff0000"));
                    } else {
                        holder.mLayoutRoot.setBackgroundColor(Color.parseColor("#ffffff"));
                        holder.mLayoutRoot.setLayoutParams(new ListView.LayoutParams(ListView.LayoutParams.MATCH_PARENT, ListView.LayoutParams.WRAP_CONTENT));
                        holder.mImgVip.setVisibility(View.GONE);
                        holder.mTxtNick.setTextColor(Color.parseColor("#4e3325"));
                    }

                    holder.mLayoutGift.setVisibility(View.VISIBLE);
                    holder.mLayoutGift.setTag(position);

                    int receive_gift_count = userBean.getReceivegiftcount(); // 接收礼物数
                    TextView txt_giftnum = (TextView) holder.mLayoutGift.findViewById(R.id.userlist_tv_gift_num);
                    // Counts up to 9999 show as they are. Larger counts show in units of ten
                    // thousand with one decimal and a "w" suffix; for example, 15000 gives "1.5w"
                    // and 12345 gives "1.2w".
                    if (receive_gift_count <= 9999) {
                        txt_giftnum.setText(String.valueOf(receive_gift_count));
                    } else {
                        DecimalFormat df = new DecimalFormat("0.0");
                        txt_giftnum.setText(df.format(receive_gift_count / 10000.0F) + "w");
                    }

                    holder.mLayoutGift.setOnClickListener((view) -> onGiftClick(nick, holder, view));
                    return null;
                }

                // Logs an analytics event, then opens the VIP screen.
                private void onVipClick(View view) {
                    StatService.onEvent(context, "200403", "toVIP", 1);
                    Intent i = new Intent(context, VipActivity.class);
                    context.startActivity(i);
                }

                // Logs an analytics event and passes the nick and user id to callback, which must
                // already be set.
                private void onGiftClick(String nick, OnlineUsersViewHolder holder, View view) {
                    StatService.onEvent(context, "200433", "clickGift", 1);
                    callback.onGiftSend(nick, holder.userId);
                }
            };
            mPullToRefreshListView.setAdapter(adapter);
        }
        lastRefreshTime = System.currentTimeMillis();
    }

    /**
     * Runs on the main thread. It acts only on "unfollow_user", and only when a user is pending.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void unfollowUserEvent(EventMessage event) {
        if ("unfollow_user".equals(event.getMessage()) && pendingUnfollowUser != null) {
            unfollowUser(pendingUnfollowUser);
        }
    }

    /**
     * On success, marks the bean as followed, redraws the list and posts "update_followed_users"
     * on the event bus. On failure, BaseEntityObserver handles it and the bean is left unchanged.
     */
    private void followUser(OnlineUserBean.ListBean userBean) {
        RetrofitFactory.getInstance()
                .getApi()
                .updateFollow(ApiParams.followParams(userBean.getUserid()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseEntityObserver<EmptyEntity>() {
                    @Override
                    protected void onSuccess(EmptyEntity data) {
                        userBean.setIs_follow(1);
                        ToastUtils.showToast("已关注");
                        adapter.notifyDataSetChanged();
                        org.greenrobot.eventbus.EventBus.getDefault().post(new EventMessage("update_followed_users"));
                    }
                });
    }

    /**
     * Works like followUser with the unfollow parameters; a successful call also clears
     * pendingUnfollowUser.
     */
    private void unfollowUser(OnlineUserBean.ListBean userBean) {
        RetrofitFactory.getInstance()
                .getApi()
                .updateFollow(ApiParams.unfollowParams(userBean.getUserid()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseEntityObserver<EmptyEntity>() {
                    @Override
                    protected void onSuccess(EmptyEntity data) {
                        pendingUnfollowUser = null;
                        userBean.setIs_follow(0);
                        ToastUtils.showToast("取消关注");
                        adapter.notifyDataSetChanged();
                        org.greenrobot.eventbus.EventBus.getDefault().post(new EventMessage("update_followed_users"));
                    }
                });
    }

    /**
     * Fetches one page with the current sex, voiceDesc, offset and pageSize. clearData true
     * replaces dataList (reload and pull-down), and false appends (pull-up).
     */
    private void loadUsers(final boolean clearData) {
        // Asks for more ads when fewer than 12 unplaced ads remain; for example, 15 ads with the
        // cursor at 5 leave 10, so a request is made. Ads arrive through the listener, so this
        // page can use only the ads already in adList.
        if (adList.size() < adListCursor + 12) {
            requestAdIfNeeded();
        }
        RetrofitFactory
                .getInstance()
                .getApi()
                .getOnlineUsers(
                        ApiParams.onlineUsersParams(LoginTokenStore.loadToken(),
                                sex, voiceDesc, offset, pageSize))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseEntityObserver<OnlineUserBean>() {
                    @Override
                    protected void onSuccess(OnlineUserBean onlineUser) {
                        mLoadingView.stop();
                        // A null body only ends the pull.
                        if (onlineUser == null) {
                            mPullToRefreshListView.onRefreshComplete();
                            return;
                        } // end of if
                        userList = onlineUser.getList();
                        // An empty page shows the empty text, and dataList is left as it was even
                        // when clearData is true.
                        if (userList.isEmpty()) {
                            ViewUtils.show(OnlineUsersFragment.this.mTxtEmpty);
                            mPullToRefreshListView.onRefreshComplete();
                        } else {
                            ViewUtils.hide(mTxtEmpty);
                            if (clearData) {
                                dataList.clear();
                            }
                            for (int i = 0; i < userList.size(); i++) { // start loop
                                Map<String, Object> map = new HashMap<>();
                                map.put("userKey", userList.get(i));
                                dataList.add(map);
                                itemsSinceAd++;
                                // When the current gap is reached, the counter resets and the next
                                // gap is chosen. An ad is added only if an unplaced ad exists and
                                // ads are enabled; otherwise the slot passes with no ad.
                                if (itemsSinceAd == adInsertPositions[adGroupIndex]) {
                                    itemsSinceAd = 0;
                                    adGroupIndex++;
                                    if (adGroupIndex > 2) {
                                        adGroupIndex = 0;
                                    }
                                    if (adListCursor < adList.size() && !adsDisabled) {
                                        CommonUtils.log(">>>list add ad");
                                        Map<String, Object> msg = new HashMap<>();
                                        msg.put("adkey", adList.get(adListCursor));
                                        dataList.add(msg);
                                        adListCursor++;
                                    } else {
                                        CommonUtils.log(">>>list no ad");
                                    }
                                }
                            }

                            // Replace mode goes through refreshAdapter, so the first page creates
                            // the adapter and the time is recorded. Append mode only notifies an
                            // adapter that already exists.
                            if (pageMode == 0) {
                                refreshAdapter();
                            } else if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                            mPullToRefreshListView.onRefreshComplete();
                        } // end of else
                    }

                    @Override
                    public void onError(Throwable t) {
                        super.onError(t);
                        mPullToRefreshListView.onRefreshComplete();
                        mLoadingView.stop();
                    }

                    @Override
                    protected void onFailWithData(OnlineUserBean data, String message) {
                        super.onFailWithData(data, message);
                        mPullToRefreshListView.onRefreshComplete();
                        mLoadingView.stop();
                    }
                });
    }

    /**
     * Skips the request when ads are disabled locally or "ad_status" in prefs is 3; a missing
     * value defaults to 1. Otherwise it asks the SDK for 10 ads.
     */
    private void requestAdIfNeeded() {
        int switchFromServer = prefs.getInt("ad_status", 1);
        if (adsDisabled || switchFromServer == 3) {
            return;
        }
        nativeAd.loadAD(10);
    }

    /**
     * Loaded ads are appended to the fragment's adList; the listener parameter has the same name
     * as the field, hence the qualified name. The other callbacks do nothing.
     */
    private void initNativeAd() {
        nativeAd = new NativeAD(context, "YOUR_GDT_APP_ID",
                "YOUR_GDT_POS_ID", new NativeAD.NativeAdListener() {
            @Override
            public void onADLoaded(List<NativeADDataRef> adList) {
                OnlineUsersFragment.this.adList.addAll(adList);
            }

            @Override
            public void onNoAD(AdError error) {

            }

            @Override
            public void onADStatusChanged(NativeADDataRef nativeADDataRef) {

            }

            @Override
            public void onADError(NativeADDataRef nativeADDataRef, AdError adError) {

            }
        });
        nativeAd.setBrowserType(BrowserType.Inner);
        nativeAd.setDownAPPConfirmPolicy(DownAPPConfirmPolicy.Default);
    }

    /**
     * Only stores the new filters; they apply to the next request, such as one started by
     * reloadUsers.
     */
    public void setFilter(int sex, int voiceDesc) {
        this.sex = sex;
        this.voiceDesc = voiceDesc;
    }

    public void setCallback(GiftListener callback) {
        this.callback = callback;
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
        Map<String, Object> dataMap = dataList.get(position - 1);
        if (dataMap.containsKey("adkey")) {
            NativeADDataRef adDataRef = (NativeADDataRef) dataMap.get("adkey");
            adDataRef.onClicked(view);
            return;
        }

        StatService.onEvent(context, "4001005", "UserProfileClick");
        // The holder comes from the view tag; its userId and headUrl were set in bindView.
        OnlineUsersViewHolder viewHolder = (OnlineUsersViewHolder) view.getTag();
        SharedPreferences pref = context.getSharedPreferences("social_sp",
                Context.MODE_PRIVATE);
        android.content.SharedPreferences.Editor editor = pref.edit();
        editor.putString("socail_profile_opuserid", viewHolder.userId);
        editor.putString("socialop_nick", viewHolder.mTxtNick.getText()
                .toString());
        editor.putString("socialop_headurl", viewHolder.headUrl);
        editor.putString("socialop_city", viewHolder.mTxtCity.getText()
                .toString());
        editor.putInt("last_page", 1);
        editor.putInt("last_last_page", 1); //(获取上上一页索引)
        editor.apply();
        ((IndexActivity) parentActivity.getParent()).selectSocialOpProfileTab();
    }

    @Override
    protected boolean useEventBus() {
        return true;
    }

}
