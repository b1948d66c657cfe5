/*
 * Shows the signed-in user's social profile inside a parent IndexActivity and lets the user edit
 * fields, add album photos and play a voice clip. Profile JSON comes either from the copy cached
 * in the "social_sp" preferences or from the server. applyProfileJson parses it into fields,
 * parallel album lists and a gift list; refreshViews fills the views and saveProfileToPrefs
 * re-caches the fields. Edit and album screens are started through the parent, so their results
 * return there. Uploads use a signature cached in "robot_talk", then register the photo URLs with
 * the server and refetch the profile. A receiver registered in onCreate stores forwarded chat
 * messages and posts notifications.
 */
package com.garsato.activity;

import com.garsato.ui.IndexActivity;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.os.Build;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.garsato.albumViewer.AlbumViewerActivity;
import com.garsato.connect.MessageHolder;
import com.garsato.model.ChatMessage;
import com.garsato.pulltorefresh.library.PullToRefreshBase;
import com.garsato.pulltorefresh.library.PullToRefreshScrollView;
import com.garsato.service.GlobalService;
import com.garsato.util.AchievementDb;
import com.garsato.util.AudioCache;
import unnamed.HttpHelper;
import com.garsato.util.MessageDao;
import com.garsato.util.CommonUtils;
import com.garsato.widget.CircleImageView;
import com.garsato.widget.MessageDialog;
import com.garsato.widget.ProfileMenu;
import com.garsato.widget.SignInDialog;
import com.squareup.picasso.Picasso;
import com.tencent.upload.Const;
import com.tencent.upload.UploadManager;
import com.tencent.upload.task.ITask;
import com.tencent.upload.task.IUploadTaskListener;
import com.tencent.upload.task.data.FileInfo;
import com.tencent.upload.task.impl.PhotoUploadTask;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click, album-item, tab-change and popup-menu listener, so each callback
 * dispatches on a view id or a position in a single switch.
 */
