/*
 * Shows another user's social profile inside an IndexActivity parent, and lets the viewer follow,
 * chat, send a gift, send a greeting, report, browse the album and play a voice intro. Each
 * onResume reads the target user id and the cached name and city from the social_sp preferences,
 * then requests the profile and ranking through RxJava. bindProfile copies the response into
 * fields, and refreshViews pushes them to the views and to both adapters. Chat, gift and greeting
 * hand off by writing the chat target into social_sp and asking the parent to switch tabs. Voice
 * playback needs audioEnabled or voiceUnlocked, and the downloaded file path travels through the
 * play layout's tag.
 */
package com.garsato.ui.social;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.os.Build;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.baidu.mobstat.StatService;
import com.bumptech.glide.Glide;
import com.garsato.GarsatoApplication;
import com.garsato.R;
import com.garsato.bean.base.EmptyEntity;
import com.garsato.bean.social.SocialOpProfileBean;
import com.garsato.bean.social.SocialPhotoBean;
import com.garsato.bean.social.UserRankingBean;
import com.garsato.connect.MessageHolder;
import com.garsato.ui.IndexActivity;
import com.garsato.ui.social.userlist.UnfollowDialog;
import com.garsato.ui.vip.VipActivity;
import com.garsato.widget.LoadingView;
import com.garsato.widget.ConfirmDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.jessyan.autosize.AutoSize;
import me.jessyan.autosize.utils.AutoSizeUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.BaseSessionActivity;
import com.garsato.activity.HttpConfig;
import unnamed.EventMessage;
import unnamed.MaidInfo;
import unnamed.BaseEntityObserver;
import unnamed.ApiParams;
import unnamed.RetrofitFactory;
import com.garsato.util.AchDBOperation;
import com.garsato.util.AudioCache;
import unnamed.ErrorLogger;
import com.garsato.util.CommonUtils;
import unnamed.HttpHelper;
import unnamed.LoginTokenStore;
import unnamed.ChatMessageDao;
import unnamed.ToastUtils;
import unnamed.ViewUtils;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import com.bumptech.glide.request.RequestOptions;

/**
 * Navigation to chat and back goes through the parent's selectSocialChatTab and handleBackKey. The
 * page therefore depends on being hosted by an IndexActivity.
 */
public class SocialOpProfileActivity extends BaseSessionActivity {
    @BindView(R.id.ll_follow)
    public LinearLayout mLayoutFollow;
    @BindView(R.id.tv_follow)
    public TextView mTxtFollow;
    @BindView(R.id.rv_love_progress)
    RecyclerView mRvLoveProgress;
    @BindView(R.id.ib_report)
    ImageButton mBtnReport;
    @BindView(R.id.ib_back)
    ImageButton mBtnBack;
    @BindView(R.id.sv_body)
    ScrollView mSvbody;
    @BindView(R.id.tv_nick)
    TextView mTxtNickname;
    @BindView(R.id.iv_avatar)
    ImageView mImgAvatar;
    @BindView(R.id.iv_gender)
    ImageView mImgGender;
    @BindView(R.id.tv_age)
    TextView mTxtAge;
    @BindView(R.id.iv_vip)
    ImageView mImgVip;
    @BindView(R.id.tv_location)
    TextView mTxtLocation;
    @BindView(R.id.tv_birthday)
    TextView mTxtBirthday;
    @BindView(R.id.tv_xz)
    TextView mTxtXz;
    @BindView(R.id.tv_statement)
    TextView mTxtStatement;
    @BindView(R.id.rl_tag)
    RelativeLayout mLayoutTag;
    @BindView(R.id.rl_hobby)
    RelativeLayout mLayoutHobby;
    @BindView(R.id.rl_voice)
    RelativeLayout mLayoutVoice;
    @BindView(R.id.tv_tag_1)
    TextView mTxtTagOne;
    @BindView(R.id.tv_noTag)
    TextView mTxtNoTag;
    @BindView(R.id.tv_tag_2)
    TextView mTxtTagTwo;
    @BindView(R.id.tv_tag_3)
    TextView mTxtTagThree;
    @BindView(R.id.tv_hobby_1)
    TextView mTxtHobbyOne;
    @BindView(R.id.tv_hobby_2)
    TextView mTxtHobbyTwo;

    @BindView(R.id.rl_voice_play)
    RelativeLayout mLayoutPlayVoice;

    @BindView(R.id.tv_duration)
    TextView mTxtDuration;
    @BindView(R.id.gv_album)
    GridView mGvAlbum;
    @BindView(R.id.iv_pull_down)
    ImageView mImgPullDown;
    @BindView(R.id.tv_badgecount)
    TextView mTxtBadgeCount;
    @BindView(R.id.tv_glamour)
    TextView mTxtGlamour;
    @BindView(R.id.tv_no_hobby)
    TextView mTxtNoHobby;
    @BindView(R.id.iv_voice)
    ImageView mImgVoice;
    @BindView(R.id.loadingview)
    LoadingView mLoadingView;
    @BindView(R.id.tv_no_voice)
    TextView mTxtNoVoice;
    @BindView(R.id.tv_no_photo)
    TextView mTxtNoPhoto;
    @BindView(R.id.socialop_ib_chat)
    ImageButton mBtnToChat;
    @BindView(R.id.socialop_ib_gift)
    ImageButton mBtnSendGift;
    @BindView(R.id.socialop_ib_truth)
    ImageButton mBtnPlayTruth;
    @BindView(R.id.tv_gift_count)
    TextView mTxtGiftCount;
    @BindView(R.id.tv_or_intimacy)
    TextView mTxtIntimacy;
    @BindView(R.id.iv_or_follow)
    public ImageView mImgFollow;
    @BindView(R.id.ll_social_op_tab)
    LinearLayout mLayoutTab;

    /**
     * Created on the first refreshViews and reused afterwards. It reads the photos field on every
     * call, so replacing the list and calling notifyDataSetChanged is enough to refresh the grid.
     */
    AlbumAdapter albumAdapter;
    /**
     * True while the album grid shows every row. A second pull-down click, or any onPause,
     * collapses it back to a single 60dp row.
     */
    boolean albumExpanded;
    Context context;
    /**
     * Photos from the last profile response. The grid shows them after a leading invite cell, so a
     * grid position is always one more than its index here.
     */
    List<SocialPhotoBean> photos;
    /**
     * The parent activity taken from getParent(). It is null when this activity is not embedded,
     * and onResume tries again in that case.
     */
    IndexActivity indexActivity;
    /**
     * Set by the message receiver when a chat message arrives, so that onPause can cancel a
     * vibration still in progress.
     */
    Vibrator vibrator;
    SharedPreferences prefs;
    private IntimacyAdapter intimacyAdapter;
    /**
     * Static so that the static IntimacyAdapter can read it. -1 means intimacy is below the first
     * threshold; any other value is the index of the highest threshold reached.
     */
    private static int intimacyLevel;

