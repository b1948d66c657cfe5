/*
 * Lists online users in a pull-to-refresh list, filtered by sex and voice description, and mixes
 * in native ad rows. onViewCreated must run readArguments first, since it creates the context,
 * prefs and the ad and item lists that every later step uses. It then builds the ad loader,
 * requests ads, wires the list and calls reload to fetch the first page. Requests go through
 * ApiClient with callback, listener and task classes that receive this fragment. updateAdapter
 * creates the adapter once, afterwards only notifies it, and stamps lastLoadTime for
 * refreshIfStale.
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
import com.garsato.bean.OnlineUserBean;
import com.qq.e.ads.cfg.BrowserType;
import com.qq.e.ads.cfg.DownAPPConfirmPolicy;
import com.qq.e.ads.nativ.NativeAD;
import com.qq.e.ads.nativ.NativeADDataRef;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import thirdparty.pulltorefresh.library.PullToRefreshBase;
import thirdparty.pulltorefresh.library.PullToRefreshListView;

import unnamed.ApiClient;

public class OnlineUsersFragment extends Fragment implements AdapterView.OnItemClickListener {

    List<Map<String, Object>> items;
    List<OnlineUserBean.DataBean.ListBean> userBeans;
    SharedPreferences prefs;
    int pageStart;
    int pageSize;
    /**
     * Time in milliseconds of the last adapter update; 0 means nothing has loaded yet.
     */
    long lastLoadTime;
    private UserListAdapter adapter;
    Context context;
    @BindView(R.id.online_user_pb_load)
    ProgressBar mPbLoad;
    @BindView(R.id.online_user_list)
    PullToRefreshListView mPullToRefreshListView;
    static final String[] labelNames = {"火星", "木星", "水星", "金星", "天王星", "海王星", "冥王星", "土星", "九重天"};
    static final int[] milestones = {4, 8, 13, 17, 20, 26, 33, 37, 42, 44, 46, 48};
    SocialListCallback callback;
    private int sexFilter;
    private int voiceDescFilter;
    private NativeAD nativeAd;
    /**
     * Fetched ads; reload drops the first loadedCount of them and keeps the rest.
     */
    List<NativeADDataRef> adRefs;
    int loadedCount;
    boolean adFree = false;
    int pageNumber;
    int cursor;
    int rowOffset;

    private void loadData(boolean isRefresh) {
        // Requests more ads when the buffered count is below loadedCount plus 12. For example,
        // with 10 used and 15 buffered, 15 < 22, so a batch is requested before the user page.
        int margin = loadedCount + 12;
        if (adRefs.size() < margin) {
            loadAdIfAllowed();
        }
        ApiClient.getOnlineUsers(context, sexFilter, voiceDescFilter, pageStart, pageSize, new OnlineUsersLoadCallback(this, isRefresh));
    }

    private void readArguments() {
        Bundle bundle = getArguments();
        // The arguments must hold both keys as ints; a missing key unboxes null and throws.
        sexFilter = (int) bundle.get("sex");
        voiceDescFilter = (int) bundle.get("voicedesc");
        context = getActivity();
        adRefs = new ArrayList<>();
        items = new ArrayList<>();
        prefs = context.getSharedPreferences("robot_talk", Context.MODE_PRIVATE);
        checkAdFree();
    }

    private void setupListView() {
        mPbLoad.setVisibility(View.VISIBLE);
        mPullToRefreshListView.setOnItemClickListener(this);
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        mPullToRefreshListView.setOnRefreshListener(new OnlineUsersRefreshListener(this));
    }

    /**
     * Ad-free only while the stored flag is set and the stored expiry, compared in seconds since
     * the epoch, is still in the future. A missing expiry defaults to 0 and so counts as expired.
     */
    private void checkAdFree() {
        boolean af = prefs.getBoolean("sdpovkstmwtm", false);
        long expr = prefs.getLong("jsfaiukaekq", 0);
        long ts = System.currentTimeMillis() / 1000;
        if (af && expr > ts) {
            adFree = true;
        } else {
            adFree = false;
        }
    }

    /**
     * Reloads as a refresh when nothing has loaded or the last update is over 60 seconds old.
     * Otherwise it posts OnlineUsersDelayedTask to run one second later on a Handler bound to the
     * calling thread's looper.
     */
    final void refreshIfStale() {
        if (lastLoadTime == 0
                || System.currentTimeMillis() - lastLoadTime > 1000 * 60) {
            loadData(true);
        } else {
            new Handler().postDelayed(new OnlineUsersDelayedTask(this), 1000);
        }
    }

    final void updateAdapter() {
        if (this.adapter != null) {
            this.adapter.notifyDataSetChanged();
        } else {
            this.adapter = new OnlineUsersAdapter(this, items);
            mPullToRefreshListView.setAdapter(this.adapter);
        }
        lastLoadTime = System.currentTimeMillis();
    }


    private void loadAdIfAllowed() {
        // An ad_status of 3 blocks ad requests even when not ad-free; the default of 1 allows
        // them.
        int st = prefs.getInt("ad_status", 1);
        if (!adFree) {
            if (st == 3) {
                return;
            }
            // Each request asks for 16 ads, which arrive through OnlineUsersAdListener.
            nativeAd.loadAD(16);
        }
    }

    private void initNativeAd() {
        nativeAd = new NativeAD(context, "YOUR_GDT_APP_ID",
                "YOUR_GDT_POS_ID", new OnlineUsersAdListener(this));
        nativeAd.setBrowserType(BrowserType.Inner);
        nativeAd.setDownAPPConfirmPolicy(DownAPPConfirmPolicy.Default);
    }

    /**
     * Keeps only the ads after the first loadedCount; for example, 20 buffered with 8 used leaves
     * the last 12. It then resets paging to start 0 with 10 per page and loads as a refresh.
     */
    public void reload() {
        // Retain the ad list.
        List<NativeADDataRef> newList = new ArrayList<>();
        newList.addAll(adRefs);
        adRefs.clear();
        for (int i = loadedCount; i < newList.size(); i++) {
            adRefs.add(newList.get(i));
        }
        newList.clear();
        pageNumber = 0;
        loadedCount = 0;
        cursor = 0;
        pageStart = 0;
        pageSize = 10;
        rowOffset = 0;
        loadData(true);
    }

    /**
     * Only stores the filters; they take effect on the next loadData, such as the one from reload.
     */
    public void setFilters(int sex, int vd) {
        sexFilter = sex;
        voiceDescFilter = vd;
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
        readArguments();
        initNativeAd();
        // Needs nativeAd from the line above and prefs from readArguments.
        loadAdIfAllowed();
        setupListView();
        reload();
    }

    public void setCallback(SocialListCallback cb) {
        callback = cb;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view,
                            int position, long id) {
        // Positions are one ahead of items, so position 1 maps to index 0. Ad rows hold their ad
        // object under "adkey", and that object receives the click.
        Map<String, Object> item = this.items.get(position - 1);
        if (item.containsKey("adkey")) {
            NativeADDataRef adItem = (NativeADDataRef) item.get("adkey");
            adItem.onClicked(view);
        } else {
            UserListViewHolder holder = (UserListViewHolder) view.getTag();
            // The chosen user's id, nick, head URL and city go to "social_sp". commit writes
            // synchronously, so they are stored before the profile opens.
            SharedPreferences userdata = context.getSharedPreferences("social_sp", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = userdata.edit();
            editor.putString("socail_profile_opuserid", holder.primaryText);
            editor.putString("socialop_nick", holder.mTxtNick.getText().toString());
            editor.putString("socialop_headurl", holder.secondaryText);
            editor.putString("socialop_city", holder.mTxtCity.getText().toString());
            editor.putInt("last_page", 1);
            editor.putInt("last_last_page", 1);
            editor.commit();
            // Logs the click event, then opens the profile through the activity's parent, which
            // must be an IndexActivity or the cast throws.
            StatService.onEvent(context, "4001005", "UserProfileClick");
            ((IndexActivity) ((Activity) context).getParent()).openUserProfile();
        }
    }
}
