/*
 * Runs a one-to-one video or audio call screen between a viewer and an anchor, from ringing
 * through the connected call to teardown. launch checks permissions and starts the activity, and
 * initData reads the Intent extras, decides both roles and hands the room and the peer to the
 * OnlineAnchorChecker presenter. That presenter owns the socket, the call state and the dial
 * requests, while MicPresenter owns the media connection and PayPresenter the balance checks.
 * initUserInfo builds the ringing layout, onMicConnected switches to the in-call layout, and
 * onMicDisconnected, doClose and finish tear it down. Fields such as mCameraOpen, mAudioOpen and
 * mRefreshGalleryIndex are shared by the click handlers, the camera callbacks and the delayed
 * runnables.
 */
package qsbk.app.live.ui.adventure;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.reflect.TypeToken;
import com.qiushibaike.statsdk.StatAgent;

import io.agora.rtc.RtcEngine;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import qsbk.app.live.net.ApiEndpoints;
import qsbk.app.core.net.HttpClient;
import qsbk.app.core.net.RequestCallback;
import qsbk.app.core.net.response.ApiResponse;
import qsbk.app.core.utils.AccountManager;
import qsbk.app.core.utils.ConfigManager;
import qsbk.app.core.utils.ConfigUpdater;
import qsbk.app.core.utils.DeviceUtils;
import qsbk.app.core.utils.DisplayUtils;
import qsbk.app.core.utils.EncryptUtils;
import qsbk.app.core.utils.FileUtils;
import qsbk.app.core.utils.FolderUtils;
import qsbk.app.core.utils.KeyboardWatcher;
import qsbk.app.core.utils.Logger;
import qsbk.app.core.utils.NetworkManager;
import qsbk.app.core.utils.NotificationUtils;
import qsbk.app.core.utils.PermissionUtils;
import qsbk.app.core.utils.PrefsStore;
import qsbk.app.core.utils.ReviewState;
import qsbk.app.core.utils.TimeUtils;
import qsbk.app.core.utils.ToastUtils;
import qsbk.app.core.utils.UpdateChecker;
import qsbk.app.core.utils.VolumeManager;
import qsbk.app.core.model.Adventure;
import qsbk.app.core.model.GiftData;
import qsbk.app.core.model.User;
import qsbk.app.core.widget.DialogFragment;
import qsbk.app.core.widget.FrameAnimationView;
import qsbk.app.core.widget.VolumeControllerView;
import qsbk.app.core.widget.dialog.ActionDialogBuilder;
import qsbk.app.live.R;
import qsbk.app.live.adapter.ChatMessageAdapter;
import qsbk.app.live.adapter.FilterSelector;
import qsbk.app.live.adapter.MessageRouter;
import qsbk.app.live.beauty.FaceAuthUtils;
import qsbk.app.live.beauty.FaceBeautyRenderer;
import qsbk.app.live.beauty.RenderCallback;
import qsbk.app.live.presenter.MicPresenter;
import qsbk.app.live.presenter.OnlineAnchorChecker;
import qsbk.app.live.presenter.PayPresenter;
import qsbk.app.live.popup.PopupManager;
import qsbk.app.live.model.BalanceMessage;
import qsbk.app.live.model.ChatCommand;
import qsbk.app.live.model.DialRequestType;
import qsbk.app.live.model.FilterType;
import qsbk.app.live.model.LiveMessage;
import qsbk.app.live.model.LiveRoom;
import qsbk.app.live.receiver.PhoneStateReceiver;
import qsbk.app.live.ui.mic.MicConnectBaseActivity;
import qsbk.app.live.widget.CircleProgressView;
import qsbk.app.live.widget.CountDownProgressBar;
import qsbk.app.live.widget.NumberAnimTextView;
import qsbk.app.live.widget.UserCardDialog;
import qsbk.app.live.widget.gift.GiftBox;
import qsbk.app.live.widget.live.BeautyDialog;
import qsbk.app.live.widget.live.LivePermissionDialog;
import qsbk.app.live.widget.vip.VipHeadView;
import qsbk.app.ye.videotools.camera.CameraHelper;
import qsbk.app.ye.videotools.camera.CameraController;
import qsbk.app.ye.videotools.camera.CameraRenderer;
import qsbk.app.ye.videotools.player.VideoPlayer;

/**
 * 直播间1v1界面
 */