    /**
     * The three tag labels in display order. refreshViews fills at most these three, however many
     * tags the profile has.
     */
    TextView[] tagViews;
    /**
     * 1 when the viewer follows this user; any other value means not following. It is set from the
     * profile and again by a successful follow or unfollow.
     */
    private int followState;
    private int intimacy;
    String opUserId;
    String nickname;
    /**
     * Local chat message store. The greeting sender and the broadcast receiver both insert
     * MaidInfo rows into it.
     */
    ChatMessageDao messageStore;
    /**
     * Set when a photo is opened in the album viewer, so that onPause keeps the loaded profile on
     * screen. onResume clears it once more than one second has passed since the pause.
     */
    boolean albumOpened;
    private AudioCache voiceCache;
    private AnimationDrawable voiceAnimation;
    /**
     * Voice intro length, shown with a trailing '' mark. It is -1 when the profile has no voice
     * reference; any value below 1 hides the play button.
     */
    private int voiceLength;
    private String voiceUrl;
    /**
     * The play button appears only when this is 1 (and the URL and length are valid); other values
     * show the no-recording text.
     */
    private int voiceStatus;
    private ConfirmDialog vipDialog;
    /**
     * Recomputed in every onResume from a flag and an expiry time in robot_talk. While true, it
     * allows voice playback just as audioEnabled does.
     */
    private boolean voiceUnlocked;
    /**
     * null when no clip is loaded. toggleVoice creates it lazily; completion, errors and stopVoice
     * release it and set it back to null.
     */
    private MediaPlayer mediaPlayer;
    /**
     * The socialvip_sp preferences, where bindProfile records for each viewed user id whether that
     * user is VIP.
     */
    private SharedPreferences vipPrefs;
    int sex;
    int age;
    private int charm;
    int birthday;
    String city;
    String description;
    String tags;
    String hobby;
    String avatarUrl;
    String openId;
    private BroadcastReceiver messageReceiver;
    /**
     * Epoch seconds of the last onPause. It is 0 before the first pause, so the first onResume
     * always counts as a long absence.
     */
    long lastPauseTime;
    /**
     * Read once in initViews from openAudio in robot_talk. A stored 1 allows voice playback
     * without the time-limited unlock.
     */
    private boolean audioEnabled;
    private int isVip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_social_op_profile);
        // ButterKnife.bind must run before initViews, because initViews copies the bound tag views
        // into tagViews.
        ButterKnife.bind(this);
        initViews();
    }

    private void initViews() {
        tagViews = new TextView[3];
        tagViews[0] = mTxtTagOne;
        tagViews[1] = mTxtTagTwo;
        tagViews[2] = mTxtTagThree;
        context = this;
        vipPrefs = getSharedPreferences("socialvip_sp", Context.MODE_PRIVATE);
        prefs = getSharedPreferences("social_sp", MODE_PRIVATE);
        openId = HttpConfig.getOpenid(context);
        // getParent returns the hosting activity only when this one is embedded; the cast assumes
        // that host is an IndexActivity.
        indexActivity = (IndexActivity) getParent();
        albumExpanded = false;
        photos = new ArrayList<>();
        lastPauseTime = 0L;
        albumOpened = false;
        photos = new ArrayList<>();
        messageStore = new ChatMessageDao(context);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        voiceCache = new AudioCache();
        // audioEnabled is read here, once per activity instance, so a later change to openAudio
        // takes effect only after the activity is recreated.
        SharedPreferences info = getSharedPreferences("robot_talk",
                Context.MODE_PRIVATE);
        int openAudio = info.getInt("openAudio", 0);
        audioEnabled = (openAudio == 1);
        // The receiver stays registered from here until onDestroy, so incoming messages are
        // handled only while this activity exists.
        messageReceiver = new SocialOpReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("social_op_msg");
        // RECEIVER_NOT_EXPORTED exists only from API 33. Older versions use the two-argument
        // overload with the same single app-defined action.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(messageReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(messageReceiver, filter);
        }

    }

    /**
     * One handler for every view id in the annotation, dispatched on v.getId(). Ids not listed in
     * the switch fall to the empty default.
     */
    @OnClick({R.id.iv_love_progress_introduce, R.id.iv_intimacy_arrow, R.id.socialop_ib_truth, R.id.ll_follow, R.id.rl_voice_play, R.id.ib_back, R.id.ib_report, R.id.iv_pull_down, R.id.socialop_ib_chat, R.id.socialop_ib_gift})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.socialop_ib_chat:
                StatService.onEvent(context, "4001045", "ToChatClick");
                // When last_page is 5, the parent's back handling is used. Otherwise the chat
                // target (id, nickname, avatar, VIP flag), a refresh flag and last_page 4 are
                // applied to social_sp before the parent selects the chat tab, so the values are
                // in place when the tab opens.
                int page = prefs.getInt("last_page", -1);
                if (page == 5) {
                    indexActivity.handleBackKey();
                } else {
                    SharedPreferences.Editor alter1Editor = prefs.edit();
                    alter1Editor.putString("social_chat_opuserid", opUserId);
                    alter1Editor.putString("social_chat_opusernick", nickname);
                    alter1Editor.putString("social_chat_opuserremark", "");
                    alter1Editor.putInt("social_chat_opuseroverhead", 0);
                    alter1Editor.putString("social_chat_opuserhead", avatarUrl);
                    alter1Editor.putInt("social_chat_refresh", 1);
                    alter1Editor.putInt("last_page", 4);
                    alter1Editor.putInt("social_chat_opisvip", isVip);
                    alter1Editor.apply();
                    indexActivity.selectSocialChatTab();
                }
                break;
            case R.id.socialop_ib_gift:
                StatService.onEvent(context, "200434", "sendGift", 1);
                // The same hand-off as the chat button, with send_gift set to true in social_sp as
                // an additional step.
                int page1 = prefs.getInt("last_page", -1);
                if (page1 == 5) {
                    indexActivity.handleBackKey();
                } else {
                    SharedPreferences.Editor alter2Editor = prefs.edit();
                    alter2Editor.putString("social_chat_opuserid", opUserId);
                    alter2Editor.putString("social_chat_opusernick", nickname);
                    alter2Editor.putString("social_chat_opuserremark", "");
                    alter2Editor.putInt("social_chat_opuseroverhead", 0);
                    alter2Editor.putString("social_chat_opuserhead", avatarUrl);
                    alter2Editor.putInt("social_chat_refresh", 1);
                    alter2Editor.putInt("last_page", 4);
                    alter2Editor.putBoolean("send_gift", true);
                    alter2Editor.putInt("social_chat_opisvip", isVip);
                    alter2Editor.apply();
                    indexActivity.selectSocialChatTab();
                }
                break;
            case R.id.socialop_ib_truth:
                StatService.onEvent(context, "200477", "playTruth", 1);
                showTruthDialog();
                break;
            case R.id.ib_back:
                indexActivity.handleBackKey();
                break;
            case R.id.ib_report:
                StatService.onEvent(context, "4001048", "ReportClick");
                Intent reportIntent = new Intent(this, ReportActivity.class);
                reportIntent.putExtra("opuserid", opUserId);
                reportIntent.putExtra("nickname", nickname);
                startActivity(reportIntent);
                break;
            case R.id.iv_pull_down:
                // The height math below treats the grid as five cells per row. With four photos or
                // fewer, the photos plus the invite cell fit in one row, so only a "no more
                // photos" toast is shown.
                if (photos.size() <= 4) {
                    StatService.onEvent(context, "4001043", "ShowAlbumClick");
                    CommonUtils.showToast(context, "没有更多照片", Toast.LENGTH_SHORT);
                } else {
                    if (albumExpanded) {
                        mImgPullDown.setImageResource(R.drawable.iv_pulldown);
                        ViewGroup.LayoutParams params = mGvAlbum.getLayoutParams();
                        params.height = AutoSizeUtils.dp2px(context, 60f);
                        mGvAlbum.setLayoutParams(params);
                        albumExpanded = false;
                    } else {
                        mImgPullDown.setImageResource(R.drawable.iv_pullup);
                        StatService.onEvent(context, "4001043", "ShowAlbumClick");
                        ViewGroup.LayoutParams params = mGvAlbum.getLayoutParams();
                        int height = AutoSizeUtils.dp2px(context, 60f);
                        int width = AutoSizeUtils.dp2px(context, 10f);
                        // count includes the invite cell. Height is rows × 60dp plus (rows − 1) ×
                        // 10dp of gaps. Example: 9 photos gives count 10, exactly 2 rows, so 2×60
                        // + 1×10 dp. 11 photos gives count 12, 3 rows, so 3×60 + 2×10 dp.
                        int count = photos.size() + 1;
                        int realHeight;
                        if (count % 5 == 0) {
                            realHeight = count / 5 * height + (count / 5 - 1) * width;
                        } else {
                            realHeight = (count / 5 + 1) * height + count / 5 * width;
                        }
                        params.height = realHeight;
                        mGvAlbum.setLayoutParams(params);
                        albumExpanded = true;
                    }
                }
                break;
            case R.id.rl_voice_play:
                // Playback needs either the audio setting or a current unlock. Otherwise a VIP
                // offer dialog is built, whose positive button opens VipActivity with jumpPage 1.
                if (audioEnabled || voiceUnlocked) {
                    // The tag holds the local file path set by fetchVoicePath. A null or empty tag
                    // means the download has not finished yet, so a "downloading, please wait"
                    // toast is shown.
                    String voicePath = (String) mLayoutPlayVoice.getTag();
                    if (voicePath == null || voicePath.equals("")) {
                        CommonUtils.showToast(context, "音频下载中，请稍候再听~", Toast.LENGTH_SHORT);
                    } else {
                        toggleVoice(voicePath);
                    }
                } else {
                    vipDialog = new ConfirmDialog.Builder(context).setHeightScale(0.23F).setWidthScale(0.86F).setCanceledOnTouchOutside(false).setCancelable(true).setTitle("萌萌告诉你").setTitleColor(R.color.black_light).setMessage("低至5元包养萌萌，语音简介随心听，再送9大VIP特权！").setMessageColor(R.color.black_light).setNegativeText("穷到放弃").setNegativeTextColor(R.color.black_light).setPositiveText("包养萌萌").setPositiveTextColor(R.color.black_light).setListener(new ConfirmDialog.ConfirmDialogListener() {
                        @Override
                        public void onPositiveClick(View view) {
                            Intent intent = new Intent(context, VipActivity.class);
                            intent.putExtra("jumpPage", 1);
                            startActivity(intent);
                        }

                        @Override
                        public void onNegativeClick(View view) {
                            vipDialog.dismissDialog();
                        }
                    }).build();
                    vipDialog.showDialog();
                }
                break;
            case R.id.ll_follow:
                // Unfollowing goes through UnfollowDialog. The request itself runs in
                // unfollowUserEvent when an unfollow_user EventMessage arrives.
                if (followState == 1) {
                    new UnfollowDialog().show(getSupportFragmentManager(), "UnfollowDialog");
                } else {
                    follow();
                }
                break;
            case R.id.iv_intimacy_arrow:
                // The dialog receives the nickname and the intimacy value from the last loaded
                // profile, not the computed level.
                LoveProgressDialog dialog = new LoveProgressDialog();
                Bundle bundle = new Bundle();
                bundle.putString("nickname", nickname);
                bundle.putInt("intimacy", intimacy);
                dialog.setArguments(bundle);
                dialog.show(getSupportFragmentManager(), "LoveProgressDialog");
                break;
            case R.id.iv_love_progress_introduce:
                new LoveProgressIntroDialog().show(getSupportFragmentManager(), "LoveProgressIntroDialog");
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatService.onResume(this);
        // The target id is read on every resume, so this instance shows whichever user was last
        // written under socail_profile_opuserid.
        opUserId = prefs.getString("socail_profile_opuserid", "");
        long time = System.currentTimeMillis() / 1000;
        // true when more than one second has passed since the last pause. lastPauseTime is 0
        // before any pause, so the first resume always resets albumOpened.
        boolean flag = time - lastPauseTime > 1;
        String opNickname = prefs.getString("socialop_nick", "");
        String opAvatarUrl = prefs.getString("socialop_headurl", "");
        String opCity = prefs.getString("socialop_city", "");

        // The cached nickname and city appear at once. bindProfile overwrites them when the
        // profile arrives.
        mTxtNickname.setText(opNickname);
        mTxtLocation.setText(opCity);

        if (flag) {
            albumOpened = false;
        }
        // Both requests are asynchronous, and their results are observed on the main thread after
        // onResume returns. voiceUnlocked, computed below, is therefore already current when
        // refreshViews reads it.
        loadProfile(opUserId);
        loadRanking();
        // Retried here in case getParent returned null when initViews ran.
        if (indexActivity == null) {
            indexActivity = (IndexActivity) getParent();
        }
        // Broadcasts update_page with page 5 to any receiver registered for that action.
        Intent updatePageIntent = new Intent();
        updatePageIntent.setAction("update_page");
        updatePageIntent.putExtra("page", 5);
        sendBroadcast(updatePageIntent);
        // Every visit starts at the top of the profile, even when the activity instance is reused
        // for another user.
        mSvbody.scrollTo(0, 0);
        SharedPreferences sp = getSharedPreferences("robot_talk", Context.MODE_PRIVATE);
        // Unlock state comes from a boolean and an expiry in epoch seconds, both stored in
        // robot_talk. voiceUnlocked is true only when the boolean is set and the expiry is later
        // than now. Example: expiry 1000 with now 999 unlocks; with now 1000 it does not.
        boolean vd = sp.getBoolean("sdpovkstmwtm", false);

        long pt = sp.getLong("jsfaiukaekq", 0L);
        long timestamp = System.currentTimeMillis() / 1000;
        if (vd) {
            if (pt > timestamp) {
                voiceUnlocked = true;

            } else {
                voiceUnlocked = false;
            }
        } else {
            voiceUnlocked = false;
        }

    }

    /**
     * Delivered on the main thread. Only the unfollow_user message starts the request; any other
     * EventMessage is ignored here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void unfollowUserEvent(EventMessage event) {
        if ("unfollow_user".equals(event.getMessage())) {
            unfollow();
        }
    }

    /**
     * opUserId is parsed as an int, so an empty or non-numeric id throws NumberFormatException
     * before any request is sent. Only success is handled here: it switches the button to the
     * followed state and posts update_followed_users on EventBus. Failures leave followState
     * unchanged.
     */
    private void follow() {
        RetrofitFactory.getInstance().getApi().updateFollow(ApiParams.followParams(Integer.parseInt(opUserId))).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new BaseEntityObserver<EmptyEntity>() {
            @Override
            protected void onSuccess(EmptyEntity emptyEntity) {
                followState = 1;
                mTxtFollow.setText("已关注");
                mImgFollow.setImageResource(R.drawable.social_userlist_ic_follow);
                EventMessage eventMessage = new EventMessage("update_followed_users");
                EventBus.getDefault().post(eventMessage);
                ToastUtils.showToast("已关注");
            }
        });
    }

    /**
     * The mirror of follow, using unfollowParams. On success it sets followState to 0, restores
     * the follow button and posts the same update_followed_users event.
     */
    private void unfollow() {
        RetrofitFactory.getInstance().getApi().updateFollow(ApiParams.unfollowParams(Integer.parseInt(opUserId))).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new BaseEntityObserver<EmptyEntity>() {
            @Override
            protected void onSuccess(EmptyEntity emptyEntity) {
                followState = 0;
                mTxtFollow.setText("关注TA");
                mImgFollow.setImageResource(R.drawable.social_userlist_ic_unfollow);
                EventMessage eventMessage = new EventMessage("update_followed_users");
                EventBus.getDefault().post(eventMessage);
                ToastUtils.showToast("取消关注");
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stored in seconds to match the comparison made in onResume.
        lastPauseTime = System.currentTimeMillis() / 1000;
        StatService.onPause(this);
        // Stops a vibration started by the message receiver, so it does not continue after leaving
        // the page.
        if (vibrator != null) {
            vibrator.cancel();
        }
        // Collapses the album with the same 60dp height the pull-down toggle uses, so the next
        // visit starts with one row.
        if (albumExpanded) {
            mImgPullDown.setImageResource(R.drawable.iv_pulldown);
            ViewGroup.LayoutParams params = mGvAlbum.getLayoutParams();
            params.height = AutoSizeUtils.dp2px(context, 60f);
            mGvAlbum.setLayoutParams(params);
            albumExpanded = false;
        }
        // Unless the pause came from opening the album viewer, the name, location, photos and tags
        // are wiped, so stale content is not visible when the page is next shown.
        if (!albumOpened) {
            mTxtNickname.setText("");
            mTxtLocation.setText("");
            photos.clear();
            if (albumAdapter != null) {
                albumAdapter.notifyDataSetChanged();
            }
            mTxtTagOne.setVisibility(View.GONE);
            mTxtTagTwo.setVisibility(View.GONE);
            mTxtTagThree.setVisibility(View.GONE);
        }
        // Any playing or paused voice clip is released on every pause.
        stopVoice();
    }

    @Override
    protected void onDestroy() {
        // Unregisters the receiver registered in initViews. After this, social_op_msg broadcasts
        // no longer reach this page.
        super.onDestroy();
        if (messageReceiver != null) {
            unregisterReceiver(messageReceiver);
        }
    }

    @Override
    protected boolean usesEventBus() {
        return true;
    }

    private void showTruthDialog() {
        // AutoSize density adaptation is turned off while the platform AlertDialog shows. Both
        // button handlers restore it with a 360 design width.
        AutoSize.cancelAdapt(this);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("提示");
        builder.setMessage("确定向TA发送真心话吗？");
        builder.setPositiveButton("发送", (dialog, which) -> {
            onSendConfirm(dialog, which);
        });
        builder.setNegativeButton("取消", (dialog, which) -> {
            onSendCancel(dialog, which);
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    private void onSendConfirm(DialogInterface dialog, int which) {
        AutoSize.autoConvertDensity(this, 360f, true);
        // The greeting request is only started here. Its result, and the navigation that follows,
        // arrive later in sendGreeting's callback.
        sendGreeting();
        dialog.dismiss();
    }

    private void onSendCancel(DialogInterface dialog, int which) {
        AutoSize.autoConvertDensity(this, 360f, true);
        dialog.dismiss();
    }

    /**
     * 拉取个人资料
     *
     * @param opUserId 对方用户ID
     */
    private void loadProfile(String opUserId) {
        // Each of the three callbacks stops the loading view, so it stops after success, a failed
        // response or a network error alike.
        mLoadingView.start();
        RetrofitFactory.getInstance().getApi().getOpProfile(ApiParams.opProfileParams(LoginTokenStore.loadToken(), opUserId)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new BaseEntityObserver<SocialOpProfileBean>() {
            @Override
            protected void onSuccess(SocialOpProfileBean data) {
                mLoadingView.stop();
                bindProfile(data);
            }

            @Override
            protected void onFailWithData(SocialOpProfileBean item, String msg) {
                super.onFailWithData(item, msg);
                mLoadingView.stop();
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                mLoadingView.stop();
            }
        });
    }

    private void loadRanking() {
        // Only the rank is kept, saved in social_sp under "<opUserId>_opRanking". Nothing in this
        // class reads it back, and failures fall to the base observer.
        RetrofitFactory.getInstance().getApi().getOpRanking(ApiParams.opRankingParams(LoginTokenStore.loadToken(), opUserId)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new BaseEntityObserver<UserRankingBean>() {
            @Override
            protected void onSuccess(UserRankingBean bean) {
                SharedPreferences.Editor ranlEditor = prefs.edit();
                ranlEditor.putInt(opUserId + "_opRanking", bean.getOp_rank());
                ranlEditor.apply();
            }


        });

    }

    private void sendGreeting() {
        // Form fields: openid, fixed channel 2001, the target user and the login token.
        // invitePhoto and visitProfile send the same set.
        Map<String, String> params = new HashMap<>();
        params.put("openid", openId);
        params.put("channelid", "2001");
        params.put("opuserid", opUserId);
        params.put("token", LoginTokenStore.loadToken());
        HttpHelper.postForm(context, "https://api.social-host.example/index.php?mod=maidSocial&act=SocialGreet", params, new HttpHelper.StringCallback() {
            @Override
            public void onFailure() {
                CommonUtils.showToast(context, "服务器连接超时，请稍后重试", Toast.LENGTH_SHORT);
            }

            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject all = new JSONObject(response);
                    int ret = all.getInt("ret");
                    // ret 0: the greeting is saved locally as an outgoing message, a success toast
                    // is shown, and the chat hand-off is scheduled.
                    if (ret == 0) {
                        JSONObject data = all.getJSONObject("data");
                        String content = data.getString("content");
                        Long createTime = data.getLong("createtime");
                        String myUserId = prefs.getString("social_userid", "");
                        String myHead = prefs.getString("social_headshow", "");
                        // The MaidInfo setters serve as message columns. title holds the sender
                        // (this user), signature the receiver, greeting the create time, birthday
                        // the sender's avatar and hobby the receiver's nickname. The receiver
                        // below fills them the same way for incoming messages. level is 10 here,
                        // against 4 to 6 for received messages.
                        MaidInfo info = new MaidInfo();
                        info.setTitle(myUserId);
                        info.setSummary(content);
                        info.setGreeting(String.valueOf(createTime));
                        info.setBirthday(myHead);
                        info.setHobby(nickname);
                        info.setSignature(opUserId);
                        info.setLevel(10);
                        info.setTagline("");
                        info.setFans(1);
                        messageStore.insert(info);
                        CommonUtils.showToast(context, "真心话发送成功，期待他的回复吧", Toast.LENGTH_SHORT);
                        // The hand-off waits 500 ms, then repeats the chat button's logic with the
                        // same social_sp keys.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                int page = prefs.getInt("last_page", -1);
                                if (page == 5) {
                                    indexActivity.handleBackKey();
                                } else {
                                    SharedPreferences.Editor alter4Editor = prefs.edit();
                                    alter4Editor.putString("social_chat_opuserid", opUserId);
                                    alter4Editor.putString("social_chat_opusernick", nickname);
                                    alter4Editor.putString("social_chat_opuserremark", "");
                                    alter4Editor.putInt("social_chat_opuseroverhead", 0);
                                    alter4Editor.putString("social_chat_opuserhead", avatarUrl);
                                    alter4Editor.putInt("social_chat_refresh", 1);
                                    alter4Editor.putInt("last_page", 4);
                                    alter4Editor.putInt("social_chat_opisvip", isVip);
                                    alter4Editor.apply();
                                    indexActivity.selectSocialChatTab();
                                }
                            }
                        }, 500);
                        // Optional achievement block. It is recorded only if the local achievement
                        // table does not already hold the item and addGotAch returns a value above
                        // 0; only then are the toast and the unlock display shown, so a repeated
                        // unlock stays silent.
                        if (all.has("item")) {
                            String item = all.getString("item");
                            String title = all.getString("title");
                            String statement = all.getString("statement");
                            int badge = all.getInt("badge");
                            AchDBOperation dao = new AchDBOperation(context);
                            Cursor found = dao.getGotAch(item);
                            int foundCount = found.getCount();
                            found.close();
                            if (foundCount == 0 && dao.addGotAch(item, title, statement, badge) > 0) {
                                CommonUtils.showToast(context, "解锁称号，获得2个积分", Toast.LENGTH_SHORT);
                                CommonUtils.showAchievement(context, SocialOpProfileActivity.this, item,
                                        title, statement, badge);
                            }
                        }
                    } else if (ret == 731) {
                        // ret 731 means the other user has blocked this user, as the toast says;
                        // nothing is stored.
                        CommonUtils.showToast(context, "你已被对方拉黑，无法发送真心话", Toast.LENGTH_LONG);
                    } else if (ret == 556) {
                        // ret 556 is an account ban. blockendtime is epoch seconds, multiplied by
                        // 1000 for Date and formatted in local time as yyyy-MM-dd HH:mm:ss for the
                        // toast.
                        JSONObject block = all.getJSONObject("data");
                        Long blocktime = block.getLong("blockendtime");
                        Date date = new Date(blocktime * 1000);
                        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        String temp = format.format(date);
                        CommonUtils.showToast(context, "你已被封号，无法发送真心话，解封时间：" + temp, Toast.LENGTH_LONG);
                    } else {
                        // Any other ret gets the generic connection-timeout toast, as does any
                        // exception below, such as a missing JSON field.
                        CommonUtils.showToast(context, "服务器连接超时，请稍后重试", Toast.LENGTH_SHORT);
                    }
                } catch (Exception e) {
                    ErrorLogger.log(e);
                    CommonUtils.showToast(context, "服务器连接超时，请稍后重试", Toast.LENGTH_SHORT);
                }
            }
        });
    }

    /**
     * 邀请照片
     */
    private void invitePhoto() {
        // Triggered from the album's invite cell. Response handling matches sendGreeting, except
        // that nothing is stored, there is no navigation and there is no 731 case.
        Map<String, String> params = new HashMap<>();
        params.put("openid", openId);
        params.put("channelid", "2001");
        params.put("opuserid", opUserId);
        params.put("token", LoginTokenStore.loadToken());
        HttpHelper.postForm(context, "https://www.social-host.example/index.php?mod=maidSocial&act=UploadSocialPhotoRequest", params, new HttpHelper.StringCallback() {
            @Override
            public void onFailure() {
                CommonUtils.showToast(context, "服务器连接超时，请稍后重试", Toast.LENGTH_SHORT);
            }

            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject all = new JSONObject(response);
                    int ret = all.getInt("ret");
                    if (ret == 0) {
                        CommonUtils.showToast(context, "邀请成功，期待他的更多新照片吧", Toast.LENGTH_SHORT);
                        if (all.has("item")) {
                            String item = all.getString("item");
                            String title = all.getString("title");
                            String statement = all.getString("statement");
                            int badge = all.getInt("badge");
                            AchDBOperation dao = new AchDBOperation(context);
                            Cursor found = dao.getGotAch(item);
                            int foundCount = found.getCount();
                            found.close();
                            if (foundCount == 0 && dao.addGotAch(item, title, statement, badge) > 0) {
                                CommonUtils.showToast(context, "解锁称号，获得2个积分", Toast.LENGTH_SHORT);
                                CommonUtils.showAchievement(context, SocialOpProfileActivity.this, item,
                                        title, statement, badge);
                            }
                        }
                    } else if (ret == 556) {
                        JSONObject block = all.getJSONObject("data");
                        Long blocktime = block.getLong("blockendtime");
                        Date date = new Date(blocktime * 1000);
                        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        String temp = format.format(date);
                        CommonUtils.showToast(context, "你已被封号，无法邀请，解封时间：" + temp, Toast.LENGTH_LONG);
                    } else {
                        CommonUtils.showToast(context, "服务器连接超时，请稍后重试", Toast.LENGTH_SHORT);
                    }
                } catch (Exception e) {
                    ErrorLogger.log(e);
                    CommonUtils.showToast(context, "服务器连接超时，请稍后重试", Toast.LENGTH_SHORT);
                }
            }
        });
    }

    /**
     * 个人主页访问信息上报
     */
    private void visitProfile() {
        // Fire-and-forget: both callbacks are empty, so results and failures are ignored.
        // bindProfile calls it once per successful profile load.
        Map<String, String> params = new HashMap<>();
        params.put("openid", openId);
        params.put("channelid", "2001");
        params.put("opuserid", opUserId);
        params.put("token", LoginTokenStore.loadToken());
        HttpHelper.postForm(context, "https://www.social-host.example/index.php?mod=maidSocial&act=ProfileVisit", params, new HttpHelper.StringCallback() {
            @Override
            public void onFailure() {
            }

            @Override
            public void onSuccess(String response) {
            }
        });
    }

    /**
     * 填充个人数据
     *
     * @param profileBean 用户信息
     */
    private void bindProfile(SocialOpProfileBean profileBean) {
        followState = profileBean.getIs_follow();
        intimacy = profileBean.getIntimacy();
        //亲密度等级
        for (int i = 0, len = LoveProgressDialog.INTIMACY_THRESHOLDS.length; i < len; i++) {
            // The first two checks do not depend on i, so they decide on the first pass: below the
            // first threshold gives -1, and at or above the last gives the last index. Otherwise
            // the loop finds i with thresholds[i] ≤ intimacy < thresholds[i+1]. Example: if the
            // thresholds were 0, 100, 500 and 1000, intimacy 250 would give 1 and 1000 would give
            // 3.
            if (intimacy < LoveProgressDialog.INTIMACY_THRESHOLDS[0]) {
                intimacyLevel = -1;
                break;
            }
            if (intimacy >= LoveProgressDialog.INTIMACY_THRESHOLDS[len - 1]) {
                intimacyLevel = len - 1;
                break;
            }
            if (intimacy >= LoveProgressDialog.INTIMACY_THRESHOLDS[i] && intimacy < LoveProgressDialog.INTIMACY_THRESHOLDS[i + 1]) {
                intimacyLevel = i;
                break;
            }
        }
        nickname = profileBean.getNick();
        city = profileBean.getCity();
        sex = profileBean.getSex();
        age = profileBean.getAge();
        charm = profileBean.getCharm();
        birthday = profileBean.getBirthday();
        description = profileBean.getDescription();
        tags = profileBean.getTag();
        hobby = profileBean.getHobby();
        avatarUrl = profileBean.getHeadshow();
        isVip = profileBean.getIsvip();
        mTxtGiftCount.setText(String.valueOf(profileBean.getReceivegiftcount())); //收到礼物数量
        int xzIndex = profileBean.getConstellation();
        // Constellation is 1-based: 1 maps to CONSTELLATIONS[0], and 0 or below leaves the label
        // empty.
        if (xzIndex > 0) {
            String xzStr = SocialEditProfileActivity.CONSTELLATIONS[xzIndex - 1];
            mTxtXz.setText(xzStr);
        } else {
            mTxtXz.setText("");
        }
        // socialvip_sp stores this user's VIP flag under the user id as the key, true only when
        // isvip is 1.
        SharedPreferences.Editor vipEditor = vipPrefs.edit();
        if (isVip == 1) {
            vipEditor.putBoolean(opUserId, true);
        } else {
            vipEditor.putBoolean(opUserId, false);
        }
        vipEditor.apply();
        // With no voice reference, an empty URL, length -1 and status 0 make refreshViews show the
        // no-recording text.
        if (profileBean.getVoice_ref() != null) {
            voiceUrl = profileBean.getVoice_ref();
            voiceLength = profileBean.getVoice_length();
            voiceStatus = profileBean.getVoice_status();

        } else {
            voiceUrl = "";
            voiceLength = -1;
            voiceStatus = 0;
        }
        // photos is replaced by the response list after the old list is cleared. AlbumAdapter
        // reads the field on each call, so refreshViews only needs to notify it.
        photos.clear();
        photos = profileBean.getList();
        refreshViews();
        // A visit is reported only after a profile has loaded successfully.
        visitProfile();
    }

    private void refreshViews() {
        if (followState == 1) {
            mTxtFollow.setText("已关注");
            mImgFollow.setImageResource(R.drawable.social_userlist_ic_follow);
        } else {
            mTxtFollow.setText("关注TA");
            mImgFollow.setImageResource(R.drawable.social_userlist_ic_unfollow);
        }
        mTxtIntimacy.setText(String.valueOf(intimacy));   //亲密度
        //勋章等级
        mTxtBadgeCount.setText(String.valueOf(intimacyLevel + 1));
        if (photos.isEmpty()) {
            ViewUtils.show(mTxtNoPhoto);
        } else {
            ViewUtils.hide(mTxtNoPhoto);
        }
        mTxtGlamour.setText(String.valueOf(charm));  //魅力值
        mTxtNickname.setText(nickname);
        if (sex == 0) {
            mImgGender.setImageResource(R.drawable.social_profile_ic_gender_female);
        } else {
            mImgGender.setImageResource(R.drawable.social_profile_ic_gender_male);
        }
        mTxtAge.setText(String.valueOf(age));
        // The arithmetic treats birthday as yyyyMMdd: the year is removed, then month and day are
        // split. Example: 19950823 becomes 823, so month 8 and day 23. Zero month and day show
        // 1月1日.
        int tempBirthday = birthday - (birthday / 10000) * 10000;
        int month = tempBirthday / 100;
        int day = tempBirthday - month * 100;
        if (month == 0 && day == 0) {
            mTxtBirthday.setText("1月1日");
        } else {
            mTxtBirthday.setText(month + "月" + day + "日");
        }
        // A city or description that is blank after trimming shows 未知 ("unknown") or 未填写 ("not
        // filled in") instead.
        mTxtLocation.setText(city.trim().isEmpty() ? "未知" : city);
        mTxtStatement.setText(description.trim().isEmpty() ? "未填写" : description);
        // Tags are separated by "|", and only the first three are shown: "a|b|c|d" shows a, b and
        // c. Tag views beyond the list's length keep their earlier visibility; onPause hides all
        // three only when the album was not opened.
        if (!TextUtils.isEmpty(tags)) {
            ViewUtils.hide(mTxtNoTag);
            String[] tagAry = tags.split("\\|");
            for (int i = 0; i < tagAry.length; i++) {
                if (i < 3) {
                    tagViews[i].setVisibility(View.VISIBLE);
                    tagViews[i].setText(tagAry[i]);
                } else {
                    break;
                }
            }
        } else {
            ViewUtils.show(mTxtNoTag);
        }
        mTxtHobbyOne.setText(hobby);
        // The placeholder fills the avatar until Glide delivers the image.
        RequestOptions options = new RequestOptions().placeholder(R.drawable.iv_cover_none);
        Glide.with(context).load(avatarUrl).apply(options).into(mImgAvatar);
        // Clearing the tag first means a click before the new download finishes shows the
        // "downloading" toast, not the previous user's clip.
        mLayoutPlayVoice.setTag(null);
        // The play button shows only for a non-empty URL, a length of at least 1 and status 1.
        // Every other case shows the no-recording text.
        if (!TextUtils.isEmpty(voiceUrl)) {
            if (voiceLength < 1) {
                mLayoutPlayVoice.setVisibility(View.GONE);
                mTxtNoVoice.setVisibility(View.VISIBLE);
                mTxtNoVoice.setText("还木有录音，私聊/送礼请Ta上传吧！");
            } else {
                if (voiceStatus == 1) {
                    mTxtNoVoice.setVisibility(View.GONE);
                    mLayoutPlayVoice.setVisibility(View.VISIBLE);
                    mTxtDuration.setText(voiceLength + "''");
                    if (audioEnabled || voiceUnlocked) {
                        // The download runs on a plain thread, and only when playback is allowed.
                        // Its path reaches the tag through fetchVoicePath.
                        new Thread(() -> fetchVoicePath()).start();
                    }
                } else {
                    mLayoutPlayVoice.setVisibility(View.GONE);
                    mTxtNoVoice.setVisibility(View.VISIBLE);
                    mTxtNoVoice.setText("还木有录音，私聊/送礼请Ta上传吧！");
                }
            }
        } else {
            mLayoutPlayVoice.setVisibility(View.GONE);
            mTxtNoVoice.setVisibility(View.VISIBLE);
            mTxtNoVoice.setText("还木有录音，私聊/送礼请Ta上传吧！");
        }
        if (isVip == 1) {
            mImgVip.setImageResource(R.drawable.social_profile_ic_vip_enable);
        } else {
            mImgVip.setImageResource(R.drawable.social_profile_ic_vip_disable);
        }

        // The adapter and the item click listener are set up once; later profiles only trigger
        // notifyDataSetChanged.
        if (albumAdapter == null) {
            albumAdapter = new AlbumAdapter();
            mGvAlbum.setAdapter(albumAdapter);
            mGvAlbum.setOnItemClickListener((parent, view, position, id) -> onAlbumItemClick(parent, view, position, id));
        } else {
            albumAdapter.notifyDataSetChanged();
        }

        if (intimacyAdapter == null) {
            intimacyAdapter = new IntimacyAdapter();
            // Four columns match the four items IntimacyAdapter reports, so the badges form a
            // single row.
            GridLayoutManager manager = new GridLayoutManager(GarsatoApplication.getAppContext(), 4);
            manager.setOrientation(RecyclerView.VERTICAL);
            mRvLoveProgress.setLayoutManager(manager);
            mRvLoveProgress.setAdapter(intimacyAdapter);
        } else {
            intimacyAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Runs on the worker thread started in refreshViews. The path is handed to setVoiceTag through
     * runOnUiThread, because views may only be changed on the main thread.
     */
    private void fetchVoicePath() {
        String path = voiceCache.downloadFromHttp(voiceUrl);
        runOnUiThread(() -> setVoiceTag(path));
    }

    private void setVoiceTag(final String voicePath) {
        mLayoutPlayVoice.setTag(voicePath);
    }

    private void onAlbumItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (position == 0) {//邀请
            StatService.onEvent(context, "4001041", "InvitePhotoClick");
            invitePhoto();
        } else {
            // Marks the pause that follows as an album visit, so onPause keeps the page content.
            albumOpened = true;
            //查看他人照片
            StatService.onEvent(context, "4001042", "SeePhotoClick");
            Intent intent = new Intent();
            intent.setClass(indexActivity, SocialAlbumActivity.class);
            Bundle bundle = new Bundle();
            bundle.putParcelableArrayList("image_list", (ArrayList) photos);
            // The grid position minus one, because cell 0 is the invite cell. The viewer receives
            // the whole photo list with self set to false.
            bundle.putInt("position", position - 1);
            bundle.putBoolean("self", false);
            intent.putExtras(bundle);
            // Started from the parent with request code 24, so any result is delivered to
            // IndexActivity rather than here.
            indexActivity.startActivityForResult(intent, 24);
        }
    }

    /**
     * Three states. With no player, one is created and starts when prepared. While playing, a
     * click pauses. While paused, a click resumes. Completion releases the player and sets it to
     * null, so the next click prepares the file again from the start.
     */
    private void toggleVoice(String path) {
        try {
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setDataSource(path);
                mediaPlayer.prepareAsync();
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mediaPlayer) {
                        mediaPlayer.start();
                        mImgVoice.setImageResource(R.drawable.iv_social_voice_play);
                        // The play resource is used as an AnimationDrawable. The cast and the
                        // animation start both depend on that drawable type.
                        voiceAnimation = (AnimationDrawable) mImgVoice.getDrawable();
                        voiceAnimation.start();
                    }
                });
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer player) {
                        player.release();
                        mediaPlayer = null;
                        if (voiceAnimation != null) {
                            voiceAnimation.stop();
                        }
                        mImgVoice.setImageResource(R.drawable.iv_social_voice_play3);
                    }
                });
            } else if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                if (voiceAnimation != null) {
                    voiceAnimation.stop();
                }
                mImgVoice.setImageResource(R.drawable.iv_social_voice_play3);
            } else {
                mediaPlayer.start();
                mImgVoice.setImageResource(R.drawable.iv_social_voice_play);
                voiceAnimation = (AnimationDrawable) mImgVoice.getDrawable();
                voiceAnimation.start();
            }
        } catch (Exception e) {
            // Any failure, such as a bad path or a prepare error, releases the partly built player
            // so the next click starts over.
            ErrorLogger.log(e);
            if (mediaPlayer != null) {
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }

    }

    /**
     * Called from onPause. It releases the player whether playing or paused, and resets the icon.
     * The drawable is cast only while playing, when toggleVoice has set the animated drawable.
     */
    private void stopVoice() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                mediaPlayer.stop();
                AnimationDrawable animationDrawable = (AnimationDrawable) mImgVoice.getDrawable();
                animationDrawable.stop();
            }
            mediaPlayer.release();
            mediaPlayer = null;
            mImgVoice.setImageResource(R.drawable.iv_social_voice_play3);
        }
    }

    /**
     * Cell 0 is always the invite cell, and cell n shows photos[n-1]. getItem and getItemId return
     * fixed values because the click handler works from the position alone.
     */
    class AlbumAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // One extra cell for the invite image: 3 photos give 4 cells, and no photos still give
            // the invite cell.
            return photos.size() + 1;
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView,
                            ViewGroup parent) {
            AlbumViewHolder holder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_album_op, null);
                holder = new AlbumViewHolder();
                holder.photo = (ImageView) convertView.findViewById(R.id.iv_photo);
                // The holder is kept in the view's tag, so recycled views skip the findViewById
                // lookup.
                convertView.setTag(holder);
            } else {
                holder = (AlbumViewHolder) convertView.getTag();
            }

            if (position == 0) {
                // The invite image follows the viewed user's sex: 0 uses the girl image, and any
                // other value the boy image.
                if (sex == 0) {
                    holder.photo.setImageResource(R.drawable.iv_invite_girl);
                } else {
                    holder.photo.setImageResource(R.drawable.iv_invite_boy);
                }

            } else {
                String url = photos.get(position - 1).getPath();
                RequestOptions options = new RequestOptions().placeholder(R.drawable.iv_cover_none);
                Glide.with(context).load(url).apply(options).into(holder.photo);
            }
            return convertView;
        }
    }

    public final class AlbumViewHolder {
        public ImageView photo;
    }

    /**
     * Static, so it reaches intimacyLevel only through the static field set in bindProfile. Badge
     * i is lit when i ≤ intimacyLevel: with level -1 none are lit, and with level 2 the first
     * three are.
     */
    static class IntimacyAdapter extends RecyclerView.Adapter<LoveProgressViewHolder> {

        @Override
        public LoveProgressViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.social_profile_user_intimacy_item_layout, parent, false);
            return new LoveProgressViewHolder(view);
        }

        @Override
        public void onBindViewHolder(LoveProgressViewHolder holder, int position) {
            if (position <= intimacyLevel) {
                holder.mImgPic.setImageResource(LoveProgressDialog.ENABLED_BADGE_RES[position]);
            } else {
                holder.mImgPic.setImageResource(LoveProgressDialog.DISABLED_BADGE_RES[position]);
            }
            // Each cell shows the threshold and title for its level from LoveProgressDialog's
            // arrays, which are indexed 0 to 3 here.
            holder.mTxtIntimacy.setText(String.valueOf(LoveProgressDialog.INTIMACY_THRESHOLDS[position]));
            holder.mTxtIntimacyTitle.setText(LoveProgressDialog.LEVEL_TITLES[position]);
        }

        @Override
        public int getItemCount() {
            return 4;
        }
    }

    /**
     * ButterKnife.bind(this, itemView) looks up the matching _ViewBinding class, which fills these
     * three fields from the item view.
     */
    static class LoveProgressViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.iv_pic)
        ImageView mImgPic;
        @BindView(R.id.tv_intimacy)
        TextView mTxtIntimacy;
        @BindView(R.id.tv_imtimacy_title)
        TextView mTxtIntimacyTitle;

        LoveProgressViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * Handles social_op_msg broadcasts carrying a MessageHolder under "message" in the "holder"
     * bundle. The command string chooses the action, and other commands are ignored.
     */
    public class SocialOpReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("social_op_msg")) {
                Bundle data = intent.getBundleExtra("holder");
                MessageHolder sub = (MessageHolder) data.getSerializable("message");
                String json = sub.getJson();
                String cmd = sub.getCmd();
                // AdminBottleForward sets bottlelist_is_changed in robot_talk, written at once
                // with commit, and shows the new-message marker.
                if (cmd.equals("AdminBottleForward")) {
                    SharedPreferences spf = getSharedPreferences("robot_talk", Context.MODE_PRIVATE);
                    SharedPreferences.Editor spfeditor = spf.edit();
                    spfeditor.putBoolean("bottlelist_is_changed", true);
                    spfeditor.commit();
                    ImageView img1 = (ImageView) findViewById(R.id.ml_new_message);
                    img1.setVisibility(View.VISIBLE);
                } else if (cmd.equals("AdminSocialChatForward")) {
                    // The vibrator is kept in the field so that onPause can cancel it.
                    vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                    // The pattern alternates off and on durations in ms: wait 100, vibrate 400,
                    // wait 100, vibrate 400. Repeat index -1 plays it once. The vibrator setting
                    // defaults to on when unset.
                    long[] pattern = {100, 400, 100, 400};
                    boolean isOpenVibrator = getSharedPreferences("robot_talk", Context.MODE_PRIVATE).getBoolean("vibrator", true);
                    if (isOpenVibrator) {
                        vibrator.vibrate(pattern, -1);
                    }
                    try {
                        JSONObject jo = new JSONObject(json);
                        String content = jo.getString("content");
                        String createTime = jo.getString("createtime");
                        String headUrl = jo.getString("opicon");
                        String opNick = jo.getString("opname");
                        // This local int shadows the opUserId field. It holds the sender's id, and
                        // every key below uses it, not the id of the profile being viewed.
                        int opUserId = jo.getInt("opuserid");
                        int type = jo.getInt("type");
                        String refer = jo.getString("refer");
                        // stored message type: 4 text/gift, 5 voice, 6 image
                        int msgType = 4;
                        // Any type other than 2 or 3, including 1, keeps msgType 4.
                        switch (type) {
                            case 2:
                                msgType = 5;
                                break;
                            case 3:
                                msgType = 6;
                                break;
                        }
                        // The duplicate check compares sender, create time, type, content and
                        // refer, so a repeated broadcast of the same message is stored and
                        // notified only once.
                        if (!messageStore.hasDuplicate(String.valueOf(opUserId), Long.valueOf(createTime), msgType, content, refer)) {
                            String myNickname = prefs.getString("social_nick", "");
                            String myUserId = prefs.getString("social_userid", "");
                            MaidInfo maidInfo = new MaidInfo();
                            maidInfo.setTitle(String.valueOf(opUserId));
                            maidInfo.setSummary(content);
                            maidInfo.setGreeting(createTime);
                            maidInfo.setBirthday(headUrl);
                            maidInfo.setHobby(myNickname);
                            maidInfo.setSignature(myUserId);
                            maidInfo.setLevel(msgType);
                            maidInfo.setTagline(refer);
                            maidInfo.setFans(1);
                            messageStore.insert(maidInfo);
                            // Type 1 with a non-empty refer is a gift. refer is split on ";", and
                            // the second-to-last part must read type:<id>. Example: "x;type:12;y"
                            // gives gift id 12, saved with its create time in social_gift_sp under
                            // the sender's id. A non-numeric id is logged and skipped, but the
                            // flags below are still set.
                            if (type == 1 && !refer.equals("")) {
                                String[] strs = refer.split(";");
                                if (strs.length >= 3) {
                                    String giftStr = strs[strs.length - 2];
                                    String[] arr = giftStr.split(":");
                                    if (arr.length == 2 && arr[0].equals(
                                            "type")) {
                                        String giftIdStr = arr[1];
                                        try {
                                            int giftId = Integer.parseInt(giftIdStr);
                                            SharedPreferences giftPrefs = getSharedPreferences("social_gift_sp",
                                                    Context.MODE_PRIVATE);
                                            SharedPreferences.Editor giftEditor = giftPrefs.edit();
                                            giftEditor.putInt(opUserId + "_gift_show_id", giftId);
                                            giftEditor.putLong(opUserId + "_gift_show_time", Long.valueOf(createTime));
                                            giftEditor.commit();
                                        } catch (NumberFormatException e) {
                                            ErrorLogger.log(e);
                                        }
                                    }
                                }

                                // Both social_is_alter flags in social_sp are raised only for type
                                // 1 messages with a refer, after the gift id handling.
                                SharedPreferences.Editor spEditor = prefs.edit();
                                spEditor.putBoolean("social_is_alter", true);
                                spEditor.putBoolean("social_is_alter_forlist", true);
                                spEditor.commit();
                            }
                            // Notification text: type 1 keeps the content unless refer marks a
                            // gift, types 2 and 3 get fixed prompts, and any other type uses the
                            // content.
                            String notifyText = content;
                            switch (type) {
                                case 1:
                                    if (refer.equals("")) {
                                        notifyText = content;
                                    } else {
                                        notifyText = "给您赠送了一个礼物，赶紧点击查看吧！";
                                    }
                                    break;
                                case 2:
                                    notifyText = "给你发来语音消息，赶紧去爱聊听听吧！";
                                    break;
                                case 3:
                                    notifyText = "在爱聊给你发了图片，赶紧点击查看吧！";
                                    break;
                            }
                            // The notification carries the chosen text, the sender's nickname and
                            // the raw JSON payload.
                            HttpConfig.Notity(SocialOpProfileActivity.this, notifyText, opNick, notifyText, json);
                        }
                    } catch (JSONException e) {
                        // Every JSON read happens before the duplicate check, so a JSONException
                        // means nothing is stored or notified. The vibration above has already
                        // run.
                        ErrorLogger.log(e);
                    }
                }

            }
        }
    }
}
