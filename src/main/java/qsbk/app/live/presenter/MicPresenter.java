package qsbk.app.live.presenter;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.AgoraVideoFrame;
import qsbk.app.core.utils.AccountManager;
import qsbk.app.core.utils.DisplayUtils;
import qsbk.app.core.utils.Logger;
import qsbk.app.live.R;
import qsbk.app.live.ui.adventure.AdventureActivity;

/**
 * The call's RTC side: joins the channel the server named, feeds the camera renderer's frames to
 * the engine, and lays out the local preview (full screen before the call, a small window in it).
 */
public class MicPresenter extends IRtcEngineEventHandler {
    private AdventureActivity mActivity;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    public boolean mUserCameraOpen = true;
    private boolean mMicConnected, mJoined, mExternalSource;
    private int mVideoWidth, mVideoHeight;

    public MicPresenter(AdventureActivity activity) {
        mActivity = activity;
    }


    public void doMicConnect(String channel, int width, int height) {
        if (mActivity == null || mMicConnected) return;
        mVideoWidth = width;
        mVideoHeight = height;
        mActivity.initWorkerThread();
        mActivity.event().addEventHandler(this);
        mMicConnected = true;
        mActivity.worker().joinChannel(channel, (int) AccountManager.getInstance().getUserInfoProvider().getUserId());
    }

    @Override
    public void onJoinChannelSuccess(final String channel, int uid, int elapsed) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!mMicConnected || mActivity == null) return;
                Logger.d("MicPresenter", "joined " + channel);
                mJoined = true;
                if (mExternalSource && mActivity.rtcEngine() != null) {
                    mActivity.rtcEngine().setExternalVideoSource(true, true, true);
                }
            }
        });
    }

    public void closeMicConnect() {
        if (!mMicConnected || mActivity == null) return;
        mMicConnected = false;
        mJoined = false;
        if (mActivity.event() != null) mActivity.event().removeEventHandler(this);
        mActivity.deInitWorkerThread();
        resetVideoView();
    }

    /** The camera renderer is ready: its frames become the call's video. */
    public void setVideoSource() {
        mExternalSource = true;
        RtcEngine engine = mActivity != null ? mActivity.rtcEngine() : null;
        if (engine != null && mJoined) engine.setExternalVideoSource(true, true, true);
    }

    public void onDrawFrame(int textureId, int width, int height, int orientation) {
        RtcEngine engine = mJoined && mActivity != null ? mActivity.rtcEngine() : null;
        if (engine == null) return;
        AgoraVideoFrame frame = new AgoraVideoFrame();
        frame.format = AgoraVideoFrame.FORMAT_TEXTURE_2D;
        frame.textureID = textureId;
        frame.stride = width;
        frame.height = height;
        frame.rotation = orientation;
        frame.timeStamp = System.currentTimeMillis();
        engine.pushExternalVideoFrame(frame);
    }

    /** Local preview full screen, no remote views. */
    public void resetVideoView() {
        if (mActivity == null) return;
        ((ViewGroup) mActivity.findViewById(R.id.surfaceViewContainer1)).removeAllViews();
        ((ViewGroup) mActivity.findViewById(R.id.surfaceViewContainer2)).removeAllViews();
        layoutPreview(false);
    }

    /**
     * The preview shows while this side's camera is on (the anchor's always), full screen while
     * ringing and as the small window once the call runs.
     */
    public void onCameraUIChanged(boolean isAnchor, boolean isAccepter, boolean cameraOpen, boolean isCalling) {
        if (mActivity == null) return;
        mActivity.findViewById(R.id.textureViewContainer).setVisibility(cameraOpen || isAnchor ? View.VISIBLE : View.INVISIBLE);
        layoutPreview(mMicConnected && !isCalling);
    }

    private void layoutPreview(boolean small) {
        View preview = mActivity.findViewById(R.id.textureViewContainer);
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) preview.getLayoutParams();
        lp.width = small ? DisplayUtils.dp2Px(mVideoWidth > mVideoHeight ? 150 : 100) : ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = small ? DisplayUtils.dp2Px(mVideoWidth > mVideoHeight ? 100 : 150) : ViewGroup.LayoutParams.MATCH_PARENT;
        lp.topMargin = small ? DisplayUtils.dp2Px(80) : 0;
        lp.rightMargin = small ? DisplayUtils.dp2Px(10) : 0;
        lp.gravity = small ? android.view.Gravity.TOP | android.view.Gravity.RIGHT : android.view.Gravity.NO_GRAVITY;
        preview.setLayoutParams(lp);
    }

    public void detachActivity() {
        closeMicConnect();
        mHandler.removeCallbacksAndMessages(null);
        mActivity = null;
    }
}