public class SocialProfileActivity extends BaseActivity 
    implements OnItemClickListener,OnCheckedChangeListener, ProfileMenu.ProfileMenuListener {

    ProgressBar loadingBar;
    ImageButton backButton;
    CircleImageView headImage;
    ImageView sexIcon;
    TextView nicknameView, locationText;
    GridView albumGrid;
    ImageView pulldownIcon;
    
    RelativeLayout vipLayout;
    TextView vipTipText, vipNameText;
    
    RelativeLayout signLayout;
    TextView signTipText;
    
    RelativeLayout nicknameLayout;
    TextView nicknameText;
    RelativeLayout sexLayout;
    TextView sexText;
    RelativeLayout ageLayout;
    TextView ageText;
    RelativeLayout birthdayLayout;
    TextView birthdayText;
    RelativeLayout cityLayout;
    TextView cityText;
    RelativeLayout descLayout;
    TextView descText;
    RelativeLayout tagLayout;
    TextView tagOneText, tagTwoText, tagThreeText, tagFourText, overflowTagText;
    /**
     * The four fixed tag slots in display order. refreshViews hides all of them and then fills
     * them left to right, while overflowTagText receives the first tag that pushes the running
     * length past 15 characters.
     */
    TextView[] tagTexts;
    RelativeLayout hobbyLayout;
    TextView hobbyText;
    
    RadioGroup tabGroup;
    RadioButton profileTab, msgTab;
    
    PullToRefreshScrollView refreshScrollView;
    
    private ImageView vipIcon;
    
    /**
     * Both are set to this in initData, so anonymous callbacks and dialogs can reach the activity
     * through a plain field.
     */
    Context context;
    Activity activity;
    /**
     * socialPrefs ("social_sp") holds the cached profile, the guide and hint flags and the local
     * head choice. robotTalkPrefs ("robot_talk") holds the upload signature, the VIP state, the
     * last sign-in day and the upload error count.
     */
    SharedPreferences socialPrefs, robotTalkPrefs;
    MessageDao messageStore;
    Vibrator vibrator;
    
    /**
     * True while the user is leaving for the head picker or the album viewer. onViewClick resets
     * it on every click, and onPause keeps an expanded album expanded only while it is true.
     */
    boolean navigatingAway;
    String openId;
    
    private TextView noGiftText;
    private GridView giftGrid;
    
    String userId;
    String nickname;
    String city, description, tags, hobby, headShowUrl;
    int sex, age, birthday;
    
    /**
     * Upload signature passed to setAuth. It is loaded from "robot_talk" in onCreate and replaced
     * whenever fetchAppConfig receives a new one.
     */
    String newPhotoSign;
    
    IndexActivity indexActivity;
    /**
     * Shared intent slot for every launch. Each branch overwrites it before starting its activity,
     * so no value carries over from one launch to the next.
     */
    Intent pendingIntent;
    
    private MediaPlayer mediaPlayer;
    private RelativeLayout voiceLayout, voicePlayLayout;
    private TextView voiceNoText, voiceDurationText;
    private ImageView voiceIcon;
    private AudioCache audioCache;
    private boolean isVip;
    
    /**
     * Limits automatic signature refresh to one per user-started upload. onUploadFailed raises it
     * from 0 to 1 before retrying, and only uploadPhoto with isDebug true sets it back to 0.
     */
    private int uploadRetryCount = 0;
    /**
     * Nonzero from the start of an attempt until that attempt's log is written. The first of the
     * state-change or failure callbacks to see it nonzero zeroes it, so each attempt writes the
     * log at most once.
     */
    private long uploadStartTime = 0;
    private StringBuilder uploadLog;
    
    private int screenWidth;
    /**
     * Whether today's sign-in reward is recorded. The sign-in dialog callbacks set it, and
     * onResume reconciles it against the stored last sign-in day.
     */
    private boolean signedToday;
    
    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_socialprofile);
    }

    /**
     * Maps ProfileMenu rows to screens: 0 opens VIP, 1 opens settings and 2 opens control
     * settings; any other position starts nothing. Row 0 logs one of two analytics events
     * depending on isVip, which holds the state computed in the last refreshViews.
     */
    @Override
    public void onPopupItemSelected(int position, View v) {
        Intent intent = null;
        switch (position) {
            case 0:
                if (isVip) {
                    StatService.onEvent(context, "200401",
                            "toVIP", 1);
                } else {
                    StatService.onEvent(context, "200400",
                            "toVIP", 1);
                }
                intent = new Intent(context, VipActivity.class);
                break;
            case 1:
                intent = new Intent(context, SettingActivity.class);
                break;
            case 2:
                intent = new Intent(context, CtrlSettingsActivity.class);
                break;
            default:
                break;
        }
        if (intent != null) {
            context.startActivity(intent);
        }
    }

    /**
     * Feeds the first-run guide's album grid five cells that show the default head image. Only
     * position 1 stays visible, so the one visible cell sits in the second column, where the first
     * real photo appears beside the add tile in the live album.
     */
    class PlaceholderAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return 5;
        }

        @Override
        public Object getItem(int pos) {
            return null;
        }

        @Override
        public long getItemId(int pos) {
            return pos;
        }

        @Override
        public View getView(int pos, View convertView, ViewGroup parent) {
            AlbumViewHolder holder = null;
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_album, null);
            holder = new AlbumViewHolder();
            holder.thumbView = (ImageView) convertView
                    .findViewById(R.id.item_album_iv);
            // Cells are fixed at 60dp square, converted to pixels, matching the cells AlbumAdapter
            // builds.
            LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    CommonUtils.dpToPx(context, 60), CommonUtils.dpToPx(context, 60));
            holder.thumbView.setLayoutParams(layoutParams);
            holder.thumbView.setScaleType(ScaleType.CENTER_CROP);
            holder.thumbView.setImageResource(R.drawable.iv_head);
            
            // Invisible rather than gone, so the grid keeps the empty slots and cell 1 keeps its
            // column position.
            if (pos != 1) {
                convertView.setVisibility(View.INVISIBLE);
            }
            
            return convertView;
        }
    }

    @Override
    protected void onViewClick(View v) {
        // Cleared before dispatch, so only the branches that set it again, such as the head
        // picker, leave it true for onPause.
        navigatingAway = false;
        
        switch (v.getId()) {
            case R.id.socialp_ib_back:
                indexActivity.selectSocialListTab();
                break;
                
            case R.id.socialp_ib_set:
                // The new-item marker is hidden on the first tap and the flag is persisted, so
                // initViews never shows the marker again.
                ImageView setNewIv = (ImageView) findViewById(R.id.socialp_iv_set_new);
                if (setNewIv.getVisibility() == View.VISIBLE) {
                    setNewIv.setVisibility(View.GONE);
                    Editor editor = socialPrefs.edit();
                    editor.putBoolean("social_profile_set_new_1104", true);
                    editor.commit();
                }
                
                // The menu gets the current isVip, and row taps come back to onPopupItemSelected
                // through the listener set next.
                ProfileMenu profileMenu = new ProfileMenu(SocialProfileActivity.this,
                        isVip);
                profileMenu.setProfileMenuListener(SocialProfileActivity.this);
                profileMenu.showAsDropDown(v);
                break;
                
            case R.id.socialp_fl_gift:
                StatService.onEvent(context, "200435",
                        "toMyGift", 1);
                // Started from the parent with request code 30, so the parent, not this activity,
                // receives the result.
                pendingIntent = new Intent(indexActivity, MyGiftActivity.class);
                indexActivity.startActivityForResult(pendingIntent, 30);
                break;
            case R.id.socialp_iv_vip:
                Intent vipIntent = new Intent(context, VipActivity.class);
                startActivity(vipIntent);
                break;
                
            case R.id.socialp_rl_vip:
                if (isVip) {
                    StatService.onEvent(context, "200466",
                            "vipToPage", 1);
                } else {
                    StatService.onEvent(context, "200467",
                            "novipToPage", 1);
                }
                vipIntent = new Intent(context, VipActivity.class);
                startActivity(vipIntent);
                break;
            case R.id.socialp_rl_sign:
                // Once today's reward is recorded locally, the dialog is not opened again and a
                // toast says to come back tomorrow.
                if (signedToday) {
                    CommonUtils.showToast(context, "今日已签到，明天继续哦", Toast.LENGTH_SHORT);
                    return;
                }
                // Both outcomes, a fresh sign-in and one the dialog reports as already done, mark
                // the row as taken for today.
                new SignInDialog.SignInDialogBuilder(context, activity).setSignInListener(new SignInDialog.SignInListener() {
                    @Override
                    public void onAlreadySigned() {
                        signTipText.setText("今日已领签到好礼");
                        signedToday = true;
                    }
                    
                    @Override
                    public void onSignSucceeded() {
                        signTipText.setText("今日已领签到好礼");
                        signedToday = true;
                    }
                }).create().show();
                
                StatService
                        .onEvent(context, "200473",
                                "clickProfileSign", 1);
                break;
            case R.id.socialp_ci_head:
                StatService.onEvent(context, "200469",
                        "clickProfileHead", 1);
                navigatingAway = true;
                // The picker gets the current head URL and the three album lists. The casts hold
                // because initData creates these as ArrayLists, and index i of paths, thumbs and
                // ids refers to the same photo.
                pendingIntent = new Intent(indexActivity, SocialSelectHeadActivity.class);
                Bundle headBundle = new Bundle();
                headBundle.putString("headshow", headShowUrl);
                headBundle.putStringArrayList("paths", (ArrayList<String>) photoPaths);
                headBundle.putStringArrayList("thumbs", (ArrayList<String>) photoThumbs);
                headBundle.putIntegerArrayList("photoIds", (ArrayList<Integer>) photoIds);
                pendingIntent.putExtras(headBundle);
                indexActivity.startActivityForResult(pendingIntent, 23);
                break;
            case R.id.socialp_rl_nickname:
                StatService.onEvent(context, "4001025",
                        "AlterNickClick");
                // Each edit row opens SocialAlterActivity through the parent with request code 23,
                // an alter_type code and the current value. The codes are 1 nickname, 7 sex as a
                // string, 2 birthday as an int, 3 city, 4 description, 5 tags and 6 hobby.
                pendingIntent = new Intent();
                pendingIntent.setClass(indexActivity, SocialAlterActivity.class);
                pendingIntent.putExtra("alter_type", 1);
                pendingIntent.putExtra("data", nickname);
                indexActivity.startActivityForResult(pendingIntent, 23);
                break;
            case R.id.socialp_rl_sex:
                pendingIntent = new Intent();
                pendingIntent.setClass(indexActivity, SocialAlterActivity.class);
                pendingIntent.putExtra("alter_type", 7);
                pendingIntent.putExtra("data", "" + sex);
                indexActivity.startActivityForResult(pendingIntent, 23);
                break;
            case R.id.socialp_rl_age:
                StatService.onEvent(context, "4001026",
                        "AlterAgeClick");
                // The age row sends the same alter_type 2 and birthday value as the birthday row,
                // so both rows open the same editor.
                pendingIntent = new Intent();
                pendingIntent.setClass(indexActivity, SocialAlterActivity.class);
                pendingIntent.putExtra("alter_type", 2);
                pendingIntent.putExtra("data", birthday);
                indexActivity.startActivityForResult(pendingIntent, 23);
                break;
            case R.id.socialp_rl_birthday:
                StatService.onEvent(context, "4001027",
                        "AlterBirthdayClick");
                pendingIntent = new Intent();
                pendingIntent.setClass(indexActivity, SocialAlterActivity.class);
                pendingIntent.putExtra("alter_type", 2);
                pendingIntent.putExtra("data", birthday);
                indexActivity.startActivityForResult(pendingIntent, 23);
                break;
            case R.id.socialp_rl_city:
                StatService.onEvent(context, "4001028",
                        "AlterCityClick");
                pendingIntent = new Intent();
                pendingIntent.setClass(indexActivity, SocialAlterActivity.class);
                pendingIntent.putExtra("alter_type", 3);
                pendingIntent.putExtra("data", city);
                indexActivity.startActivityForResult(pendingIntent, 23);
                break;
            case R.id.socialp_rl_desc:
                StatService.onEvent(context, "4001029",
                        "AlterDescClick");
                pendingIntent = new Intent();
                pendingIntent.setClass(indexActivity, SocialAlterActivity.class);
                pendingIntent.putExtra("alter_type", 4);
                pendingIntent.putExtra("data", description);
                indexActivity.startActivityForResult(pendingIntent, 23);
                break;
            case R.id.socialp_rl_tag:
                StatService.onEvent(context, "4001030",
                        "AlterTagClick");
                pendingIntent = new Intent();
                pendingIntent.setClass(indexActivity, SocialAlterActivity.class);
                pendingIntent.putExtra("alter_type", 5);
                pendingIntent.putExtra("data", tags);
                indexActivity.startActivityForResult(pendingIntent, 23);
                break;
            case R.id.socialp_rl_hobby:
                StatService.onEvent(context, "4001031",
                        "AlterHobbyClick");
                pendingIntent = new Intent();
                pendingIntent.setClass(indexActivity, SocialAlterActivity.class);
                pendingIntent.putExtra("alter_type", 6);
                pendingIntent.putExtra("data", hobby);
                indexActivity.startActivityForResult(pendingIntent, 23);
                break;
            case R.id.socialp_iv_pulldown:
                // At most four photos fit in the collapsed row beside the add tile, so there is
                // nothing more to reveal and only a toast is shown.
                if (photoList.size() <= 4) {
                    StatService.onEvent(context, "4001032",
                            "ShowAlbumClick");
                    CommonUtils.showToast(context, "没有更多照片", Toast.LENGTH_SHORT);
                } else {
                    // Collapsing puts the grid back to a single row 60dp high.
                    if (albumExpanded) {
                        pulldownIcon.setImageResource(R.drawable.iv_pulldown);
                        // 恢复到4个
                        LayoutParams layoutParams = albumGrid.getLayoutParams();
                        layoutParams.height = CommonUtils.dpToPx(
                                context, 60);
                        albumGrid.setLayoutParams(layoutParams);
                        albumExpanded = false;
                    } else {
                        StatService.onEvent(context, "4001032",
                                "ShowAlbumClick");
                        
                        pulldownIcon.setImageResource(R.drawable.iv_pullup);
                        LayoutParams layoutParams = albumGrid.getLayoutParams();
                        
                        // The expanded height fits every cell. size counts the photos plus the add
                        // tile, rows is size divided by 5 rounded up, and height is rows times
                        // 75dp plus a 10dp gap between rows. Example: 7 photos give size 8, and 8
                        // % 5 is 3, so 2 rows give 2*75 + 1*10 = 160dp. 9 photos give size 10,
                        // exactly 2 rows, also 160dp.
                        int itemHeight = CommonUtils.dpToPx(context, 75);
                        int itemSpace = CommonUtils.dpToPx(context, 10);
                        int size = photoList.size();
                        size++;
                        if (size % 5 == 0) {
                            layoutParams.height = itemHeight * (size / 5) + itemSpace
                                    * (size / 5 - 1);
                        } else {
                            layoutParams.height = itemHeight * (size / 5 + 1) + itemSpace
                                    * (size / 5);
                        }
                        
                        albumGrid.setLayoutParams(layoutParams);
                        albumExpanded = true;
                    }
                }
                break;
                
            case R.id.socialp_iv_voice:
            case R.id.socialp_rl_play:
                // The tag holds the local audio path set by the background lookup in refreshViews.
                // While the tag is still null or empty, the clip is treated as downloading.
                String playUrl = (String) voicePlayLayout.getTag();
                if (playUrl == null || playUrl.equals("")) {
                    CommonUtils.showToast(context, "音频下载中，请稍候再听~", Toast.LENGTH_SHORT);
                } else {
                    playVoice(playUrl);
                }
                break;
            case R.id.socialp_rl_voice:
                // Opens the recorder with the current clip reference, length and review status, so
                // it starts from the existing recording.
                pendingIntent = new Intent(indexActivity, SocialVoiceActivity.class);
                pendingIntent.putExtra("online_audio_url", voiceRef);
                pendingIntent.putExtra("online_audio_duration", voiceLength);
                pendingIntent.putExtra("online_audio_status", voiceStatus);
                indexActivity.startActivityForResult(pendingIntent, 23);
                break;
        }
    }

    /**
     * Seeds the fields from the cached profile in "social_sp", with defaults of "未知" for nickname
     * and city and 19930101 for birthday, so the views have values before any JSON is applied.
     */
    @Override
    protected void initData() {
        context = this;
        activity = this;
        socialPrefs = getSharedPreferences("social_sp", Context.MODE_PRIVATE);
        robotTalkPrefs = getSharedPreferences("robot_talk", Context.MODE_PRIVATE);
        // This screen is hosted inside IndexActivity. The cast yields null when there is no
        // parent, and onResume reads the parent again in that case.
        indexActivity = (IndexActivity) getParent();
        
        openId = HttpConfig.getOpenid(context);
        nickname = socialPrefs.getString("social_nick", "未知");
        sex = socialPrefs.getInt("social_sex", 0);
        age = socialPrefs.getInt("social_age", 0);
        birthday = socialPrefs.getInt("social_birthday", 19930101);
        city = socialPrefs.getString("social_city", "未知");
        description = socialPrefs.getString("social_desc", "");
        tags = socialPrefs.getString("social_tag", "");
        hobby = socialPrefs.getString("social_hobby", "");
        
        // The album lists are created once and are later cleared and refilled in place, so
        // AlbumAdapter always reads the current contents.
        photoList = new ArrayList<Map<String, Object>>();
        albumExpanded = false;
        // When the flag is set, onResume skips the cached profile and refetches.
        profileChanged = socialPrefs.getBoolean("social_is_alter", false);
        
        photoPaths = new ArrayList<String>();
        photoThumbs = new ArrayList<String>();
        photoIds = new ArrayList<Integer>();
        photoCover = new ArrayList<Integer>();
        navigatingAway = false;
        messageStore = new MessageDao(context);
        
        // True until the guide is finished; showGuide does anything only while it is true.
        firstInProfile = socialPrefs.getBoolean("social_first_in_profile", true);
        
        // Screen width in pixels, used by initViews to choose the gift grid's column count.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        
        audioCache = new AudioCache();
        
        signedToday = false;
    }

    /**
     * Binds the views, makes this activity the listener for every editable row and wires
     * pull-to-refresh to fetchUserInfo.
     */
    @Override
    protected void initViews() {
        loadingBar = (ProgressBar) findViewById(R.id.socialp_pb_load);
        backButton = (ImageButton) findViewById(R.id.socialp_ib_back);
        headImage = (CircleImageView) findViewById(R.id.socialp_ci_head);
        headImage.setImageResource(R.drawable.iv_cover_none);
        sexIcon = (ImageView) findViewById(R.id.socialp_iv_sex);
        nicknameView = (TextView) findViewById(R.id.socialp_tv_nick);
        locationText = (TextView) findViewById(R.id.socialp_tv_location);
        albumGrid = (GridView) findViewById(R.id.socialp_gv_album);
        pulldownIcon = (ImageView) findViewById(R.id.socialp_iv_pulldown);
        overflowTagText = (TextView) findViewById(R.id.socialp_tv_tagfour2);
        
        vipLayout = (RelativeLayout) findViewById(R.id.socialp_rl_vip);
        vipTipText = (TextView) findViewById(R.id.socialp_tv_vip_tip);
        vipNameText = (TextView) findViewById(R.id.socialp_tv_vip_name);
        
        signLayout = (RelativeLayout) findViewById(R.id.socialp_rl_sign);
        signTipText = (TextView) findViewById(R.id.socialp_tv_sign_tip);
        
        nicknameLayout = (RelativeLayout) findViewById(R.id.socialp_rl_nickname);
        nicknameText = (TextView) findViewById(R.id.socialp_tv_nickname);
        sexLayout = (RelativeLayout) findViewById(R.id.socialp_rl_sex);
        sexText = (TextView) findViewById(R.id.socialp_tv_sex);
        ageLayout = (RelativeLayout) findViewById(R.id.socialp_rl_age);
        ageText = (TextView) findViewById(R.id.socialp_tv_age);
        birthdayLayout = (RelativeLayout) findViewById(R.id.socialp_rl_birthday);
        birthdayText = (TextView) findViewById(R.id.socialp_tv_birthday);
        cityLayout = (RelativeLayout) findViewById(R.id.socialp_rl_city);
        cityText = (TextView) findViewById(R.id.socialp_tv_city);
        descLayout = (RelativeLayout) findViewById(R.id.socialp_rl_desc);
        descText = (TextView) findViewById(R.id.socialp_tv_desc);
        tagLayout = (RelativeLayout) findViewById(R.id.socialp_rl_tag);
        tagOneText = (TextView) findViewById(R.id.socialp_tv_tagone);
        tagTwoText = (TextView) findViewById(R.id.socialp_tv_tagtwo);
        tagThreeText = (TextView) findViewById(R.id.socialp_tv_tagthree);
        tagFourText = (TextView) findViewById(R.id.socialp_tv_tagfour);
        tagTexts = new TextView[] {
                tagOneText, tagTwoText, tagThreeText, tagFourText
        };
        hobbyLayout = (RelativeLayout) findViewById(R.id.socialp_rl_hobby);
        hobbyText = (TextView) findViewById(R.id.socialp_tv_hobby);
        
        tabGroup = (RadioGroup) findViewById(R.id.socialp_rg_tab);
        profileTab = (RadioButton) findViewById(R.id.socialp_rb_profile);
        msgTab = (RadioButton) findViewById(R.id.socialp_rb_msg);
        
        refreshScrollView = (PullToRefreshScrollView) findViewById(R.id.socialp_sv_body);
        
        vipIcon = (ImageView) findViewById(R.id.socialp_iv_vip);
        
        noGiftText = (TextView) findViewById(R.id.socialp_tv_gift_no);
        giftGrid = (GridView) findViewById(R.id.socialp_gv_gift);
        // Screens wider than 700 pixels show three gift columns; narrower screens show two.
        if (screenWidth > 700) {
            giftGrid.setNumColumns(3);
        } else {
            giftGrid.setNumColumns(2);
        }
        findViewById(R.id.socialp_fl_gift).setOnClickListener(this);
        vipIcon.setOnClickListener(this);
        backButton.setOnClickListener(this);
        findViewById(R.id.socialp_ib_set).setOnClickListener(this);
        headImage.setOnClickListener(this);
        pulldownIcon.setOnClickListener(this);
        vipLayout.setOnClickListener(this);
        signLayout.setOnClickListener(this);
        nicknameLayout.setOnClickListener(this);
        sexLayout.setOnClickListener(this);
        birthdayLayout.setOnClickListener(this);
        ageLayout.setOnClickListener(this);
        cityLayout.setOnClickListener(this);
        descLayout.setOnClickListener(this);
        tagLayout.setOnClickListener(this);
        hobbyLayout.setOnClickListener(this);
        
        tabGroup.setOnCheckedChangeListener(this);
        albumGrid.setOnItemClickListener(this);
        // A pull refetches the profile. fetchUserInfo ends the refresh animation in both its
        // success and failure paths.
        refreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                fetchUserInfo();
            }
        });
        
        // The settings marker stays visible until the first tap on the settings button persists
        // the flag.
        if (!socialPrefs.getBoolean("social_profile_set_new_1104", false)) {
            findViewById(R.id.socialp_iv_set_new).setVisibility(View.VISIBLE);
        }
        
        voiceLayout = (RelativeLayout) findViewById(R.id.socialp_rl_voice);
        voiceNoText = (TextView) findViewById(R.id.socialp_tv_voice_no);
        voicePlayLayout = (RelativeLayout) findViewById(R.id.socialp_rl_play);
        voiceDurationText = (TextView) findViewById(R.id.socialp_tv_duration);
        voiceIcon = (ImageView) findViewById(R.id.socialp_iv_voice);
        
        // The record row, the play row and the voice icon all go to onViewClick, where the play
        // row and the icon share one branch.
        voiceLayout.setOnClickListener(this);
        voicePlayLayout.setOnClickListener(this);
        voiceIcon.setOnClickListener(this);
    }

    /**
     * Tab changes switch the parent's pages. Choosing messages also resets the tab icon to its
     * no-new-message drawable. The profile tab, checked in onResume, falls to default and does
     * nothing.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.socialp_rb_list:
                StatService.onEvent(context, "4001002",
                        "ListButtonClick");
                indexActivity.selectSocialListTab();
                break;
            case R.id.socialp_rb_msg:
                StatService.onEvent(context, "4001003",
                        "MsgButtonClick");
                indexActivity.selectSocialMsgTab();
                Drawable msgTabDrawable = getResources().getDrawable(
                        R.drawable.rb_msg_false);
                msgTab.setCompoundDrawablesWithIntrinsicBounds(null, msgTabDrawable, null,
                        null);
                break;
            default:
                break;
        }
    }

    /**
     * Raw gift objects from the last applied profile. saveProfileToPrefs stores each one as a
     * string, or as an empty string while it is still null. giftCount sums every received count,
     * and giftList holds only gifts with a positive count.
     */
    private JSONObject receiveJson, exchangeJson, convertibleJson;
    private int giftCount;
    private List<Map<String, Object>> giftList;

    /**
     * Asks the server to make photoId the cover; the reply is only logged and a failure is
     * ignored. refreshViews calls this when the locally chosen head is an album photo with status
     * 1 that differs from the server's head.
     */
    private void setCover(int photoId) {
        Map<String, String> params = new HashMap<>();
        params.put("openid", openId);
        params.put("channelid", "2001");
        params.put("photoid", "" + photoId);
        HttpHelper.postForm(context, "https://www.social-app.example/index.php?mod=maidSocial&act=SetCover", params,
                new HttpHelper.StringCallback() {
                    @Override
                    public void onFailure() {
                    }

                    @Override
                    public void onSuccess(String response) {
                        CommonUtils.log("setCover: " + response);
                    }
                });
    }

    /**
     * Registers an uploaded photo's URL and thumbnail with the server. On ret 0 it shows a success
     * toast and refetches the profile so the album shows the new photo. Any other ret, a missing
     * ret, bad JSON or a network failure shows the timeout toast.
     */
    private void addSocialPhoto(String path, String thumb) {
        Map<String, String> params = new HashMap<>();
        params.put("openid", HttpConfig.getOpenid(SocialProfileActivity.this));
        params.put("channelid", "2001");
        params.put("path", path);
        params.put("thumb", thumb);
        HttpHelper.postForm(context, "https://www.social-app.example/index.php?mod=maidSocial&act=AddSocialPhoto", params,
                new HttpHelper.StringCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject addPhotoJson = new JSONObject(response);
                    if (addPhotoJson.has("ret")) {
                        if (addPhotoJson.getInt("ret") == 0) {
                            CommonUtils.showToast(SocialProfileActivity.this, "图片上传成功", Toast.LENGTH_SHORT);
                            fetchUserInfo();
                            // A reply may carry an achievement. It is stored and announced only if
                            // AchievementDb has no row for that item and the insert returns a
                            // positive row id, so each item is announced at most once.
                            if (addPhotoJson.has("item")) {
                                String achItem = addPhotoJson.getString("item");
                                String achTitle = addPhotoJson.getString("title");
                                String achDesc = addPhotoJson.getString("desc");
                                int achScore = addPhotoJson.getInt("badge");
                                AchievementDb achDb = new AchievementDb(context);
                                Cursor gc = achDb.queryItem(achItem);
                                int achCount = gc.getCount();
                                gc.close();
                                if (achCount == 0) {
                                    long ins = achDb.insertItem(achItem, achTitle, achDesc, achScore);
                                    if (ins > 0) {
                                        CommonUtils.showToast(context, "解锁称号，获得2个积分", Toast.LENGTH_SHORT);
                                        CommonUtils.showAchievement(context, SocialProfileActivity.this, achItem,
                                                achTitle, achDesc, achScore);
                                    }
                                }
                            }
                        } else {
                            CommonUtils.showToast(SocialProfileActivity.this.context,
                                    "服务器连接超时，请稍后重试", Toast.LENGTH_SHORT);
                        }
                    } else {
                        CommonUtils.showToast(SocialProfileActivity.this.context,
                                "服务器连接超时，请稍后重试", Toast.LENGTH_SHORT);
                    }
                } catch (JSONException exp) {
                    exp.printStackTrace();
                    CommonUtils.showToast(SocialProfileActivity.this.context, "服务器连接超时，请稍后重试",
                            Toast.LENGTH_SHORT);
                }
            }
            
            @Override
            public void onFailure() {
                CommonUtils.showToast(SocialProfileActivity.this.context, "服务器连接超时，请稍后重试",
                        Toast.LENGTH_SHORT);
            }
        });
    }

    /**
     * Uploads a local image file. isDebug true marks a user-started upload: the retry counter
     * resets and a start toast appears. fetchAppConfig calls this with false, which keeps the
     * counter at 1, so a second failure goes straight to the failure toast.
     */
    public void uploadPhoto(String filePath, boolean isDebug) {
        if (isDebug) {
            uploadRetryCount = 0;
            CommonUtils.showToast(context, "开始上传图片", Toast.LENGTH_SHORT);
        }
        
        // Each attempt gets its own start marker and log buffer, so a retry starts a new log.
        uploadStartTime = System.currentTimeMillis();
        uploadLog = new StringBuilder();
        
        UploadManager uploadManager = new UploadManager(context, "YOUR_APP_ID", Const.FileType.Photo,
                null);
        PhotoUploadTask uploadTask = new PhotoUploadTask(filePath, new IUploadTaskListener() {
            @Override
            public void onUploadSucceed(FileInfo result) {
                // The thumbnail URL is derived from the stored URL. If it contains "original", the
                // last path segment is replaced by "small"; otherwise "/small" is appended.
                // Example: ".../p/original" becomes ".../p/small", and ".../p/abc" becomes
                // ".../p/abc/small".
                String photoPath = result.url;
                String photoThumb = null;
                if (photoPath.contains("original")) {
                    String[] urlSect = photoPath.split("/");
                    String[] strings = urlSect;
                    strings[strings.length - 1] = "small";
                    photoThumb = CommonUtils.join("/", strings);
                } else {
                    photoThumb = photoPath + "/small";
                }
                addSocialPhoto(photoPath, photoThumb);
            }
            
            @Override
            public void onUploadStateChange(ITask.TaskState state) {
                uploadLog.append("|stateChange:code=" + state.getCode() + ",desc="
                        + state.getDesc());
                // State codes 4 and 5 flush the log. Zeroing uploadStartTime keeps a later failure
                // callback from writing the same log again.
                if (state.getCode() == 4 || state.getCode() == 5) {
                    if (uploadStartTime != 0) {
                        uploadStartTime = 0;
                        writeUploadLog(uploadLog.toString());
                    }
                }
            }
                    
            @Override
            public void onUploadProgress(long totalSize, long uploadedSize) {
            }
            
            @Override
            public void onUploadFailed(final int errorCode, final String errorMsg) {
                uploadLog.append("|failed:code=" + errorCode + ",msg=" + errorMsg);
                if (uploadStartTime != 0) {
                    uploadStartTime = 0;
                    writeUploadLog(uploadLog.toString());
                }
                // For these error codes, the first failure fetches a new signature and re-uploads
                // the same file instead of showing a toast. Any other code, or a second failure,
                // shows the failure toast.
                if (errorCode == -97 || errorCode == -96 || errorCode == -81 || errorCode == -80
                        || errorCode == -77 || errorCode == -76 || errorCode == -74
                        || errorCode == -73 || errorCode == -72 || errorCode == -70) {
                    if (uploadRetryCount == 0) {
                        uploadRetryCount++;
                        fetchAppConfig(filePath);
                        return;
                    }
                }
                CommonUtils.showToast(context, "图片上传失败，请稍候重试", Toast.LENGTH_LONG);
            }
        });
        uploadTask.setBucket("utaoimg");
        // Auth uses whatever newPhotoSign holds at this moment, so a signature refreshed by
        // fetchAppConfig applies to the next attempt.
        uploadTask.setAuth(newPhotoSign);
        uploadManager.upload(uploadTask);
    }

    /**
     * Writes the attempt's log, prefixed with the openid and the time in epoch seconds, to
     * ailiaoUpload.log in the maid folder under the SD path, creating the folder if needed. The
     * stream is not opened in append mode, so each write replaces the previous log. I/O errors are
     * printed and ignored. When "upload_errcount" in robot_talk equals 1,
     * GlobalService.uploadErrorLog is called afterward.
     */
    private void writeUploadLog(String errStr) {
        long newTime = System.currentTimeMillis() / 1000;
        errStr = "Openid:" + openId + "|Time:" + newTime + errStr;
        String dirPathString = HttpConfig.getSDPath() + "/maid";
        File dirFile = new File(dirPathString);
        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }
        File upLogFile = new File(dirPathString + "/ailiaoUpload.log");
        try {
            FileOutputStream fout;
            upLogFile.createNewFile();
            fout = new FileOutputStream(upLogFile);
            try {
                fout.write(errStr.getBytes());
            } finally {
                fout.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        int errcount = robotTalkPrefs.getInt("upload_errcount", 0);
        if (errcount == 1) {
            GlobalService.uploadErrorLog(context);
        }
    }

    /**
     * An empty path means the call came from onCreate's signature prefetch, which has no upload to
     * report, so no toast is shown.
     */
    private void showRetryFailed(String localPath) {
        if (!localPath.equals("")) {
            CommonUtils.showToast(context, "图片上传失败，请稍候重试", Toast.LENGTH_LONG);
        }
    }

    /**
     * Fetches the app config and takes its newphotosign, keeping it both in the field and in
     * robot_talk. With a non-empty localPath, the upload is retried with isDebug false. A missing
     * key, bad JSON or a network failure goes to showRetryFailed.
     */
    private void fetchAppConfig(final String localPath) {
        final String getUrl = "https://m.social-app.example/index.php?mod=garsato&act=appconfig&openid="
                + HttpConfig.getOpenid(context);
        HttpHelper.get(context, getUrl, new HttpHelper.StringCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject getJson = new JSONObject(response);
                    if (getJson.has("newphotosign")) {
                        newPhotoSign = getJson.getString("newphotosign");
                        Editor editor = robotTalkPrefs.edit();
                        editor.putString("newphotosign", newPhotoSign);
                        editor.commit();
                        if (!localPath.equals("")) {
                            uploadPhoto(localPath, false);
                        }
                    } else {
                        showRetryFailed(localPath);
                    }
                } catch (JSONException exp) {
                    exp.printStackTrace();
                    showRetryFailed(localPath);
                }
            }
            
            @Override
            public void onFailure() {
                showRetryFailed(localPath);
            }
        });
    }

    /**
     * Requests the current user's profile. Both callbacks first hide the loading bar and end
     * pull-to-refresh, so the spinner never stays up. On success the raw body goes to
     * applyProfileJson.
     */
    private void fetchUserInfo() {
        Map<String, String> params = new HashMap<>();
        params.put("openid", openId);
        params.put("channelid", "2001");
        HttpHelper.postForm(context, "https://www.social-app.example/index.php?mod=maidSocial&act=GetSocialUserInfo", params,
                new HttpHelper.StringCallback() {
            @Override
            public void onSuccess(String response) {
                CommonUtils.log("userInfo->" + response);
                if (loadingBar.getVisibility() == View.VISIBLE) {
                    loadingBar.setVisibility(View.GONE);
                }
                if (refreshScrollView.isRefreshing()) {
                    refreshScrollView.onRefreshComplete();
                }
                applyProfileJson(response);
            }
            
            @Override
            public void onFailure() {
                if (loadingBar.getVisibility() == View.VISIBLE) {
                    loadingBar.setVisibility(View.GONE);
                }
                if (refreshScrollView.isRefreshing()) {
                    refreshScrollView.onRefreshComplete();
                }
                CommonUtils.showToast(SocialProfileActivity.this.context, "服务器连接超时，请稍后重试",
                        Toast.LENGTH_SHORT);
            }
        });
    }
    
    /**
     * One map per album entry, with keys cover, id, path, thumb and status. AlbumAdapter shows
     * entry n-1 at grid position n.
     */
    List<Map<String, Object>> photoList;
    
    /**
     * Scratch map shared by applyProfileJson, refreshViews and both adapters; each of them
     * overwrites it before use.
     */
    Map<String, Object> currentPhoto;
    /**
     * Parallel lists built alongside photoList: index i of paths, thumbs, ids and covers describes
     * the same photo. They are passed to the album viewer and the head picker.
     */
    List<String> photoPaths, photoThumbs;
    List<Integer> photoIds, photoCover;
    /**
     * Whether the album grid is expanded to show every row. onPause collapses it unless
     * navigatingAway is set.
     */
    boolean albumExpanded;
    boolean profileChanged;
    
    /**
     * Parses one profile response, from the server or from the cache, and applies it. Every key is
     * read with getString or getInt, so a missing key throws into the catch and shows the timeout
     * toast. Fields assigned before the throw keep their new values, but the views and the cache
     * are not updated.
     */
    private void applyProfileJson(String response) {
        try {
            // Cleared before parsing, so a failed parse or a non-zero ret leaves the album empty.
            photoList.clear();
            JSONObject defaultJson = new JSONObject(response);
            if (defaultJson.getInt("ret") == 0) {
                // 直接读取基本信息
                JSONObject jsonData = defaultJson.getJSONObject("data");
                userId = jsonData.getString("userid");
                nickname = jsonData.getString("nick");
                sex = jsonData.getInt("sex");
                age = jsonData.getInt("age");
                city = jsonData.getString("city");
                birthday = jsonData.getInt("birthday");
                description = jsonData.getString("description");
                tags = jsonData.getString("tag");
                hobby = jsonData.getString("hobby");
                headShowUrl = jsonData.getString("headshow");
                // The head is kept as the full-size URL by cutting a "/small" suffix; for example
                // ".../p/small" becomes ".../p".
                if (headShowUrl.contains("/small")) {
                    headShowUrl = headShowUrl.substring(0, headShowUrl.length()
                            - ("/small".length()));
                }
                // The voice keys are used only when all three exist. Otherwise the values "", -1
                // and 0 make refreshViews show the record prompt.
                if (jsonData.has("voice_ref") && jsonData.has("voice_length")
                        && jsonData.has("voice_status")) {
                    voiceRef = jsonData.getString("voice_ref");
                    voiceLength = jsonData.getInt("voice_length");
                    voiceStatus = jsonData.getInt("voice_status");
                } else {
                    voiceRef = "";
                    voiceLength = -1;
                    voiceStatus = 0;
                }
                
                giftCount = 0;
                giftList = new ArrayList<Map<String, Object>>();
                if (jsonData.has("exchange")) {
                    JSONObject excJson = jsonData.getJSONObject("exchange");
                    exchangeJson = excJson;
                }
                if (jsonData.has("receive")) {
                    JSONObject revJson = jsonData.getJSONObject("receive");
                    receiveJson = revJson;
                    // receive maps gift id strings to counts. Ids up to giftIcons.length use the
                    // bundled drawable at index id-1 and are marked from 0. Larger ids are marked
                    // from 1 and get an image URL built from the id. Example: with 10 bundled
                    // icons, "3" uses giftIcons[2], and "12" gets a URL ending in gift_12.png.
                    Iterator<String> revKeys = revJson.keys();
                    while (revKeys.hasNext()) {
                        String key = revKeys.next();
                        int value = revJson.getInt(key);
                        // Every count is summed, including zero, but only positive counts become
                        // grid items.
                        giftCount += value;
                        if (value > 0) {
                            Map<String, Object> gmap = new HashMap<String, Object>();
                            gmap.put("num", value);
                            int keyInt = Integer.parseInt(key);
                            int keyId;
                            Object keyId2;
                            if (keyInt <= HttpConfig.giftIcons.length) {
                                gmap.put("from", 0);
                                keyId = keyInt - 1;
                                keyId2 = HttpConfig.giftIcons[keyId];
                            } else {
                                gmap.put("from", 1);
                                keyId2 = "http://APPID-APPID.file.myqcloud.com/garsato/img/gift/gift_"
                                        + keyInt + ".png";
                            }
                            gmap.put("res", keyId2);
                            giftList.add(gmap);
                        }
                    }
                }
                if (jsonData.has("convertible")) {
                    JSONObject convertJson = jsonData.getJSONObject("convertible");
                    convertibleJson = convertJson;
                }
                
                // 读相册信息，然后更新
                photoPaths.clear();
                photoThumbs.clear();
                photoIds.clear();
                photoCover.clear();
                JSONArray photoArray = jsonData.getJSONArray("list");
                boolean searchLocal;
                boolean addHeadshow;
                // When the local head URL contains this marker, it is treated as an uploaded
                // photo. The extra head entry is then allowed only if some album path is found
                // inside that URL. Any other local head, or none, allows the entry directly.
                if (localHeadshotUrl != null && localHeadshotUrl.contains("utaoimg-YOUR_APP_ID")) {
                    // 本地头像是上传过的照片，需在相册中查找
                    addHeadshow = false;
                    searchLocal = true;
                } else {
                    addHeadshow = true;
                    searchLocal = false;
                }
                boolean coverFound = false;
                // Each photo is added to photoList and to all four parallel lists at the same
                // index. A cover flag of 1 sets headShowUrl and coverPhotoId; if several photos
                // carry the flag, the last one wins.
                for (int i = 0; i < photoArray.length(); i++) {
                    // 赋值给currentPhoto
                    JSONObject photoObj = photoArray.getJSONObject(i);
                    currentPhoto = new HashMap<String, Object>();
                    int coverFlag = photoObj.getInt("cover");
                    String pathTxt = photoObj.getString("path");
                    currentPhoto.put("cover", coverFlag);
                    currentPhoto.put("id", photoObj.getInt("id"));
                    currentPhoto.put("path", pathTxt);
                    currentPhoto.put("thumb", photoObj.getString("thumb"));
                    currentPhoto.put("status", photoObj.getInt("status"));
                    photoList.add(currentPhoto);
                    if (coverFlag == 1) { // 后台头像标记优先级最高
                        headShowUrl = pathTxt;
                        coverPhotoId = photoObj.getInt("id");
                        coverFound = true; // 找到头像了
                    }
                    photoPaths.add(pathTxt);
                    photoThumbs.add(photoObj.getString("thumb"));
                    photoIds.add(photoObj.getInt("id"));
                    photoCover.add(coverFlag);
                    if (searchLocal && localHeadshotUrl.contains(pathTxt)) { // 查询本地头像是否是真实照片之一
                        addHeadshow = true;
                    }
                }
                // Without a server cover, the head image is appended as an extra album entry. Its
                // id in photoList is its own position, path and thumb are both the head URL, and
                // status is 1. photoIds gets -1 at that index, where server photos have their real
                // ids.
                if (!coverFound && addHeadshow) {
                    currentPhoto = new HashMap<String, Object>();
                    currentPhoto.put("cover", 1);
                    currentPhoto.put("id", photoList.size());
                    currentPhoto.put("path", headShowUrl);
                    currentPhoto.put("thumb", headShowUrl);
                    currentPhoto.put("status", 1);
                    photoList.add(currentPhoto);
                    photoPaths.add(headShowUrl);
                    photoThumbs.add(headShowUrl);
                    photoIds.add(-1);
                    photoCover.add(1);
                }
                
                // The order is views first, then the field cache, then the raw response with the
                // current time and social_is_alter cleared. That last write lets the next onResume
                // reuse the response for a day.
                refreshViews();
                saveProfileToPrefs();
                long currentTime = System.currentTimeMillis() / 1000;
                Editor editor = socialPrefs.edit();
                editor.putString("social_profile", response);
                editor.putLong("last_update_profile", currentTime);
                editor.putBoolean("social_is_alter", false);
                editor.commit();
            } else {
                CommonUtils.showToast(SocialProfileActivity.this.context, "服务器连接超时，请稍后重试",
                        Toast.LENGTH_SHORT);
            }
        } catch (JSONException exp) {
            exp.printStackTrace();
            CommonUtils.showToast(SocialProfileActivity.this.context, "服务器连接超时，请稍后重试",
                    Toast.LENGTH_SHORT);
        }
    }

    /**
     * The head chosen on this device, read from "social_sp" in onCreate and onResume; the values
     * are null and -1 when unset. coverPhotoId is the id of the server's cover photo from the last
     * apply.
     */
    private String localHeadshotUrl;
    private int localHeadshotId, coverPhotoId;
    boolean firstInProfile;
    private View guideAddView, guideSeeView;
    
    /**
     * Voice clip reference, length in seconds as shown with '' in the duration text, and review
     * status from the last apply; refreshViews branches on all three.
     */
    private String voiceRef;
    private int voiceLength, voiceStatus;

    /**
     * Pushes the parsed fields into the views and reconciles the local head choice with the
     * server's. It also updates the VIP, gift and voice sections and counts filled profile items
     * for the completion achievement.
     */
    private void refreshViews() {
        nicknameView.setText(nickname);
        nicknameText.setText(nickname);
        // 0 shows girl and 1 shows boy. Any other value shows unknown text and leaves the icon as
        // it was.
        switch (sex) {
            case 0:
                sexText.setText("女生");
                sexIcon.setImageResource(R.drawable.iv_girl);
                break;
            case 1:
                sexText.setText("男生");
                sexIcon.setImageResource(R.drawable.iv_boy);
                break;
            default:
                sexText.setText("未知");
                break;
        }
        
        // 已填写的资料项数
        int completeNum = 0;
        // completeNum counts six items: age above 0, a birthday with month or day set, a city, a
        // description, tags and a hobby.
        if (age > 0) {
            completeNum++;
        }
        ageText.setText(""+age);
        // birthday is a yyyymmdd int. Example: 19930215 gives year 1993, month 2 and day 15, and
        // the text "2月15日". When month and day are both 0, the text falls back to "1月1日" and the
        // item is not counted.
        int date = birthday;
        int year = date / 10000;
        date = date - year * 10000;
        int month = date / 100;
        date = date - month * 100;
        int day = date;
        if (month == 0 && day == 0) {
            birthdayText.setText("1月1日");
        } else {
            completeNum++;
            birthdayText.setText("" + month + "月" + day + "日");
        }
        // A city of "" or a single space counts as unset and shows "未设置" in both places.
        if (!(city.equals("") || city.equals(" "))) {
            completeNum++;
            locationText.setText(city);
            cityText.setText(city);
        } else {
            locationText.setText("未设置");
            cityText.setText("未设置");
        }
        if (!description.equals("") && description.length() > 0) {
            completeNum++;
        }
        descText.setText(description);
        for (int i = 0; i < 4; i++) {
            tagTexts[i].setVisibility(View.GONE);
        }
        overflowTagText.setVisibility(View.GONE);
        // Tags are "|"-separated and placed while their running length stays within 15 characters.
        // The first tag that pushes the length over goes to the overflow text and ends the loop,
        // and fitting tags past the fourth are skipped. Example: "aaaaa|bbbbbb|cccccc" sums to 5
        // and then 11, filling two slots; 17 then sends "cccccc" to overflow.
        if (tags.length() > 0 && !tags.equals(" ")) {
            completeNum++;
            String[] tagArray = tags.split("\\|");
            int tagLength = 0;
            int count = 0;
            for (int i = 0; i < tagArray.length; i++) {
                tagLength += tagArray[i].length();
                if (tagLength > 15) {
                    overflowTagText.setText(tagArray[i]);
                    overflowTagText.setVisibility(View.VISIBLE);
                    break;
                } else if (count < tagTexts.length) {
                    tagTexts[count].setVisibility(View.VISIBLE);
                    tagTexts[count].setText(tagArray[i]);
                    count++;
                }
            }
        }
        if (!hobby.equals("") && hobby.length() > 0) {
            completeNum++;
        }
        hobbyText.setText(hobby);
        // Reconciles the locally chosen head with the server's. With no local choice, the server
        // head and cover id are adopted and saved. If the local id is not -1 and its URL differs
        // from the server's, the album is searched: a match with status 1 goes to setCover, and no
        // match replaces the local choice with the server's.
        if (localHeadshotUrl != null) {
            if (localHeadshotUrl != null && localHeadshotId != -1) {
                if (!localHeadshotUrl.equals(headShowUrl)) { // 本地和服务器不一样
                    boolean localFound = false;
                    for (int i = 0; i < photoList.size(); i++) {
                        currentPhoto = photoList.get(i);
                        if (localHeadshotUrl.equals((String) currentPhoto.get("path"))) {
                            if ((Integer) currentPhoto.get("status") == 1) {
                                setCover((Integer) currentPhoto.get("id"));
                            }
                            localFound = true;
                            break;
                        }
                    }
                    if (!localFound) {
                        localHeadshotUrl = headShowUrl;
                        localHeadshotId = coverPhotoId;
                        Editor editor = socialPrefs.edit();
                        editor.putString("local_headshow_url", localHeadshotUrl);
                        editor.putInt("local_headshow_id", localHeadshotId);
                        editor.commit();
                    }
                }
            }
        } else { // 本地字段为空
            localHeadshotUrl = headShowUrl;
            localHeadshotId = coverPhotoId;
            Editor editor = socialPrefs.edit();
            editor.putString("local_headshow_url", localHeadshotUrl);
            editor.putInt("local_headshow_id", localHeadshotId);
            editor.commit();
        }
        // The header shows the local choice, which after the block above is set whenever the head
        // was stored locally before or was adopted from the server just now.
        Picasso.with(context).load(localHeadshotUrl)
                .error(R.drawable.iv_cover_none).into(headImage);
        
        // The album adapter is created once and afterward only notified, because it reads
        // photoList directly.
        if (albumAdapter != null) {
            albumAdapter.notifyDataSetChanged();
        } else {
            albumAdapter = new AlbumAdapter();
            albumGrid.setAdapter(albumAdapter);
        }
        
        // Membership comes from robot_talk: it is active when the flag is set and the stored end
        // time, in epoch seconds, is later than now. Level 600 or 1000 shows the VIP style, and
        // 5400 or 10000 the SVIP style. Any other level sets isVip true but leaves the icon and
        // texts unchanged.
        boolean isVipFlag = robotTalkPrefs
                .getBoolean("sdpovkstmwtm", false);
        long vipEndTime = robotTalkPrefs
                .getLong("jsfaiukaekq", 0);
        long timeNow = System.currentTimeMillis() / 1000;
        int vipLevel = robotTalkPrefs.getInt(
                "feeafedfeaddf", 0);
        if (isVipFlag && vipEndTime > timeNow) {
            isVip = true;
            switch (vipLevel) {
                case 600:
                case 1000:
                    vipIcon.setImageResource(R.drawable.iv_vip_vip);
                    vipTipText.setText("已享9大特权");
                    vipNameText.setText("VIP用户");
                    vipNameText.setTextColor(Color.parseColor("#ff0000"));
                    break;
                case 5400:
                case 10000:
                    vipIcon.setImageResource(R.drawable.iv_profile_svip);
                    vipTipText.setText("已享9大特权");
                    vipNameText.setText("SVIP用户");
                    vipNameText.setTextColor(Color.parseColor("#ff0000"));
                    break;
            }
        } else {
            isVip = false;
            vipIcon.setImageResource(R.drawable.iv_vip_novip);
            vipTipText.setText("点亮9大特权");
            vipNameText.setText("普通用户");
            vipNameText.setTextColor(Color.parseColor("#4e3325"));
        }
        
        // With no received gifts, the empty text replaces the grid. Otherwise a new GiftAdapter
        // reading giftList is set on every refresh.
        if (giftCount <= 0) {
            noGiftText.setVisibility(View.VISIBLE);
            giftGrid.setVisibility(View.GONE);
        } else {
            noGiftText.setVisibility(View.GONE);
            giftGrid.setVisibility(View.VISIBLE);
            GiftAdapter giftAdapter = new GiftAdapter();
            giftGrid.setAdapter(giftAdapter);
        }
        
        // Voice state: no reference, a length under 1 or status -1 shows the record prompt; 0 or 2
        // shows under review; 3 shows rejected; 1 shows the play row and the duration. Other
        // statuses leave the section as it was.
        if (voiceRef.equals("") || voiceLength < 1 || voiceStatus == -1) {
            voicePlayLayout.setVisibility(View.GONE);
            voiceNoText.setVisibility(View.VISIBLE);
            voiceNoText.setText("快让小伙伴们听到你的声音吧~");
        } else if (voiceStatus == 0 || voiceStatus == 2) {
            voicePlayLayout.setVisibility(View.GONE);
            voiceNoText.setVisibility(View.VISIBLE);
            voiceNoText.setText("录音审核中");
        } else if (voiceStatus == 3) {
            voicePlayLayout.setVisibility(View.GONE);
            voiceNoText.setVisibility(View.VISIBLE);
            voiceNoText.setText("录音审核未通过，赶紧重新录吧");
        } else if (voiceStatus == 1) {
            voiceNoText.setVisibility(View.GONE);
            voicePlayLayout.setVisibility(View.VISIBLE);
            voiceDurationText.setText(voiceLength + "''");
            // The clip's local path is resolved on a worker thread and set as the play row's tag
            // on the UI thread. Until then the tag keeps its previous value, which onViewClick
            // treats as still downloading when it is empty.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String onlinePath = audioCache.getLocalPath(voiceRef);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            voicePlayLayout.setTag(onlinePath);
                        }
                    });
                }
            }).start();
        }
        
        // With all six items filled, the completion achievement is requested from
        // AchievementService unless AchievementDb already has it.
        if (completeNum == 6) { // 是否解锁资料完善称号
            AchievementDb achDb = new AchievementDb(context);
            Cursor gc = achDb.queryItem("socialpro");
            int achCount = gc.getCount();
            gc.close();
            if (achCount == 0) {
                Intent intent = new Intent(context, AchievementService.class);
                intent.putExtra("achitem", "socialpro");
                startService(intent);
            }
        }
    }

    /**
     * Toggles playback. With no player, it creates one, prepares asynchronously and starts with
     * the animated icon once prepared. Completion releases the player and nulls the field, so the
     * next tap starts from the beginning. With an existing player it pauses or resumes. Any
     * exception is printed and ignored.
     */
    private void playVoice(String url) {
        try {
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setDataSource(url);
                mediaPlayer.prepareAsync();
                mediaPlayer
                        .setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                            @Override
                            public void onPrepared(MediaPlayer mp) {
                                mp.start();
                                voiceIcon.setImageResource(R.drawable.iv_social_voice_play);
                                // The play drawable is cast to AnimationDrawable and kept in
                                // voiceAnimation, so completion and pause can stop it.
                                voiceAnimation = (AnimationDrawable) voiceIcon.getDrawable();
                                voiceAnimation.start();
                            }
                        });
                mediaPlayer.setOnCompletionListener(new OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        mp.release();
                        mediaPlayer = null;
                        if (voiceAnimation != null) {
                            voiceAnimation.stop();
                        }
                        voiceIcon.setImageResource(R.drawable.iv_social_voice_play3);
                    }
                });
            } else {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    if (voiceAnimation != null) {
                        voiceAnimation.stop();
                    }
                    voiceIcon.setImageResource(R.drawable.iv_social_voice_play3);
                } else {
                    mediaPlayer.start();
                    voiceIcon.setImageResource(R.drawable.iv_social_voice_play);
                    voiceAnimation = (AnimationDrawable) voiceIcon.getDrawable();
                    voiceAnimation.start();
                }
            }
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }
    
    /**
     * Animation of the current voice icon; completion and pause stop it when set.
     */
    private AnimationDrawable voiceAnimation;

    /**
     * Writes the parsed fields under the keys initData reads, plus the gift and voice data, then
     * calls showGuide, so the guide appears only after a profile has been applied.
     */
    private void saveProfileToPrefs() {
        Editor editor = socialPrefs.edit();
        editor.putString("social_userid", userId);
        editor.putString("social_nick", nickname);
        editor.putInt("social_sex", sex);
        editor.putInt("social_birthday", birthday);
        editor.putString("social_city", city);
        editor.putString("social_desc", description);
        editor.putString("social_tag", tags);
        editor.putString("social_hobby", hobby);
        editor.putString("social_headshow", headShowUrl);
        editor.putString("social_gift_receive",
                receiveJson == null ? "" : receiveJson.toString());
        editor.putString("social_gift_exchange",
                exchangeJson == null ? "" : exchangeJson.toString());
        editor.putString("social_gift_convertible",
                convertibleJson == null ? "" : convertibleJson.toString());
        editor.putInt("social_gift_num", giftCount);
        editor.putString("social_voice_ref", voiceRef);
        editor.putInt("social_voice_len", voiceLength);
        editor.putInt("social_voice_status", voiceStatus);
        editor.commit();
        
        showGuide();
    }

    /**
     * Acts once per instance while firstInProfile is true. It inflates two overlay stubs hidden,
     * wires them, then shows the add-photo overlay. Tapping that overlay or its add button moves
     * to the see-photo overlay. Finishing the see-photo overlay persists the flag, removes both
     * overlays and may award the new-guide achievement.
     */
    private void showGuide() {
        if (firstInProfile) {
            firstInProfile = false;
            // The scroll view stops taking touch focus while an overlay is up and regains it when
            // the guide ends.
            refreshScrollView.setFocusableInTouchMode(false);
            ViewStub addPhotoViewStub = (ViewStub) findViewById(R.id.socialp_vs_guide_add);
            addPhotoViewStub.setLayoutResource(R.layout.viewstub_guide_addphoto);
            guideAddView = addPhotoViewStub.inflate();
            guideAddView.setVisibility(View.GONE);
            ImageView addIb = (ImageView) guideAddView.findViewById(R.id.vs_addp_ib_add);
            ViewStub seePhotoViewStub = (ViewStub) findViewById(R.id.socialp_vs_guide_see);
            seePhotoViewStub.setLayoutResource(R.layout.viewstub_guide_seephoto);
            guideSeeView = seePhotoViewStub.inflate();
            guideSeeView.setVisibility(View.GONE);
            GridView seeGv = (GridView) guideSeeView.findViewById(R.id.vs_seep_gv_album);
            guideAddView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    guideAddView.setVisibility(View.GONE);
                    guideSeeView.setVisibility(View.VISIBLE);
                }
            });
            addIb.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    StatService.onEvent(context, "4001023",
                            "AppPhotoClick");
                    // The same warning-dialog flow as tapping the add tile, except that each path
                    // also moves on to the see-photo overlay. After a dialog button the switch
                    // waits 500ms; after the direct launch it happens at once.
                    int socialAlert = socialPrefs.getInt("social_alert", 0);
                    MessageDialog dialog = new MessageDialog.MessageDialogBuilder(
                            SocialProfileActivity.this)
                            .setMessage("请勿上传色情、暴力、反动等违禁图片，违者将受到暗无天日的封号处理哦！违禁图片将无法通过审核并自动删除(ΦωΦ)")
                            .setPositiveButton("朕知道了",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dia, int i) {
                                            dia.dismiss();
                                            pendingIntent = new Intent(indexActivity,
                                                    AlbumViewerActivity.class);
                                            pendingIntent.putExtra("usefor",
                                                    "social_profile_img");
                                            indexActivity
                                                    .startActivityForResult(pendingIntent, 23);
                                            new Handler().postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    guideAddView.setVisibility(View.GONE);
                                                    guideSeeView.setVisibility(View.VISIBLE);
                                                }
                                            }, 500);
                                        }
                                    })
                            .setNegativeButton("不再提醒",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Editor editor = socialPrefs.edit();
                                            editor.putInt("social_alert", 1);
                                            editor.commit();
                                            dialog.dismiss();
                                            pendingIntent = new Intent(indexActivity,
                                                    AlbumViewerActivity.class);
                                            pendingIntent.putExtra("usefor",
                                                    "social_profile_img");
                                            indexActivity
                                                    .startActivityForResult(pendingIntent, 23);
                                            new Handler().postDelayed(new Runnable() {
                                                
                                                @Override
                                                public void run() {
                                                    guideAddView.setVisibility(View.GONE);
                                                    guideSeeView.setVisibility(View.VISIBLE);
                                                }
                                            }, 500);
                                        }
                                    }).create();
                    if (socialAlert == 0) {
                        dialog.show();
                    } else {
                        pendingIntent = new Intent(indexActivity, AlbumViewerActivity.class);
                        pendingIntent.putExtra("usefor", "social_profile_img");
                        indexActivity.startActivityForResult(pendingIntent, 23);
                        guideAddView.setVisibility(View.GONE);
                        guideSeeView.setVisibility(View.VISIBLE);
                    }
                }
            });
            guideSeeView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    guideSeeView.setVisibility(View.GONE);
                    Editor editor = socialPrefs.edit();
                    editor.putBoolean("social_first_in_profile", false);
                    editor.commit();
                    refreshScrollView.setFocusableInTouchMode(true);
                    
                    try {
                        // Overlays are removed from the first child of the window's content view.
                        // Any failure is ignored, and both fields are nulled either way.
                        View decorView = activity.getWindow().getDecorView();
                        ViewGroup ct = (ViewGroup) decorView.findViewById(android.R.id.content);
                        ViewGroup cl = (ViewGroup) ct.getChildAt(0);
                        if (guideAddView != null) {
                            cl.removeView(guideAddView);
                        }
                        if (guideSeeView != null) {
                            cl.removeView(guideSeeView);
                        }
                        guideAddView = null;
                        guideSeeView = null;
                    } catch (Exception exp) {
                    }
                    
                    // The new-guide achievement needs the other guide flag in robot_talk, the
                    // social chat guide done and this guide done, just persisted as false. The
                    // local firstInProfile shadows the field.
                    SharedPreferences newGuide = getSharedPreferences("robot_talk",
                            Context.MODE_PRIVATE);
                    boolean guideShown = newGuide.getBoolean("IsSGuideShown", false);
                    boolean firstInChat = socialPrefs.getBoolean("is_first_in_socialchat", true);
                    boolean firstInProfile = socialPrefs.getBoolean("social_first_in_profile", true);
                    if (guideShown && !firstInChat && !firstInProfile) {
                        AchievementDb achDb = new AchievementDb(context);
                        Cursor gc = achDb.queryItem("newguide");
                        int achCount = gc.getCount();
                        gc.close();
                        if (achCount == 0) {
                            Intent achIntent = new Intent(context, AchievementService.class);
                            achIntent.putExtra("achitem", "newguide");
                            startService(achIntent);
                        }
                    }
                }
            });
            seeGv.setAdapter(new PlaceholderAdapter());
            seeGv.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> a, View v, int i, long id) {
                    // Only cell 1, the one visible placeholder, responds. It opens the album
                    // viewer at position 0 with the real lists and ends the guide the same way as
                    // tapping the overlay.
                    if (i == 1) {
                        StatService.onEvent(context, "4001024",
                                "SeePhoto");
                        navigatingAway = true;
                        pendingIntent = new Intent();
                        pendingIntent.setClass(indexActivity, SocialAlbumActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putInt("position", i - 1);
                        bundle.putStringArrayList("paths", (ArrayList<String>) photoPaths);
                        bundle.putIntegerArrayList("photoIds", (ArrayList<Integer>) photoIds);
                        bundle.putIntegerArrayList("covers", (ArrayList<Integer>) photoCover);
                        pendingIntent.putExtras(bundle);
                        indexActivity.startActivityForResult(pendingIntent, 23);
                        
                        guideSeeView.setVisibility(View.GONE);
                        Editor editor = socialPrefs.edit();
                        editor.putBoolean("social_first_in_profile", false);
                        editor.commit();
                        refreshScrollView.setFocusableInTouchMode(true);
                        
                        try {
                            View decorView = activity.getWindow().getDecorView();
                            ViewGroup ct = (ViewGroup) decorView
                                    .findViewById(android.R.id.content);
                            ViewGroup cl = (ViewGroup) ct.getChildAt(0);
                            if (guideAddView != null) {
                                cl.removeView(guideAddView);
                            }
                            if (guideSeeView != null) {
                                cl.removeView(guideSeeView);
                            }
                            guideAddView = null;
                            guideSeeView = null;
                        } catch (Exception exp) {
                        }
                    }
                }
            });
            guideAddView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Handles "social_profile_msg" broadcasts that carry a MessageHolder under "message" in the
     * "holder" bundle. AdminBottleForward only flags the bottle list as changed.
     * AdminSocialForward vibrates, marks the message tab, stores the message unless it is a
     * duplicate and posts a notification.
     */
    public class SocialProfileReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context ct, Intent intent) {
            if (intent.getAction().equals("social_profile_msg")) {
                Bundle holderBundle = intent.getBundleExtra("holder");
                MessageHolder holder = (MessageHolder) holderBundle.getSerializable("message");
                String json = holder.getJson();
                String cmd = holder.getCmd();
                if (cmd.equals("AdminBottleForward")) {
                    SharedPreferences sp = getSharedPreferences("robot_talk", Context.MODE_PRIVATE);
                    Editor editor = sp.edit();
                    editor.putBoolean("bottlelist_is_changed", true);
                    editor.commit();
                } else if (cmd.equals("AdminSocialForward")) {
                    // The pattern with repeat -1 plays once: wait 100ms, vibrate 400ms, pause
                    // 100ms, vibrate 400ms. It is skipped when the vibrator setting in robot_talk
                    // is off, and onPause cancels it.
                    vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                    long[] pattern = {
                            100, 400, 100, 400
                    };
                    boolean isVibrateSeted = getSharedPreferences("robot_talk",
                            MODE_PRIVATE).getBoolean("vibrator", true);
                    if (isVibrateSeted) {
                        vibrator.vibrate(pattern, -1); // 最后的-1是只震动一次
                    }
                    // The tab icon shows new messages now, and the persisted flag lets onResume
                    // show it again after the user returns.
                    Drawable newMsgTabDrawable = getResources().getDrawable(R.drawable.rb_msg_true);
                    msgTab.setCompoundDrawablesWithIntrinsicBounds(null, newMsgTabDrawable, null,
                            null);
                    Editor editor = socialPrefs.edit();
                    editor.putBoolean("social_chat_new_msg", true);
                    editor.commit();
                    try {
                        JSONObject jresult = new JSONObject(json);
                        String msgText = jresult.getString("content");
                        String msgTime = jresult.getString("createtime");
                        String devImg = jresult.getString("opicon");
                        String devName = jresult.getString("opname");
                        int devId = jresult.getInt("opuserid");
                        int msgType = jresult.getInt("type");
                        String refer = jresult.getString("refer");
                        
                        // 存储用的消息类型：语音为5，图片为6，其余为4
                        int storedType = 4;
                        if (msgType == 2) {
                            storedType = 5;
                        } else if (msgType == 3) {
                            storedType = 6;
                        }
                        // A message with the same sender, time, stored type, content and refer is
                        // already stored, so it is dropped with no notification.
                        boolean isRepeated = messageStore.hasMessage(String.valueOf(devId),
                                Long.valueOf(msgTime), storedType, msgText, refer);
                        if (isRepeated) { // 重复消息
                        } else {
                            // The stored message carries this user's own nickname and user id from
                            // the cache, and status 1.
                            String nickTxt = socialPrefs.getString("social_nick", "");
                            String userTxt = socialPrefs.getString("social_userid", "");
                            ChatMessage message = new ChatMessage();
                            message.setOpUserId(String.valueOf(devId));
                            message.setContent(msgText);
                            message.setCreateTime(msgTime);
                            message.setOpIcon(devImg);
                            message.setNick(nickTxt);
                            message.setUserId(userTxt);
                            message.setType(storedType);
                            message.setRefer(refer);
                            message.setStatus(1);
                            messageStore.insertMessage(message);
                            
                            // 调用刷新礼物
                            if (msgType == 1) {
                                // A type 1 message with a non-empty refer is a gift. refer is
                                // ";"-separated, and its second-to-last slice must read type:<id>.
                                // For example, "a;type:5;b" records gift 5 and the message time
                                // for this sender in "social_gift_sp". Either way the list flag is
                                // set and the profile refetched, so gift counts update.
                                if (!refer.equals("")) { // 礼物
                                    String[] referSlices = refer.split(";");
                                    if (referSlices.length >= 3) {
                                        String typeStr = referSlices[referSlices.length - 2];
                                        String[] typeSlices = typeStr.split(":");
                                        if (typeSlices.length == 2) {
                                            if (typeSlices[0].equals("type")) {
                                                String idStr = typeSlices[1];
                                                try {
                                                    int id = Integer.parseInt(idStr);
                                                    SharedPreferences sp = getSharedPreferences(
                                                            "social_gift_sp", MODE_PRIVATE);
                                                    Editor sgEditor = sp.edit();
                                                    sgEditor.putInt(
                                                            String.valueOf(devId) + "_gift_show_id",
                                                            id);
                                                    sgEditor.putLong(devId + "_gift_show_time",
                                                            Long.valueOf(msgTime));
                                                    sgEditor.commit();
                                                } catch (NumberFormatException exp) {
                                                    exp.printStackTrace();
                                                }
                                            }
                                        }
                                    }
                                    Editor sgEditor = socialPrefs.edit();
                                    sgEditor.putBoolean("social_is_alter_forlist", true);
                                    sgEditor.commit();
                                    fetchUserInfo();
                                }
                            }
                            
                            // The notification replaces gift, voice and image messages with fixed
                            // prompts; plain text keeps its content.
                            switch (msgType) {
                                case 1:
                                    if (!refer.equals("")) {
                                        msgText = "给您赠送了一个礼物，赶紧点击查看吧！";
                                    }
                                    break;
                                case 2:
                                    msgText = "给你发来语音消息，赶紧去爱聊听听吧！";
                                    break;
                                case 3:
                                    msgText = "在爱聊给你发了图片，赶紧点击查看吧！";
                                    break;
                                default:
                                    break;
                            }
                            HttpConfig.Notity(SocialProfileActivity.this, msgText, devName,
                                    msgText, json);
                        }
                    } catch (JSONException exp) {
                        exp.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * socialPrefs and robotTalkPrefs are read after super.onCreate, so initData must have assigned
     * them by then. It loads the local head choice, registers the message receiver and prefetches
     * an upload signature when none is cached.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        localHeadshotUrl = socialPrefs.getString("local_headshow_url", null);
        localHeadshotId = socialPrefs.getInt("local_headshow_id", -1);
        profileReceiver = new SocialProfileReceiver();
        IntentFilter colseFilter = new IntentFilter();
        colseFilter.addAction("social_profile_msg");
        // From Android 13 an export flag is required; not-exported limits delivery to broadcasts
        // from this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(profileReceiver, colseFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(profileReceiver, colseFilter);
        }
        
        newPhotoSign = robotTalkPrefs.getString("newphotosign", "");
        if (newPhotoSign.equals("")) {
            // The empty path makes fetchAppConfig only store the signature, with no upload and no
            // toast.
            fetchAppConfig("");
        }
    }
    
    private SocialProfileReceiver profileReceiver;
    
    /**
     * Unregisters the receiver registered in onCreate.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (profileReceiver != null) {
            unregisterReceiver(profileReceiver);
        }
    }

    /**
     * Handles album grid taps. Position 0 is the add tile; any other position n opens the album
     * viewer at photo n-1 with the parallel lists. The add tile shows the content warning unless
     * "social_alert" is 1. Both dialog buttons launch the picker, and the second also persists the
     * don't-remind choice, so showing the dialog returns early.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View v, int pos, long id) {
        if (pos == 0) {
            // 创建对话框
            StatService.onEvent(context, "4001023",
                    "AppPhotoClick");
            int socialAlert = socialPrefs.getInt("social_alert", 0);
            MessageDialog dialog = new MessageDialog.MessageDialogBuilder(
                    SocialProfileActivity.this)
                    .setMessage("请勿上传色情、暴力、反动等违禁图片，违者将受到暗无天日的封号处理哦！违禁图片将无法通过审核并自动删除(ΦωΦ)")
                    .setPositiveButton("朕知道了", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dia, int i) {
                            dia.dismiss();
                            pendingIntent = new Intent(indexActivity,
                                    AlbumViewerActivity.class);
                            pendingIntent.putExtra("usefor", "social_profile_img");
                            indexActivity.startActivityForResult(pendingIntent, 23);
                        }
                    })
                    .setNegativeButton("不再提醒", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Editor editor = socialPrefs.edit();
                            editor.putInt("social_alert", 1);
                            editor.commit();
                            dialog.dismiss();
                            pendingIntent = new Intent(indexActivity,
                                    AlbumViewerActivity.class);
                            pendingIntent.putExtra("usefor", "social_profile_img");
                            indexActivity.startActivityForResult(pendingIntent, 23);
                        }
                    }).create();
            if (socialAlert == 0) {
                dialog.show();
                return;
            }
            pendingIntent = new Intent(indexActivity, AlbumViewerActivity.class);
            pendingIntent.putExtra("usefor", "social_profile_img");
        } else {
            StatService.onEvent(context, "4001024",
                    "SeePhoto");
            // Keeps the album expanded across onPause while the viewer is open.
            navigatingAway = true;
            pendingIntent = new Intent();
            pendingIntent.setClass(indexActivity, SocialAlbumActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("position", pos - 1);
            bundle.putStringArrayList("paths", (ArrayList<String>) photoPaths);
            bundle.putIntegerArrayList("photoIds", (ArrayList<Integer>) photoIds);
            bundle.putIntegerArrayList("covers", (ArrayList<Integer>) photoCover);
            pendingIntent.putExtras(bundle);
        }
        indexActivity.startActivityForResult(pendingIntent, 23);
    }

    /**
     * Stops vibration and collapses an expanded album unless the user went to the album or head
     * screens. It then releases any voice player.
     */
    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(context);
        if (vibrator != null) {
            vibrator.cancel();
        }
        if (albumExpanded) { // 原本展开，恢复到4个
            if (!navigatingAway) { // 不是跳转到照片墙
                pulldownIcon.setImageResource(R.drawable.iv_pulldown);
                LayoutParams layoutParams = albumGrid.getLayoutParams();
                layoutParams.height = CommonUtils.dpToPx(context, 60);
                albumGrid.setLayoutParams(layoutParams);
                albumExpanded = false;
            }
        }
        stopVoice();
    }

    /**
     * Releases the player whether or not it is playing. The animation is stopped only while
     * playing, and the icon returns to the idle image.
     */
    private void stopVoice() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                mediaPlayer.stop();
                AnimationDrawable animationDrawable = (AnimationDrawable) voiceIcon.getDrawable();
                animationDrawable.stop();
            }
            mediaPlayer.release();
            mediaPlayer = null;
            voiceIcon.setImageResource(R.drawable.iv_social_voice_play3);
        }
    }

    /**
     * Reuses the cached profile when it is under a day old, non-empty and not flagged as changed;
     * otherwise it shows the spinner and refetches.
     */
    @Override
    protected void onResume() {
        super.onResume();
        profileTab.setChecked(true);
        StatService.onResume(context);
        long currentTime = System.currentTimeMillis() / 1000;
        long lastUpdate = socialPrefs.getLong("last_update_profile", 0);
        String savedProfile = socialPrefs.getString("social_profile", "");
        profileChanged = socialPrefs.getBoolean("social_is_alter", false);
        // 24 * 60 * 60 is 86400 seconds. Example: a profile fetched at T and resumed at T+3600
        // uses the cache; resumed at T+90000 it is refetched.
        if ((currentTime - lastUpdate) < (1 * 24 * 60 * 60) && !savedProfile.equals("")
                && !profileChanged) {
            applyProfileJson(savedProfile);
            // applyProfileJson stamped the cache with the current time. Writing back the original
            // time keeps the one-day limit counted from the last real fetch.
            socialPrefs.edit().putLong("last_update_profile", lastUpdate).commit();
        } else {
            loadingBar.setVisibility(View.VISIBLE);
            fetchUserInfo();
        }
        
        if (indexActivity == null) {
            indexActivity = (IndexActivity) getParent();
        }
        
        Drawable msgTabDrawable = null;
        if (socialPrefs.getBoolean("social_chat_new_msg", false)) {
            msgTabDrawable = getResources().getDrawable(R.drawable.rb_msg_true);
        } else {
            msgTabDrawable = getResources().getDrawable(R.drawable.rb_msg_false);
        }
        msgTab.setCompoundDrawablesWithIntrinsicBounds(null, msgTabDrawable, null, null);
        
        // Broadcast with page 6 to components listening for "update_page".
        Intent updateIntent = new Intent();
        updateIntent.setAction("update_page");
        updateIntent.putExtra("page", 6);
        sendBroadcast(updateIntent);
        
        refreshScrollView.scrollTo(0, 0);
        
        // The local head choice is read again here, after the profile above was applied, so that
        // apply used the value from the previous read.
        localHeadshotUrl = socialPrefs.getString("local_headshow_url", null);
        localHeadshotId = socialPrefs.getInt("local_headshow_id", -1);
        
        // last_sign_day is stored in seconds and scaled to milliseconds. Both dates are formatted
        // as yyyyMMdd in the default time zone and compared, and the row text changes only when
        // the state flips.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
        long lastSignDay = robotTalkPrefs.getLong("last_sign_day", 0) * 1000;
        String today = sdf.format(System.currentTimeMillis());
        String oldDay = sdf.format(lastSignDay);
        
        if (today.equals(oldDay)) {
            if (!signedToday) {
                signTipText.setText("今日已领签到好礼");
                signedToday = true;
            }
        } else {
            if (signedToday) {
                signTipText.setText("今日未领签到好礼");
                signedToday = false;
            }
        }
    }

    /**
     * Album grid: the count is photos plus one, because position 0 is the add tile and position n
     * shows the thumbnail of photoList entry n-1.
     */
    class AlbumAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return photoList.size() + 1;
        }
        
        @Override
        public Object getItem(int pos) {
            return null;
        }
        
        @Override
        public long getItemId(int pos) {
            return pos;
        }
        
        @Override
        public View getView(int pos, View convertView, ViewGroup parent) {
            AlbumViewHolder holder = null;
            // Cells are inflated only when there is no recycled view; the holder tag lets recycled
            // views be rebound without lookups.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.item_album, null);
                holder = new AlbumViewHolder();
                holder.thumbView = (ImageView) convertView
                        .findViewById(R.id.item_album_iv);
                LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                        CommonUtils.dpToPx(context, 60), CommonUtils.dpToPx(context, 60));
                holder.thumbView.setLayoutParams(layoutParams);
                holder.thumbView.setScaleType(ScaleType.CENTER_CROP);
                convertView.setTag(holder);
            } else {
                holder = (AlbumViewHolder) convertView.getTag();
            }
            if (pos == 0) {
                holder.thumbView.setImageResource(R.drawable.iv_addphoto);
            } else {
                currentPhoto = photoList.get(pos - 1);
                String url = (String) currentPhoto.get("thumb");
                Picasso.with(context).load(url)
                        .error(R.drawable.iv_cover_none).into(holder.thumbView);
            }
            return convertView;
        }
    }

    /**
     * Holder for one album cell, used by both album adapters.
     */
    public final class AlbumViewHolder {
        public ImageView thumbView;
    }

    /**
     * Gift grid over giftList; each entry carries num, from and res.
     */
    class GiftAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return giftList.size();
        }

        @Override
        public Object getItem(int pos) {
            return giftList.get(pos);
        }

        @Override
        public long getItemId(int pos) {
            return pos;
        }

        @Override
        public View getView(int pos, View convertView, ViewGroup parent) {
            GiftViewHolder holder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.griditem_gift, null);
                holder = new GiftViewHolder();
                holder.giftIcon = (ImageView) convertView.findViewById(R.id.gi_gift_iv);
                holder.numText = (TextView) convertView.findViewById(R.id.gi_gift_tv_num);
                holder.plusText = (TextView) convertView.findViewById(R.id.gi_gift_tv_plus);
                convertView.setTag(holder);
            } else {
                holder = (GiftViewHolder) convertView.getTag();
            }
            currentPhoto = giftList.get(pos);
            
            int num = (Integer) currentPhoto.get("num");
            // Counts above 999 show ×999 and reveal the plus marker.
            if (num > 999) {
                holder.numText.setText("×" + 999);
                holder.plusText.setVisibility(View.VISIBLE);
            } else {
                holder.numText.setText("×" + num);
                holder.plusText.setVisibility(View.GONE);
            }
            
            // from 0 means res holds a bundled drawable id; from 1 means res is a URL loaded by
            // Picasso.
            if ((Integer) currentPhoto.get("from") == 0) {
                int giftResId = (Integer) currentPhoto.get("res");
                holder.giftIcon.setImageResource(giftResId);
            } else {
                String res = (String) currentPhoto.get("res");
                Picasso.with(context).load(res)
                        .error(R.drawable.iv_cover_none).into(holder.giftIcon);
            }
            return convertView;
        }
    }

    public final class GiftViewHolder {
        public ImageView giftIcon;
        public TextView numText, plusText;
    }

    /**
     * Created on the first refreshViews and afterward only notified.
     */
    AlbumAdapter albumAdapter;
}