public class AdventureActivity extends MicConnectBaseActivity implements View.OnClickListener,
        View.OnTouchListener, MessageRouter.MessageListener, RenderCallback,
        PhoneStateReceiver.CallStateListener, GiftBox.GiftBoxListener, CameraRenderer.CameraRendererListener{
    private static final String TAG = AdventureActivity.class.getSimpleName();
    /**
     * Camera output size passed to CameraRenderer.setTextureView in initCamera; nothing in this
     * class changes the 320 by 568 values after that.
     */
    private int mVideoOutputWidth = 320;
    private int mVideoOutputHeight = 568;
    public SimpleDraweeView ivBackground;

    private TextureView mCameraView;
    private FrameLayout mSurfaceViewContainer1;
    private TextureView mTextureView;
    private TextView tvTips, tvCallDuration, tvPriceTips, tvUserDuration,tvTipsBig;
    private NumberAnimTextView tvNickId;
    private CircleProgressView mProgressView;
    /**
     * Call target read from the "adventure" extra. When it is null, this side is receiving the
     * call. onUpdateAdventureData rewrites its price and audio_price in place, and the ringing and
     * recharge checks read them from here.
     */
    public Adventure mAdventure;
    private LinearLayout llAction;
    private GiftBox mGiftBox;
    private GiftData mCurrentGift;
    private ChatMessageAdapter mAdapter;
    private RecyclerView mRecyclerView;
    private List<LiveMessage> mItems = new ArrayList<>();
    private FaceBeautyRenderer fuRenderer;
    /**
     * Local switches. mCameraOpen gates the local video and the background carousel, and
     * mAudioOpen mutes the microphone stream in onCameraUIChanged. In this class mSpeakerOpen only
     * drives the selected state of two buttons.
     */
    private boolean mCameraOpen = true, mAudioOpen = true, mSpeakerOpen = true;
    /**
     * Wall-clock start of the call. onUpdateCallData back-computes it from the server's elapsed
     * seconds so that mRefreshCallDurationRunnable can keep counting locally between updates.
     */
    private long mMicConnectedTime;
    private UserCardDialog mUserCardDialog;
    /**
     * Camera id treated as front-facing. When hasFrontCamera reports -1 it falls back to 0, and
     * the switch-camera click compares the current facing against it to set the renderer's flip
     * flag.
     */
    private int frontCameraId;
    private String mVideoUrl;
    /**
     * Background video state. mVideoStarted stops playVideo from setting up twice,
     * mVideoCacheComplete lets releaseVideoPlayer promote the cached file, and mVideoPlaying keeps
     * the image carousel hidden while the video shows.
     */
    private boolean mVideoStarted, mVideoCacheComplete, mVideoPlaying;
    private VideoPlayer mVideoPlayer;
    private ValueAnimator mBalanceAlertAnimator;
    /**
     * Surface built from mTextureView once its SurfaceTexture is available. playVideo does nothing
     * until it exists.
     */
    private Surface mSurface;
    private CameraHelper mCameraHelper;
    private CameraController mCamera;
    private CameraRenderer mRenderer;
    private int mSurfaceWidth, mSurfaceHeight;
    private VolumeControllerView mVolumeControllerView;
    private BeautyDialog mBeautyDialog;
    private CountDownProgressBar progressBar, progressBarBig;
    private PhoneStateReceiver mPhoneStateReceiver;
    private OnlineAnchorChecker mWebSocketPresenter;
    private MicPresenter mMicPresenter;
    private PayPresenter mPayPresenter;
    public String mFrom;
    private ObjectAnimator mWaitingBgObjectAnimator;
    private FrameAnimationView btnFollowAnchor;
    /**
     * Screen width in pixels, read when the activity object is constructed. It bounds the
     * horizontal swipe of mScrollView in onTouch and sets the snap threshold.
     */
    public int mScreenWidth = DisplayUtils.getScreenWidth();
    /**
     * Opens the call screen only when storage, camera and microphone permissions are all granted;
     * otherwise it shows the permission dialog and returns. When the current user is an online
     * anchor calling a known author, the screen opens only after the call-valid request succeeds.
     * Every other caller opens it at once with the from extra.
     */
    public static void launch(Context context, Adventure adventure, int callType, final String from) {
        if (!PermissionUtils.checkPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                || !PermissionUtils.checkPermission(context, Manifest.permission.CAMERA)
                || !PermissionUtils.checkPermission(context, Manifest.permission.RECORD_AUDIO)) {
            LivePermissionDialog.show(context, "视频聊天", false);
            return;
        }
        if (OnlineAnchorChecker.isOnlineAnchor() && adventure != null && adventure.author != null) {
            HttpClient.getInstance().get(ApiEndpoints.ADVENTURE_CALL_VALID, new RequestCallback() {
                @Override
                public Map<String, String> getParams() {
                    // Identifies the calling account and the queried author, each by its origin
                    // and origin id.
                    Map<String, String> map = new HashMap<>();
                    map.put("source_id", String.valueOf(AccountManager.getInstance().getUserInfoProvider().getUserId()));
                    map.put("source", String.valueOf(AccountManager.getInstance().getUserInfoProvider().getUserOrigin()));
                    map.put("query_source_id", String.valueOf(adventure.author.getOriginId()));
                    map.put("query_source", String.valueOf(adventure.author.getOrigin()));
                    return map;
                }

                @Override
                public void onSuccess(JSONObject response) {
                    Intent intent = new Intent();
                    intent.setClass(context, AdventureActivity.class);
                    intent.putExtra("adventure", adventure);
                    intent.putExtra("callType", callType);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                    context.startActivity(intent);
                }
            });
            return;
        }

        Intent intent = new Intent();
        intent.setClass(context, AdventureActivity.class);
        intent.putExtra("adventure", adventure);
        intent.putExtra("callType", callType);
        intent.putExtra("from", from);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // Keeps the screen awake for the whole call. The decor view is painted black behind the
        // transparent window background.
        window.setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        window.setBackgroundDrawableResource(R.color.transparent);
        window.getDecorView().setBackgroundColor(Color.BLACK);
    }


    @Override
    protected int getLayoutId() {
        return R.layout.live_adventure_activity;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new call delivered to the running screen goes through the same initData path, which
        // resets the roles and the ringing layout.
        initData(intent);
    }

    @Override
    protected void initView() {
        // Pushes the top panels below a transparent status bar, because the activity draws under
        // it (isStatusBarTransparent returns true).
        AccountManager.addSupportForTransparentStatusBarMargin(findViewById(R.id.ll_user_info));
        AccountManager.addSupportForTransparentStatusBarMargin(findViewById(R.id.ll_anchor_info));
        AccountManager.addSupportForTransparentStatusBarMargin(findViewById(R.id.container_waiting));
        AccountManager.addSupportForTransparentStatusBarMargin(findViewById(R.id.surfaceViewContainer2));

        mVolumeControllerView = (VolumeControllerView) findViewById(R.id.vc);
        AccountManager.addSupportForTransparentStatusBarMargin(mVolumeControllerView);

        mCameraView = (TextureView) findViewById(R.id.textureview);
        mCameraView.setOnClickListener(this);
        mCameraView.setOnTouchListener(this);
        mSurfaceViewContainer1 = (FrameLayout) $(R.id.surfaceViewContainer1);
        mSurfaceViewContainer1.setOnClickListener(this);
        mSurfaceViewContainer1.setOnTouchListener(this);

        mTextureView = (TextureView) findViewById(R.id.texture_view);
        // mTextureView shows the peer's background video. Its surface and size are kept for
        // playVideo. When the surface is destroyed, the player is released as well, so it is not
        // left holding a surface that no longer exists.
        mTextureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
                mSurface = new Surface(surfaceTexture);
                mSurfaceWidth = width;
                mSurfaceHeight = height;
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {

            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
                if (mSurface != null) {
                    mSurface.release();
                    mSurface = null;
                }
                releaseVideoPlayer();
                return false;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

            }
        });

        // The waiting overlay, the camera view and the remote container all share onClick, which
        // closes the topmost overlay, and onTouch, which swipes the message panel sideways.
        findViewById(R.id.container_waiting).setOnClickListener(this);
        findViewById(R.id.container_waiting).setOnTouchListener(this);
        findViewById(R.id.tv_report).setOnClickListener(this);
        findViewById(R.id.tv_follow).setOnClickListener(this);
        findViewById(R.id.tv_follow_user).setOnClickListener(this);
        // The big follow button plays a frame animation from assets once per follow and starts
        // with the unfollowed icon.
        btnFollowAnchor = (FrameAnimationView) findViewById(R.id.tv_follow_big);
        btnFollowAnchor.setFramesInAssets("adventure_follow");
        btnFollowAnchor.loop(false);
        btnFollowAnchor.setOnClickListener(this);
        btnFollowAnchor.setImageResource(R.drawable.ic_adventure_unfollow);
        findViewById(R.id.iv_switch_camera).setOnClickListener(this);
        findViewById(R.id.iv_beauty).setOnClickListener(this);
        findViewById(R.id.iv_blur).setOnClickListener(this);
        findViewById(R.id.iv_speaker).setOnClickListener(this);
        findViewById(R.id.iv_mute).setOnClickListener(this);

        ivBackground = (SimpleDraweeView) findViewById(R.id.iv_background);
        tvNickId = (NumberAnimTextView) findViewById(R.id.tv_nick_id);
        tvCallDuration = (TextView) findViewById(R.id.tv_call_duration);
        progressBar = (CountDownProgressBar) findViewById(R.id.progress_bar);
        tvUserDuration = (TextView) findViewById(R.id.tv_user_duration);
        tvTips = (TextView) findViewById(R.id.tv_tips);
        tvPriceTips = (TextView) findViewById(R.id.tv_price_tips);
        tvTipsBig = (TextView) findViewById(R.id.tv_tips_big);
        progressBarBig = (CountDownProgressBar) findViewById(R.id.progress_bar_big);
        mProgressView = (CircleProgressView) findViewById(R.id.progress_view);
        llAction = (LinearLayout) findViewById(R.id.ll_action);
        findViewById(R.id.btn_close).setOnClickListener(this);
        findViewById(R.id.btn_gift).setOnClickListener(this);
        findViewById(R.id.btn_game).setOnClickListener(this);
        findViewById(R.id.tv_camera_switch).setOnClickListener(this);
        findViewById(R.id.btn_handoff).setOnClickListener(this);
        findViewById(R.id.tv_cancel).setOnClickListener(this);
        findViewById(R.id.tv_connect).setOnClickListener(this);

        mGiftBox = (GiftBox) $(R.id.gift_box);
        mGiftBox.setGiftType(3);
        mGiftBox.setGiftBoxListener(this);
        // All three presenters receive this activity. onDestroy later detaches the mic and socket
        // presenters.
        mMicPresenter = new MicPresenter(this);
        mWebSocketPresenter = new OnlineAnchorChecker(this);
        mPayPresenter = new PayPresenter(this);
        cancelAdventureNotification();

        // While in review, the income label and the gift button stay hidden.
        if (ReviewState.isInReview) {
            tvNickId.setVisibility(View.GONE);
            findViewById(R.id.btn_gift).setVisibility(View.GONE);
        }

        initMessageList();
        initCamera();
        initKeyboardEvents();

        // Phone-state broadcasts reach onCallOffHook, so answering a phone call ends this call.
        // onDestroy unregisters the receiver.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        mPhoneStateReceiver = new PhoneStateReceiver(this);
        registerReceiver(mPhoneStateReceiver, intentFilter);
    }

    /**
     * Sends the selected gift over the socket, addressed from the login user's origin id to the
     * anchor's origin and origin id. With no anchor known, nothing is sent. The topmost overlay is
     * closed either way. mCurrentGift must be set before this runs, which doSendGift checks.
     */
    private void onSendGift() {
        User anchor = mWebSocketPresenter.getAnchor();
        if (anchor != null) {
            mWebSocketPresenter.sendMessage(LiveMessage.createGiftMessage(mWebSocketPresenter.getLoginUser().getOriginId(), mCurrentGift.gd, anchor.getOrigin(), anchor.getOriginId()));
        }
        onInterceptBackEvent();
    }


    @Override
    protected void initData() {
        initData(getIntent());
    }

    /**
     * 新开直播界面初始化数据
     */
    protected void initData(Intent intent) {
        // Closes the grade dialog before the new call's data replaces the old. An Intent without
        // the extras falls back to call type 1, with this side not dialed by an anchor.
        mWebSocketPresenter.closeGradeDialog(true);
        int callType = 1;
        boolean anchorDial = false;
        if (intent != null) {
            mAdventure = (Adventure) intent.getSerializableExtra("adventure");
            callType = intent.getIntExtra("callType", 1);
            anchorDial = intent.getBooleanExtra("anchorDial", false);
            mFrom = intent.getStringExtra("from");
        }
        initDataNext(callType, anchorDial);
    }

    /**
     * Decides both roles and the room, or finishes with a toast. Being logged out or offline ends
     * the screen before any socket work. Example: a viewer opening a 1v1 anchor whose status is 0
     * sees the resting toast and finishes without joining the room.
     */
    private void initDataNext(int callType, boolean anchorDial) {
        if (!AccountManager.getInstance().getUserInfoProvider().isLogin()) {
            ToastUtils.Short("未登录");
            finish();
            return;
        }
        if (!NetworkManager.getInstance().isNetworkAvailable()) {
            ToastUtils.Short(R.string.network_not_well);
            finish();
            return;
        }
        // This side receives the call when no target was passed or when an anchor dialed it. The
        // flag drives the accept and decline layout in initUserInfo.
        boolean accepter = mAdventure == null || anchorDial;
        // 主播
        boolean onlineAnchor = OnlineAnchorChecker.isOnlineAnchor();
        // An online anchor plays the anchor role itself, with the room taken from config and the
        // adventure author as the user. Dialing another 1v1 anchor is refused until taking orders
        // is switched off.
        if (onlineAnchor) {
            if (mAdventure != null && mAdventure.is1v1Anchor()) {
                ToastUtils.Short("请先关闭接单");
                finish();
                return;
            }
            LiveRoom room = OnlineAnchorChecker.getLiveRoomFromConfig();
            mWebSocketPresenter.initWebSocket(room, true);
            if (mAdventure != null && mAdventure.author != null) {
                mWebSocketPresenter.setUser(mAdventure.author);
            }
            mWebSocketPresenter.setAnchor(mWebSocketPresenter.getLoginUser());
        }
        // 用户
        else {
            // A viewer drops any existing socket before joining the target's room.
            if (mWebSocketPresenter.isConnected()) {
                mWebSocketPresenter.disconnect();
            }
            if (mAdventure == null) {
                finish();
                return;
            }
            // A 1v1 anchor target must be available: status 0 means resting and isBusy means
            // already in a call. Either one ends the screen.
            if (mAdventure.is1v1Anchor()) {
                if (mAdventure.status == 0) {
                    ToastUtils.Short("主播正在休息");
                    finish();
                    return;
                }
                else if (mAdventure.isBusy()) {
                    ToastUtils.Short("主播正在通话");
                    finish();
                    return;
                }
            }
            else if (!anchorDial) {
                if (OnlineAnchorChecker.is1v1Anchor()) {
                    ToastUtils.Short("请先开启接单");
                }
                else {
                    ToastUtils.Short("该用户尚未认证成为聊主");
                }
                finish();
                return;
            }
            // The room comes from the target's room_id. The target becomes the anchor and the
            // login user becomes the user.
            LiveRoom room = new LiveRoom(mAdventure.room_id);
            mWebSocketPresenter.initWebSocket(room, false);
            if (mAdventure.author != null) {
                mWebSocketPresenter.setAnchor(mAdventure.author);
            }
            mWebSocketPresenter.setUser(mWebSocketPresenter.getLoginUser());
        }
        // Call type and accepter must be set before initUserInfo, which reads both.
        mWebSocketPresenter.setCallType(callType);
        mWebSocketPresenter.setAccepter(accepter);
        initUserInfo();
    }


    /**
     * Asks for real-name verification. Both buttons end the call, and the positive one opens
     * verification first. Nothing is shown when context is not a FragmentActivity.
     */
    public void showGoAuthDialog(final Context context) {
        ActionDialogBuilder actionDialog = new ActionDialogBuilder(R.style.SimpleDialog) {
            @Override
            public void onPositiveActionClicked(DialogFragment fragment) {
                super.onPositiveActionClicked(fragment);
                AccountManager.getInstance().getUserInfoProvider().toAuth(context);
                doClose();
            }

            @Override
            public void onNegativeActionClicked(DialogFragment fragment) {
                super.onNegativeActionClicked(fragment);
                doClose();
            }
        };

        actionDialog.message("请先完成实名认证").positiveAction("去认证").negativeAction(context.getString(R.string.setting_cancel));
        if (context instanceof FragmentActivity) {
            AccountManager.showDialogFragment(((FragmentActivity) context), actionDialog);
        }
    }

    private FrameLayout mScrollView;
    /**
     * Sets up the chat list stacked from the bottom, so new messages push older ones up. It also
     * registers a config callback that rebuilds the gift box when new config arrives, then forces
     * a config refresh.
     */
    private void initMessageList() {
        mScrollView = (FrameLayout) $(R.id.scroll_view);
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        mRecyclerView.setOnTouchListener(this);
        // The fading edge is turned off on device models whose name contains a certain brand
        // string in either case.
        String deviceModel = DeviceUtils.getDeviceModel();
        mRecyclerView.setVerticalFadingEdgeEnabled(!deviceModel.contains("Meitu")
                && !deviceModel.contains("meitu"));
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setStackFromEnd(true);
        mRecyclerView.setLayoutManager(layoutManager);
        mAdapter = new ChatMessageAdapter(this,mItems);
        mRecyclerView.setAdapter(mAdapter);

        // Warns once when the available network is not WiFi.
        String networkType = NetworkManager.getInstance().getNetworkDetailType();
        if (networkType != null && !networkType.equals("WiFi")
                && NetworkManager.getInstance().isNetworkAvailable()) {
            ToastUtils.Short(R.string.netstate_mobile);
        }

        ConfigManager.instance().setUpdateConfigCallback(new ConfigUpdater.ConfigUpdateCallback() {
            @Override
            public void onSuccess() {
                if (mGiftBox != null) {
                    mGiftBox.initGiftView();
                }
            }

            @Override
            public void onFinish() {
                UpdateChecker.checkUpdate();
            }

            @Override
            public void onFailed(int statusCode) {

            }
        });
        ConfigManager.instance().updateConfigInfo(true);
    }

    /**
     * Feeds camera frames through CameraRenderer into mCameraView. The renderer's callbacks
     * onSurfaceTextureAvailable, onDrawFrame and onSurfaceTextureDestroyed open the camera,
     * forward frames and release it.
     */
    private void initCamera() {
        mRenderer = new CameraRenderer(this);
        mCameraView.setSurfaceTextureListener(mRenderer);
        mRenderer.setTextureView(mCameraView, true, mVideoOutputWidth, mVideoOutputHeight);
        mCameraHelper = new CameraHelper(this);
        frontCameraId = mCameraHelper.hasFrontCamera();
        if (frontCameraId == -1) {
            frontCameraId = 0;
        }
        // The controller starts on the front camera id chosen above and runs its callbacks on the
        // main looper.
        mCamera = new CameraController(frontCameraId, mCameraHelper, mRenderer, getMainLooper());
        mCamera.setLiveFlag();
    }

    @Override
    public void onGiftItemClick(GiftData giftData) {
        this.mCurrentGift = giftData;
    }

    /**
     * A viewer who cannot afford the gift's price gets the pay dialog in the variant that does not
     * close the call on cancel. Anchors skip the balance check. Otherwise the gift is sent only
     * while it is still selected and a user is logged in.
     */
    @Override
    public void doSendGift() {
        if (mCurrentGift != null) {
            if (isInsufficientBalance(mCurrentGift.pr) && !isAnchor()) {
                showToPayDialog(false);
                return;
            } else if (mCurrentGift.selected) {
                if (AccountManager.getInstance().getUserInfoProvider().getUser() != null) {
                    onSendGift();
                }
            }
        }
    }


    public boolean isInsufficientBalance(long needCoin) {
        return mPayPresenter.isInsufficientBalance(needCoin);
    }

    public void showToPayDialog() {
        showToPayDialog(true);
    }

    /**
     * Picks the dialog wording by role. The receiving side gets the adventure texts, and a caller
     * prompted mid-flow (closeIfCancel false) gets the hint text. Cancelling closes the call only
     * when closeIfCancel is true. Nothing is shown while in review.
     */
    public void showToPayDialog(final boolean closeIfCancel) {
        if (ReviewState.isInReview) {
            return;
        }
        // Both countdown bars are hidden before the dialog appears.
        progressBar.setVisibility(View.GONE);
        progressBarBig.setVisibility(View.GONE);
        int textBalanceNotSufficient = R.string.live_balance_not_sufficient;
        int btnCharge = R.string.live_charge;
        if (mWebSocketPresenter.isAccepter()) {
            textBalanceNotSufficient = R.string.adventure_balance_not_sufficient;
            btnCharge = R.string.adventure_charge;
        } else if (!closeIfCancel) {
            textBalanceNotSufficient = R.string.live_balance_not_sufficient_hint;
        }
        mPayPresenter.showToPayDialog(textBalanceNotSufficient, btnCharge, null, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (closeIfCancel) {
                    doClose();
                }
            }
        });
    }

    @Override
    public void toPayActivity() {
        mPayPresenter.toPayActivity();
    }

    public boolean isAnchor() {
        return mWebSocketPresenter.isAnchor();
    }

    /**
     * 刷新时间
     */
    public void onUpdateCallData(long totalTime, long totalIncome, long couponIncome) {
        String time = TimeUtils.formatDuration(totalTime);
        tvCallDuration.setText("通话 " + time);
        tvUserDuration.setText("通话 " + time);
        mProgressView.setProgress(totalTime % 60);
        mMicConnectedTime = System.currentTimeMillis() - totalTime * 1000;
        tvTipsBig.setText(time);
        postDelayed(mRefreshCallDurationRunnable);
        if (isAnchor()) {
            tvNickId.setNumberString(String.valueOf(totalIncome), String.valueOf(couponIncome));
        }
    }

    /**
     * 刷新1v1价格
     */
    public void onUpdateAdventureData(int price, int audioPrice) {
        if (mAdventure != null) {
            if (price > 0) {
                mAdventure.price = price;
            }
            if (audioPrice > 0) {
                mAdventure.audio_price = audioPrice;
            }
        }
    }

    /**
     * 显示消息
     */
    public void showLiveMessage(LiveMessage liveMessage) {
        mItems.add(liveMessage);
        mAdapter.notifyDataSetChanged();
        mRecyclerView.smoothScrollToPosition(mItems.size() -1);
    }

    /**
     * The message must be a BalanceMessage. The stored balance is updated at once, and the gift
     * box's balance view on the next posted run.
     */
    public void onBalanceUpdate(LiveMessage liveMessage) {
        BalanceMessage message = (BalanceMessage) liveMessage;
        if (message.getLiveMessageContent() != null) {
            final long balanceNum = message.getBalance();
            AccountManager.getInstance().getUserInfoProvider().setBalance(balanceNum);
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    mGiftBox.setBalanceView(balanceNum);
                }
            });
        }
    }

    /**
     * Shows a low-balance countdown of duration seconds. Any earlier countdown is cancelled and
     * its panel hidden. The panel then slides in from the right over 600 ms and counts down to 0;
     * for example, duration 30 animates 30 down to 0 over 30000 ms. If the count runs out on its
     * own, a viewer still on a call is hung up and an anchor's panel is hidden.
     */
    public void onBalanceAlert(final long duration, String content) {
        if (ReviewState.isInReview) {
            return;
        }
        setBalanceAlertVisibility(View.INVISIBLE);
        if (mBalanceAlertAnimator != null) {
            mBalanceAlertAnimator.cancel();
        }
        final CircleProgressView progressView = (CircleProgressView) findViewById(R.id.progress);
        progressView.setMaxProgress((int) duration);
        final TextView tvDuration = (TextView) findViewById(R.id.tv_duration);
        tvDuration.setText(String.valueOf(duration));
        ((TextView) findViewById(R.id.tv_content)).setText(content);

        View btnCharge = findViewById(R.id.btn_charge);
        // Only viewers can recharge from the alert.
        btnCharge.setVisibility(isAnchor() ? View.GONE : View.VISIBLE);
        btnCharge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toPayActivity();
            }
        });

        postDelayed(new Runnable() {
            @Override
            public void run() {
                final View view = findViewById(R.id.container_balance_alert);
                int screenWidth = DisplayUtils.getScreenWidth();
                // Slides the panel from one screen width to the right of its place into position.
                ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(view, "translationX", screenWidth, 0);
                objectAnimator.setDuration(600);
                objectAnimator.setInterpolator(new LinearInterpolator());
                objectAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        setBalanceAlertVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        mBalanceAlertAnimator = ValueAnimator.ofInt((int) duration, 0);
                        mBalanceAlertAnimator.setDuration(duration * 1000);
                        mBalanceAlertAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                int progress = (int) animation.getAnimatedValue();
                                progressView.setProgress(progress);
                                tvDuration.setText(String.valueOf(progress));
                            }
                        });
                        mBalanceAlertAnimator.addListener(new AnimatorListenerAdapter() {
                            // Android animators call onAnimationEnd after onAnimationCancel too.
                            // This flag keeps a cancel, such as after a recharge, from hanging up
                            // the viewer.
                            private boolean isCanceled = false;

                            @Override
                            public void onAnimationCancel(Animator animation) {
                                isCanceled = true;
                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                if (!isAnchor() && !isCanceled && mWebSocketPresenter.isOnCall()) {
                                    doClose();
                                } else if (isAnchor()) {
                                    setBalanceAlertVisibility(View.INVISIBLE);
                                }
                            }
                        });
                        mBalanceAlertAnimator.start();
                    }
                });
                objectAnimator.start();
            }
        });
    }

    /**
     * Raises the chat list's bottom margin to 120 dp while the alert shows and restores 62 dp
     * otherwise, so messages stay clear of the panel.
     */
    public void setBalanceAlertVisibility(int visibility) {
        findViewById(R.id.container_balance_alert).setVisibility(visibility);
        final FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mRecyclerView.getLayoutParams();
        if (visibility == View.VISIBLE) {
            layoutParams.bottomMargin = DisplayUtils.dp2Px(120);
        } else {
            layoutParams.bottomMargin =  DisplayUtils.dp2Px(62);
        }
        mRecyclerView.setLayoutParams(layoutParams);
    }


    /**
     * Builds the face beauty renderer at most once, only for video calls with a camera renderer
     * and with the beauty preference on. It restores the saved values. Blur is stored in the 0 to
     * 1 range and multiplied by 6, so a saved 0.5 becomes level 3.0; statBeautyParams divides by 6
     * when saving.
     */
    private void initFaceU() {
        // 启用美颜等
        if (!mWebSocketPresenter.isVideoCallType() || mRenderer == null || fuRenderer != null || !PrefsStore.instance().getBoolean("live_push_beauty_mode", true)) {
            return;
        }

        fuRenderer = new FaceBeautyRenderer.FaceBeautyBuilder("v3.bundle", FaceAuthUtils.getAuthPack(), this)
                .maxFaces(1)
                .faceBeautyBundle("face_beautification.bundle")
                .inputTextureType(0)
                .createEGLContext(false)
                .needReadBackImage(false)
                .inputImageOrientation(0)
                .build();
        fuRenderer.setFaceBeautyBlurLevel(PrefsStore.instance().getFloat("beauty_blur", 0.5f) * 6);
        fuRenderer.setFaceBeautyColorLevel(PrefsStore.instance().getFloat("beauty_color", 1.0f));
        fuRenderer.setFaceBeautyEnlargeEye(PrefsStore.instance().getFloat("beauty_eye", 0.5f));
        fuRenderer.setFaceBeautyCheekThin(PrefsStore.instance().getFloat("beauty_thin", 1.0f));
        fuRenderer.setFilterName(PrefsStore.instance().getString("beauty_filter", "ziran"));
        fuRenderer.createItemAtIndex(PrefsStore.instance().getString("beauty_filter", "ziran"),1);
        mRenderer.bindFuRender(fuRenderer);
    }

    /**
     * Clears the new-feature dot for good, then opens the beauty dialog, which is built once and
     * reused. Slider values arrive from 0 to 100 and are divided by 100, and grinding is also
     * multiplied by 6, so 50 gives a blur of 3.0. Each change passes through statBeautyParams,
     * which saves it. Without a face renderer only a toast appears.
     */
    private void showBeautyDialog(){

        PrefsStore.instance().putBoolean("1v1_beauty_dot", false);
        findViewById(R.id.iv_beauty_dot).setVisibility(View.GONE);

        if (fuRenderer == null) {
            ToastUtils.Short("已关闭高级美颜");
            return;
        }
        if (mBeautyDialog == null) {
            mBeautyDialog = new BeautyDialog(this, false);
            mBeautyDialog.setBeautySwitchListener(new BeautyDialog.BeautySwitchListener() {
                @Override
                public void onBeautySwitch(boolean enabled) {
                    // 美颜 启用美颜等
                    if (fuRenderer != null) {
                        fuRenderer.setBeautyRender(enabled);
                    }
                }
            });
            mBeautyDialog.setFilterListener(new FilterSelector.FilterListener() {
                @Override
                public void setFilter(FilterType filterType) {
                    // 滤镜 设置滤镜
                    if (filterType != null) {
                        fuRenderer.setFilterName(filterType.name());
                        statBeautyParams();
                    }
                }
            });
            mBeautyDialog.setOnEffectActiviatedListener(this);
            mBeautyDialog.setSeekBeautyListener(new BeautyDialog.BeautySeekListener() {

                @Override
                public void onFaceSeek(int value) {
                    // 瘦脸 设置脸型
                    fuRenderer.setFaceBeautyCheekThin(value / 100f);
                    statBeautyParams();
                }

                @Override
                public void onEyeSeek(int value) {
                    // 大眼 设置眼睛
                    fuRenderer.setFaceBeautyEnlargeEye(value / 100f);
                    statBeautyParams();
                }

                @Override
                public void onSkinSeek(int value) {
                    // 美白 设置美白
                    fuRenderer.setFaceBeautyColorLevel(value / 100f);
                    statBeautyParams();
                }

                @Override
                public void onGrindSeek(int value) {
                    // 磨皮 设置磨皮
                    fuRenderer.setFaceBeautyBlurLevel(value / 100f * 6f);
                    statBeautyParams();
                }
            });
        }
        mBeautyDialog.show();
        // The navigation bar is made opaque while the dialog shows, and the dismiss listener
        // restores transparency.
        DisplayUtils.setNonTransparentNavigationBar(this);
        mBeautyDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                DisplayUtils.setTransparentNavigationBar(getActivity());
            }
        });
    }

    /**
     * Keeps content above a changing navigation bar by applying its hidden height as a bottom
     * margin to the content and the chat panel and as padding to the waiting overlay. Keyboard
     * changes go to the socket presenter.
     */
    private void initKeyboardEvents() {
        KeyboardWatcher.build().setOnKeyboadHiddenChangedListener(this, new KeyboardWatcher.KeyboardListener() {
            @Override
            public void onNavigationBarChanged(int height) {
                View view = findViewById(R.id.container_content);
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();
                layoutParams.bottomMargin = getNavigationHideHeight();
                view.setLayoutParams(layoutParams);

                layoutParams = (FrameLayout.LayoutParams)mScrollView.getLayoutParams();
                layoutParams.bottomMargin = getNavigationHideHeight();
                mScrollView.setLayoutParams(layoutParams);

                findViewById(R.id.container_waiting).setPadding(0, 0, 0, getNavigationHideHeight());
            }

            @Override
            public void onSoftKeyboardHiddenChanged(int keyboardHeight, boolean hidden) {
                mWebSocketPresenter.onSoftKeyboardHiddenChanged(keyboardHeight, hidden);
            }


        });
    }

    /**
     * 初始化界面信息
     */
    public void initUserInfo() {
        boolean isVideo = mWebSocketPresenter.isVideoCallType();
        findViewById(R.id.container_waiting).setVisibility(View.VISIBLE);
        findViewById(R.id.container_waiting_bg).setVisibility(View.VISIBLE);
        findViewById(R.id.container_waiting_bg).setAlpha(0.6f);
        // Local camera views exist only on video calls, and the remote containers show during
        // ringing only for the receiving side.
        findViewById(R.id.textureViewContainer).setVisibility(isVideo ? View.VISIBLE : View.GONE);
        findViewById(R.id.surfaceViewContainer1).setVisibility(isVideo && mWebSocketPresenter.isAccepter() ? View.VISIBLE : View.GONE);
        findViewById(R.id.surfaceViewContainer2).setVisibility(isVideo && mWebSocketPresenter.isAccepter() ? View.VISIBLE : View.GONE);
        findViewById(R.id.tv_report).setVisibility(View.GONE);
        findViewById(R.id.ll_user_info).setVisibility(View.GONE);
        findViewById(R.id.ll_user_info).setOnClickListener(this);
        findViewById(R.id.ll_anchor_info).setVisibility(View.GONE);
        findViewById(R.id.ll_anchor_info).setOnClickListener(this);
        findViewById(R.id.tv_follow).setVisibility(View.GONE);
        findViewById(R.id.tv_follow_user).setVisibility(View.GONE);
        btnFollowAnchor.setVisibility(View.GONE);
        // Media views and beauty are reset before the peer data is applied.
        mMicPresenter.resetVideoView();
        initFaceU();

        // The peer shown is the user for an anchor and the anchor for a viewer. An unknown peer
        // leaves the avatar and name null.
        User userInfo = isAnchor() ? mWebSocketPresenter.getUser() : mWebSocketPresenter.getAnchor();
        String avatar = userInfo != null ? userInfo.getAvatarOriginUrl() : null;
        String name = userInfo != null ? userInfo.name : null;
        boolean isVip = userInfo != null && userInfo.isVip();
        AccountManager.getInstance().getImageProvider().loadBlurImage(ivBackground, avatar, 5, 20);
        ivBackground.setVisibility(View.VISIBLE);
        ((VipHeadView) findViewById(R.id.iv_avatar)).setImageURI(avatar, isVip);
        ((VipHeadView) findViewById(R.id.iv_avatar_big)).setImageURI(avatar, isVip);
        ((SimpleDraweeView) findViewById(R.id.iv_user_avatar)).setImageURI(avatar);
        ((SimpleDraweeView) findViewById(R.id.iv_anchor_avatar)).setImageURI(avatar);
        ((TextView) findViewById(R.id.tv_name)).setText(name);
        ((TextView) findViewById(R.id.tv_user_name)).setText(name);
        ((TextView) findViewById(R.id.tv_name_big)).setText(name);
        if (userInfo != null) {
            tvNickId.setText(getString(R.string.user_nick_id, String.valueOf(userInfo.nick_id)));
        }
        if (mWebSocketPresenter.isAccepter()) {
            // The normal waiting layout is used for video calls or when a target was passed. An
            // incoming audio call without a target uses the large layout.
            boolean hasAdventure = mAdventure != null ? true : false;
            findViewById(R.id.container_waiting_normal).setVisibility(isVideo || hasAdventure ? View.VISIBLE : View.GONE);
            findViewById(R.id.container_waiting_big).setVisibility((isVideo || hasAdventure) ? View.GONE : View.VISIBLE);
            findViewById(R.id.ll_user_handoff).setVisibility(View.GONE);
            findViewById(R.id.ll_call_action).setVisibility(View.VISIBLE);
            tvTips.setText(isVideo ? R.string.adventure_invite_accept_tips : R.string.adventure_audio_invite_accept_tips);
            progressBar.setVisibility(View.GONE);
            tvTipsBig.setText(isVideo ? R.string.adventure_invite_accept_tips : R.string.adventure_audio_invite_accept_tips);
            progressBarBig.setVisibility(View.GONE);
            // Only a receiving viewer sees the price, taken from mAdventure for the matching call
            // type.
            if (!isAnchor() && mWebSocketPresenter.isAccepter()) {
                tvPriceTips.setVisibility(View.VISIBLE);
                tvPriceTips.setText(getString(R.string.adventure_talk_price_tips, String.valueOf(isVideo ? mAdventure.price : mAdventure.audio_price)));
            } else {
                tvPriceTips.setVisibility(View.GONE);
            }
            // On video, the receiver's camera starts open for anchors and for viewers who saved
            // the camera switch on. On audio it is always off.
            mCameraOpen = isVideo && (isAnchor() || isCameraSwitchOpen());
            // Starts the presenter's no-answer timeout for the incoming call.
            mWebSocketPresenter.closeOnTimeOut();
        } else {
            // The calling side takes its camera state from onCameraSwitchChanged and swaps the
            // accept buttons for the hang-up row.
            onCameraSwitchChanged();
            findViewById(R.id.ll_user_handoff).setVisibility(View.VISIBLE);
            findViewById(R.id.ll_call_action).setVisibility(View.GONE);
            if (!isAnchor()) {
                tvTips.setText("正在呼叫，请稍候");
                tvTipsBig.setText("正在呼叫，请稍候");
                findViewById(R.id.btn_handoff).setVisibility(View.GONE);
                // Built at most once per ringing phase and cleared when it ends. Over 2 s the
                // background fades from 0.6 to 0.3 alpha while the text cycles its dots every 250
                // ms: at 1600 ms play time, 1600 % 1000 / 250 = 2 gives two dots and a space. If
                // the call is still unanswered at the end, the hang-up button and countdown
                // appear.
                if (mWaitingBgObjectAnimator == null) {
                    mWaitingBgObjectAnimator = ObjectAnimator.ofFloat(findViewById(R.id.container_waiting_bg), "alpha", 0.6f, 0.3f);
                    mWaitingBgObjectAnimator.setDuration(2000);
                    mWaitingBgObjectAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            StringBuilder builder = new StringBuilder("正在呼叫，请稍候");
                            long count = animation.getCurrentPlayTime() % 1000 / 250;
                            for (int i = 0; i < 3; i++) {
                                if (i >= count) {
                                    builder.append(" ");
                                } else {
                                    builder.append(".");
                                }
                            }
                            String tips = builder.toString();
                            tvTips.setText(tips);
                            tvTipsBig.setText(tips);
                        }
                    });
                    mWaitingBgObjectAnimator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            if (!mWebSocketPresenter.isOnCall()) {
                                showWaitingProgress();
                            }
                            mWaitingBgObjectAnimator = null;
                        }
                    });
                    mWaitingBgObjectAnimator.start();
                }
            } else {
                tvTips.setText("聊天所产生的费用由用户承担");
                progressBar.setVisibility(View.GONE);
                tvTipsBig.setText("聊天所产生的费用由用户承担");
                progressBarBig.setVisibility(View.GONE);
                findViewById(R.id.btn_handoff).setVisibility(View.VISIBLE);
            }
            tvPriceTips.setVisibility(View.GONE);
        }
        // Anchors see the blur button selected and the income label in place of the nick id.
        if (isAnchor()) {
            findViewById(R.id.iv_blur).setSelected(true);
            tvNickId.setPrefixString("收益: ");
            tvNickId.setPostfixString(getString(R.string.adventure_talk_coupon));
            tvNickId.setNumberString("0");
        }
        if (userInfo != null) {
            // The beauty dot stays visible until the beauty dialog has been opened once.
            findViewById(R.id.iv_beauty_dot).setVisibility(PrefsStore.instance().getBoolean("1v1_beauty_dot", true) ? View.VISIBLE : View.GONE);
            loadUserInfo(userInfo);
        }
    }

    /**
     * Reveals the hang-up button by growing its height from 0 to 60 dp over 400 ms while it stays
     * transparent, then makes it opaque. The 15 s countdown bars start only when the balance
     * covers the price of the current call type.
     */
    public void showWaitingProgress() {
        final View handoffButton = findViewById(R.id.btn_handoff);
        handoffButton.setAlpha(0);
        handoffButton.setVisibility(View.VISIBLE);
        ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
        animator.setDuration(400);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                ViewGroup.LayoutParams lp = handoffButton.getLayoutParams();
                lp.height = (int) (DisplayUtils.dp2Px(60) * animation.getAnimatedFraction());
                handoffButton.requestLayout();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                handoffButton.setAlpha(1);
            }
        });
        animator.start();

        tvTips.setText("正在为您连接通话中");
        tvTipsBig.setText("正在为您连接通话中");
        if (!mPayPresenter.isInsufficientBalance(mWebSocketPresenter.isVideoCallType() ? mAdventure.price : mAdventure.audio_price)) {
            progressBar.bind(tvTips, 15 * 1000);
            progressBarBig.bind(tvTipsBig, 15 * 1000);
        }
    }

    /**
     * A tap first closes any open overlay and shows the peer's card only when none was open. A
     * peer with origin id 0 has no card.
     */
    private void onUserInfoClicked() {
        if (!onInterceptBackEvent()) {
            return;
        }
        User userInfo = !isAnchor() ? mWebSocketPresenter.getAnchor() : mWebSocketPresenter.getUser();
        if (userInfo == null || userInfo.getOriginId() == 0) {
            return;
        }
        mUserCardDialog = new UserCardDialog(getActivity(), userInfo);
        mUserCardDialog.setCanceledOnTouchOutside(true);
        // The dialog is shown only while resumed and not finishing, but the navigation bar and
        // dismiss listener are set either way.
        if (!isFinishing() && isOnResume) {
            mUserCardDialog.show();
        }
        DisplayUtils.setNonTransparentNavigationBar(this);
        mUserCardDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                DisplayUtils.setTransparentNavigationBar(getActivity());
            }
        });
    }

    /**
     * Starts the background from the local peer data, then fetches the full card. A result whose
     * nick_id is not above 0 is dropped. Otherwise it keeps the local origin, origin id and head
     * url and replaces the stored peer.
     */
    private void loadUserInfo(final User user) {
        if (user.getOriginId() == 0) {
            return;
        }
        // Index -1 makes the next carousel run start from the avatar.
        mRefreshGalleryIndex = -1;
        postDelayed(mRefreshAvatarBackgroundRunnable);
        String url = String.format(ApiEndpoints.ADVENTURE_USER_CARD, user.getPlatformId());
        HttpClient.getInstance().get(url, new RequestCallback() {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> map = new HashMap<>();
                map.put("query_source", Long.toString(user.getOrigin()));
                map.put("query_source_id", Long.toString(user.getOriginId()));
                return map;
            }

            @Override
            public void onSuccess(ApiResponse response) {
                User userInfo = response.getResponse(new TypeToken<User>() {
                });
                if (userInfo != null && userInfo.nick_id > 0) {
                    userInfo.origin_id = user.origin_id;
                    userInfo.origin = user.origin;
                    userInfo.headurl = user.headurl;
                    if (!isAnchor()) {
                        mWebSocketPresenter.setAnchor(userInfo);
                    } else {
                        mWebSocketPresenter.setUser(userInfo);
                    }
                    // The carousel restarts only when the background is in use (camera closed, or
                    // this side receiving) and the card has gallery images or videos.
                    if ((!mCameraOpen || mWebSocketPresenter.isAccepter()) && (userInfo.hasGalleryUrls() || userInfo.hasVideoUrls())) {
                        mRefreshGalleryIndex = -1;
                        postDelayed(mRefreshAvatarBackgroundRunnable);
                    }
                }
            }
        });
    }

    /**
     * 播放视频
     */
    protected void playVideo() {
        if (mVideoPlayer == null) {
            mVideoPlayer = VideoPlayer.create();
        }
        if (mVideoPlayer != null && mSurface != null && !mVideoStarted && !TextUtils.isEmpty(mVideoUrl)) {
            Logger.d(TAG, "calling init video:" + mVideoUrl);
            String videoMd5 = EncryptUtils.encryptMD5(mVideoUrl);
            // Both folders on external storage are created before use.
            String videoFolder = Environment.getExternalStorageDirectory() + "/Android/data/qsbk.app.live/video/";
            FolderUtils.createFolder(videoFolder);
            FolderUtils.createFolder(videoFolder + "cache");

            String videoFile = videoFolder + videoMd5;
            if (FileUtils.isFileExist(videoFile)) {
                mVideoPlayer.setDataSource(videoFile);
            } else {
                String cacheFile = videoFolder + "cache/" + videoMd5;
                mVideoPlayer.setDataSource(mVideoUrl, cacheFile);
            }
            mVideoPlayer.setSurface(mSurface, mSurfaceWidth, mSurfaceHeight);
            mVideoPlayer.prepareAsync();
            mVideoPlayer.setVolumeRate(0);
            mVideoPlayer.setLoop(-1);
            mVideoPlayer.setOnPreparedListener(new VideoPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(VideoPlayer player) {
                    Logger.d(TAG, "calling play video");
                    player.start();
                    mVideoPlaying = true;
                    findViewById(R.id.image_carousel_in).setVisibility(View.GONE);
                    findViewById(R.id.image_carousel_out).setVisibility(View.GONE);
                }
            });
            mVideoPlayer.setOnCompletionListener(new VideoPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(VideoPlayer player) {
                    // Completion marks the cache file as whole, so releaseVideoPlayer can promote
                    // it.
                    mVideoCacheComplete = true;
                }
            });
            mVideoStarted = true;
        } else if (mVideoPlaying) {
            findViewById(R.id.image_carousel_in).setVisibility(View.GONE);
            findViewById(R.id.image_carousel_out).setVisibility(View.GONE);
        }
    }

    /**
     * Saved camera choice for viewers; it defaults to closed.
     */
    private boolean isCameraSwitchOpen() {
        return PrefsStore.instance().getBoolean("live_adventure_camera_switch", false);
    }

    private void setCameraSwitch(boolean open) {
        PrefsStore.instance().putBoolean("live_adventure_camera_switch", open);
    }

    /**
     * Asks for at most one missing permission per resume, camera before microphone. A logout while
     * away ends the call.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (!PermissionUtils.checkPermission(getActivity(), Manifest.permission.CAMERA)) {
            PermissionUtils.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA});
        } else if (!PermissionUtils.checkPermission(getActivity(), Manifest.permission.RECORD_AUDIO)) {
            PermissionUtils.requestPermissions(getActivity(), new String[]{Manifest.permission.RECORD_AUDIO});
        }
        if (!AccountManager.getInstance().getUserInfoProvider().isLogin()) {
            doClose();
        }
    }

    private boolean isCameraEnabled() {
        return mCamera != null && mCamera.isCameraEnable();
    }

    @Override
    protected void onStop() {
        super.onStop();
        Logger.d(TAG, "live onStop ");
        if (isAnchor()) {
            mWebSocketPresenter.closeGradeDialog(false);
        }
    }

    /**
     * Back only closes the topmost overlay. Leaving the call goes through the close buttons.
     */
    @Override
    public void onBackPressed() {
        onInterceptBackEvent();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_close || id == R.id.tv_cancel || id == R.id.btn_handoff) {
            onCloseBtnClicked();
        }
        else if(id == R.id.tv_connect){
            // A call opened from a push needs verification when the minors protection switch is 1
            // and the user's code is not 2. The code is first refreshed from the server and
            // checked again before accepting.
            if (TextUtils.equals(mFrom, "push")) {
                if (PrefsStore.instance().getInt("minors_protect_switch", 0) == 1) {
                    if (AccountManager.getInstance().getUserInfoProvider().getUser().code != 2) {
                        requestAuthInfo(new Runnable() {
                            @Override
                            public void run() {
                                if (AccountManager.getInstance().getUserInfoProvider().getUser().code != 2) {
                                    showGoAuthDialog(AdventureActivity.this);
                                } else {
                                    authSucc();
                                }
                            }
                        });
                    } else {
                        authSucc();
                    }
                } else {
                    authSucc();
                }
            } else {
                authSucc();
            }
        }
        else if (id == R.id.btn_true_words) {
            mWebSocketPresenter.sendMessage(new ChatCommand(ChatCommand.TRUE_WORDS));
            PopupManager.getInstance().dismiss();
        } else if (id == R.id.btn_adventure) {
            mWebSocketPresenter.sendMessage(new ChatCommand(ChatCommand.ADVENTURE));
            PopupManager.getInstance().dismiss();
        } else if (id == R.id.btn_gift) {
            mGiftBox.show();
            DisplayUtils.setNonTransparentNavigationBar(this);
        } else if (id == R.id.textureview || id == R.id.surfaceViewContainer1 || id == R.id.container_waiting) {
            onInterceptBackEvent();
        } else if (id == R.id.iv_switch_camera) {
            // Switching needs an open camera, except for anchors.
            if (mCameraOpen || isAnchor()) {
                if (mCamera != null) {
                    mCamera.switchCamera();
                    if (mRenderer != null) {
                        // The renderer flips when the active camera differs from the front camera
                        // id.
                        mRenderer.setFlipFlag(mCamera.getCameraFacing() != frontCameraId);
                    }
                }
            } else {
                ToastUtils.Short(R.string.live_camera_open_hint);
            }
        } else if (id == R.id.iv_beauty) {
            showBeautyDialog();
        } else if (id == R.id.iv_blur) {
            // An anchor cannot toggle while the viewer's camera is off.
            if (isAnchor() && !mMicPresenter.mUserCameraOpen) {
                return;
            }
            mCameraOpen = !mCameraOpen;
            // 主播在视频聊天中，不保存设置
            if (!isAnchor()){
                setCameraSwitch(mCameraOpen);
            }
            onCameraUIChanged();
        } else if (id == R.id.tv_camera_switch) {
            // Flips the saved camera choice, recomputes the layout and refreshes the background,
            // which shows only while the camera is closed.
            setCameraSwitch(!isCameraSwitchOpen());
            onCameraSwitchChanged();
            postDelayed(mRefreshAvatarBackgroundRunnable);
        } else if (id == R.id.btn_game) {
            showGameOptions(v);
        } else if (id == R.id.ll_user_info || id == R.id.ll_anchor_info) {
            onUserInfoClicked();
        } else if (id == R.id.iv_mute) {
            mAudioOpen = !mAudioOpen;
            findViewById(R.id.iv_mute).setSelected(!mAudioOpen);
            onCameraUIChanged();
        } else if (id == R.id.iv_speaker) {
            onSpeakerChanged();
        } else if (id == R.id.tv_follow || id == R.id.tv_follow_big || id == R.id.tv_follow_user) {
            followAnchor(v);
        } else if (id == R.id.tv_report) {
            showReport();
        }
    }

    /**
     * Accepts the incoming call. A missing connection shows a retry toast, but the request is
     * still attempted for anchors and for viewers with a round.
     */
    private void authSucc() {
        if (!mWebSocketPresenter.isAdventureActivity()) {
            mWebSocketPresenter.attachActivity(this);
        }

        if (!mWebSocketPresenter.isConnected()) {
            ToastUtils.Short("正在建立通话连接中，请稍候重试");
        }

        // An anchor sends ACCEPT. A viewer resets the disturb counter to 1 first, which restarts
        // the do-not-disturb prompt cycle in onCloseBtnClicked.
        if (isAnchor()) {
            mWebSocketPresenter.sendDialRequest(DialRequestType.ACCEPT);
        } else {
            if (!isAnchor()) {
                PrefsStore.instance().putInt("disturb_click", 1);
            }
            // USER_ACCEPT needs a round id above 0. Without one, a connected socket asks to
            // RECONNECT instead.
            if (mWebSocketPresenter.getRoundId() > 0) {
                mWebSocketPresenter.sendDialRequest(DialRequestType.USER_ACCEPT);
            } else if (mWebSocketPresenter.isConnected()) {
                mWebSocketPresenter.sendDialRequest(DialRequestType.RECONNECT);
                ToastUtils.Short("正在建立通话连接中，请稍候重试");
            }
        }
    }

    /**
     * Before the call connects, closing ends it at once, except that a receiving viewer's closes
     * are counted in disturb_click. When the count read is 5, 10 and so on up to 10000, a
     * do-not-disturb dialog replaces the close. Example: reading 4 stores 5 and closes; the next
     * close reads 5 and shows the dialog. During a call, a confirmation dialog guards doClose.
     */
    protected void onCloseBtnClicked() {
        if (!mWebSocketPresenter.isOnCall()) {
            if (!isAnchor() && mWebSocketPresenter.isAccepter()) {
                int disturbClick = PrefsStore.instance().getInt("disturb_click", 1);
                PrefsStore.instance().putInt("disturb_click", disturbClick + 1);
                if (disturbClick > 0 && disturbClick <= 10000 && disturbClick % 5 == 0) {
                    ActionDialogBuilder dialogBuilder = new ActionDialogBuilder(R.style.SimpleDialog_Fullscreen) {
                        @Override
                        public void onPositiveActionClicked(DialogFragment fragment) {
                            super.onPositiveActionClicked(fragment);
                            doDisturbRequest("1");
                        }

                        @Override
                        public void onNegativeActionClicked(DialogFragment fragment) {
                            super.onNegativeActionClicked(fragment);
                            doDisturbRequest("0");
                            // Ignoring stores 10001, which is past the 10000 limit, so the dialog
                            // never appears again unless authSucc resets the counter.
                            PrefsStore.instance().putInt("disturb_click", 10001);
                        }
                    };
                    dialogBuilder.title(getString(R.string.adventure_disturb_title))
                            .message(getString(R.string.adventure_disturb_tips))
                            .positiveAction(getString(R.string.adventure_disturb_enable))
                            .negativeAction(getString(R.string.adventure_disturb_ignore));
                    AccountManager.showDialogFragment(this, dialogBuilder);
                    // Background music stops while the dialog waits. The screen closes only after
                    // the request succeeds.
                    mWebSocketPresenter.closeBgMusic();
                    return;
                }
            }
            if (isAnchor()) {
                ToastUtils.Short(R.string.adventure_cancel_chat);
            } else {
                ToastUtils.Short(R.string.adventure_cancel_dial);
            }
            doClose();
        } else {
            ActionDialogBuilder actionDialog = new ActionDialogBuilder(R.style.SimpleDialog) {
                @Override
                public void onPositiveActionClicked(DialogFragment fragment) {
                    super.onPositiveActionClicked(fragment);
                    doClose();
                }
            };
            actionDialog.message(getString(mWebSocketPresenter.isVideoCallType() ? R.string.adventure_close_tips : R.string.adventure_close_audio_tips))
                    .positiveAction(getString(R.string.setting_confirm)).negativeAction(getString(R.string.setting_cancel));
            AccountManager.showDialogFragment(this, actionDialog);
        }
    }


    /**
     * Posts the choice as disturb_on, with "1" from the enable button and "0" from ignore, and
     * shows a saving dialog meanwhile. The screen closes only on success, so a failed request
     * leaves the ringing screen open.
     */
    private void doDisturbRequest(final String status) {
        HttpClient.getInstance().post(ApiEndpoints.ADVENTURE_USER_SWITCH_OP, new RequestCallback() {
            @Override
            public void onPreExecute() {
                showSavingDialog(R.string.request_committing);
            }

            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("disturb_on", status);
                return params;
            }

            @Override
            public void onSuccess(JSONObject response) {
                if (isAnchor()) {
                    ToastUtils.Short(R.string.adventure_cancel_chat);
                } else {
                    ToastUtils.Short(R.string.adventure_cancel_dial);
                }
                doClose();
            }

            @Override
            public void onFinished() {
                hideSavingDialog();
            }
        });
    }

    /**
     * Reports the peer together with the current round id.
     */
    private void showReport() {
        User profile = isAnchor() ? mWebSocketPresenter.getUser() : mWebSocketPresenter.getAnchor();
        new ReportDialog(getActivity(), mWebSocketPresenter.getRoundId(), profile).show();
    }

    /**
     * Follows the peer from one of three buttons. The animated big button plays its frames instead
     * of showing a saving dialog. On success a plain button hides at once; while the animation
     * still plays, the view is tagged so onEnd hides it 1200 ms later. A failure re-enables the
     * button and resets the animated icon.
     */
    private void followAnchor(final View view) {
        final boolean isAnimView = view instanceof FrameAnimationView;
        if (isAnimView) {
            btnFollowAnchor.play();
            btnFollowAnchor.setAnimationListener(new FrameAnimationView.AnimationListener() {
                @Override
                public void onStart() {
                }

                @Override
                public void onEnd() {
                    if (view.getTag() != null) {
                        view.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                view.setVisibility(View.GONE);
                            }
                        }, 1200);
                    }
                }
            });
        }
        // The button stays unclickable during the request, so repeated taps cannot send duplicate
        // follows.
        view.setClickable(false);
        HttpClient.getInstance().post(ApiEndpoints.USER_FOLLOW_NEW, new RequestCallback() {
            @Override
            public void onPreExecute() {
                if (!isAnimView) {
                    showSavingDialog(R.string.live_following);
                }
            }

            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // Assumes the peer is known. The follow targets the anchor for a user and the user
                // for the anchor.
                User target = isAnchor() ? mWebSocketPresenter.getUser() : mWebSocketPresenter.getAnchor();
                params.put("f_source", String.valueOf(target.getOrigin()));
                params.put("f_uid", String.valueOf(target.getOriginId()));
                return params;
            }

            @Override
            public void onSuccess(JSONObject response) {
                if (!isAnimView || !btnFollowAnchor.isPlaying()) {
                    view.setVisibility(View.GONE);
                } else {
                    view.setTag("followed");
                }
                ToastUtils.Short(R.string.live_follow_success);
            }

            @Override
            public void onFinished() {
                if (!isAnimView) {
                    hideSavingDialog();
                }
            }

            @Override
            public void onFailed(int errorCode, String error) {
                view.setClickable(true);
                if (isAnimView) {
                    btnFollowAnchor.setImageResource(R.drawable.ic_adventure_unfollow);
                }
            }
        }, "follow_anchor", true);
    }

    /**
     * Toggles the speaker flag and mirrors it in the selected state of both speaker-related
     * buttons before reapplying the engine settings.
     */
    private void onSpeakerChanged() {
        mSpeakerOpen = !mSpeakerOpen;
        findViewById(R.id.iv_speaker).setSelected(!mSpeakerOpen);
        findViewById(R.id.tv_camera_switch).setSelected(!mSpeakerOpen);
        onCameraUIChanged();
    }

    /**
     * Popup for the two game commands. The adventure button shows whether the presenter allows it,
     * and a tip appears when it does not. Clicks come back to onClick, which sends the command and
     * dismisses the popup.
     */
    private void showGameOptions(View parent) {
        View popView = getLayoutInflater().inflate(R.layout.popup_window_adventure_game_options, null);
        View btnAdventure = popView.findViewById(R.id.btn_adventure);
        btnAdventure.setOnClickListener(this);
        btnAdventure.setSelected(mWebSocketPresenter.isBtnAdventureEnable);
        popView.findViewById(R.id.tv_adventure_tips).setVisibility(mWebSocketPresenter.isBtnAdventureEnable ? View.GONE : View.VISIBLE);
        popView.findViewById(R.id.btn_true_words).setOnClickListener(this);
        int xOffset = DisplayUtils.dp2Px(8);
        // The vertical offset is 8 dp, negated on versions newer than M.
        int yOffset = Build.VERSION.SDK_INT > Build.VERSION_CODES.M ? -xOffset : xOffset;
        PopupManager.getInstance().makePopupWindow(this, DisplayUtils.dp2Px(160),
                DisplayUtils.dp2Px(121), popView, getResources().getColor(R.color.transparent))
                .showLocationWithAnimation(this, parent, 0, yOffset, Gravity.NO_GRAVITY);
    }

    /**
     * Recomputes mCameraOpen for the calling side: on video, anchors always open it and viewers
     * follow the saved switch; on audio it is closed. The large waiting layout is used whenever
     * the local camera is off, and the result is pushed to the engine.
     */
    private void onCameraSwitchChanged() {
        boolean isVideo = mWebSocketPresenter.isVideoCallType();
        mCameraOpen = isVideo && (isAnchor() || isCameraSwitchOpen());
        TextView tvCameraSwitch = (TextView) findViewById(R.id.tv_camera_switch);
        if (isVideo) {
            // Anchors never see the camera switch.
            tvCameraSwitch.setVisibility(isAnchor() ? View.GONE : View.VISIBLE);
            tvCameraSwitch.setSelected(mCameraOpen);
            if (mCameraOpen) {
                tvCameraSwitch.setText("关闭摄像头");
                findViewById(R.id.container_waiting_normal).setVisibility(View.VISIBLE);
                findViewById(R.id.container_waiting_big).setVisibility(View.GONE);
            } else {
                tvCameraSwitch.setText("开启摄像头");
                findViewById(R.id.container_waiting_normal).setVisibility(View.GONE);
                findViewById(R.id.container_waiting_big).setVisibility(View.VISIBLE);
            }
        } else {
            findViewById(R.id.container_waiting_normal).setVisibility(View.GONE);
            findViewById(R.id.container_waiting_big).setVisibility(View.VISIBLE);
            tvCameraSwitch.setVisibility(View.GONE);
        }
        onCameraUIChanged();
    }

    /**
     * Sends CLOSE, then acts on the state read before sending. When not on a call, the activity
     * finishes; when on a call without a socket, the presenter's close handling runs directly. On
     * a connected call nothing more happens here.
     */
    public void doClose() {
        boolean isOnCall = mWebSocketPresenter.isOnCall();
        mWebSocketPresenter.sendDialRequest(DialRequestType.CLOSE);
        if (!isOnCall) {
            finish();
        } else if (!mWebSocketPresenter.isConnected()) {
            mWebSocketPresenter.onVideoChatClose();
        }
    }

    /**
     * Applies the local switches to the Agora engine when it exists. Audio mute follows mAudioOpen
     * for both roles. Video calls also update the mic presenter's view layout.
     */
    private void onCameraUIChanged() {
        RtcEngine mRtcEngine = rtcEngine();
        if (mRtcEngine != null) {
            // Only viewers have their local video enabled and unmuted according to mCameraOpen. An
            // anchor's video is left as it is.
            if (!isAnchor()) {
                mRtcEngine.enableLocalVideo(mCameraOpen);
                mRtcEngine.muteLocalVideoStream(!mCameraOpen);
            }
            mRtcEngine.muteLocalAudioStream(!mAudioOpen);
        }
        if (mWebSocketPresenter.isVideoCallType()) {
            mMicPresenter.onCameraUIChanged(isAnchor(), mWebSocketPresenter.isAccepter(), mCameraOpen, mWebSocketPresenter.isCalling());
        }
    }

    /**
     * Opens the camera once the renderer's texture exists. A failure shows a toast on the next
     * posted run and is reported, but the face renderer and video source are still set up. The
     * availability event is reported with the camera, worker and renderer state.
     */
    @Override
    public void onSurfaceTextureAvailable() {
        Logger.d(TAG, "live onSurfaceTextureAvailable");
        if (mCamera != null) {
            try {
                mCamera.setUpCamera();
            } catch (final Throwable e) {
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.Long("也许你的摄像头打不开哦~");
                    }
                });
                StatAgent.onEvent(this, "1v1_camera_open_failed",
                        String.valueOf(AccountManager.getInstance().getUserInfoProvider().getUserId()),
                        e.toString(), "","");
            }
            if (fuRenderer != null) fuRenderer.onSurfaceCreated();
            mMicPresenter.setVideoSource();
        }
        StatAgent.onEvent(this, "1v1_camera_surface_available",
                String.valueOf(AccountManager.getInstance().getUserInfoProvider().getUserId()),
                String.valueOf(isCameraEnabled()), String.valueOf(worker()), String.valueOf(fuRenderer));
    }

    /**
     * Anchors pass height and width swapped compared with viewers. The connected layout is applied
     * right after.
     */
    public void onPrepareMic(String micChannel, int width, int height) {
        if (!isAnchor()) {
            mMicPresenter.doMicConnect(micChannel, width, height);
        } else {
            mMicPresenter.doMicConnect(micChannel, height, width);
        }
        onMicConnected();
    }

    /**
     * Releases the camera and the face renderer's surface resources, then reports the event.
     */
    @Override
    public void onSurfaceTextureDestroyed() {
        Logger.d(TAG, "live onSurfaceTextureDestroyed");
        if (mCamera != null) {
            mCamera.releaseCamera();
        }

        if (fuRenderer != null) fuRenderer.onSurfaceDestroyed();
        StatAgent.onEvent(this, "1v1_camera_surface_destroyed",
                String.valueOf(AccountManager.getInstance().getUserInfoProvider().getUserId()),
                String.valueOf(isCameraEnabled()), String.valueOf(worker()), String.valueOf(fuRenderer));
    }

    /**
     * Forwards each camera texture with the camera's size and orientation to the mic presenter.
     */
    @Override
    public void onDrawFrame(int mTextureId) {
        if(mCamera != null){
            mMicPresenter.onDrawFrame(mTextureId, mCamera.getCameraWidth(), mCamera.getCameraHeight(), mCamera.getCameraOrientation());
        }
    }

    /**
     * 开通视频时调用
     */
    public void onMicConnected() {
        StatAgent.onEvent(this, "1v1_camera",
                String.valueOf(AccountManager.getInstance().getUserInfoProvider().getUserId()),
                String.valueOf(isCameraEnabled()), "", "");
        onCameraUIChanged();
        releaseVideoPlayer();

        mRecyclerView.setVisibility(View.VISIBLE);
        findViewById(R.id.ll_action).setVisibility(View.VISIBLE);
        boolean isVideoCall = mWebSocketPresenter.isVideoCallType();
        findViewById(R.id.btn_close).setSelected(!isVideoCall);
        findViewById(R.id.tv_report).setVisibility(View.VISIBLE);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) findViewById(R.id.tv_report).getLayoutParams();
        if (isVideoCall) {
            findViewById(R.id.container_waiting).setVisibility(View.GONE);
            findViewById(R.id.container_waiting_bg).setVisibility(View.GONE);
            tvCallDuration.setVisibility(View.VISIBLE);
            findViewById(R.id.ll_anchor_info).setVisibility(isAnchor() ? View.VISIBLE : View.GONE);
            findViewById(R.id.ll_user_info).setVisibility(isAnchor() ? View.GONE : View.VISIBLE);
            findViewById(R.id.textureViewContainer).setVisibility(View.VISIBLE);

            findViewById(R.id.surfaceViewContainer1).setVisibility(View.VISIBLE);
            findViewById(R.id.surfaceViewContainer2).setVisibility(View.VISIBLE);
            findViewById(R.id.fl_beauty).setVisibility(View.VISIBLE);
            findViewById(R.id.iv_blur).setVisibility(View.VISIBLE);
            findViewById(R.id.iv_switch_camera).setVisibility(View.VISIBLE);
            findViewById(R.id.iv_speaker).setVisibility(View.GONE);
            findViewById(R.id.iv_mute).setVisibility(View.GONE);
            layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
            layoutParams.topMargin = DisplayUtils.dp2Px(isAnchor() ? 70 : 56);
        } else {
            //audio call
            findViewById(R.id.container_waiting).setVisibility(View.VISIBLE);
            findViewById(R.id.container_waiting_bg).setVisibility(View.VISIBLE);
            findViewById(R.id.container_waiting_normal).setVisibility(View.GONE);
            findViewById(R.id.container_waiting_big).setVisibility(View.VISIBLE);
            findViewById(R.id.ll_call_action).setVisibility(View.GONE);
            findViewById(R.id.ll_user_handoff).setVisibility(View.GONE);
            findViewById(R.id.textureViewContainer).setVisibility(View.GONE);

            findViewById(R.id.surfaceViewContainer1).setVisibility(View.GONE);
            findViewById(R.id.surfaceViewContainer2).setVisibility(View.GONE);
            findViewById(R.id.ll_anchor_info).setVisibility(isAnchor() ? View.VISIBLE : View.GONE);
            tvCallDuration.setVisibility(View.GONE);
            findViewById(R.id.ll_user_info).setVisibility(View.GONE);
            findViewById(R.id.fl_beauty).setVisibility(View.GONE);
            findViewById(R.id.iv_blur).setVisibility(View.GONE);
            findViewById(R.id.iv_switch_camera).setVisibility(View.GONE);
            findViewById(R.id.iv_speaker).setVisibility(View.GONE);
            findViewById(R.id.iv_mute).setVisibility(View.VISIBLE);
            layoutParams.gravity = Gravity.RIGHT | Gravity.TOP;
            layoutParams.topMargin = DisplayUtils.dp2Px(10);
        }
        AccountManager.addSupportForTransparentStatusBarMargin(findViewById(R.id.tv_report));
        // Follow buttons appear only for a peer not yet followed, and the big animated one only on
        // audio calls.
        if (!isAnchor()) {
            User anchor = mWebSocketPresenter.getAnchor();
            findViewById(R.id.tv_follow).setVisibility(anchor.isFollow() ? View.GONE : View.VISIBLE);
            btnFollowAnchor.setVisibility(anchor.isFollow() || isVideoCall ? View.GONE : View.VISIBLE);
        } else {
            User user = mWebSocketPresenter.getUser();
            findViewById(R.id.tv_follow_user).setVisibility(user.isFollow() ? View.GONE : View.VISIBLE);
        }
        // The carousel timer and countdowns stop, and the notification is cleared again.
        clearRefreshAvatarBackgroundTimer();
        cancelAdventureNotification();
    }

    /**
     * Stops the carousel runnable and hides every background layer and countdown. Index -1 makes
     * any later run start from the avatar.
     */
    private void clearRefreshAvatarBackgroundTimer() {
        mRefreshGalleryIndex = -1;
        removeDelayed(mRefreshAvatarBackgroundRunnable);
        mTextureView.setVisibility(View.GONE);
        findViewById(R.id.image_carousel_in).setVisibility(View.GONE);
        findViewById(R.id.image_carousel_out).setVisibility(View.GONE);
        progressBarBig.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Returns to a blank screen: it hides the waiting, alert and call panels, closes one open
     * overlay, empties the chat list and closes the media connection, then flushes stats.
     */
    public void onMicDisconnected() {
        findViewById(R.id.container_waiting).setVisibility(View.GONE);
        findViewById(R.id.container_waiting_bg).setVisibility(View.GONE);
        setBalanceAlertVisibility(View.INVISIBLE);
        clearRefreshAvatarBackgroundTimer();

        onInterceptBackEvent();
        mItems.clear();
        mAdapter.notifyDataSetChanged();
        mRecyclerView.setVisibility(View.GONE);
        findViewById(R.id.ll_anchor_info).setVisibility(View.GONE);
        findViewById(R.id.ll_user_info).setVisibility(View.GONE);
        findViewById(R.id.ll_action).setVisibility(View.GONE);
        findViewById(R.id.tv_report).setVisibility(View.GONE);
        mMicPresenter.closeMicConnect();
        StatAgent.flush(getApplicationContext());
    }

    /**
     * Cancels notification id 20000. This runs when the views are built, when the call connects
     * and on destroy.
     */
    private void cancelAdventureNotification() {
        NotificationUtils.cancelNotification(this, 20000);
    }

    /**
     * 拦截返回键
     */
    private boolean onInterceptBackEvent() {
        if (mGiftBox.isShowing()) {
            mGiftBox.hide();
        } else if (mUserCardDialog != null && mUserCardDialog.isShowing() && mUserCardDialog.getWindow() != null) {
            mUserCardDialog.dismiss();
        } else if (mBeautyDialog != null && mBeautyDialog.isShowing() && mBeautyDialog.getWindow() != null) {
            mBeautyDialog.dismiss();
        } else if (PopupManager.getInstance().isShowing()) {
            PopupManager.getInstance().dismiss();
        } else {
            return true;
        }
        DisplayUtils.setTransparentNavigationBar(getActivity());
        return false;
    }

    @Override
    public void finish() {
        super.finish();
        User user = isAnchor() ? mWebSocketPresenter.getUser() : mWebSocketPresenter.getAnchor();
        AccountManager.getInstance().getUserInfoProvider().getStatService().onFollowEvent(user);
        mMicPresenter.closeMicConnect();
        // Viewers also drop the socket, while anchors keep theirs.
        if (!isAnchor()) {
            mWebSocketPresenter.disconnect();
        }
        StatAgent.flush(getApplicationContext());
        // When this screen was the task root, the main screen is opened.
        if (isTaskRoot()) {
            AccountManager.getInstance().getUserInfoProvider().toMain(this);
        }
    }

    /**
     * Releases the player. When a full loop was cached, it renames the cache file to its final
     * name so playVideo can play it from disk next time.
     */
    public void releaseVideoPlayer() {
        if (mVideoPlayer != null) {
            mVideoPlayer.release();
            mVideoPlayer = null;
        }

        if (mVideoCacheComplete && !TextUtils.isEmpty(mVideoUrl)) {
            String videoMd5 = EncryptUtils.encryptMD5(mVideoUrl);
            String videoFolder = Environment.getExternalStorageDirectory() + "/Android/data/qsbk.app.live/video/";
            String cacheFile = videoFolder + "cache/" + videoMd5;
            File videoCacheFile = new File(cacheFile);
            if (videoCacheFile.exists()) {
                String videoFile = videoFolder + videoMd5;
                videoCacheFile.renameTo(new File(videoFile));
                videoCacheFile.delete();
            }
        }
        mVideoPlaying = false;
    }

    /**
     * Releases the face renderer, the presenters' references, the phone receiver, the gift box
     * resources, the player, any popup and the notification, then clears memory image caches.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (fuRenderer != null) fuRenderer.onSurfaceDestroyed();
        mMicPresenter.detachActivity();
        mWebSocketPresenter.detachActivity();
        if (mPhoneStateReceiver != null) {
            unregisterReceiver(mPhoneStateReceiver);
            mPhoneStateReceiver.onDestroy();
            mPhoneStateReceiver = null;
        }
        if (mGiftBox != null) {
            mGiftBox.releaseResource();
        }
        releaseVideoPlayer();
        PopupManager.getInstance().dismiss();
        cancelAdventureNotification();
        System.gc();
        AccountManager.getInstance().getImageProvider().clearMemoryCaches();
    }


    /**
     * Maps filter names to stat codes 2 to 6. "origin" and any unknown name give 1.
     */
    private int getFilterType(String name) {

        switch (name) {
            case "ziran":
                return 2;
            case "danya":
                return 3;
            case "fennen":
                return 4;
            case "qingxin":
                return 5;
            case "hongrun":
                return 6;
            default:
            case "origin":
                return 1;

        }


    }


    /**
     * Saves the current beauty values every time and reports them only when at least 5 minutes
     * passed since the previous call or since the activity was created. Example: changes at minute
     * 6 and minute 7 report once with a duration of 6 minutes; the second is only saved.
     */
    private void statBeautyParams() {

        long current = System.currentTimeMillis();
        if (current - lastTime >= 5 * 60 * 1000) {
            String beautyParams = fuRenderer.getFaceBeautyColorLevel() + "," + fuRenderer.getFaceBeautyCheekThin() + "," + fuRenderer.getFaceBeautyBlurLevel() / 6.0f + "," + fuRenderer.getFaceBeautyEnlargeEye();
            statEventDuration("filter_infos", "" + getFilterType(fuRenderer.getFilterName()), current - lastTime, beautyParams, "", "");
        }

        lastTime = current;
        // Blur is saved divided by 6, back in the 0 to 1 range that initFaceU expects.
        PrefsStore.instance().putFloat("beauty_blur", fuRenderer.getFaceBeautyBlurLevel() / 6.0f);
        PrefsStore.instance().putFloat("beauty_thin", fuRenderer.getFaceBeautyCheekThin());
        PrefsStore.instance().putFloat("beauty_color", fuRenderer.getFaceBeautyColorLevel());
        PrefsStore.instance().putFloat("beauty_eye", fuRenderer.getFaceBeautyEnlargeEye());
        PrefsStore.instance().putString("beauty_filter", fuRenderer.getFilterName());
    }

    /**
     * Time of the last beauty change. It starts at construction so that the first report measures
     * from there.
     */
    private long lastTime = System.currentTimeMillis();

    @Override
    public void onEffectActivated(String s) {
        // 道具贴纸 设置贴纸
        if (fuRenderer != null) {
            fuRenderer.onEffectItemSelected(s);
        }
    }

    /**
     * Volume keys are consumed here so the custom volume view shows instead of the system one.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        int direction;
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                direction = AudioManager.ADJUST_RAISE;
                adjustVolume(direction);
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                direction = AudioManager.ADJUST_LOWER;
                adjustVolume(direction);
                return true;
        }

        return super.onKeyDown(keyCode, event);
    }


    /**
     * Adjusts the voice-call stream during a call and the music stream before it. Flag 0 leaves
     * out the system volume UI, and mVolumeControllerView shows the new level instead.
     */
    private void adjustVolume(int direction) {
        int streamType = !mWebSocketPresenter.isOnCall() ? AudioManager.STREAM_MUSIC : AudioManager.STREAM_VOICE_CALL;

        VolumeManager.getInstance().getAudioManager().adjustStreamVolume(streamType, direction, 0);

        int currentVolume = VolumeManager.getInstance().getCurrentVolume(streamType);
        int maxVolume = VolumeManager.getInstance().getMaxVolume(streamType);

        mVolumeControllerView.setVolume(currentVolume, maxVolume, direction);
    }


    /**
     * Handles request code 30001. On success the first-charge entry is hidden and gifts reloaded.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (30001 == requestCode) {
            if (Activity.RESULT_OK == resultCode) {
                mGiftBox.hideFirstCharge();
                mGiftBox.initGiftView();

                // If the balance now covers the call price, the alert countdown is cancelled.
                // Before a call the socket reconnects and the method returns; during one
                // CHARGE_SUCCESS is sent.
                if (mAdventure != null && !mPayPresenter.isInsufficientBalance(mWebSocketPresenter.isVideoCallType() ? mAdventure.price : mAdventure.audio_price)) {
                    setBalanceAlertVisibility(View.INVISIBLE);
                    if (mBalanceAlertAnimator != null) {
                        mBalanceAlertAnimator.cancel();
                        mBalanceAlertAnimator = null;
                    }

                    if (!mWebSocketPresenter.isOnCall()) {
                        mWebSocketPresenter.onConnect();
                        return;
                    } else {
                        mWebSocketPresenter.sendDialRequest(DialRequestType.CHARGE_SUCCESS);
                    }
                }
            }
            // In every other case, a screen not on a call closes.
            if (!mWebSocketPresenter.isOnCall()) {
                doClose();
            }
        }
    }

    public String getLivePushUrl(){
        return mWebSocketPresenter.getLivePushUrl();
    }

    public boolean isRetweetUserVideo(){
        return mWebSocketPresenter.isRetweetUserVideo();
    }

    @Override
    public void onCallIdle() {

    }

    /**
     * Answering a phone call ends this call.
     */
    @Override
    public void onCallOffHook() {
        doClose();
    }


    /**
     * Raw touch coordinates. A 0 in lastX or lastY means there is no previous point. downX and
     * downY restart whenever the drag reverses, so the release measures only the last stretch.
     */
    private int lastY, offsetY,downY,downX, offsetX;
    private int lastX;

    /**
     * Drags the message panel sideways and snaps it on release. It returns false, so the click
     * listeners on the same views still fire.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        int currentY = (int) event.getRawY();
        int currentX = (int) event.getRawX();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = currentY;
                downY = currentY;
                lastX = currentX;
                downX = currentX;
                break;
            case MotionEvent.ACTION_MOVE:
                // A reversal of direction, or an unset downX, restarts the measured stretch from
                // the current point.
                if ((offsetX > 0 && (currentX - lastX) < 0) || (offsetX < 0 && currentX - lastX > 0) || downX == 0) {
                    downX = currentX;
                }

                if ((offsetY > 0 && (currentY - lastY) < 0) || (offsetY < 0 && currentY - lastY > 0) || downY == 0) {
                    downY = currentY;
                }

                if (lastX != 0) {
                    offsetX = currentX - lastX;
                }
                
                if (lastY != 0) {
                    offsetY = currentY - lastY;
                }

                Logger.d("Scroll","offsetX:" + offsetX + ", rawX:" + currentX + ", lastX:" + lastX);
                // Moves only when the step is over 10 px and mostly horizontal, with vertical
                // movement less than a third of it. The scroll is clamped to plus or minus one
                // screen width.
                if (Math.abs(offsetX) > 10 && Math.abs(offsetY)*3 < Math.abs(offsetX)) {
                    // Moving the finger right by 20 px scrolls by -20, so the content follows the
                    // finger.
                    mScrollView.scrollBy(-offsetX, 0);
                    if (mScrollView.getScrollX() > mScreenWidth) {
                        mScrollView.scrollTo(mScreenWidth, 0);
                    } else if (mScrollView.getScrollX() < -mScreenWidth) {
                        mScrollView.scrollTo(-mScreenWidth, 0);
                    }
                }

                lastY = currentY;
                lastX = currentX;
                break;
            case MotionEvent.ACTION_UP:
                // Snaps to one full screen on the side already entered when the last stretch
                // exceeds a quarter screen. Example at 1080 px: with scroll above 0 and a release
                // 300 px left of downX, 300 > 270, so it snaps to 1080.
                int upX = downX - currentX;
                if (mScrollView.getScrollX() > 0 && upX > mScreenWidth / 4) {
                    scrollTo(mScrollView, mScreenWidth);
                } else if (mScrollView.getScrollX() < 0 && upX < -mScreenWidth / 4) {
                    scrollTo(mScrollView, -mScreenWidth);
                } else if (Math.abs(mScrollView.getScrollX()) < mScreenWidth) {
                    scrollTo(mScrollView, 0);
                }
                lastX = 0;
                lastY = 0;
                break;
            default:
                break;
        }
        return false;
    }
    
    /**
     * Animates the scroll in 25 steps 10 ms apart. The last step jumps straight to the target to
     * absorb integer rounding.
     */
    private void scrollTo(final View view, final int x) {
        final int wLoop = 25;
        // Example: from 0 to 1080 each step is 43 px, which reaches 1032 after 24 steps and
        // exactly 1080 on the last.
        final int offset = (x - view.getScrollX()) / wLoop;
        
        for (int i = 0; i < wLoop; i++) {
            final int index = i;
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (index < wLoop - 1) {
                        view.scrollBy(offset, 0);
                    } else {
                        view.scrollTo(x, 0);
                    }
                }
            }, i * 10);
        }
    }

    /**
     * Recounts the elapsed seconds from mMicConnectedTime every second while on a call. The ring
     * shows the seconds within the current minute.
     */
    private Runnable mRefreshCallDurationRunnable = new Runnable() {

        @Override
        public void run() {
            long totalTime = (System.currentTimeMillis() - mMicConnectedTime) / 1000;
            String time = TimeUtils.formatDuration(totalTime);
            tvCallDuration.setText("通话 " + time);
            tvUserDuration.setText("通话 " + time);
            tvTipsBig.setText(time);
            totalTime = totalTime % 60;
            mProgressView.setProgress(totalTime);
            // At second 59 the ring fills to 60 and pulses to 1.3 times its size over 400 ms. The
            // tag blocks a second pulse until the first ends. Example: 119 s gives 119 % 60 = 59
            // and a pulse.
            if (totalTime >= 59 && mProgressView.getTag() == null) {
                mProgressView.setProgress(60);
                mProgressView.setTag("anim");
                ObjectAnimator objectAnimatorX = ObjectAnimator.ofFloat(mProgressView, "scaleX", 1, 1.3f, 1);
                ObjectAnimator objectAnimatorY = ObjectAnimator.ofFloat(mProgressView, "scaleY", 1, 1.3f, 1);
                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.playTogether(objectAnimatorX, objectAnimatorY);
                animatorSet.setDuration(400);
                animatorSet.start();

                animatorSet.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        mProgressView.setTag(null);
                    }
                });
            }

            // The loop stops on its own once the call ends.
            if (mWebSocketPresenter.isOnCall()) {
                postDelayed(this, 1000);
            }
        }
    };

    /**
     * Carousel position: -1 means the next run starts from the avatar; otherwise it is the next
     * gallery index to load.
     */
    private int mRefreshGalleryIndex = -1;
    private Runnable mRefreshAvatarBackgroundRunnable = new Runnable() {

        // Returns the gallery image at the index and advances it. At -1 or past the end it returns
        // the avatar and sets the index to 0. Example with two images: avatar, image 0, image 1,
        // then the avatar again.
        private String getNextShowUrl(User profile) {
            String url;
            if (mRefreshGalleryIndex >= 0 && mRefreshGalleryIndex < profile.gallery_urls.size()) {
                url = profile.gallery_urls.get(mRefreshGalleryIndex);
                mRefreshGalleryIndex++;
            } else {
                url = profile.getAvatarOriginUrl();
                mRefreshGalleryIndex = 0;
            }
            return url;
        }

        // Runs only while the local camera is closed or this side is receiving the call; otherwise
        // it hides every background layer. Peers with videos, or with no gallery, get the blurred
        // avatar plus a random video. Others get images crossfading over 1500 ms every 4 s.
        @Override
        public void run() {
            final User profile = !isAnchor() ? mWebSocketPresenter.getAnchor() : mWebSocketPresenter.getUser();

            // The index parity picks the roles of the two views. At an odd index
            // image_carousel_out fades from 1 to 0 while image_carousel_in fades in, and an even
            // index reverses them.
            final SimpleDraweeView inView = (SimpleDraweeView) findViewById(Math.abs(mRefreshGalleryIndex) % 2 == 1 ? R.id.image_carousel_out : R.id.image_carousel_in);
            final SimpleDraweeView outView = (SimpleDraweeView) findViewById(Math.abs(mRefreshGalleryIndex) % 2 == 1 ? R.id.image_carousel_in : R.id.image_carousel_out);

            if (!mCameraOpen || mWebSocketPresenter.isAccepter()) {
                inView.setVisibility(View.VISIBLE);
                if (profile.hasVideoUrls() || !profile.hasGalleryUrls()) {
                    outView.setVisibility(View.GONE);

                    String avatarUrl = profile.getAvatarOriginUrl();
                    AccountManager.getInstance().getImageProvider().loadBlurImage(inView, avatarUrl, 5, 20);

                    if (profile.hasVideoUrls()) {
                        mVideoUrl = profile.getRandomVideoUrl();
                    }

                    if (!TextUtils.isEmpty(mVideoUrl)) {
                        mTextureView.setVisibility(View.VISIBLE);
                        // If the surface is not ready yet, playVideo is retried once after 500 ms.
                        if (mSurface != null) playVideo();
                        else {
                            postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    playVideo();
                                }
                            }, 500);
                        }
                    } else {
                        mTextureView.setVisibility(View.GONE);
                    }
                } else {
                    //show image carousel
                    mTextureView.setVisibility(View.GONE);
                    outView.setVisibility(View.VISIBLE);

                    // The first run fills both views without animation, with the avatar and the
                    // first gallery image, leaving the index at 1.
                    if (mRefreshGalleryIndex == -1) {
                        inView.setImageURI(getNextShowUrl(profile));
                        outView.setImageURI(getNextShowUrl(profile));
                    } else {
                        // After each fade the view that faded out loads the next url, ready for
                        // the following swap.
                        ObjectAnimator objectAnimatorIn = ObjectAnimator.ofFloat(inView, "alpha", 1, 0);
                        ObjectAnimator objectAnimatorOut = ObjectAnimator.ofFloat(outView, "alpha", 0, 1);
                        AnimatorSet animatorSet = new AnimatorSet();
                        animatorSet.playTogether(objectAnimatorIn, objectAnimatorOut);
                        animatorSet.setDuration(1500);
                        animatorSet.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                inView.setImageURI(getNextShowUrl(profile));
                            }
                        });
                        animatorSet.start();
                    }
                    // Reposts itself every 4 s until clearRefreshAvatarBackgroundTimer removes it.
                    postDelayed(this, 4000);
                }
            } else {
                mTextureView.setVisibility(View.GONE);
                inView.setVisibility(View.GONE);
                outView.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Fetches the verification state and stores its code and manual values on the current user.
     */
    public static void requestAuthInfo(final Runnable runnable) {
        HttpClient.getInstance().get(ApiEndpoints.AUTH_IS_VERIFIED, new RequestCallback() {
            @Override
            public Map<String, String> getParams() {
                Map map = new HashMap();
                map.put("source", "" + AccountManager.getInstance().getUserInfoProvider().getUserOrigin());
                map.put("source_id", "" + AccountManager.getInstance().getUserInfoProvider().getUserId());
                return map;
            }

            @Override
            public void onSuccess(ApiResponse response) {
                int verifyLevel = response.getSimpleDataInt("code");
                int manual = response.getSimpleDataInt("manual");
                User user = AccountManager.getInstance().getUserInfoProvider().getUser();
                user.setVerifyCode(verifyLevel, manual);
                AccountManager.getInstance().getUserInfoProvider().setUser(user);
            }

            @Override
            public void onFinished() {
                // The runnable runs after success and failure alike, so callers must re-read the
                // user's code rather than assume it changed.
                if (runnable != null) {
                    runnable.run();
                }
            }
        });
    }

    @Override
    protected boolean isNeedImmersiveNavigationBar() {
        return true;
    }

    @Override
    protected boolean isStatusBarTransparent() {
        return true;
    }
}
