/*
 * Shows and edits the user's social profile as a screen hosted inside a parent IndexActivity. Each
 * resume reloads the profile from the server: bindUserInfo copies the response into fields,
 * preferences and a BookParcel, and updateViews renders nickname, birthday, tags, hobbies, album
 * grid, intimacy grid, VIP badge and voice clip. Adding a photo runs an upload authorized by a
 * cached sign, then an audit request, then a reload; certain upload failure codes refetch the sign
 * and retry once. A broadcast receiver registered in initData and removed in onDestroy stores
 * pushed social messages and raises notifications. Screens opened for a result are started on the
 * parent, so results arrive there.
 */
package com.garsato.ui.social;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.os.Build;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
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
import com.garsato.bean.social.SocialPhotoBean;
import com.garsato.bean.social.SocialProfileBean;
import com.garsato.connect.MessageHolder;
import com.garsato.service.AchievementService;
import com.garsato.service.GlobalService;
import com.garsato.ui.IndexActivity;
import com.garsato.ui.menu.MsgSettingsActivity;
import com.garsato.ui.menu.NewFeedbackActivity;
import com.garsato.activity.MyGiftActivity;
import com.garsato.ui.vip.VipActivity;
import com.garsato.widget.CommonDialog;
import com.garsato.widget.LoadingView;
import com.garsato.widget.SettingPopupWindow;
import com.tencent.upload.Const;
import com.tencent.upload.UploadManager;
import com.tencent.upload.task.ITask;
import com.tencent.upload.task.IUploadTaskListener;
import com.tencent.upload.task.data.FileInfo;
import com.tencent.upload.task.impl.PhotoUploadTask;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import me.jessyan.autosize.utils.AutoSizeUtils;

import org.json.JSONException;
import org.json.JSONObject;

import com.garsato.albumViewer.AlbumViewerActivity;

import com.garsato.util.AchDBOperation;
import unnamed.ApiParams;
import com.garsato.activity.HttpConfig;
import com.garsato.util.AudioCache;
import unnamed.BaseEntityObserver;
import unnamed.BaseSessionActivity;
import unnamed.BookParcel;
import unnamed.ChatMessageDao;
import com.garsato.util.CommonUtils;
import unnamed.ErrorLogger;
import unnamed.HttpHelper;
import io.reactivex.schedulers.Schedulers;
import unnamed.LoginTokenStore;
import io.reactivex.android.schedulers.AndroidSchedulers;
import unnamed.MaidInfo;
import com.bumptech.glide.request.RequestOptions;
import unnamed.RetrofitFactory;
import unnamed.ToastUtils;
import unnamed.ViewUtils;

/**
 * Acts as its own tab radio listener and settings popup listener, so onCheckedChanged and
 * onMenuItemClick below are those callbacks.
 */
