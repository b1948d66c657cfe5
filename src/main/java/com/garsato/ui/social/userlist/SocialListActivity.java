/*
 * Hosts the social user list screen, which swaps between an online-users fragment, a today-ranking
 * fragment and a follow fragment under a row of header titles, and applies a sex/voice filter that
 * is persisted in SharedPreferences. Fragments report gift actions back through the listener
 * interfaces this class implements. A gift is either sent directly or first paid for through
 * Alipay or WeChat; the payment result then triggers sendPendingGift. A background thread cycles
 * other users' gift records through a marquee bar while the page is resumed. New-message badges
 * come from a socket shared by the application and from a broadcast receiver registered in
 * onCreate. initData must run before onCreate's own steps, because they read prefs and
 * fragmentList.
 */
package com.garsato.ui.social.userlist;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.baidu.mobstat.StatService;
import com.garsato.GarsatoApplication;
import com.garsato.R;
import com.garsato.bean.base.EmptyEntity;
import com.garsato.bean.request.PurchaseGiftInfoReq;
import com.garsato.bean.social.SocialGiftBean;
import com.garsato.bean.social.UserRankingBean;
import com.garsato.connect.MessageHolder;
import com.garsato.ui.IndexActivity;
import com.garsato.ui.social.SocialSysMsgActivity;
import com.garsato.widget.AlwaysMarqueeTextView;
import com.garsato.widget.PayDialog2;
import com.garsato.widget.gift.CustomGiftView;

import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.garsato.activity.BaseActivity;
import unnamed.GiftOperateEvent;
import com.garsato.activity.HttpConfig;
import com.google.gson.Gson;
import unnamed.MaidInfo;
import unnamed.BaseEntityObserver;
import unnamed.GameApi2;
import unnamed.ApiParams;
import unnamed.RetrofitFactory;
import unnamed.ErrorLogger;
import com.garsato.util.CommonUtils;
import unnamed.HttpHelper;
import unnamed.LoginTokenStore;
import unnamed.ChatMessageDao;
import unnamed.ToastUtils;
import unnamed.ViewUtils;
import unnamed.WechatPayManager;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * 用户列表页面，含在线用户列表和关注用户列表
 */