public class SocialProfileActivity extends BaseSessionActivity implements RadioGroup.OnCheckedChangeListener,
        SettingPopupWindow.OnMenuItemClickListener {
    // ==============View and Event===============
    @BindView(R.id.ib_edit)
    ImageButton mBtnEdit;
    @BindView(R.id.rl_hobby)
    RelativeLayout mLayoutHobby;
    @BindView(R.id.rl_tag)
    RelativeLayout mLayoutTag;
    @BindView(R.id.rl_voice_play)
    RelativeLayout mLayoutPlayVoice;
    @BindView(R.id.rl_voice)
    RelativeLayout mLayoutVoice;
    @BindView(R.id.sl_social_profile)
    SwipeRefreshLayout mSwipeRefreshLayout;
    @BindView(R.id.iv_setting_new)
    ImageView mImgSettingNew;
    @BindView(R.id.iv_gender)
    ImageView mImgGender;
    @BindView(R.id.iv_pulldown)
    ImageView mImgPullDown;
    @BindView(R.id.iv_vip)
    ImageView mImgVip;
    @BindView(R.id.iv_voice)
    ImageView mImgVoice;
    @BindView(R.id.tv_glamour)
    TextView mTxtGlamour;
    @BindView(R.id.tv_nickname_mask)
    TextView mTxtNicknameMask;
    @BindView(R.id.tv_nickname)
    TextView mTxtNickname;
    @BindView(R.id.tv_age)
    TextView mTxtAge;
    @BindView(R.id.tv_location)
    TextView mTxtLocation;
    @BindView(R.id.tv_statement)
    TextView mTxtStatement;
    @BindView(R.id.tv_duration)
    TextView mTxtDuration;
    @BindView(R.id.tv_xz)
    TextView mTxtXz;
    @BindView(R.id.tv_no_voice)
    TextView mTxtNoVoice;
    @BindView(R.id.loading_view)
    LoadingView mLoadingView;
    @BindView(R.id.socialp_gv_album)
    GridView mGvAlbum;
    @BindView(R.id.socialp_rb_profile)
    RadioButton mRbProfile;
    @BindView(R.id.socialp_rb_msg)
    RadioButton mRbMsg;
    @BindView(R.id.socialp_rg_tab)
    RadioGroup mRgTab;
    @BindView(R.id.iv_avatar)
    ImageView mImgAvatar;
    @BindView(R.id.rv_users_intimacy)
    RecyclerView mRvUsersIntimacy;
    @BindView(R.id.tv_social_profile_avatar_status)
    TextView mTxtAvatarStatus;
    @BindView(R.id.tv_tag_one)
    TextView mTxtTagOne;
    @BindView(R.id.tv_tag_two)
    TextView mTxtTagTwo;
    @BindView(R.id.tv_tag_three)
    TextView mTxtTagThree;
    @BindView(R.id.tv_no_tag)
    TextView mTxtNoTag;
    @BindView(R.id.tv_hobby_one)
    TextView mTxtHobbyOne;
    @BindView(R.id.tv_hobby_two)
    TextView mTxtHobbyTwo;
    @BindView(R.id.tv_hobby_three)
    TextView mTxtHobbyThree;
    @BindView(R.id.tv_no_hobby)
    TextView mTxtNoHobby;
    @BindView(R.id.tv_gift_count)
    TextView mTxtGiftCount;
    @BindView(R.id.tv_intimacy_empty)
    TextView mTxtIntimacyEmpty;
    @BindView(R.id.tv_social_profile_editable_tip)
    TextView mTxtEditableTip;
    @BindView(R.id.tv_birthday)
    TextView mTxtBirthday;
    // ==============Variables===============
    private TextView[] tagViews;
    /**
     * Tags and hobbies are pipe-separated lists such as a|b; updateViews shows at most the first
     * three entries of each in tagViews and hobbyViews.
     */
    String tag;
    private TextView[] hobbyViews;
    String hobby;
    String headshow;
    /**
     * Static so the static IntimacyAdapter can read it; bindUserInfo replaces it on every load,
     * and the adapter shows at most its first four entries.
     */
    private static List<SocialProfileBean.UserFollowListBean> followUserList;
    /**
     * albumPhotos holds normalPhotos followed by censorPhotos. Grid cell p shows albumPhotos[p-1],
     * and only the normal part is handed to the album viewer, so indexes below normalPhotos.size()
     * line up in both lists.
     */
    List<SocialPhotoBean> albumPhotos;
    List<SocialPhotoBean> normalPhotos;
    List<SocialPhotoBean> censorPhotos;
    /**
     * True while the grid is stretched to show every row; the collapsed height is 60dp.
     */
    boolean albumExpanded;
    boolean isAlter;
    Vibrator vibrator;
    /**
     * Set just before the album viewer opens and reset by any onClick, so onPause keeps the grid
     * expanded only when leaving for that viewer.
     */
    boolean albumOpening;
    ChatMessageDao messageDb;
    /**
     * Seeded from preferences and cleared in memory as soon as the guide is shown, so the guide
     * appears at most once per activity instance even though every load calls showGuideIfFirst.
     */
    boolean firstInProfile;
    /**
     * Carries the profile to the edit and tag/hobby screens through BookParcel's general setters;
     * bindUserInfo shows which slot holds which field.
     */
    private BookParcel userProfileBook;
    private AlbumAdapter albumAdapter;
    private IntimacyAdapter intimacyAdapter;
    /**
     * Server flag; 0 shows the editable tip, and the value is also passed to the edit screen.
     */
    private int profileEditable;
    /**
     * Voice clip state. A profile without a clip gives an empty URL, duration -1 and status 0;
     * updateViews picks the voice row text from these three values.
     */
    private String voiceUrl;
    private int voiceDuration;
    private int voiceStatus;
    /**
     * Null when nothing is loaded; completion and stopVoice release it and set it back to null, so
     * the next tap prepares a fresh player from the start.
     */
    private MediaPlayer mediaPlayer;
    private AudioCache voiceDecoder;
    private AnimationDrawable voiceAnimation;
    private SocialProfileBean profileBean;
    /**
     * Static for the static adapter's dialog call; each new instance overwrites it in initData.
     */
    private static FragmentManager fragmentManager;
    // ==============Guides===============
    private View addGuideView;
    private View seeGuideView;
    // ==============Prefs===============
    SharedPreferences socialPrefs;
    SharedPreferences robotPrefs;
    // ============BroadCast===============
    private BroadcastReceiver profileReceiver;
    // ============Other===============
    Intent pendingIntent;
    /**
     * Written at the start of every upload log record.
     */
    String openId;
    String userId;
    String charm;
    String nick;
    int sex;
    int age;
    int constellation;
    int birthday;
    String city;
    String statement;
    /**
     * Upload authorization string cached under newphotosign in robot_talk preferences;
     * requestNewPhotoSign refreshes it, and each PhotoUploadTask receives it.
     */
    String newPhotoSign;
    /**
     * Parent tab host that receives every startActivityForResult call; read again in onResume if
     * it was null.
     */
    IndexActivity indexActivity;
    Context context;
    Activity activity;
    /**
     * Stays 0 or 1: reset by a user-started upload and raised on the first retryable failure, so a
     * second such failure ends in a toast instead of another retry.
     */
    private int uploadRetryCount = 0;
    /**
     * Nonzero while the current attempt's log is unsaved; set to 0 when saveUploadLog runs, so a
     * failure and a terminal state change do not both write it.
     */
    private long uploadStartTime = 0;
    /**
     * Collects the |failed:... and |stateChange:... pieces of the current attempt; recreated at
     * the start of every uploadPhoto.
     */
    private StringBuilder uploadLog;
    /**
     * Last known approved avatar URL, mirrored in social_sp; shown whenever no avatar is under
     * review or rejected.
     */
    private String localHeadshowUrl;
    /**
     * Set only in updateViews from a robot_talk flag, so it stays false until the first load
     * finishes and the album limits fall back to five meanwhile.
     */
    private boolean isVip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_social_profile);
        // Views must be bound before initData, which copies the bound tag and hobby views into
        // arrays.
        ButterKnife.bind(this);
        initData();
        initViews();
    }

    private void initData() {
        // Kept static for IntimacyAdapter's dialog.
        fragmentManager = getSupportFragmentManager();
        tagViews = new TextView[]{mTxtTagOne, mTxtTagTwo, mTxtTagThree};
        hobbyViews = new TextView[]{mTxtHobbyOne, mTxtHobbyTwo, mTxtHobbyThree};
        context = this;
        activity = this;
        albumPhotos = new ArrayList<>();
        censorPhotos = new ArrayList<>();
        normalPhotos = new ArrayList<>();
        socialPrefs = getSharedPreferences("social_sp", MODE_PRIVATE);
        robotPrefs = getSharedPreferences("robot_talk", MODE_PRIVATE);
        // getParent gives the hosting IndexActivity; it is null when this screen is not embedded,
        // and onResume tries again.
        indexActivity = (IndexActivity) getParent();
        openId = HttpConfig.getOpenid(context);
        // Values cached by the last successful load (see saveProfileToPrefs) stand in until
        // loadUserInfo returns; the birthday default 19930101 renders as 1月1日.
        nick = socialPrefs.getString("social_nick", "未知");
        sex = socialPrefs.getInt("social_sex", 0);
        age = socialPrefs.getInt("social_age", 0);
        birthday = socialPrefs.getInt("social_birthday", 19930101);
        city = socialPrefs.getString("social_city", "未知");
        statement = socialPrefs.getString("social_desc", "");
        tag = socialPrefs.getString("social_tag", "");
        hobby = socialPrefs.getString("social_hobby", "");
        albumExpanded = false;
        isAlter = socialPrefs.getBoolean("social_is_alter", false);
        albumOpening = false;
        messageDb = new ChatMessageDao(context);
        firstInProfile = socialPrefs.getBoolean("social_first_in_profile", true);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        voiceDecoder = new AudioCache();
        localHeadshowUrl = socialPrefs.getString("local_headshow_url", null);

        // 注册广播接收器
        profileReceiver = new SocialProfileReceiver();
        // Listens only for social_profile_msg. From API 33 the receiver is registered as not
        // exported, so only this app's broadcasts reach it; onDestroy unregisters it.
        IntentFilter filter = new IntentFilter();
        filter.addAction("social_profile_msg");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(profileReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(profileReceiver, filter);
        }

        // 获取新的图片上传秘钥
        newPhotoSign = robotPrefs.getString("newphotosign", "");
        // With no cached sign, fetch one up front; the empty path passed in means no upload
        // follows and showRetryFailed stays silent.
        if (newPhotoSign != null && newPhotoSign.isEmpty()) {
            requestNewPhotoSign(newPhotoSign);
        }

    }

    private void initViews() {
        // The loading view runs until loadUserInfo succeeds or fails; pull-to-refresh reruns the
        // same load.
        showLoading();
        mSwipeRefreshLayout.setColorSchemeResources(R.color.love_chat_primary_color);
        mSwipeRefreshLayout.setOnRefreshListener(this::loadUserInfo);

        // The new-dot on settings shows until the settings button is first tapped, which stores
        // this flag.
        boolean newIconShown = socialPrefs.getBoolean("social_profile_set_new_1104", false);
        if (!newIconShown) {//第一次显示new图标
            ViewUtils.show(mImgSettingNew);
        }

        mRgTab.setOnCheckedChangeListener(this);

        albumAdapter = new AlbumAdapter();
        mGvAlbum.setAdapter(albumAdapter);
        mGvAlbum.setOnItemClickListener(this::onAlbumItemClick);
    }

    private void onAlbumItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Cell 0 is the add button; photo cells are offset by one.
        if (position == 0) {//添加照片按钮
            StatService.onEvent(context, "4001023", "AddPhotoClick");
            // Same limits as AlbumAdapter's add cell: 10 photos for VIP, 5 otherwise; at the limit
            // the tap does nothing.
            if (isVip && albumPhotos.size() >= 10) {//10张满限制
                return;
            }
            if (!isVip && albumPhotos.size() >= 5) {
                return;
            }

            // With social_alert 0 the warning dialog comes first and either button opens the album
            // picker; the negative button also stores 1, so later taps skip the dialog.
            int alert = socialPrefs.getInt("social_alert", 0);
            CommonDialog dialog = new CommonDialog.Builder(this)
                    .setMessage("请勿上传色情、暴力、反动等违禁照片，违者将受到暗无天日的封号处理哦！违禁照片将无法通过审核并自动删除(ΦωΦ)")
                    .setPositiveButton("朕知道了", (dialog1, which) -> {
                        dialog1.dismiss();
                        pendingIntent = new Intent(indexActivity, AlbumViewerActivity.class);
                        pendingIntent.putExtra("usefor", "social_profile_img");
                        // Started on the parent with request code 23, so IndexActivity gets the
                        // result.
                        indexActivity.startActivityForResult(pendingIntent, 23);
                    })
                    .setNegativeButton("不再提醒", (dialog1, which) -> {
                        SharedPreferences.Editor editor = socialPrefs.edit();
                        editor.putInt("social_alert", 1);
                        editor.apply();
                        dialog1.dismiss();
                        pendingIntent = new Intent(indexActivity, AlbumViewerActivity.class);
                        pendingIntent.putExtra("usefor", "social_profile_img");
                        indexActivity.startActivityForResult(pendingIntent, 23);
                    }).create();

            if (alert == 0) {//首选弹出系统提醒
                dialog.show();
            } else {//已经不再提醒，直接使用自定义相册
                pendingIntent = new Intent(indexActivity, AlbumViewerActivity.class);
                pendingIntent.putExtra("usefor", "social_profile_img");
                indexActivity.startActivityForResult(pendingIntent, 23);
            }
        } else {
            StatService.onEvent(context, "4001024", "SeePhoto");
            // Review statuses 0 and 3 (the cells AlbumAdapter labels) and photos past the normal
            // list are not opened. With 3 normal and 2 censor photos, cell 4 maps to index 3,
            // which is not below 3, so the tap is ignored.
            int status = albumPhotos.get(position - 1).getStatus();
            if (status == 0 || status == 3 || position - 1 >= normalPhotos.size()) {
                return;
            }
            // Marks the viewer launch so onPause leaves the expanded grid as it is.
            albumOpening = true;
            pendingIntent = new Intent();
            pendingIntent.setClass(indexActivity, SocialAlbumActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("position", position - 1);
            // The viewer gets only approved photos plus the tapped index, which matches because
            // normal photos come first in albumPhotos.
            bundle.putParcelableArrayList("image_list", (ArrayList<SocialPhotoBean>) normalPhotos);
            pendingIntent.putExtras(bundle);
            indexActivity.startActivityForResult(pendingIntent, 23);
        }
    }

    @OnClick({R.id.ib_back, R.id.ib_edit, R.id.iv_pulldown, R.id.rl_voice,
            R.id.rl_hobby, R.id.rl_tag, R.id.rl_voice_play, R.id.iv_vip,
            R.id.ib_setting, R.id.iv_intimacy_arrow, R.id.rl_feedback, R.id.rl_gift})
    public void onClick(View v) {
        // Any tap here clears the viewer flag, so a later pause collapses the grid.
        albumOpening = false;
        switch (v.getId()) {
            case R.id.ib_back:
                indexActivity.selectSocialListTab();
                break;
            case R.id.ib_edit:
                pendingIntent = new Intent(context, SocialEditProfileActivity.class);
                pendingIntent.putExtra("user_profile", userProfileBook);
                pendingIntent.putExtra("profile_editable", profileEditable);
                indexActivity.startActivityForResult(pendingIntent, 23);
                break;
            case R.id.iv_pulldown:
                // With at most four photos, the photos plus the add cell fill at most one row of
                // five, so there is nothing to expand.
                if (albumPhotos.size() <= 4) {
                    StatService.onEvent(context, "4001032", "ShowAlbumClick");
                    CommonUtils.showToast(context, "没有更多照片", Toast.LENGTH_SHORT);
                } else {
                    if (albumExpanded) {
                        mImgPullDown.setImageResource(R.drawable.iv_pulldown);
                        ViewGroup.LayoutParams m = mGvAlbum.getLayoutParams();
                        m.height = AutoSizeUtils.dp2px(context, 60);
                        mGvAlbum.setLayoutParams(m);
                        albumExpanded = false;
                    } else {
                        StatService.onEvent(context, "4001032", "ShowAlbumClick");
                        mImgPullDown.setImageResource(R.drawable.iv_pullup);
                        ViewGroup.LayoutParams m = mGvAlbum.getLayoutParams();
                        // Expanded height covers every row of five cells: rows = ceil((photos + 1)
                        // / 5) and height = rows × 75dp + (rows − 1) × 10dp. For example, 9 photos
                        // give 10 cells, 2 rows and 160dp; 6 photos give 7 cells and also 2 rows.
                        int cellHeight = AutoSizeUtils.dp2px(context, 75);
                        int verticalSpan = AutoSizeUtils.dp2px(context, 10);
                        int rowCount;
                        if ((albumPhotos.size() + 1) % 5 == 0) {
                            rowCount = (albumPhotos.size() + 1) / 5;
                            m.height = cellHeight * rowCount + verticalSpan * (rowCount - 1);
                        } else {
                            rowCount = (albumPhotos.size() + 1) / 5 + 1;
                            m.height = cellHeight * rowCount + verticalSpan * (rowCount - 1);
                        }
                        mGvAlbum.setLayoutParams(m);
                        albumExpanded = true;
                    }
                }
                break;
            case R.id.iv_intimacy_arrow:// 亲密度Dialog
                UsersIntimacyDialog dialog = new UsersIntimacyDialog();
                dialog.show(getSupportFragmentManager(), "UsersIntimacyDialog");
                break;
            case R.id.rl_voice:
                pendingIntent = new Intent(indexActivity, SocialVoiceActivity.class);
                pendingIntent.putExtra("online_audio_url", voiceUrl);
                pendingIntent.putExtra("online_audio_duration", voiceDuration);
                pendingIntent.putExtra("online_audio_status", voiceStatus);
                indexActivity.startActivityForResult(pendingIntent, 23);
                break;
            case R.id.rl_tag:
                StatService.onEvent(context, "4001030", "AlterTagClick");
                pendingIntent = new Intent(context, SocialTagHobbyActivity.class);
                pendingIntent.putExtra("type", 1);//1:tag
                pendingIntent.putExtra("user_profile", userProfileBook);
                indexActivity.startActivityForResult(pendingIntent, 23);
                break;
            case R.id.rl_hobby:
                StatService.onEvent(context, "4001031", "AlterHobbyClick");
                pendingIntent = new Intent(context, SocialTagHobbyActivity.class);
                pendingIntent.putExtra("type", 2);//2:hobby
                pendingIntent.putExtra("user_profile", userProfileBook);
                indexActivity.startActivityForResult(pendingIntent, 23);
                break;
            case R.id.rl_voice_play:
                // The tag holds the local file path stored by prepareVoiceUrl; it stays null until
                // the download finishes.
                String localUrl = (String) mLayoutPlayVoice.getTag();
                if (localUrl == null || localUrl.isEmpty()) {
                    CommonUtils.showToast(context, "音频下载中，请稍候再听~", Toast.LENGTH_SHORT);
                    return;
                }
                toggleVoicePlay(localUrl);
                break;
            case R.id.iv_vip:
                pendingIntent = new Intent(context, VipActivity.class);
                startActivity(pendingIntent);
                break;
            case R.id.ib_setting:
                // The first tap on settings hides the new-dot for good by storing the flag that
                // initViews reads.
                if (mImgSettingNew.getVisibility() == View.VISIBLE) {
                    mImgSettingNew.setVisibility(View.GONE);
                    SharedPreferences.Editor editor = socialPrefs.edit();
                    editor.putBoolean("social_profile_set_new_1104", true);
                    editor.apply();
                }
                // The popup calls back onMenuItemClick with the chosen action.
                SettingPopupWindow popup = new SettingPopupWindow(this, isVip);
                popup.setOnMenuItemClickListener(this);
                popup.showAsDropDown(v);
                break;
            case R.id.rl_feedback:
                pendingIntent = new Intent(context, NewFeedbackActivity.class);
                startActivity(pendingIntent);
                break;
            case R.id.rl_gift:
                StatService.onEvent(context, "200435", "toMyGift", 1);
                pendingIntent = new Intent(context, MyGiftActivity.class);
                // Request code 30, also routed through the parent.
                indexActivity.startActivityForResult(pendingIntent, 30);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatService.onResume(this);
        // Each resume selects the profile tab and reloads from the server, so returning from the
        // edit, voice or upload screens shows fresh data.
        mRbProfile.setChecked(true);
        loadUserInfo();

        if (indexActivity == null) {
            indexActivity = (IndexActivity) getParent();
        }
        // The message tab badge follows the social_chat_new_msg flag that the receiver sets.
        if (socialPrefs.getBoolean("social_chat_new_msg", false)) {
            Drawable drawable = getResources().getDrawable(R.drawable.rb_msg_true);
            mRbMsg.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
        } else {
            Drawable drawable = getResources().getDrawable(R.drawable.rb_msg_false);
            mRbMsg.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
        }
        // Broadcasts update_page with page 6 on every resume.
        Intent intent = new Intent();
        intent.setAction("update_page");
        intent.putExtra("page", 6);
        sendBroadcast(intent);
        // Reread from preferences so the next bindUserInfo compares the server avatar with the
        // latest stored value.
        localHeadshowUrl = socialPrefs.getString("local_headshow_url", null);
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
        if (vibrator != null) {
            vibrator.cancel();
        }
        // Collapse the album on leaving, unless the album viewer was just opened from it.
        if (albumExpanded && !albumOpening) {
            mImgPullDown.setImageResource(R.drawable.iv_pulldown);
            ViewGroup.LayoutParams m = mGvAlbum.getLayoutParams();
            m.height = AutoSizeUtils.dp2px(context, 60);
            mGvAlbum.setLayoutParams(m);
            albumExpanded = false;
        }
        // Releases the player, so playback restarts from the beginning after returning.
        stopVoice();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration in initData.
        if (profileReceiver != null) {
            unregisterReceiver(profileReceiver);
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {
        // The list tab hands control to the parent's list tab; the message tab switches to
        // messages and swaps in the badge-free drawable.
        switch (i) {
            case R.id.socialp_rb_list:
                StatService.onEvent(context, "4001002", "ListButtonClick");
                indexActivity.selectSocialListTab();
                break;
            case R.id.socialp_rb_msg:
                StatService.onEvent(context, "4001003", "MsgButtonClick");
                indexActivity.selectSocialMsgTab();
                Drawable drawable = getResources().getDrawable(R.drawable.rb_msg_false);
                mRbMsg.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
                break;
            default:
                break;
        }
    }

    @Override
    public void onMenuItemClick(int action, View anchor) {
        switch (action) {
            // Action 0 logs a different event id for VIP and non-VIP users before opening the VIP
            // page.
            case 0://VIP
                if (isVip) {
                    StatService.onEvent(context, "200401", "toVIP", 1);
                } else {
                    StatService.onEvent(context, "200400", "toVIP", 1);
                }
                Intent intent = new Intent(context, VipActivity.class);
                context.startActivity(intent);
                break;
            case 1://消息设置
                Intent intent2 = new Intent(context, MsgSettingsActivity.class);
                context.startActivity(intent2);
                break;
            default:
                break;
        }
    }

    /**
     * Grid adapter over albumPhotos with one extra leading add cell; the count is photos + 1, so
     * an empty album shows only the add cell.
     */
    class AlbumAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return albumPhotos.size() + 1;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Cells are recycled through the holder stored in the view's tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.social_profile_album_item_layout, null);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // The add cell's image shows the limit reached: the full image for VIP at 10 photos,
            // the limit image for non-VIP at 5, otherwise the add image.
            if (position == 0) {//添加照片按钮
                if (isVip && albumPhotos.size() >= 10) {
                    viewHolder.mImgPhoto.setImageResource(R.drawable.social_profile_album_full);
                } else if (!isVip && albumPhotos.size() >= 5) {
                    viewHolder.mImgPhoto.setImageResource(R.drawable.social_profile_album_photo_limit);
                } else {
                    viewHolder.mImgPhoto.setImageResource(R.drawable.social_profile_album_add_photo);
                }
            } else {
                SocialPhotoBean socialPhotoBean = albumPhotos.get(position - 1);
                String url = socialPhotoBean.getPath();
                RequestOptions options = new RequestOptions().placeholder(R.drawable.iv_cover_none);
                Glide.with(context).load(url)
                        .apply(options)
                        .into(viewHolder.mImgPhoto);
                int status = socialPhotoBean.getStatus();
                // Review statuses 0 and 3 show the status label; any other status hides it, which
                // recycled cells need.
                if (status == 0 || status == 3) {
                    ViewUtils.show(viewHolder.mTxtStatus);
                } else {
                    ViewUtils.hide(viewHolder.mTxtStatus);
                }
            }

            return convertView;
        }
    }

    /**
     * Uploads a local photo with the cached sign and hands the returned URL to submitPhoto for
     * audit. isFirstTime false marks a retry from requestNewPhotoSign; it leaves uploadRetryCount
     * at 1, so a second retryable failure ends in a toast.
     */
    public void uploadPhoto(final String filePath, boolean isFirstTime) {
        // 显示上传loading
        showLoading();
        if (isFirstTime) {
            uploadRetryCount = 0;
            CommonUtils.showToast(context, "开始上传照片", Toast.LENGTH_SHORT);
        }
        uploadStartTime = System.currentTimeMillis();
        uploadLog = new StringBuilder();
        // The manager, bucket and auth are set up fresh for every attempt, so a retry picks up the
        // newly fetched sign.
        UploadManager uploadManager = new UploadManager(context, "YOUR_APP_ID", Const.FileType.Photo, null);
        PhotoUploadTask photoUploadTask = new PhotoUploadTask(filePath, new IUploadTaskListener() {
            @Override
            public void onUploadSucceed(FileInfo fileInfo) {
                // 上传成功后进行审核
                submitPhoto(fileInfo.url, 1);
            }

            @Override
            public void onUploadFailed(int errCode, String errMsg) {
                // Loading is hidden before any retry; the retry's uploadPhoto shows it again.
                hideLoading();
                uploadLog.append("|failed:code=" + errCode + ",msg=" + errMsg);
                // Saves the log once per attempt: whichever comes first, this failure or a
                // terminal state change, writes it and zeroes the marker.
                if (uploadStartTime != 0) {
                    uploadStartTime = 0;
                    saveUploadLog(uploadLog.toString());
                }

                // 处理上传失败重试的特殊错误码
                if (errCode == -97 || errCode == -96 || errCode == -81
                        || errCode == -80 || errCode == -77 || errCode == -76
                        || errCode == -74 || errCode == -73 || errCode == -72
                        || errCode == -70) {

                    // 重试一次，还不成功，就直接提示用户重试
                    if (uploadRetryCount == 0) {
                        // Only the listed codes earn one retry, which fetches a new sign and
                        // uploads again; any other code, or a second listed failure, goes straight
                        // to the toast.
                        uploadRetryCount++;
                        requestNewPhotoSign(filePath);
                    } else {
                        CommonUtils.showToast(context, "照片上传失败，请稍候重试", Toast.LENGTH_LONG);
                    }
                } else {
                    CommonUtils.showToast(context, "照片上传失败，请稍候重试", Toast.LENGTH_LONG);
                }
            }

            @Override
            // 上传进度
            public void onUploadProgress(long totalSize, long sendSize) {
            }

            @Override
            public void onUploadStateChange(ITask.TaskState state) {
                uploadLog.append("|stateChange:code=" + state.getCode() + ",statement=" + state.getDesc());
                // The log is also saved on state code 4 or 5, if no failure has saved it yet.
                if ((state.getCode() == 4 || state.getCode() == 5) && uploadStartTime != 0) {
                    uploadStartTime = 0;
                    saveUploadLog(uploadLog.toString());
                }
            }
        });
        photoUploadTask.setBucket("YOUR_BUCKET");
        photoUploadTask.setAuth(newPhotoSign);
        uploadManager.upload(photoUploadTask);
    }

    /**
     * 存储上传照片日志
     */
    private void saveUploadLog(String nowRecords) {
        // The record reads Openid:<openid>|Time:<seconds since epoch> followed by the collected
        // pieces, for example ...|failed:code=-97,msg=....
        long nowTime = System.currentTimeMillis() / 1000;
        String currentRecord = "Openid:" + openId + "|Time:" + nowTime + nowRecords;
        String folderPath = HttpConfig.getSDPath() + "/maid";
        File folder = new File(folderPath);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        File logFile = new File(folderPath + "/ailiaoUpload.log");
        try {
            logFile.createNewFile();
            // FileOutputStream opened without append replaces the file, so it holds only the
            // latest record.
            FileOutputStream fileOutputStream = new FileOutputStream(logFile);
            try {
                fileOutputStream.write(currentRecord.getBytes());
            } finally {
                fileOutputStream.close();
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
        // The error log is uploaded only when robot_talk's upload_errcount equals 1.
        if (robotPrefs.getInt("upload_errcount", 0) == 1) {
            GlobalService.uploadErrorLog(context);
        }
    }

    private void submitPhoto(String foruri, int action) {
        // 提交审核
        String headshowUrl;
        // Derives the small-size URL. If the URL contains original, its last path segment becomes
        // small (a/b/original → a/b/small); otherwise /small is appended (a/b → a/b/small).
        if (foruri.contains("original")) {
            String[] pieces = foruri.split("/");
            pieces[pieces.length - 1] = "small";
            headshowUrl = CommonUtils.join("/", pieces);
        } else {
            headshowUrl = foruri + "/small";
        }
        // Sends the full URL, the small URL and the action for audit. Success hides loading, tells
        // the user the photo is under review and reloads, so the new photo appears with its review
        // status.
        RetrofitFactory.getInstance()
                .getApi()
                .auditPhoto(ApiParams.buildPhotoAuditParams(foruri, headshowUrl, action))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseEntityObserver<EmptyEntity>() {
                    @Override
                    protected void onSuccess(EmptyEntity emptyEntity) {
                        hideLoading();
                        ToastUtils.showLongToast("照片审核中，请耐心等待");
                        loadUserInfo();
                    }

                    @Override
                    protected void onFailWithData(EmptyEntity data, String errMsg) {
                        super.onFailWithData(data, errMsg);
                        // On failure the base observer runs first, then loading is hidden.
                        hideLoading();
                    }
                });
    }

    /**
     * Fetches the profile. Every outcome stops the refresh spinner and the loading view; only
     * success stores the bean and rebinds the screen.
     */
    private void loadUserInfo() {
        RetrofitFactory.getInstance()
                .getApi()
                .getSocialUserInfo(ApiParams.build("social.get_social_user_info"))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseEntityObserver<SocialProfileBean>() {
                    @Override
                    protected void onSuccess(SocialProfileBean socialProfileBean) {
                        hideLoading();
                        mSwipeRefreshLayout.setRefreshing(false);
                        profileBean = socialProfileBean;
                        bindUserInfo();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        mSwipeRefreshLayout.setRefreshing(false);
                        hideLoading();
                    }

                    @Override
                    protected void onFailWithData(SocialProfileBean data, String errMsg) {
                        super.onFailWithData(data, errMsg);
                        mSwipeRefreshLayout.setRefreshing(false);
                        hideLoading();
                    }
                });
    }

    private void bindUserInfo() {
        // Replaces the shared static list that IntimacyAdapter reads.
        followUserList = profileBean.getUserFollowList();

        profileEditable = profileBean.getProfile_editable();
        userId = String.valueOf(profileBean.getUserid());
        nick = profileBean.getNick();
        charm = String.valueOf(profileBean.getCharm());
        sex = profileBean.getSex();
        age = profileBean.getAge();
        city = profileBean.getCity();
        birthday = profileBean.getBirthday();
        statement = profileBean.getDescription();
        tag = profileBean.getTag();
        hobby = profileBean.getHobby();
        // The server constellation is 1-based and the index here is 0-based (3 becomes 2); a value
        // of 0 or less keeps the previous index, initially 0.
        if (profileBean.getConstellation() > 0) {
            constellation = profileBean.getConstellation() - 1;
        }
        mTxtGiftCount.setText(String.valueOf(profileBean.getReceivegiftcount()));

        headshow = profileBean.getHeadshow();
        // Drops the six characters of a trailing /small, so x/y/small becomes x/y.
        if (headshow != null && headshow.contains("/small")) {
            headshow = headshow.substring(0, headshow.length() - 6);
        }

        // Profile fields travel in BookParcel slots: name=nick, pageCount=sex, author=city,
        // chapterCount=birthday, coverUrl=tag, description=statement, category=hobby,
        // version=constellation, publisher=headshow. Changing this mapping changes what the edit
        // and tag/hobby screens receive.
        userProfileBook = new BookParcel();
        userProfileBook.setName(nick);
        userProfileBook.setPageCount(sex);
        userProfileBook.setAuthor(city);
        userProfileBook.setChapterCount(birthday);
        userProfileBook.setCoverUrl(tag);
        userProfileBook.setDescription(statement);
        userProfileBook.setCategory(hobby);
        userProfileBook.setVersion(constellation);
        userProfileBook.setPublisher(headshow);

        // Keeps localHeadshowUrl equal to the server headshow, writing preferences only when the
        // stored value was missing or differs.
        if (localHeadshowUrl == null) {
            localHeadshowUrl = headshow;
            SharedPreferences.Editor editor = socialPrefs.edit();
            editor.putString("local_headshow_url", localHeadshowUrl);
            editor.apply();
        } else {
            if (!localHeadshowUrl.equals(headshow)) {
                localHeadshowUrl = headshow;
                SharedPreferences.Editor editor = socialPrefs.edit();
                editor.putString("local_headshow_url", localHeadshowUrl);
                editor.apply();
            }
        }
        RequestOptions myOptions = new RequestOptions().placeholder(R.drawable.iv_cover_none);
        SocialProfileBean.CensorHeadshowBean censor_headshow = profileBean.getCensor_headshow();
        // Censor status 0 or 3 shows the pending avatar with a review label, and 2 shows it with a
        // rejected label; any other status shows the stored approved avatar.
        int avatarStatus = censor_headshow.getStatus();
        if (avatarStatus == 0 || avatarStatus == 3) {
            ViewUtils.show(mTxtAvatarStatus);
            mTxtAvatarStatus.setText(R.string.social_profile_new_avatar_status_review);
            Glide.with(context).load(censor_headshow.getHeadshow())
                    .apply(myOptions).into(mImgAvatar);
        } else if (avatarStatus == 2) {
            ViewUtils.show(mTxtAvatarStatus);
            mTxtAvatarStatus.setText(R.string.social_profile_new_avatar_status_no_pass);
            Glide.with(context).load(censor_headshow.getHeadshow())
                    .apply(myOptions).into(mImgAvatar);
        } else {
            Glide.with(context).load(localHeadshowUrl)
                    .apply(myOptions).into(mImgAvatar);
        }

        String voice_ref = profileBean.getVoice_ref();
        int voice_length = profileBean.getVoice_length();
        int voice_status = profileBean.getVoice_status();
        // No voice_ref means no clip: empty URL, duration -1 and status 0, which updateViews shows
        // as a prompt to record.
        if (voice_ref != null) {
            voiceUrl = voice_ref;
            voiceDuration = voice_length;
            voiceStatus = voice_status;
        } else {
            voiceUrl = "";
            voiceDuration = -1;
            voiceStatus = 0;
        }

        // Rebuilt on every load as normal photos followed by censor photos; normalPhotos and
        // censorPhotos now refer to the server's lists.
        censorPhotos.clear();
        albumPhotos.clear();
        normalPhotos = profileBean.getList();
        censorPhotos = profileBean.getCensor_photos();
        albumPhotos.addAll(normalPhotos);
        albumPhotos.addAll(censorPhotos);

        updateViews();
        // Persisting comes last, because saveProfileToPrefs also triggers the first-visit guide.
        saveProfileToPrefs();
    }

    private void updateViews() {
        // Profile editable flag 0 shows the editable tip.
        if (profileEditable == 0) {
            ViewUtils.show(mTxtEditableTip);
        }
        mTxtGlamour.setText(String.valueOf(charm));

        boolean showOriginNick = true;

        // A missing censor nick counts as status 1, which shows the plain nickname.
        SocialProfileBean.CensorNickBean nickBean = profileBean.getCensor_nick();
        int status;
        if (nickBean != null) {
            status = nickBean.getStatus();
        } else {
            status = 1;
        }

        // A pending (0 or 3) or rejected (2) nickname shows the submitted nick under a mask label
        // instead of the current one.
        if (status == 0 || status == 3) {//待审核
            showOriginNick = false;
            ViewUtils.show(mTxtNicknameMask);
            mTxtNicknameMask.setText("昵称审核中");
            mTxtNickname.setText(nickBean.getNick());
        } else if (status == 2) {//不通过
            showOriginNick = false;
            ViewUtils.show(mTxtNicknameMask);
            mTxtNicknameMask.setText("昵称审核不通过");
            mTxtNickname.setText(nickBean.getNick());
        }
        if (showOriginNick) {
            ViewUtils.hide(mTxtNicknameMask);
            mTxtNickname.setText(nick);
        }
        if (sex == 0) {
            mImgGender.setImageResource(R.drawable.social_profile_ic_gender_female);
        } else {
            mImgGender.setImageResource(R.drawable.social_profile_ic_gender_male);
        }
        mTxtAge.setText(String.valueOf(age));
        // birthday is yyyymmdd: 19930715 leaves 715, so month 7 and day 15 show as 7月15日. A zero
        // month and day fall back to 1月1日.
        int milestone = birthday - (birthday / 10000 * 10000);
        int month = milestone / 100;
        int day = milestone - month * 100;
        if (month == 0 && day == 0) {
            mTxtBirthday.setText("1月1日");
        } else {
            mTxtBirthday.setText(month + "月" + day + "日");
        }
        // A blank city or statement gets placeholder text.
        mTxtLocation.setText(city.trim().isEmpty() ? "未知" : city);
        mTxtStatement.setText(statement.trim().isEmpty() ? "未填写" : statement);
        // All tag views are hidden first, so a shorter list leaves no stale entries; at most three
        // are shown, so a|b|c|d shows a, b and c.
        ViewUtils.hide(mTxtTagOne);
        ViewUtils.hide(mTxtTagTwo);
        ViewUtils.hide(mTxtTagThree);
        if (!TextUtils.isEmpty(tag)) {
            String[] tagValues = tag.split("\\|");
            for (int i = 0; i < tagValues.length; i++) {
                if (i < 3) {
                    ViewUtils.show(tagViews[i]);
                    tagViews[i].setText(tagValues[i]);
                } else {
                    break;
                }
            }
        }
        // 爱好
        ViewUtils.hide(mTxtHobbyOne);
        // Hobbies use the same scheme, bounded by the length of hobbyViews.
        ViewUtils.hide(mTxtHobbyTwo);
        ViewUtils.hide(mTxtHobbyThree);
        if (!TextUtils.isEmpty(hobby.trim())) {
            String[] hobbyValues = hobby.split("\\|");
            for (int i = 0; i < hobbyValues.length && i < hobbyViews.length; i++) {
                ViewUtils.show(hobbyViews[i]);
                hobbyViews[i].setText(hobbyValues[i]);
            }
        }
        // constellation indexes CONSTELLATIONS directly, so it has to stay within that array's
        // range.
        String xzStr = SocialEditProfileActivity.CONSTELLATIONS[constellation];
        mTxtXz.setText(xzStr);

        if (albumAdapter != null) {
            // Redraws the grid from the refreshed albumPhotos.
            albumAdapter.notifyDataSetChanged();
        } else {
            albumAdapter = new AlbumAdapter();
            mGvAlbum.setAdapter(albumAdapter);
        }

        // The intimacy adapter is created once, on a four-column grid that matches its cap of four
        // entries.
        if (followUserList == null || followUserList.isEmpty()) {
            ViewUtils.show(mTxtIntimacyEmpty);
        } else {
            ViewUtils.hide(mTxtIntimacyEmpty);
            if (intimacyAdapter != null) {
                intimacyAdapter.notifyDataSetChanged();
            } else {
                intimacyAdapter = new IntimacyAdapter();
                GridLayoutManager layoutManager = new GridLayoutManager(context, 4);
                layoutManager.setOrientation(GridLayoutManager.VERTICAL);
                mRvUsersIntimacy.setLayoutManager(layoutManager);
                mRvUsersIntimacy.setAdapter(intimacyAdapter);
            }
        }

        // VIP status comes from a robot_talk flag rather than the profile response; it drives the
        // album limits, the add-cell image and the badge.
        if (robotPrefs.getBoolean("sdpovkstmwtm", false)) {
            isVip = true;
            mImgVip.setImageResource(R.drawable.social_profile_ic_vip_enable);
        } else {
            isVip = false;
            mImgVip.setImageResource(R.drawable.social_profile_ic_open_vip);//社交主页，vip按钮
        }

        // Voice row: no URL, a duration under 1 or status -1 prompt the user to record; status 0
        // or 2 shows under review, 3 shows rejected, and 1 shows the player with a duration such
        // as 12'' and starts the download. Any other status leaves the row as it was.
        if (TextUtils.isEmpty(voiceUrl)) {
            mLayoutPlayVoice.setVisibility(View.GONE);
            mTxtNoVoice.setVisibility(View.VISIBLE);
            mTxtNoVoice.setText("快让小伙伴们听到你的声音吧~");
        } else {
            if (voiceDuration < 1) {
                mLayoutPlayVoice.setVisibility(View.GONE);
                mTxtNoVoice.setVisibility(View.VISIBLE);
                mTxtNoVoice.setText("声音会更多的人认识你哦~");
            } else {
                if (voiceStatus == -1) {
                    mLayoutPlayVoice.setVisibility(View.GONE);
                    mTxtNoVoice.setVisibility(View.VISIBLE);
                    mTxtNoVoice.setText("声音会更多的人认识你哦~");
                } else if (voiceStatus == 0 || voiceStatus == 2) {
                    mLayoutPlayVoice.setVisibility(View.GONE);
                    mTxtNoVoice.setVisibility(View.VISIBLE);
                    mTxtNoVoice.setText("录音审核中");
                } else if (voiceStatus == 3) {
                    mLayoutPlayVoice.setVisibility(View.GONE);
                    mTxtNoVoice.setVisibility(View.VISIBLE);
                    mTxtNoVoice.setText("录音审核未通过，赶紧重新录吧");
                } else if (voiceStatus == 1) {
                    mTxtNoVoice.setVisibility(View.GONE);
                    mLayoutPlayVoice.setVisibility(View.VISIBLE);
                    mTxtDuration.setText(voiceDuration + "''");
                    // The download runs off the main thread; prepareVoiceUrl posts the local path
                    // back to the UI.
                    new Thread(this::prepareVoiceUrl).start();
                }
            }
        }
    }

    /**
     * Static adapter over the static followUserList, showing at most four items. Each row shows
     * the intimacy value, its level title and the avatar; a tap opens LoveProgressDialog through
     * the static fragmentManager.
     */
    static class IntimacyAdapter extends RecyclerView.Adapter {

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItemView((FollowUserViewHolder) holder, position);
        }

        public void bindItemView(final FollowUserViewHolder itemHolder, int position) {
            final SocialProfileBean.UserFollowListBean userFollowBean = followUserList.get(position);
            int intimacy = userFollowBean.getIntimacy();
            int level = -1;
            // Finds the level i with THRESHOLDS[i] ≤ intimacy < THRESHOLDS[i+1]. Below the first
            // threshold the level is -1 (title 相识); at or above the last it is the last index. At
            // the last index the && short-circuits, so THRESHOLDS[i+1] is not read past the end.
            for (int i = 0, len = LoveProgressDialog.INTIMACY_THRESHOLDS.length; i < len; i++) {
                // 亲密度比第一阶段还小，说明没有到达相识阶段
                if (intimacy < LoveProgressDialog.INTIMACY_THRESHOLDS[0]) {
                    level = -1;
                    break;
                }
                // 亲密度比最后阶段的值还大，那就显示最后级别
                if (intimacy >= LoveProgressDialog.INTIMACY_THRESHOLDS[LoveProgressDialog.INTIMACY_THRESHOLDS.length - 1]) {
                    level = LoveProgressDialog.INTIMACY_THRESHOLDS.length - 1;
                    break;
                }
                if (intimacy >= LoveProgressDialog.INTIMACY_THRESHOLDS[i] && intimacy < LoveProgressDialog.INTIMACY_THRESHOLDS[i + 1]) {
                    level = i;
                    break;
                }
            }

            itemHolder.mTxtIntimacy.setText(String.valueOf(intimacy));

            String intimacyTitle = level < 0 ? "相识" : LoveProgressDialog.LEVEL_TITLES[level];
            itemHolder.mTxtIntimacyTitle.setText(intimacyTitle);

            String headshow = userFollowBean.getHeadshowX();
            RequestOptions myOptions = new RequestOptions().placeholder(R.drawable.iv_cover_none);
            // Uses the application context because the static adapter holds no activity.
            Glide.with(GarsatoApplication.getAppContext()).load(headshow)
                    .apply(myOptions).into(itemHolder.mImgAvatar);

            // The lambda captures this row's bean and intimacy and passes them to the dialog.
            itemHolder.mLayoutRoot.setOnClickListener(view -> showIntimacyDialog(userFollowBean, intimacy, view));
        }

        /**
         * 显示亲密度Dialog
         *
         * @param userFollowBean 关注信息
         * @param intimacy       亲密度
         * @param view           itemView
         */
        private static void showIntimacyDialog(SocialProfileBean.UserFollowListBean userFollowBean, int intimacy, View view) {
            // The dialog takes the nickname and intimacy as arguments.
            LoveProgressDialog dialog = new LoveProgressDialog();
            Bundle bundle = new Bundle();
            bundle.putString("nickname", userFollowBean.getNickX());
            bundle.putInt("intimacy", intimacy);
            dialog.setArguments(bundle);
            dialog.show(fragmentManager, "LoveProgressDialog");
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateItemView(parent, viewType);
        }

        public FollowUserViewHolder inflateItemView(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout
                    .social_profile_user_intimacy_item_layout, parent, false);
            return new FollowUserViewHolder(itemView);
        }

        @Override
        public int getItemCount() {
            // Caps the grid at four entries; a null list shows none.
            return followUserList == null ? 0 : Math.min(4, followUserList.size());
        }
    }

    static class FollowUserViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.ll_root)
        LinearLayout mLayoutRoot;
        @BindView(R.id.iv_pic)
        ImageView mImgAvatar;
        @BindView(R.id.tv_intimacy)
        TextView mTxtIntimacy;
        @BindView(R.id.tv_imtimacy_title)
        TextView mTxtIntimacyTitle;

        FollowUserViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    private void prepareVoiceUrl() {
        // Runs on a worker thread; the local path is stored as the play row's tag on the UI
        // thread, which is what enables playback.
        String localUrl = voiceDecoder.downloadFromHttp(voiceUrl);
        runOnUiThread(() -> {
            setVoiceTag(localUrl);
        });
    }

    private void setVoiceTag(String localUrl) {
        mLayoutPlayVoice.setTag(localUrl);
    }

    /**
     * Dummy five-cell album for the photo guide. Every cell shows a placeholder head, but only
     * cell 1 stays visible, so it sits where the first real photo would be.
     */
    class GuideAlbumAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return 5;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View converView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.social_profile_album_item_layout, null);
            ViewHolder viewHolder = new ViewHolder(converView);
            viewHolder.mImgPhoto = (ImageView) converView.findViewById(R.id.iv_photo);
            viewHolder.mImgPhoto.setImageResource(R.drawable.iv_head);
            if (position != 1) {
                ViewUtils.makeInvisible(converView);
            }
            return converView;
        }
    }

    class ViewHolder {
        @BindView(R.id.iv_photo)
        ImageView mImgPhoto;
        @BindView(R.id.tv_status)
        TextView mTxtStatus;

        private ViewHolder(View layout) {
            ButterKnife.bind(this, layout);
        }
    }

    public class SocialProfileReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Reads a MessageHolder from the holder bundle; only the two commands below are
            // handled, and any other is ignored.
            if (intent.getAction().equals("social_profile_msg")) {
                Bundle bundle = intent.getBundleExtra("holder");
                MessageHolder msgHolder = (MessageHolder) bundle.getSerializable("message");
                String json = msgHolder.getJson();
                String sign = msgHolder.getCmd();
                if ("AdminBottleForward".equals(sign)) {
                    // AdminBottleForward only marks the bottle list as changed in robot_talk
                    // preferences.
                    SharedPreferences mailprefs = getSharedPreferences("robot_talk",
                            Context.MODE_PRIVATE);
                    SharedPreferences.Editor mailEditor = mailprefs.edit();
                    mailEditor.putBoolean("bottlelist_is_changed", true);
                    mailEditor.apply();
                } else if ("AdminSocialForward".equals(sign)) {
                    vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                    // The pattern waits 100 ms, vibrates 400, waits 100 and vibrates 400; repeat
                    // index -1 plays it once, and only if the vibrator setting is on. The vibrator
                    // is kept in a field so onPause can cancel it.
                    long[] pattern = {100, 400, 100, 400};
                    SharedPreferences robotPrefs = getSharedPreferences("robot_talk",
                            MODE_PRIVATE);
                    boolean isOpen = robotPrefs.getBoolean("vibrator", true);
                    if (isOpen) {
                        vibrator.vibrate(pattern, -1);
                    }

                    // Shows the message badge now and persists the flag so onResume restores it.
                    Drawable drawable = getResources().getDrawable(R.drawable.rb_msg_true);
                    mRbMsg.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);

                    SharedPreferences.Editor editor = socialPrefs.edit();
                    editor.putBoolean("social_chat_new_msg", true);
                    editor.apply();

                    try {
                        final JSONObject jsonObject = new JSONObject(json);
                        String content = jsonObject.getString("content");
                        String createtime = jsonObject.getString("createtime");
                        String opicon = jsonObject.getString("opicon");
                        String opname = jsonObject.getString("opname");
                        int opuserid = jsonObject.getInt("opuserid");
                        int type = jsonObject.getInt("type");
                        String refer = jsonObject.getString("refer");
                        int notificationType = 4;
                        // Message type maps to the stored notification type: 1→4, 2→5, 3→6;
                        // anything else stays 4.
                        switch (type) {
                            case 1:
                                notificationType = 4;
                                break;
                            case 2:
                                notificationType = 5;
                                break;
                            case 3:
                                notificationType = 6;
                                break;
                            default:
                                break;
                        }
                        // A stored row with the same sender, time, type, content and refer means
                        // this push is skipped, so a repeated push is neither stored nor notified
                        // twice.
                        boolean hasDuplicate = messageDb.hasDuplicate(String.valueOf(opuserid), Long.valueOf
                                (createtime), notificationType, content, refer);

                        if (!hasDuplicate) {
                            String mynick = socialPrefs.getString("social_nick", "");
                            String mymaleuserid = socialPrefs.getString("social_userid", "");

                            // Message fields go into MaidInfo slots: title=sender id,
                            // summary=content, greeting=createtime, birthday=sender icon,
                            // hobby=own nick, signature=own user id, level=notification type,
                            // tagline=refer, fans=1.
                            MaidInfo chatMessage = new MaidInfo();
                            chatMessage.setTitle(String.valueOf(opuserid));
                            chatMessage.setSummary(content);
                            chatMessage.setGreeting(createtime);
                            chatMessage.setBirthday(opicon);
                            chatMessage.setHobby(mynick);
                            chatMessage.setSignature(mymaleuserid);
                            chatMessage.setLevel(notificationType);
                            chatMessage.setTagline(refer);
                            chatMessage.setFans(1);
                            messageDb.insert(chatMessage);

                            // A type-1 message with a refer is treated as a gift. refer is split
                            // on ; and the second-to-last part, if it reads type:N, gives the gift
                            // display type. For example, a;type:2;b stores 2 and the createtime
                            // under keys prefixed with the sender id.
                            if (type == 1 && !refer.equals("")) {
                                String[] referRes = refer.split(";");
                                if (referRes.length >= 3) {
                                    String typeString = referRes[referRes.length - 2];
                                    String[] typeArray = typeString.split(":");
                                    if (typeArray.length == 2 && typeArray[0].equals("type")) {
                                        String realType = typeArray[1];
                                        try {
                                            int showType = Integer.parseInt(realType);
                                            SharedPreferences giftPrefs = getSharedPreferences("social_gift_sp",
                                                    Context.MODE_PRIVATE);
                                            SharedPreferences.Editor giftEditor = giftPrefs.edit();
                                            giftEditor.putInt(opuserid + "_gift_show_id", showType);
                                            giftEditor.putLong(opuserid + "_gift_show_time", Long.valueOf(createtime));
                                            giftEditor.apply();
                                        } catch (NumberFormatException e) {
                                            ErrorLogger.log(e);
                                        }
                                    }
                                }
                                // Flags the list for a refresh and reloads this profile, so the
                                // gift count updates.
                                SharedPreferences.Editor alterEditor = socialPrefs.edit();
                                alterEditor.putBoolean("social_is_alter_forlist", true);
                                alterEditor.apply();

                                loadUserInfo();
                            }
                            // Replaces the content with notification text by type, after the
                            // original content has been stored.
                            switch (type) {
                                case 1:
                                    if (!"".equals(refer)) {
                                        content = "给您赠送了一个礼物，赶紧点击查看吧！";
                                    }
                                    break;
                                case 2:
                                    content = "给你发来语音消息，赶紧去爱聊听听吧！";
                                    break;
                                case 3:
                                    content = "在爱聊给你发了照片，赶紧点击查看吧！";
                                    break;
                                default:
                                    break;
                            }
                            // Posts a system notification with the sender name, the text and the
                            // raw JSON.
                            HttpConfig.Notity(SocialProfileActivity.this, content, opname,
                                    content, json);
                        }
                    } catch (JSONException e) {
                        ErrorLogger.log(e);
                    }
                }
            }
        }
    }

    /**
     * 从网络获取新的上传秘钥，并上传图片
     */
    private void requestNewPhotoSign(final String filePath) {
        // Fetches the app config with the openid and login token. A newphotosign in the reply is
        // cached and, when a path was given, the upload is retried; a missing key, bad JSON or a
        // network failure ends in showRetryFailed.
        String uriAppConfig = "https://m.app.example/index.php?mod=garsato&act=appconfig&openid="
                + HttpConfig.getOpenid(context);
        uriAppConfig = uriAppConfig + "&token=" + LoginTokenStore.loadToken();
        HttpHelper.get(context, uriAppConfig, new HttpHelper.StringCallback() {
            @Override
            public void onSuccess(String responseString) {
                try {
                    JSONObject jsonObject = new JSONObject(responseString);
                    if (jsonObject.has("newphotosign")) {
                        newPhotoSign = jsonObject.getString("newphotosign");
                        SharedPreferences.Editor editor = robotPrefs.edit();
                        editor.putString("newphotosign", newPhotoSign);
                        editor.apply();
                        if (!TextUtils.isEmpty(filePath)) {
                            // true:首次上传，false:重试上传
                            uploadPhoto(filePath, false);
                        }
                    } else {
                        showRetryFailed(filePath);
                    }
                } catch (JSONException e) {
                    ErrorLogger.log(e);
                    showRetryFailed(filePath);
                }
            }

            @Override
            public void onFailure() {
                showRetryFailed(filePath);
            }
        });
    }

    // 重试上传失败时提示用户（启动时预取秘钥不提示）
    private void showRetryFailed(String filePath) {
        // Silent for the empty path used by the startup prefetch.
        if (!TextUtils.isEmpty(filePath)) {
            CommonUtils.showToast(context, "照片上传失败，请稍候重试", Toast.LENGTH_LONG);
        }
    }

    /**
     * Has three states. With no player it creates one and prepares it asynchronously, then starts
     * playback and the wave animation when ready. While playing it pauses and resets the icon;
     * while paused it resumes. Completion releases the player and nulls it, so the next tap starts
     * from the beginning; any exception is only logged.
     */
    private void toggleVoicePlay(String localUrl) {
        try {
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setDataSource(localUrl);
                mediaPlayer.prepareAsync();

                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer player) {
                        player.start();
                        mImgVoice.setImageResource(R.drawable.iv_social_voice_play);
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
                //文件正在播放，则暂停
                mediaPlayer.pause();
                if (voiceAnimation != null) {
                    voiceAnimation.stop();
                }
                mImgVoice.setImageResource(R.drawable.iv_social_voice_play3);
            } else {
                //文件已暂停，可以继续播放
                mediaPlayer.start();
                mImgVoice.setImageResource(R.drawable.iv_social_voice_play);
                voiceAnimation = (AnimationDrawable) mImgVoice.getDrawable();
                voiceAnimation.start();
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    private void saveProfileToPrefs() {
        // The values written here become the defaults that initData reads next time.
        SharedPreferences.Editor editor = socialPrefs.edit();
        editor.putString("social_userid", userId);
        editor.putString("social_nick", nick);
        editor.putInt("social_sex", sex);
        editor.putInt("social_birthday", birthday);
        editor.putString("social_city", city);
        editor.putString("social_desc", statement);
        editor.putString("social_tag", tag);
        editor.putString("social_hobby", hobby);
        editor.putString("social_headshow", headshow);
        editor.putString("social_voice_ref", voiceUrl);
        editor.putInt("social_voice_len", voiceDuration);
        editor.putInt("social_voice_status", voiceStatus);
        editor.apply();

        showGuideIfFirst();
    }

    /**
     * 如果是第一次进入该页面，显示新手引导
     */
    private void showGuideIfFirst() {
        // Guide flow: the add-photo overlay shows first, and tapping it swaps in the see-photo
        // overlay. Tapping that overlay, or its visible cell, removes both overlays and stores
        // social_first_in_profile as false.
        if (firstInProfile) {
            firstInProfile = false;

            ViewStub viewStub = (ViewStub) findViewById(R.id.socialp_vs_guide_add);
            viewStub.setLayoutResource(R.layout.viewstub_guide_addphoto);
            addGuideView = viewStub.inflate();
            addGuideView.setVisibility(View.GONE);

            ImageView addBtn = (ImageView) addGuideView.findViewById(R.id.vs_addp_ib_add);

            ViewStub viewStub2 = (ViewStub) findViewById(R.id.socialp_vs_guide_see);
            viewStub2.setLayoutResource(R.layout.viewstub_guide_seephoto);
            seeGuideView = viewStub2.inflate();
            seeGuideView.setVisibility(View.GONE);

            GridView seeGv = (GridView) seeGuideView.findViewById(R.id.vs_seep_gv_album);

            //添加照片引导浮层点击事件
            addGuideView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    addGuideView.setVisibility(View.GONE);
                    seeGuideView.setVisibility(View.VISIBLE);
                }
            });

            //查看照片引导浮层点击事件
            seeGuideView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    seeGuideView.setVisibility(View.GONE);

                    SharedPreferences.Editor editor = socialPrefs.edit();
                    editor.putBoolean("social_first_in_profile", false);
                    editor.apply();

                    try {
                        // 将新手引导页面从页面View中移除
                        ViewGroup content = (ViewGroup) ((ViewGroup) activity
                                .getWindow().getDecorView()
                                .findViewById(android.R.id.content))
                                .getChildAt(0);
                        if (addGuideView != null) {
                            content.removeView(addGuideView);
                        }
                        if (seeGuideView != null) {
                            content.removeView(seeGuideView);
                        }
                        addGuideView = null;
                        seeGuideView = null;
                    } catch (Exception e) {
                    }
                    // apply updates the in-memory preferences at once, so isFirstInProfile2
                    // already reads the false just written. The newguide achievement service
                    // starts only when the other two guide flags also show completion and no
                    // newguide row exists yet.
                    boolean maleGuidePrefs = getSharedPreferences("robot_talk", MODE_PRIVATE).getBoolean("IsSGuideShown", false);
                    boolean resultIsFirstInChat = socialPrefs.getBoolean("is_first_in_socialchat", true);
                    boolean isFirstInProfile2 = socialPrefs.getBoolean("social_first_in_profile", true);

                    //社交交友全部完成记录
                    if (maleGuidePrefs && !resultIsFirstInChat && !isFirstInProfile2
                            && isAchMissing("newguide")) {
                        Intent intent = new Intent(context, AchievementService.class);
                        intent.putExtra("achitem", "newguide");
                        startService(intent);
                    }
                }
            });

            seeGv.setAdapter(new GuideAlbumAdapter());
            seeGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // Only the visible cell 1 opens the real album, at index 0, like tapping the
                    // first photo.
                    if (i == 1) {
                        StatService.onEvent(context, "4001024", "SeePhoto");

                        albumOpening = true;

                        pendingIntent = new Intent();
                        pendingIntent.setClass(indexActivity, SocialAlbumActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putInt("position", i - 1);
                        bundle.putParcelableArrayList("image_list", (ArrayList<SocialPhotoBean>) normalPhotos);
                        pendingIntent.putExtras(bundle);
                        indexActivity.startActivityForResult(pendingIntent, 23);
                        seeGuideView.setVisibility(View.GONE);

                        SharedPreferences.Editor editor = socialPrefs.edit();
                        editor.putBoolean("social_first_in_profile", false);
                        editor.apply();

                        try {
                            // 将新手引导页面从页面View中移除
                            ViewGroup content = (ViewGroup) ((ViewGroup) activity
                                    .getWindow().getDecorView()
                                    .findViewById(android.R.id.content))
                                    .getChildAt(0);
                            if (addGuideView != null) {
                                content.removeView(addGuideView);
                            }
                            if (seeGuideView != null) {
                                content.removeView(seeGuideView);
                            }
                            addGuideView = null;
                            seeGuideView = null;
                        } catch (Exception e) {
                        }
                    }
                }
            });

            addGuideView.setVisibility(View.VISIBLE);
        }
    }

    private void showLoading() {
        mLoadingView.start();
    }

    private void hideLoading() {
        mLoadingView.stop();
    }

    private void stopVoice() {
        // Pauses and stops only while playing, but always releases the player, resets the icon and
        // leaves mediaPlayer null.
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                mediaPlayer.stop();

                AnimationDrawable anim = (AnimationDrawable) mImgVoice.getDrawable();
                anim.stop();
            }
            mediaPlayer.release();
            mediaPlayer = null;
            mImgVoice.setImageResource(R.drawable.iv_social_voice_play3);
        }
    }

    private boolean isAchMissing(String item) {
        // An achievement counts as missing when no row exists for the item; the cursor is closed
        // before returning.
        Cursor cursor = new AchDBOperation(context).getGotAch(item);
        int count = cursor.getCount();
        cursor.close();
        return count == 0;
    }
}