public class SocialListActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener, GiftListener,
        CustomGiftView.OnGiftClickListener {

    Context context;//上下文
    SharedPreferences prefs;//偏好设置
    /**
     * Opens the same "social_sp" file as prefs, so writes through either field are visible through
     * the other.
     */
    private SharedPreferences socialPrefs;//社区偏好设置
    IndexActivity indexActivity;//主页面Activity
    private CustomGiftView giftView;//礼物列表自定义View

    RelativeLayout headerLayout;//标题栏图层
    ImageButton backButton;//返回按钮
    private ImageView newMsgIcon;//新消息图标
    RadioGroup tabGroup;//标签按钮组
    private TextView boyTitle;//男生标题按钮
    private TextView girlTitle;//女生标题按钮
    private TextView rankingTitle;//今日榜标题按钮
    private TextView followTitle;//我的关注标题按钮

    private TextView onlineTitle;//在线按钮

    RadioButton listTabButton;//列表标签按钮
    TextView titleText;//标题
    ImageView filterArrow;//筛选人群箭头按钮

    RadioButton msgTab;//消息标签按钮
    RadioButton profileTab;//我的标签按钮

    private RelativeLayout recordLayout;//跑马灯栏目图层
    private AlwaysMarqueeTextView recordText;//跑马灯
    private ViewStub giftViewStub;//送礼物界面的ViewStub
    private RelativeLayout giftPanel;//送礼面板

    TextView filterText;//筛选人群文字

    private OnlineUsersFragment onlineFragment;//在线用户Fragment
    private TodayRankingFragment rankingFragment;//今日榜Fragment
    private FollowUsersFragment followFragment;//关注用户Fragment
    private List<Fragment> fragmentList;//Fragment管理列表

    PopupWindow filterPopup;//筛选人群的PopupWindow
    String appChannel;//渠道号
    /**
     * Tracks whether the filter popup is open so the title click can toggle it; it is resynced
     * from filterPopup.isShowing() on each click.
     */
    boolean popupShowing;//筛选人群的PopupWindow是否显示
    private String targetUserId;//赠送礼物对象的userid
    /**
     * Sex filter for the online list: 0 shows women, 1 shows men, 2 shows everyone, matching the
     * labels in updateFilterText.
     */
    int selectedSex;//选择的性别
    /**
     * Voice filter: 0 shows users without a voice intro, 1 users with one, 2 everyone.
     */
    int selectedVoice;//选择的音频
    private int selectedGiftIndex;//选择的礼物下标
    private int pendingGiftNumber;//赠送礼物的数量
    /**
     * Count written into the purchase JSON. onGiftPurchase seeds it from giftType, and the pay
     * callback replaces it with the chosen num for gift indexes 8 and above.
     */
    private int giftCount;//购买礼物的数量
    private PayDialog2 giftDialog;//选择支付金额对话框

    /**
     * Also the loop condition of the marquee thread, so clearing it in onPause (or at the end of a
     * pass) stops that thread.
     */
    private boolean resumed = false;//页面是否处于前台
    /**
     * Decides whether sendPendingGift sends the bought gift after payment or only reloads the gift
     * list.
     */
    private boolean hasPendingGift = false;//支付完成后是否需要赠送礼物

    private PayHandler payHandler;//支付Handler

    /**
     * Only read in onGiftSend's success path, where a 20-second auto-hide is scheduled while it is
     * false; onPause resets it.
     */
    private boolean recordVisibleFlag = false;//跑马灯图层是否显示

    private Thread recordThread;//跑马灯线程

    /**
     * Mirrors the "show_social_pro_0217" preference: false means the profile tab has never been
     * opened and still shows its highlighted icon.
     */
    private boolean profileTabChecked;//我的标签是否已被点开过

    /**
     * These three timestamps back canTapTab's per-title debounce, one slot per online, boy and
     * girl title.
     */
    private long lastOnlineClickTime;//上次在线按钮点击的时间
    private long lastBoyClickTime;//上次男生按钮点击的时间
    private long lastGirlClickTime;//上次女生按钮点击的时间
    Vibrator vibrator;//震动器

    private Socket socket;//Socket连接
    /**
     * Guards against emitting "login" more than once per connection; the disconnect listener
     * clears it so the next connect logs in again.
     */
    private boolean socketLoggedIn;//Socket是否已登录

    /**
     * Used by the receiver both to detect duplicate incoming messages and to insert new ones.
     */
    ChatMessageDao giftRecordDb;//聊天消息数据库

    private BroadcastReceiver sysMsgReceiver;//消息广播接收器

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sysMsgReceiver = new SocialListReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("social_list_msg");
        // On Android 13 and later the runtime receiver is registered as not exported, so only
        // broadcasts from this app reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(sysMsgReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(sysMsgReceiver, intentFilter);
        }
        // Must precede initUserListFragments, because the fragment's arguments are built from
        // selectedSex and selectedVoice.
        loadSexSelection();
        initUserListFragments(savedInstanceState);
    }

    /**
     * 初始化用户列表Fragment内容
     *
     * @param savedInstanceState 系统数据
     */
    private void initUserListFragments(Bundle savedInstanceState) {
        // After a process restore the fragment manager already holds the old fragments. The one at
        // index 0 is taken as the online list and the rest are removed with commitNow, so they are
        // gone before showFragment runs. fragmentList is then reset to hold only that fragment.
        if (savedInstanceState != null) {
            fragmentList = getSupportFragmentManager().getFragments();
            if (fragmentList.size() > 0) {
                onlineFragment = (OnlineUsersFragment) fragmentList.get(0);
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                for (int i = 1; i < fragmentList.size(); i++) {
                    transaction.remove(fragmentList.get(i));
                }
                transaction.commitNow();
                fragmentList.clear();
                fragmentList.add(onlineFragment);
            }
        } else {
            onlineFragment = new OnlineUsersFragment();
        }
        // The callback is reattached on both paths, because a restored fragment does not keep the
        // listener reference from before.
        onlineFragment.setCallback(this);

        Bundle bundle = new Bundle();
        bundle.putInt("sex", selectedSex);
        bundle.putInt("voicedesc", selectedVoice);
        onlineFragment.setArguments(bundle);
        showFragment(onlineFragment);
    }

    /**
     * 显示Fragment
     *
     * @param fragment Fragment
     */
    private void showFragment(Fragment fragment) {
        // Adds the fragment to the container on first use and records it in fragmentList, then
        // hides every other tracked fragment. Only the requested one stays visible, and the
        // fragments are kept alive rather than replaced.
        if (fragment == null) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (!fragment.isAdded()) {
            fragmentList.add(fragment);
            transaction.add(R.id.sociallist_fl_userlist_content, fragment);
        }
        for (Fragment f : fragmentList) {
            if (f != fragment) {
                transaction.hide(f);
            }
        }
        transaction.show(fragment);
        // Commits synchronously and tolerates an already saved state, so the switch is applied
        // immediately even if a click arrives after onSaveInstanceState.
        transaction.commitNowAllowingStateLoss();
    }

    /**
     * 根据显示的Fragment更新按钮颜色
     *
     * @param f        显示的Fragment
     * @param tabIndex 在线用户列表的筛选，1:男生，0:女生，其他:全部
     */
    private void updateTabColors(Fragment f, int tabIndex) {
        // Exactly one title gets white text and the "select" background, and the others get the
        // red text and dashed background. For the online fragment the title is chosen by tabIndex
        // (1 boy, 0 girl, anything else such as -99 the plain online title). Any fragment other
        // than online or ranking highlights the follow title.
        String redColor = "#b39381";
        String whiteColor = "#ffffff";
        if (f == onlineFragment) {
            if (tabIndex == 1) {
                onlineTitle.setTextColor(Color.parseColor(redColor));
                boyTitle.setTextColor(Color.parseColor(whiteColor));
                girlTitle.setTextColor(Color.parseColor(redColor));
                rankingTitle.setTextColor(Color.parseColor(redColor));
                followTitle.setTextColor(Color.parseColor(redColor));

                onlineTitle.setBackgroundResource(R.drawable.social_list_title_bg_dash);
                boyTitle.setBackgroundResource(R.drawable.social_list_title_bg_select);
                girlTitle.setBackgroundResource(R.drawable.social_list_title_bg_dash);
                rankingTitle.setBackgroundResource(R.drawable.social_list_title_bg_dash);
                followTitle.setBackgroundResource(R.drawable.social_list_title_bg_dash);
            } else if (tabIndex == 0) {
                onlineTitle.setTextColor(Color.parseColor(redColor));
                boyTitle.setTextColor(Color.parseColor(redColor));
                girlTitle.setTextColor(Color.parseColor(whiteColor));
                rankingTitle.setTextColor(Color.parseColor(redColor));
                followTitle.setTextColor(Color.parseColor(redColor));
                onlineTitle.setBackgroundResource(R.drawable.social_list_title_bg_dash);
                boyTitle.setBackgroundResource(R.drawable.social_list_title_bg_dash);
                girlTitle.setBackgroundResource(R.drawable.social_list_title_bg_select);
                rankingTitle.setBackgroundResource(R.drawable.social_list_title_bg_dash);
                followTitle.setBackgroundResource(R.drawable.social_list_title_bg_dash);
            } else {
                onlineTitle.setTextColor(Color.parseColor(whiteColor));
                boyTitle.setTextColor(Color.parseColor(redColor));
                girlTitle.setTextColor(Color.parseColor(redColor));
                rankingTitle.setTextColor(Color.parseColor(redColor));
                followTitle.setTextColor(Color.parseColor(redColor));
                onlineTitle.setBackgroundResource(R.drawable.social_list_title_bg_select);
                boyTitle.setBackgroundResource(R.drawable.social_list_title_bg_dash);
                girlTitle.setBackgroundResource(R.drawable.social_list_title_bg_dash);
                rankingTitle.setBackgroundResource(R.drawable.social_list_title_bg_dash);
                followTitle.setBackgroundResource(R.drawable.social_list_title_bg_dash);
            }
        } else if (f == rankingFragment) {
            onlineTitle.setTextColor(Color.parseColor(redColor));
            boyTitle.setTextColor(Color.parseColor(redColor));
            girlTitle.setTextColor(Color.parseColor(redColor));
            rankingTitle.setTextColor(Color.parseColor(whiteColor));
            followTitle.setTextColor(Color.parseColor(redColor));
            onlineTitle.setBackgroundResource(R.drawable.social_list_title_bg_dash);
            boyTitle.setBackgroundResource(R.drawable.social_list_title_bg_dash);
            girlTitle.setBackgroundResource(R.drawable.social_list_title_bg_dash);
            rankingTitle.setBackgroundResource(R.drawable.social_list_title_bg_select);
            followTitle.setBackgroundResource(R.drawable.social_list_title_bg_dash);
        } else {
            onlineTitle.setTextColor(Color.parseColor(redColor));
            boyTitle.setTextColor(Color.parseColor(redColor));
            girlTitle.setTextColor(Color.parseColor(redColor));
            rankingTitle.setTextColor(Color.parseColor(redColor));
            followTitle.setTextColor(Color.parseColor(whiteColor));
            onlineTitle.setBackgroundResource(R.drawable.social_list_title_bg_dash);
            boyTitle.setBackgroundResource(R.drawable.social_list_title_bg_dash);
            girlTitle.setBackgroundResource(R.drawable.social_list_title_bg_dash);
            rankingTitle.setBackgroundResource(R.drawable.social_list_title_bg_dash);
            followTitle.setBackgroundResource(R.drawable.social_list_title_bg_select);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-checks the list tab each time, because the message and profile tabs hand control to
        // IndexActivity and leave their own button checked.
        listTabButton.setChecked(true);

        StatService.onResume(this);
        if (indexActivity == null) {
            indexActivity = (IndexActivity) this.getParent();
        }
        // -99 means no WeChat payment result is waiting. The stored value is reset to -99 before
        // it is acted on, so a result is handled only once, and only 0 leads to sendPendingGift.
        int result = prefs.getInt("wechat_pay_result", -99);
        if (result != -99) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("wechat_pay_result", -99);
            editor.apply();
            switch (result) {
                case 0:
                    sendPendingGift();
                    break;
                default:
                    break;
            }
        }
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("last_page", -1);
        editor.putInt("last_last_page", -1);
        editor.apply();

        // Restores the message tab badge from the flag that the receiver sets when a social
        // message arrives.
        if (prefs.getBoolean("social_chat_new_msg", false)) {
            Drawable drawable = this.getResources().getDrawable(R.drawable.rb_msg_true);
            msgTab.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
        } else {
            Drawable drawable = this.getResources().getDrawable(R.drawable.rb_msg_false);
            msgTab.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
        }
        // Broadcasts page 4 so listeners of "update_page" learn this page is in front; the sender
        // does not depend on who receives it.
        Intent intent = new Intent();
        intent.setAction("update_page");
        intent.putExtra("page", 4);
        this.sendBroadcast(intent);

        // Set before showRecordMarquee, because the marquee thread exits immediately while this
        // flag is false.
        resumed = true;
        boolean showProfile = prefs.getBoolean("show_social_pro_0217", false);
        // Only redraws the profile icon when the stored flag differs from the cached one, for
        // example after the tab was opened from another screen.
        if (showProfile != profileTabChecked) {
            profileTabChecked = showProfile;
            if (!profileTabChecked) {
                Drawable drawable = this.getResources().getDrawable(R.drawable.rb_profile_true);
                profileTab.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
            } else {
                Drawable drawable = this.getResources().getDrawable(R.drawable.rb_profile_false);
                profileTab.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
            }
        }
        showRecordMarquee();
        updateFilterText(selectedSex, selectedVoice);
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
        // Closes the filter popup and resets its arrow so the page resumes with the filter closed.
        if (filterPopup != null && filterPopup.isShowing()) {
            filterPopup.dismiss();
        }
        filterArrow.setImageResource(R.drawable.iv_pop_down);
        popupShowing = false;
        // Stops any vibration pattern started by the receiver for an incoming message.
        if (vibrator != null) {
            vibrator.cancel();
        }
        // Ends the marquee thread's outer loop after its current pass and hides the bar at once.
        resumed = false;
        recordLayout.setVisibility(View.GONE);
        recordVisibleFlag = false;
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_sociallist);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (sysMsgReceiver != null) {
            unregisterReceiver(sysMsgReceiver);
        }
        // The socket belongs to the application object. Disconnecting and removing the three
        // listeners stops it from calling into this destroyed activity.
        socket.disconnect();
        socket.off(Socket.EVENT_CONNECT, onConnectListener);
        socket.off(Socket.EVENT_DISCONNECT, onDisconnectListener);
        socket.off("new_msg", onNewMsgListener);
    }

    @Override
    protected void initData() {
        context = this;
        // In the shown code indexActivity is always taken from the parent activity, and onResume
        // takes it again if it is still null.
        indexActivity = (IndexActivity) this.getParent();
        prefs = getSharedPreferences("social_sp", Context.MODE_PRIVATE);
        socialPrefs = context.getSharedPreferences("social_sp", Context.MODE_PRIVATE);
        appChannel = HttpConfig.CHANNEL_ID;
        popupShowing = false;
        giftRecordDb = new ChatMessageDao(context);

        payHandler = new PayHandler(this);
        fragmentList = new ArrayList<>();

        // The listeners are attached before connect(), so the connect event, which triggers the
        // socket login, cannot be missed.
        socket = ((GarsatoApplication) getApplication()).getSocket();
        socket.on(Socket.EVENT_CONNECT, onConnectListener);
        socket.on(Socket.EVENT_DISCONNECT, onDisconnectListener);
        socket.on("new_msg", onNewMsgListener);
        socket.connect();
    }

    private void checkNewSysMsg() {
        // Asks the server to check for new system messages; the success handler is empty, so any
        // effect comes from the server side or the observer base class.
        RetrofitFactory.getInstance().getApi().request(ApiParams.build("censor.check_new_sys_msg"))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseEntityObserver<EmptyEntity>() {
                    @Override
                    protected void onSuccess(EmptyEntity emptyEntity) {

                    }
                });
    }

    /**
     * 加载筛选的人群性别
     */
    private void loadSexSelection() {
        // Picks the sex filter. With no stored choice a user whose own sex is 0 sees sex 1 and a
        // user whose own sex is 1 sees sex 0. A stored "select_sex" wins when the user's sex is
        // known, and an unknown own sex always means 2 (everyone).
        int mySex = prefs.getInt("social_sex", -1);
        int select = prefs.getInt("select_sex", -1);
        if (mySex == 0 || mySex == 1) {
            if (select == -1) {
                if (mySex == 0) {
                    selectedSex = 1;
                } else {
                    selectedSex = 0;
                }
            } else {
                selectedSex = select;
            }
        } else {
            selectedSex = 2;
        }
        // The voice filter always starts at 2 (everyone) on creation.
        selectedVoice = 2;
    }

    @Override
    protected void initViews() {
        headerLayout = (RelativeLayout) findViewById(R.id.sociallist_rl_header);
        backButton = (ImageButton) findViewById(R.id.sociallist_ib_back);
        ImageButton introButton = (ImageButton) findViewById(R.id.sociallist_ib_introduce);
        ImageButton addFriendButton = (ImageButton) findViewById(R.id.ib_msg);
        newMsgIcon = (ImageView) findViewById(R.id.iv_new_msg);

        giftViewStub = (ViewStub) findViewById(R.id.vs_gift_view);

        onlineTitle = (TextView) findViewById(R.id.tv_title_online);
        boyTitle = (TextView) findViewById(R.id.tv_title_boy);
        girlTitle = (TextView) findViewById(R.id.tv_title_girl);
        rankingTitle = (TextView) findViewById(R.id.tv_title_rankings);
        followTitle = (TextView) findViewById(R.id.tv_title_follow);

        tabGroup = (RadioGroup) findViewById(R.id.sociallist_rg_tab);
        listTabButton = (RadioButton) findViewById(R.id.sociallist_rb_list);
        titleText = (TextView) findViewById(R.id.sociallist_tv_title);
        filterArrow = (ImageView) findViewById(R.id.sociallist_iv_pop);

        msgTab = (RadioButton) findViewById(R.id.sociallist_rb_msg);
        profileTab = (RadioButton) findViewById(R.id.sociallist_rb_profile);

        recordLayout = (RelativeLayout) findViewById(R.id.sociallist_rl_record);
        recordText = (AlwaysMarqueeTextView) findViewById(R.id.sociallist_tv_record);

        filterText = (TextView) findViewById(R.id.sociallist_tv_filter);

        backButton.setOnClickListener(this);
        introButton.setOnClickListener(this);
        addFriendButton.setOnClickListener(this);

        onlineTitle.setOnClickListener(this);
        boyTitle.setOnClickListener(this);
        girlTitle.setOnClickListener(this);
        rankingTitle.setOnClickListener(this);
        followTitle.setOnClickListener(this);

        titleText.setOnClickListener(this);

        tabGroup.setOnCheckedChangeListener(this);

        // A profile tab that was never opened gets the highlighted icon here; onCheckedChanged and
        // onResume switch it back.
        profileTabChecked = prefs.getBoolean("show_social_pro_0217", false);
        if (!profileTabChecked) {
            Drawable drawable = this.getResources().getDrawable(R.drawable.rb_profile_true);
            profileTab.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
        }
    }

    /**
     * 显示送礼面板
     */
    private void showGiftPanel() {
        // A ViewStub has a parent only until it is inflated. This branch therefore runs once, and
        // giftPanel, giftView and their listeners are wired only the first time the panel is
        // shown.
        if (giftViewStub.getParent() != null) {
            giftViewStub.inflate();
            giftPanel = findViewById(R.id.rl_gift);
            giftView = findViewById(R.id.custom_gift_view);
            giftView.setOnClickListener(this);
            giftView.setOnGiftClickListener(this);
            // Tapping the dimmed panel area outside the gift view closes the panel.
            giftPanel.setOnClickListener(view -> hideGiftPanel(view));
        }
        ViewUtils.show(giftPanel);
    }

    /**
     * 隐藏送礼面板
     *
     * @param view 送礼面板图层
     */
    private void hideGiftPanel(View view) {
        // Restores the gift view's list before hiding so the next opening starts from its default
        // list.
        giftView.restoreGiftList();
        ViewUtils.hide(giftPanel);
    }

    @Override
    protected void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.sociallist_tv_title:
                StatService.onEvent(context, "4001006", "SelectButtonClick");
                // First syncs popupShowing with whether the popup is actually up, since the
                // confirm button or an outside touch can dismiss it without this flag being
                // cleared. It then toggles: an open popup is dismissed, otherwise a new one is
                // built.
                if (filterPopup != null && filterPopup.isShowing()) {
                    popupShowing = true;
                    filterArrow.setImageResource(R.drawable.iv_pop_up);
                } else {
                    popupShowing = false;
                    filterArrow.setImageResource(R.drawable.iv_pop_down);
                }
                if (popupShowing) {
                    if (filterPopup != null && filterPopup.isShowing()) {
                        filterPopup.dismiss();
                    }
                    filterArrow.setImageResource(R.drawable.iv_pop_down);
                    popupShowing = false;
                } else {
                    showFilterPopup();
                    filterArrow.setImageResource(R.drawable.iv_pop_up);
                    popupShowing = true;
                }
                break;
            case R.id.sociallist_ib_back:
                indexActivity.handleBackKey();
                break;
            case R.id.sociallist_ib_introduce:
                showIntroDialog();
                break;
            case R.id.ib_msg:
                openSysMessages();
                break;
            case R.id.tv_title_online:
                // The online title is debounced at 1500 ms. It applies the stored sex filter and
                // reloads, whereas the boy and girl titles force sex 1 or 0 with a 1000 ms
                // debounce.
                if (canTapTab(1500, 0)) {
                    if (onlineFragment == null) {
                        onlineFragment = new OnlineUsersFragment();
                        onlineFragment.setCallback(this);
                    }
                    showFragment(onlineFragment);
                    onlineFragment.setFilter(selectedSex, selectedVoice);
                    onlineFragment.reloadUsers();
                    updateTabColors(onlineFragment, -99);
                }
                break;
            case R.id.tv_title_boy:
                if (canTapTab(1000, 1)) {
                    if (onlineFragment == null) {
                        onlineFragment = new OnlineUsersFragment();
                        onlineFragment.setCallback(this);
                    }
                    showFragment(onlineFragment);
                    // The boy title forces sex 1 for this load but leaves selectedSex unchanged,
                    // so the filter text and popup still show the user's own choice.
                    onlineFragment.setFilter(1, selectedVoice);
                    onlineFragment.reloadUsers();
                    updateTabColors(onlineFragment, 1);
                }
                break;
            case R.id.tv_title_rankings:
                // The ranking and follow fragments are created lazily on their first click and are
                // not debounced. Later clicks just re-show the existing instance without reloading
                // it.
                if (rankingFragment == null) {
                    rankingFragment = new TodayRankingFragment();
                    rankingFragment.setGiftListener(this);
                }
                showFragment(rankingFragment);
                updateTabColors(rankingFragment, -99);
                break;
            case R.id.tv_title_girl:
                if (canTapTab(1000, 2)) {
                    if (onlineFragment == null) {
                        onlineFragment = new OnlineUsersFragment();
                        onlineFragment.setCallback(this);
                    }
                    showFragment(onlineFragment);
                    onlineFragment.setFilter(0, selectedVoice);
                    onlineFragment.reloadUsers();
                    updateTabColors(onlineFragment, 0);
                }
                break;
            case R.id.tv_title_follow:
                if (followFragment == null) {
                    followFragment = new FollowUsersFragment();
                    followFragment.setListener(this);
                }
                showFragment(followFragment);
                updateTabColors(followFragment, -99);
                break;
            default:
                break;
        }
    }

    /**
     * 判断距离上次点击是否已超过指定间隔
     *
     * @param time         判断距离上次点击时间时间间隔
     * @param tabLastIndex 对应按钮的lastTime下标
     */
    public boolean canTapTab(int time, int tabLastIndex) {
        // Compares now with the last tap stored in the chosen slot (0 online, 1 boy, anything else
        // girl) and always overwrites that slot, even when the tap is rejected. With a 1000 ms
        // window, taps at 0, 900 and 1800 ms after a long pause give allow, reject and reject,
        // because each rejection restarts the window.
        long nowTime = System.currentTimeMillis();
        boolean canClick;
        if (tabLastIndex == 0) {
            canClick = nowTime - lastOnlineClickTime > time;
            lastOnlineClickTime = nowTime;
        } else if (tabLastIndex == 1) {
            canClick = nowTime - lastBoyClickTime > time;
            lastBoyClickTime = nowTime;
        } else {
            canClick = nowTime - lastGirlClickTime > time;
            lastGirlClickTime = nowTime;
        }
        return canClick;
    }

    private void openSysMessages() {
        Intent intent = new Intent(this, SocialSysMsgActivity.class);
        startActivity(intent);
        // Opening the system message list clears the new-message dot that onNewMsgListener shows.
        ViewUtils.hide(newMsgIcon);
    }

    /**
     * 显示社区介绍对话框
     */
    private void showIntroDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this, R.style.CommonDialogStyle);
        View view = View.inflate(this, R.layout.dialog_users_intro, null);
        ImageButton closeButton = (ImageButton) view.findViewById(R.id.users_intro_ib_close);
        final AlertDialog tempDialog = dialog.create();
        tempDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        tempDialog.setCanceledOnTouchOutside(false);
        closeButton.setOnClickListener(view1 -> {
            dismissDialog(tempDialog, view1);
        });
        // The custom view is set after show(), once the dialog window exists, so it replaces the
        // dialog's content rather than the builder's layout.
        tempDialog.show();
        tempDialog.setContentView(view);
    }

    private static void dismissDialog(AlertDialog dialog, View view) {
        dialog.dismiss();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            // Switching to the message tab clears its badge drawable; IndexActivity performs the
            // actual page switch.
            case R.id.sociallist_rb_msg:
                StatService.onEvent(context, "4001003", "MsgButtonClick");
                indexActivity.selectSocialMsgTab();
                Drawable msgDrawable = this.getResources().getDrawable(R.drawable.rb_msg_false);
                msgTab.setCompoundDrawablesWithIntrinsicBounds(null, msgDrawable, null, null);
                break;
            case R.id.sociallist_rb_profile:
                // The first time the profile tab is opened, the seen flag is persisted and the
                // highlighted icon is replaced, so the highlight appears only until the first
                // visit.
                if (!profileTabChecked) {
                    profileTabChecked = true;
                    SharedPreferences.Editor editor1 = prefs.edit();
                    editor1.putBoolean("show_social_pro_0217", true);
                    editor1.apply();
                    Drawable drawable = this.getResources().getDrawable(R.drawable.rb_profile_false);
                    profileTab.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
                }
                StatService.onEvent(context, "4001004", "OwnButtonClick");
                indexActivity.selectSocialProfileTab();
                break;
        }
    }

    /**
     * 显示筛选PopupWindow
     */
    private void showFilterPopup() {
        View filterView = View.inflate(context, R.layout.popup_select, null);

        // A new full-screen popup is created on each open and anchored under the header. A
        // non-null transparent background is set because PopupWindow needs one to dismiss on
        // outside touch or back key on older platform versions.
        filterPopup = new PopupWindow(filterView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        filterPopup.setTouchable(true);
        filterPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        filterPopup.showAsDropDown(headerLayout, 0, 0);

        RadioGroup sexGroup = filterView.findViewById(R.id.select_rg_sex);
        RadioGroup voiceGroup = filterView.findViewById(R.id.select_rg_voice);
        // Pre-checks the radio buttons from the current filter. A value outside 0 to 2 leaves a
        // group unchecked, and confirming then keeps the old value because no case matches.
        switch (selectedSex) {
            case 0:
                sexGroup.check(R.id.select_rb_girlsex);
                break;
            case 1:
                sexGroup.check(R.id.select_rb_boysex);
                break;
            case 2:
                sexGroup.check(R.id.select_rb_allsex);
                break;
        }
        switch (selectedVoice) {
            case 0:
                voiceGroup.check(R.id.select_rb_novice);
                break;
            case 1:
                voiceGroup.check(R.id.select_rb_withvoice);
                break;
            case 2:
                voiceGroup.check(R.id.select_rb_allvoice);
                break;
        }

        LinearLayout sureButton = (LinearLayout) filterView.findViewById(R.id.select_ll_sure);
        sureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StatService.onEvent(context, "4001007", "SelectSureButtonClick");
                // On confirm the popup is dismissed, the checked buttons are mapped back to 0/1/2
                // values, and the values are saved to "select_sex" and "select_voice". The online
                // fragment is then reloaded with the new filter; the fragment reload happens even
                // if another tab is visible.
                filterPopup.dismiss();

                switch (sexGroup.getCheckedRadioButtonId()) {
                    case R.id.select_rb_girlsex:
                        StatService.onEvent(context, "4001009", "SelectGirlSex");
                        selectedSex = 0;
                        break;
                    case R.id.select_rb_boysex:
                        StatService.onEvent(context, "4001010", "SelectBoySex");
                        selectedSex = 1;
                        break;
                    case R.id.select_rb_allsex:
                        StatService.onEvent(context, "4001008", "SelectAllSex");
                        selectedSex = 2;
                        break;
                }
                switch (voiceGroup.getCheckedRadioButtonId()) {
                    case R.id.select_rb_novice:
                        StatService.onEvent(context, "200497", "SelectNoVoice");
                        selectedVoice = 0;
                        break;
                    case R.id.select_rb_withvoice:
                        StatService.onEvent(context, "200496", "SelectWithVoice");
                        selectedVoice = 1;
                        break;
                    case R.id.select_rb_allvoice:
                        StatService.onEvent(context, "200498", "SelectAllVoice");
                        selectedVoice = 2;
                        break;
                }
                updateFilterText(selectedSex, selectedVoice);

                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("select_sex", selectedSex);
                editor.putInt("select_voice", selectedVoice);
                editor.apply();

                // Clearing the reference lets the next title click see the popup as closed and
                // build a fresh one.
                filterPopup = null;
                filterArrow.setImageResource(R.drawable.iv_pop_down);
                onlineFragment.setFilter(selectedSex, selectedVoice);
                onlineFragment.reloadUsers();
            }
        });
    }

    /**
     * 更新筛选文字
     */
    private void updateFilterText(int sex, int voice) {
        // Builds "sex、voice" for the filter label. Any value other than 0 or 1 falls back to the
        // unrestricted label, so sex 2 with voice 1 shows "不限、有语音简介".
        String sexStr;
        switch (sex) {
            case 0:
                sexStr = "美女";
                break;
            case 1:
                sexStr = "帅哥";
                break;
            case 2:
                sexStr = "不限";
                break;
            default:
                sexStr = "不限";
                break;
        }
        String voiceStr;
        switch (voice) {
            case 0:
                voiceStr = "没有语音简介";
                break;
            case 1:
                voiceStr = "有语音简介";
                break;
            case 2:
                voiceStr = "不限";
                break;
            default:
                voiceStr = "不限";
                break;
        }
        String str = sexStr + "、" + voiceStr;
        filterText.setText(str);
    }

    @Override
    public void onGiftSend(String nick, String userid) {
        // Shows the panel first, because giftView exists only after the stub has been inflated.
        // targetUserId is kept for the later purchase, ranking and payment calls. When the target
        // is the current user, the panel lists received gifts under the label "我" instead of
        // showing a send header.
        showGiftPanel();
        targetUserId = userid;
        if (socialPrefs.getString("social_userid", "").equals(userid)) {
            giftView.loadReceivedGifts(userid, "我");
        } else {
            giftView.showGiftHeader(nick, userid);
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOperateGiftEvent(GiftOperateEvent event) {
        // Reloads the gift list whenever a GiftOperateEvent is posted, including the one this
        // class posts after a successful send. The view's current tab is set from the event index.
        // giftView can still be null if the panel was never opened, hence the check.
        RetrofitFactory.getInstance().getApi().getGifts(ApiParams.giftListParams())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseEntityObserver<SocialGiftBean>() {
                    @Override
                    protected void onSuccess(SocialGiftBean socialGiftBean) {
                        if (giftView != null) {
                            giftView.setCurrentTab(event.getIndex());
                            giftView.updateGiftList(socialGiftBean.getGift());
                        }
                    }
                });
    }


    @Override
    public void onGiftSend(int giftIndex, int giftNumber) {
        // The gift index from the view is 0-based, and the server gift type is index + 1, so index
        // 0 is sent as type 1.
        RetrofitFactory.getInstance().getApi().purchaseGift(ApiParams.purchase(LoginTokenStore.loadToken(), targetUserId, giftIndex + 1, giftNumber))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseEntityObserver<SocialGiftBean>() {
                    @Override
                    protected void onSuccess(SocialGiftBean socialGiftBean) {
                        ToastUtils.showToast("赠送成功");
                        // Posting the current tab index makes onOperateGiftEvent refetch the list
                        // with updated counts while the same tab stays selected.
                        EventBus.getDefault().post(new GiftOperateEvent(giftView.getCurrentItem()));
                        refreshRankings();
                        // giftNames is indexed with the 0-based giftIndex, unlike the server type.
                        // The marquee line uses the stored own nickname (default "你") and the
                        // stored chat partner nickname.
                        String giftName = HttpConfig.giftNames[giftIndex];
                        String myNick = prefs.getString("social_nick", "你");
                        String opNick = prefs.getString("social_chat_opusernick", "");
                        String record = "「" + myNick + "」赠送「" + opNick + "」" + giftName +
                                "×" + giftNumber + "~ 还等什么，快慷慨送礼吧！";
                        recordText.setText(record);
                        recordLayout.setVisibility(View.VISIBLE);
                        if (!recordVisibleFlag) {
                            // Hides the marquee bar 20 seconds after showing this send record; a
                            // Handler created here runs the hide on the main thread.
                            new Handler().postDelayed(() -> hideRecord(), 20 * 1000);
                        }
                    }

                    private void hideRecord() {
                        recordLayout.setVisibility(View.GONE);
                    }
                });
    }

    @Override
    public void onGiftPurchase(final int giftIndex, int giftType, int giftNumber, float price) {
        // giftCount starts as giftType and is replaced by the dialog's num for gift indexes 8 and
        // above. buildPurchaseJson reads it later when the order is placed.
        selectedGiftIndex = giftIndex;
        giftCount = giftType;
        boolean hasWechat = WechatPayManager.getInstance(this).isWxInstalled();
        PayDialog2.Builder builder = new PayDialog2.Builder(this);
        builder.setHasWechat(hasWechat);
        builder.setItemType(giftIndex);
        builder.setGiftInfo(giftIndex, giftType, price);
        builder.setGiftListener(new PayDialog2.GiftListener() {
            @Override
            public void onGiftPay(View view, float price, String content, int first, int num, boolean addNum) {
                if (giftIndex >= 8) {
                    giftCount = num;
                }
                // first == 0 chooses Alipay and anything else WeChat. The price becomes an integer
                // number of hundredths by multiplying by 100 and truncating, so 6.0 becomes 600.
                if (first == 0) {
                    requestAlipayOrder((int) (price * 100), content);
                } else {
                    payWithWechat((int) (price * 100), content);
                }
                // The pending gift is recorded right after payment starts. Both payment paths
                // finish asynchronously, so these fields are in place before sendPendingGift can
                // run.
                setPendingGift(addNum, giftIndex, giftNumber);
                giftDialog.dismiss();
            }
        });
        giftDialog = builder.createDialog(1);
        giftDialog.show();
    }

    private String buildPurchaseJson(int giftindex) {
        // Serialises one purchase entry with giftCount and type index + 1 into JSON using Gson;
        // both payment paths send this string as the order's product id. The package type is
        // always the empty string.
        PurchaseGiftInfoReq purchaseGiftInfo = new PurchaseGiftInfoReq();
        purchaseGiftInfo.setPackageType("");
        List<PurchaseGiftInfoReq.GiftListBean> giftList = new ArrayList<>();
        PurchaseGiftInfoReq.GiftListBean bean = new PurchaseGiftInfoReq.GiftListBean();
        bean.setCount(giftCount);
        bean.setGiftType(giftindex + 1);
        giftList.add(bean);
        purchaseGiftInfo.setGift_list(giftList);
        return new Gson().toJson(purchaseGiftInfo);
    }

    /**
     * 设置是否需要赠送礼物
     *
     * @param hasPending 返回界面后是否需要赠送礼物
     * @param giftIndex  礼物下标
     * @param giftNum    礼物数量
     */
    private void setPendingGift(boolean hasPending, int giftIndex, int giftNum) {
        hasPendingGift = hasPending;
        selectedGiftIndex = giftIndex;
        pendingGiftNumber = giftNum;
    }

    /**
     * 支付完成后赠送礼物或刷新礼物列表
     */
    private void sendPendingGift() {
        // Runs after a successful or pending payment. When the purchase asked for the gift to be
        // sent, it reuses onGiftSend with the stored index and number; otherwise it only refetches
        // the gift list so the new stock shows. giftView is assumed inflated because purchases
        // start from the gift panel.
        if (hasPendingGift) {
            onGiftSend(selectedGiftIndex, pendingGiftNumber);
        } else {
            RetrofitFactory.getInstance().getApi().getGifts(ApiParams.giftListParams())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new BaseEntityObserver<SocialGiftBean>() {
                        @Override
                        protected void onSuccess(SocialGiftBean socialGiftBean) {
                            giftView.updateGiftList(socialGiftBean.getGift());
                        }
                    });
        }
    }

    /**
     * 支付宝开启线程支付
     *
     * @param orderInfo 支付信息
     */
    private void payAsync(final String orderInfo) {
        // PayTask.pay blocks until the payment UI returns, so it runs on a new thread and the
        // result goes back to the main thread through payHandler.
        final Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                payWithAlipay(orderInfo);
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * 阿里支付
     *
     * @param orderInfo 订单信息
     */
    private void payWithAlipay(final String orderInfo) {
        PayTask alipay = new PayTask(this);
        // The second argument asks the Alipay SDK to show its loading indicator. The raw result
        // string is passed unparsed as message 0 to PayHandler.
        String result = alipay.pay(orderInfo, true);
        Message msg = new Message();
        msg.what = 0;
        msg.obj = result;
        payHandler.sendMessage(msg);
    }

    /**
     * 支付宝下单
     *
     * @param realpriceInt 下单金额
     * @param category     下单名称
     */
    private void requestAlipayOrder(int realpriceInt, String category) {
        String pid = buildPurchaseJson(selectedGiftIndex);
        int paytype;
        // A zero amount is replaced by 1, so the order never carries 0: 0 becomes 1 and 600 stays
        // 600.
        if (realpriceInt == 0) {
            paytype = 1;
        } else {
            paytype = realpriceInt;
        }
        // The last numeric argument selects the channel, 0 here for Alipay and 1 in payWithWechat.
        // A response with ret 0 must contain "orderInfo", which is handed to payAsync.
        GameApi2.getPayOrder(pid, paytype, "聊天女仆" + category + "增值服务", "6", 0, new GameApi2.PayOrderCallback() {
            @Override
            public void onFailure6() {
                CommonUtils.showNetworkError(context);
            }

            @Override
            public void onSuccess6(String responseInfo) {
                try {
                    CommonUtils.log("purchaseGift->" + responseInfo);
                    JSONObject object = new JSONObject(responseInfo);
                    if (object.getInt("ret") == 0) {
                        String orderInfo = object.getString("orderInfo");
                        CommonUtils.showToast(context, "下单成功，开始支付", Toast.LENGTH_SHORT);
                        SocialListActivity.this.payAsync(orderInfo);
                    } else {
                        CommonUtils.showToast(context, "连接失败，暂时无法支付", Toast.LENGTH_SHORT);
                    }
                } catch (JSONException e) {
                    ErrorLogger.log(e);
                    CommonUtils.showNetworkError(context);
                }
            }
        });
    }

    private void handlePayResult(String str) {
        // Status "9000" shows the success toast and sends the pending gift after 3 seconds. "8000"
        // shows the still-confirming toast and tries after 5 seconds. Any other status only shows
        // the failure toast, so nothing is sent.
        SocialListActivity.PayResult payResult = new SocialListActivity.PayResult(str);
        String resultInfo = payResult.getResultStatus();
        if (resultInfo.equals("9000")) {
            CommonUtils.showToast(context, "支付成功，请耐心等待处理结果", Toast.LENGTH_LONG);
            payHandler.postDelayed(() -> sendPendingGift(), 3000);
        } else if (resultInfo.equals("8000")) {
            CommonUtils.showToast(context, "支付结果确认中，请耐心等待处理结果", Toast.LENGTH_LONG);
            payHandler.postDelayed(() -> sendPendingGift(), 5000);
        } else {
            CommonUtils.showToast(context, "支付失败", Toast.LENGTH_LONG);
        }
    }

    /**
     * 微信支付
     *
     * @param realpriceInt 支付金额
     * @param category     支付对象名称
     */
    private void payWithWechat(int realpriceInt, String category) {
        String pid = buildPurchaseJson(selectedGiftIndex);
        // Without WeChat installed the payment is refused. The statistics event is logged only
        // once per install, guarded by the "vip_no_wechat_record" flag.
        if (!WechatPayManager.getInstance(this).isWxInstalled()) {
            if (!prefs.getBoolean("vip_no_wechat_record", false)) {
                StatService.onEvent(context, "200370", "noWecahtNoPay", 1);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("vip_no_wechat_record", true);
                editor.apply();
            }
            CommonUtils.showToast(context, "没有安装微信，无法完成支付", Toast.LENGTH_LONG);
            return;
        }
        GameApi2.getPayOrder(pid, realpriceInt, "聊天女仆"
                + category + "增值服务", "6", 1, new GameApi2.PayOrderCallback() {
            @Override
            public void onFailure6() {
                CommonUtils.showNetworkError(context);
                StatService.onEvent(context, "200382", "failToprePay", 1);
            }

            @Override
            public void onSuccess6(String responseInfo) {
                CommonUtils.log("wechat->" + responseInfo);
                try {
                    JSONObject object = new JSONObject(responseInfo);
                    // On ret 0 the prepay id and order id are saved to prefs before payment
                    // starts. The outcome comes back later through the "wechat_pay_result" value
                    // that onResume checks.
                    if (object.getInt("ret") == 0) {
                        String prePayId = object.getString("prepay_id");
                        String orderId = object.getString("orderid");
                        long createTime = object.getLong("createtime");
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("wechat_prepay_id", prePayId);
                        editor.putString("wechat_order_id", orderId);
                        editor.apply();
                        CommonUtils.showToast(context, "下单成功，开始支付", Toast.LENGTH_SHORT);
                        WechatPayManager.getInstance(context)
                                .pay(prePayId, createTime);
                    } else {
                        CommonUtils.showToast(context, "连接失败，暂时无法支付", Toast.LENGTH_SHORT);
                        StatService.onEvent(context, "200382", "failToprePay", 1);
                    }
                } catch (JSONException e) {
                    ErrorLogger.log(e);
                    CommonUtils.showNetworkError(context);
                    StatService.onEvent(context, "200382", "failToprePay", 1);
                }
            }
        });
    }

    /**
     * 获取与我无关的他人送礼记录
     */
    private void fetchReceiveRecords() {
        // Throttles fetching to once per 100 seconds by comparing now minus 100 with the stored
        // time. With a stored time of 1000, a call at 1080 gives 980 and returns, while one at
        // 1101 gives 1001 and fetches. The time is stored only after a ret 0 response.
        long lastRecordTime = prefs.getLong("socail_last_get_record", 0);
        long now = System.currentTimeMillis() / 1000 - 100;
        if (now <= lastRecordTime) {
            return;
        }
        final String userid = prefs.getString("social_userid", "");
        int lastid = prefs.getInt("social_last_record_id", 0);

        CommonUtils.log("userid->" + userid + ", lastID->" + lastid);
        HttpHelper.get(context, "http://www.app-server.example/data/receive_record.json", new HttpHelper.StringCallback() {

            @Override
            public void onSuccess(String response) {
                if (response == null) {
                    return;
                }
                CommonUtils.log("getReceiveRecord->" + response);
                final String giftConfig = prefs.getString("social_gift_config", "");
                try {
                    JSONObject rootObject = new JSONObject(response);
                    JSONObject giftConfigObject = null;
                    if (!TextUtils.isEmpty(giftConfig)) {
                        giftConfigObject = new JSONObject(giftConfig);
                    }
                    if (rootObject.getInt("ret") == 0) {
                        int maxID = 0;
                        JSONArray rootArray = new JSONArray();
                        JSONArray dataArray = rootObject.getJSONArray("list");
                        // Only records with an id above the stored last id are processed. maxID
                        // also counts records skipped because they involve the current user, so
                        // those are not fetched again. The gift name comes from the cached
                        // "social_gift_config" JSON keyed by gift id and falls back to "礼物".
                        for (int i = 0; i < dataArray.length(); i++) {
                            JSONObject dataObject = dataArray.getJSONObject(i);
                            int recordID = Integer.parseInt(dataObject.getString("id"));
                            if (lastid < recordID) {
                                if (recordID > maxID) {
                                    maxID = recordID;
                                }
                                String sendID = dataObject.getString("userid");
                                String receiveID = dataObject.getString("userid");
                                if (sendID.equals(userid) || receiveID.equals(userid)) {
                                    continue;
                                }
                                String gidStr = dataObject.getString("gift");
                                String userNick = dataObject.getString("usernick");
                                String opNick = dataObject.getString("opusernick");
                                String giftName = "礼物";
                                if (giftConfigObject != null && giftConfigObject.has(gidStr)) {
                                    JSONObject gObject = giftConfigObject.getJSONObject(gidStr);
                                    giftName = gObject.getString("name");
                                }
                                int giftCount = (new Random()).nextInt(100) + 1;
                                String record = "「" + userNick + "」" + "赠送「" + opNick + "」" + giftName +
                                        "×" + giftCount + "~ 还等什么，快慷慨送礼吧！                           ";
                                JSONObject temp = new JSONObject();
                                temp.put("id", recordID);
                                temp.put("content", record);
                                rootArray.put(temp);
                            }
                        }
                        Long now = System.currentTimeMillis() / 1000;
                        SharedPreferences.Editor editor = prefs.edit();
                        // The new list replaces the stored one, and the last id advances only when
                        // a newer record was seen. Because the fetch time is saved before
                        // showRecordMarquee runs, an empty result cannot loop back into another
                        // fetch within 100 seconds.
                        editor.putString("social_record_list", rootArray.toString());
                        if (maxID > 0) {
                            editor.putInt("social_last_record_id", maxID);
                        }
                        editor.putLong("socail_last_get_record", now);
                        editor.apply();
                        Log.d("TEST", "maxID->" + maxID);
                        showRecordMarquee();

                    }
                } catch (JSONException e) {
                    ErrorLogger.log(e);
                }
            }

            @Override
            public void onFailure() {

            }
        });

    }

    /**
     * 跑马灯图层显示
     */
    private void showRecordMarquee() {
        // At most one marquee thread runs at a time; a call while it is alive does nothing.
        if (recordThread != null && recordThread.isAlive()) {
            return;
        }
        String recordList = prefs.getString("social_record_list", "");
        final List<Map<String, Object>> records;
        // An empty, blank or unparsable stored list, or an empty array, triggers a fetch instead.
        // fetchReceiveRecords calls back into this method after storing new records.
        if (recordList.length() > 1) {
            try {
                JSONArray rootArray = new JSONArray(recordList);
                if (rootArray.length() < 1) {
                    fetchReceiveRecords();
                    return;
                }
                records = new ArrayList<>();
                for (int i = 0; i < rootArray.length(); i++) {
                    JSONObject object = rootArray.getJSONObject(i);
                    Map<String, Object> temp = new HashMap<>();
                    temp.put("id", object.getInt("id"));
                    temp.put("content", object.getString("content"));
                    records.add(temp);
                }

            } catch (JSONException e) {
                ErrorLogger.log(e);
                fetchReceiveRecords();
                return;
            }
        } else {
            fetchReceiveRecords();
            return;
        }
        recordThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Each pass shows every record for 20 seconds and then hides the bar. The pass
                // does not check resumed between records, so it finishes even after onPause.
                while (resumed) {
                    for (int i = 0; i < records.size(); i++) {
                        Map<String, Object> temp = records.get(i);
                        final int id = (int) temp.get("id");
                        final String content = (String) temp.get("content");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                recordText.setText(content);
                                recordLayout.setVisibility(View.VISIBLE);
                            }
                        });

                        // A shown record is removed from the stored list by id right away, so it
                        // is not shown again by a later thread. This read and write of prefs runs
                        // on the marquee thread.
                        String recordList = prefs.getString("social_record_list", "");
                        try {
                            JSONArray rootArray = new JSONArray(recordList);
                            JSONArray arry = new JSONArray();
                            for (int t = 0; t < rootArray.length(); t++) {
                                if (id != rootArray.getJSONObject(t).getInt("id")) {
                                    arry.put(rootArray.getJSONObject(t));
                                }
                            }
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putString("social_record_list", arry.toString());
                            editor.apply();
                        } catch (JSONException e) {
                            ErrorLogger.log(e);
                        }
                        try {
                            Thread.sleep(20 * 1000);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    recordLayout.setVisibility(View.GONE);
                                }
                            });
                        } catch (InterruptedException e) {
                            ErrorLogger.log(e);
                        }
                    }
                    // Clearing resumed ends the loop after one pass, so each resume shows the
                    // stored records at most once.
                    resumed = false;
                }
            }
        });
        recordThread.start();
    }

    /**
     * 刷新今日榜
     */
    private void refreshRankings() {
        // Stores the user's own rank and the gift target's rank; the target's rank is saved under
        // the key targetUserId + "_opRanking".
        RetrofitFactory.getInstance().getApi().getRanking(ApiParams.ranking(LoginTokenStore.loadToken(), targetUserId))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseEntityObserver<UserRankingBean>() {
                    @Override
                    protected void onSuccess(UserRankingBean userRankingBean) {
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putInt("my_ranking", userRankingBean.getMy_rank());
                        editor.putInt(targetUserId + "_opRanking", userRankingBean.getOp_rank());
                        editor.apply();
                    }
                });
    }

    @Override
    protected boolean useEventBus() {
        // onOperateGiftEvent is a @Subscribe method and only receives events while this activity
        // is registered with EventBus.
        return true;
    }

    private Emitter.Listener onConnectListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            // Runs on the socket's thread on each connect and logs in with the stored token only
            // when one exists and no login has happened on this connection. It then asks for new
            // system messages.
            if (!socketLoggedIn && !TextUtils.isEmpty(LoginTokenStore.loadToken())) {
                socket.emit("login", LoginTokenStore.loadToken());
                socketLoggedIn = true;
                checkNewSysMsg();
            }
        }
    };
    private Emitter.Listener onDisconnectListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            socketLoggedIn = false;
        }
    };

    private Emitter.Listener onNewMsgListener = new Emitter.Listener() {

        @Override
        public void call(Object... args) {
            // Socket callbacks arrive off the main thread, so parsing and the view update are
            // posted to the UI thread. A "sys_msg" value of 1 shows the new-message dot.
            runOnUiThread(() -> {
                try {
                    String data = (String) args[0];
                    // The payload carries quotes as &quot;, and they must be restored before it
                    // can be parsed as JSON.
                    data = data.replace("&quot;", "\"");
                    JSONObject object = new JSONObject(data);
                    int value = object.getInt("sys_msg");
                    if (value == 1) {
                        ViewUtils.show(newMsgIcon);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            });
        }
    };

    /**
     * Splits a raw Alipay result on ";" into pieces of the form key={value} and keeps the values
     * for resultStatus, result and memo. For an empty input every field stays null.
     */
    class PayResult {
        private String resultStatus;
        private String memo;
        private String result;

        public PayResult(String rawResult) {
            if (TextUtils.isEmpty(rawResult)) {
                return;
            }
            String[] resultParams = rawResult.split(";");
            for (String resultParam : resultParams) {
                if (resultParam.startsWith("resultStatus")) {
                    resultStatus = gatValue(resultParam, "resultStatus");
                }
                if (resultParam.startsWith("result")) {
                    result = gatValue(resultParam, "result");
                }
                if (resultParam.startsWith("memo")) {
                    memo = gatValue(resultParam, "memo");
                }
            }
        }

        @Override
        public String toString() {
            return "resultStatus={" + resultStatus + "};memo={" + memo
                    + "};result={" + result + "}";
        }

        private String gatValue(String content, String key) {
            // Returns the text between "key={" and the last "}" in the piece, so
            // "resultStatus={9000}" gives "9000".
            String prefix = key + "={";
            return content.substring(content.indexOf(prefix) + prefix.length(),
                    content.lastIndexOf("}"));
        }

        public String getResultStatus() {
            return resultStatus;
        }
    }

    /**
     * Static, and holds the activity only through a WeakReference, so pending payment messages do
     * not keep a finished activity alive. Messages that arrive after the activity is collected are
     * dropped.
     */
    static class PayHandler extends Handler {
        WeakReference<Activity> activityRef;

        public PayHandler(Activity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            SocialListActivity activity = (SocialListActivity) activityRef.get();
            if (activity == null) {
                return;
            }
            // Message 0 is the raw Alipay result posted by payWithAlipay.
            if (msg.what == 0) {
                activity.handlePayResult(msg.obj.toString());
            }
        }
    }

    public class SocialListReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("social_list_msg")) {
                Bundle bundle = intent.getBundleExtra("holder");
                // The message arrives as a serialised MessageHolder stored under "message" inside
                // the "holder" bundle extra; a missing holder ends handling.
                MessageHolder holder = (MessageHolder) bundle.getSerializable("message");
                if (holder == null) {
                    return;
                }
                String json = holder.getJson();
                String cmd = holder.getCmd();
                // A forwarded bottle only sets a changed flag in the "robot_talk" preferences,
                // using a synchronous commit.
                if (cmd.equals("AdminBottleForward")) {
                    SharedPreferences.Editor editor0 = getSharedPreferences("robot_talk",
                            0).edit();
                    editor0.putBoolean("bottlelist_is_changed", true);
                    editor0.commit();
                } else if (cmd.equals("AdminSocialForward")) {
                    // The pattern alternates a 100 ms pause with 400 ms of vibration twice, and -1
                    // plays it once without repeating. It is skipped when the "robot_talk"
                    // vibrator setting is false.
                    vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                    long[] pattern = {100, 400, 100, 400};
                    boolean vibreat = getSharedPreferences("robot_talk",
                            0).getBoolean("vibrator", true);
                    if (vibreat) {
                        vibrator.vibrate(pattern, -1);
                    }
                    // The badge and the "social_chat_new_msg" flag are set before parsing, so
                    // onResume shows the badge even if the JSON turns out to be malformed.
                    Drawable drawable = getResources().getDrawable(R.drawable.rb_msg_true);
                    msgTab.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean("social_chat_new_msg", true);
                    editor.apply();
                    try {
                        JSONObject object = new JSONObject(json);
                        String content = object.getString("content");
                        String createTime = object.getString("createtime");
                        String opIcon = object.getString("opicon");
                        String opName = object.getString("opname");
                        int userid = object.getInt("userid");
                        int type = object.getInt("type");
                        String refer = object.getString("refer");


                        // Maps the incoming type to the stored message type: 1 to 4, 2 (voice) to
                        // 5, 3 (picture) to 6 and 10 to 11. Every other type is stored as 4.
                        int msgType = 4;
                        if (type == 1) {
                            msgType = 4;
                        } else if (type == 2) {//语音
                            msgType = 5;
                        } else if (type == 3) {//图片
                            msgType = 6;
                        } else if (type == 10) {
                            msgType = 11;
                        }

                        // The same sender, time, type, content and refer counts as a duplicate.
                        // Duplicates are neither stored nor notified, so a message delivered twice
                        // raises only one notification.
                        boolean isExit = giftRecordDb.hasDuplicate(String.valueOf(userid),
                                Long.valueOf(createTime), msgType, content, refer);

                        if (!isExit) {
                            String userNick = prefs.getString("social_nick", "");
                            String userId = prefs.getString("social_userid", "");
                            // MaidInfo carries the message fields: sender id via setTitle, content
                            // via setSummary, time via setGreeting, sender icon via setBirthday,
                            // own nick and id via setHobby and setSignature, stored type via
                            // setLevel, refer via setTagline, and fans set to 1.
                            MaidInfo maid = new MaidInfo();
                            maid.setTitle(String.valueOf(userid));
                            maid.setSummary(content);
                            maid.setGreeting(createTime);
                            maid.setBirthday(opIcon);
                            maid.setHobby(userNick);
                            maid.setSignature(userId);
                            maid.setLevel(msgType);
                            maid.setTagline(refer);
                            maid.setFans(1);

                            giftRecordDb.insert(maid);

                            // For a type 1 message with a refer string, the second-to-last ";"
                            // part is read as "type:N". For refer "a;type:5;b" that part is
                            // "type:5", so 5 is stored under userid + "_gift_show_id" with the
                            // message time. Refer strings with fewer than three parts, or a
                            // non-numeric N, store nothing.
                            if (type == 1 && !refer.equals("")) {
                                String[] temp = refer.split(";");
                                if (temp.length < 3) {
                                } else {
                                    String giftInfo = temp[temp.length - 2];
                                    String[] temp1 = giftInfo.split(":");
                                    if (temp1.length != 2) {
                                    } else {
                                        String variable = temp1[0];
                                        String m_value = temp1[1];
                                        if (variable.equals("type")) {
                                            try {
                                                int giftIndex = Integer.parseInt(m_value);
                                                SharedPreferences preferences = getSharedPreferences("social_gift_sp", Context.MODE_PRIVATE);
                                                SharedPreferences.Editor editor1 = preferences.edit();
                                                editor1.putInt(userid + "_gift_show_id", giftIndex);
                                                editor1.putLong(userid + "_gift_show_time", Long.valueOf(createTime));
                                                editor1.commit();
                                            } catch (NumberFormatException e) {
                                                ErrorLogger.log(e);
                                            }
                                        }
                                    }
                                }
                                // Both alert flags are set for every type 1 message with a
                                // non-empty refer, whether or not the gift type could be parsed.
                                SharedPreferences.Editor editor2 = prefs.edit();
                                editor2.putBoolean("social_is_alter", true);
                                editor2.putBoolean("social_is_alter_forlist", true);
                                editor2.commit();
                            }

                            // 显示通知
                            String showMessage = content;
                            // The notification text is the message content, except for a type 1
                            // message with a refer, a voice message and a picture message, which
                            // get fixed texts.
                            switch (type) {
                                case 1:
                                    if (!refer.equals("")) {
                                        showMessage = "给您赠送了一个礼物，赶紧点击查看吧！";
                                    }
                                    break;
                                case 2:
                                    showMessage = "给你发来语音消息，赶紧去爱聊听听吧！";
                                    break;
                                case 3:
                                    showMessage = "在爱聊给你发了图片，赶紧点击查看吧！";
                                    break;
                            }
                            HttpConfig.Notity(SocialListActivity.this, showMessage,
                                    opName, showMessage, json);

                        }
                    } catch (JSONException e) {
                        ErrorLogger.log(e);
                    }
                }
            }
        }
    }


}
