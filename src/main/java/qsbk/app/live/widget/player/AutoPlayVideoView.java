/*
 * Plays a looping video on a TextureView over a cover image inside a rounded card, and sizes
 * itself from the video's dimensions. The player is created lazily in prepare, which plays a
 * previously saved local file if one exists or else streams the URL while giving the player a
 * cache path. release and stop free the player, so the next play prepares a new one. Surface
 * creation, window focus and the auto-play flag decide when preparing starts, and a fair lock
 * serialises the surface callback with preparation. When the player reports that caching is
 * complete, onDetachedFromWindow saves the streamed file for later local playback.
 */
package qsbk.app.live.widget.player;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.facebook.drawee.view.AspectRatioMeasure;
import com.facebook.drawee.view.SimpleDraweeView;
import com.qiushibaike.statsdk.StatAgent;

import java.util.concurrent.locks.ReentrantLock;

import qsbk.app.core.utils.DisplayUtils;
import qsbk.app.core.utils.FileUtils;
import qsbk.app.core.utils.FolderUtils;
import qsbk.app.core.utils.Logger;
import qsbk.app.core.utils.NetworkManager;
import qsbk.app.core.utils.ToastUtils;
import qsbk.app.live.R;
import qsbk.app.live.utils.LiveVideoCache;
import qsbk.app.live.utils.LiveVideoPaths;
import qsbk.app.live.utils.ViewUtils;
import qsbk.app.ye.videotools.player.VideoPlayer;

public class AutoPlayVideoView extends LinearLayout {
    private static final String TAG = "AutoPlayVideoView";

    private Context mContext;

    private TextureView mTextureView;
    private SimpleDraweeView mCoverView;
    private ImageView mPlayBtnIV;
    private VideoPlayer mVideoPlayer;

    private Surface mSurface;
    private int mSurfaceWidth;
    private int mSurfaceHeight;
    private String mVideoPath;
    /**
     * Fair lock held while the surface fields are written and prepare is entered from the surface
     * callback.
     */
    private ReentrantLock mMutexLock;
    /**
     * True from the end of prepare until release or stop reset it.
     */
    private boolean mutex = false;

    /**
     * Set when the player reports full buffering or completion; onDetachedFromWindow checks it to
     * save the streamed file.
     */
    private boolean mCacheComplete = false;
    private boolean mIsPlaying = false;
    private boolean mHasWindowFocus = true;
    private boolean mAutoPlay = false;
    private boolean mMute = true;

    /**
     * Set only when streaming starts and stays 0 for local playback, so onPrepared logs a load
     * time only for network loads; stop resets it.
     */
    private long mBeginLoadtime = 0;
    private boolean reportBreakPoint = true;


    private final AspectRatioMeasure.Spec mMeasureSpec = new AspectRatioMeasure.Spec();
    private float mAspectRatio = 0.0f;
    private PlaybackListener mOnPlayListener;
    private boolean mHidePlayIcon = false;
    /**
     * Position as a percentage of mLastDuration, captured in release and stop. For example, 15000
     * ms into a 60000 ms video gives 25.0.
     */
    private float mLastPlayProgress = 0;
    private long mLastDuration;

    public float getLastPlayProgress(){
        return mLastPlayProgress;
    }

    public AutoPlayVideoView(Context context) {
        this(context,null);
    }

    public AutoPlayVideoView(Context context, AttributeSet attrs){
        this(context,attrs,0);
    }

    public AutoPlayVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initWidget(context);
    }

    /**
     * Base unit for calculateSpace: a third of the screen width minus 20dp. If dp2Px(20) is 60 on
     * a 1080-pixel screen, this is 340.
     */
    private int mLineHeight = (DisplayUtils.getScreenWidth() - DisplayUtils.dp2Px(20)) / 3;

    private void initWidget(Context context) {
        mContext = context;
        mMutexLock = new ReentrantLock(true);
        View layout = LayoutInflater.from(context).inflate(R.layout.layout_auto_video_player_view, this);
        ViewUtils.setCornerAfterLollipop(layout, DisplayUtils.dp2Px(5));
        mCoverView = (SimpleDraweeView) layout.findViewById(R.id.cover);
        mPlayBtnIV = (ImageView) layout.findViewById(R.id.play_btn);
        mTextureView = (TextureView) layout.findViewById(R.id.textureView);
        mTextureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
                Logger.d(TAG, "onSurfaceTextureUpdated");
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
                Logger.d(TAG, "onSurfaceTextureSizeChanged");
            }

            // Returning true lets the TextureView free the SurfaceTexture; the Surface wrapping it
            // and the player drawing to it are released first.
            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
                Logger.d(TAG, "onSurfaceTextureDestroyed");
                if (mSurface != null) {
                    mSurface.release();
                    mSurface = null;
                }
                release();
                return true;
            }

            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
                Logger.d(TAG, "onSurfaceTextureAvailable width:" + width + "  height:" + height + ", object:" + AutoPlayVideoView.this.toString());
                // Auto-play starts here only when the window also has focus; otherwise play() or
                // toPlay() must be called later.
                mMutexLock.lock();
                mSurface = new Surface(surfaceTexture);
                mSurfaceWidth = width;
                mSurfaceHeight = height;
                if (mAutoPlay && mHasWindowFocus) {
                    prepare(mSurface, mSurfaceWidth, mSurfaceHeight);
                }
                mMutexLock.unlock();
            }
        });
    }

    public void loadCover(String imgUrl) {
        mCoverView.setImageURI(imgUrl);
    }

    public void setVideoPath(String path) {
        mVideoPath = path;
        Logger.d(TAG, "setVideoPath videoPath:" + path + ", object:" + this.toString());
    }

    private void invokePrepare() {
        mMutexLock.lock();
        if (mSurface != null && !mutex) {
            prepare(mSurface, mSurfaceWidth, mSurfaceHeight);
        }
        mMutexLock.unlock();
    }

    public boolean hasSetVideoPath() {
        return !TextUtils.isEmpty(mVideoPath);
    }

    public boolean isVideoPlaying() {
        return mIsPlaying;
    }

    private void prepare(final Surface surface, final int surfaceWidth, final int surfaceHeight) {
        prepare(surface, surfaceWidth, surfaceHeight, true);
    }

    /**
     * Does nothing until setVideoPath has been called. An existing player is reused, so a
     * re-prepare from the error listener sets a new data source on the same player.
     */
    private void prepare(final Surface surface, final int surfaceWidth, final int surfaceHeight, final boolean autoPlay) {
        Logger.d(TAG, "prepare videoPath:" + mVideoPath + ", object:" + this.toString());
        if (!hasSetVideoPath()) return;

        if (mVideoPlayer == null) {
            mVideoPlayer = VideoPlayer.create();
        }
        // VideoPlayer.create can return null; the failure is counted as a stat event and no
        // playback starts.
        if (mVideoPlayer == null) {
            StatAgent.onEvent(mContext, "player_create_failed", "video play");
            return;
        }

        final String localPath = LiveVideoPaths.getLocalVideoFilePath(mVideoPath);
        // A file saved earlier through LiveVideoCache is played directly. Otherwise the player
        // streams the URL with a cache path, whose folder is created first.
        if (FileUtils.isFileExist(localPath)) {
            mVideoPlayer.setDataSource(localPath);
        } else {
            FolderUtils.createFolder(LiveVideoCache.getVideoCacheRoot());
            mVideoPlayer.setDataSource(mVideoPath, LiveVideoPaths.getCacheVideoFilePath(mVideoPath));
            mBeginLoadtime = System.currentTimeMillis();
        }

        mVideoPlayer.setSurface(surface, surfaceWidth, surfaceHeight);
        mVideoPlayer.prepareAsync();
        mVideoPlayer.setLoop(-1);
        // Mute is applied only here, so setMute takes effect on the next prepare, not on a running
        // player.
        mVideoPlayer.setVolumeRate(mMute ? 0 : 1);

        mVideoPlayer.setOnPreparedListener(new VideoPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(VideoPlayer player) {
                Logger.e(TAG, "onPrepared mp:" + player);
                if (autoPlay) {
                    toPlay();
                }
                // 播放器的初始化时长（视频流请求时差）
                if (mBeginLoadtime > 0) {
                    long loadtime = System.currentTimeMillis() - mBeginLoadtime;
                    Logger.d(TAG, "First Ready to play begin at: " + mBeginLoadtime + "; loadtime: " + loadtime);
                }
                mLastDuration = player.getDuration();
            }
        });

        mVideoPlayer.setOnErrorListener(new VideoPlayer.OnErrorListener() {
            @Override
            public void onError(VideoPlayer vp, int what, int extra) {
                Logger.e(TAG, "onError what:" + what + "extra:" + extra);
                // For codes 1 and 2, the file at localPath is deleted, so the repeated prepare
                // streams from the URL again. For codes 3 and 4, a retry happens only when the
                // network is up and a surface exists; with no network the user sees a toast
                // instead.
                switch (what) {
                    case 1:
                    case 2:
                        // drop the local copy and load the video again
                        FileUtils.deleteFileIfExist(localPath);
                        prepare(mSurface, mSurfaceWidth, mSurfaceHeight);
                        break;
                    case 3:
                    case 4:
                        if (!NetworkManager.getInstance().isNetworkAvailable()) {
                            ToastUtils.Short(R.string.network_not_well);
                        } else if (mSurface != null) {
                            prepare(mSurface, mSurfaceWidth, mSurfaceHeight);

                        }
                        break;
                    default:
                        break;
                }
            }
        });
        mVideoPlayer.setOnInfoListener(new VideoPlayer.OnInfoListener() {
            @Override
            public void onInfo(VideoPlayer kwaiPlayer, int what, int extra) {
                Logger.e(TAG, "onInfo what: " + what + ", extra:" + extra);
                switch (what) {
                    case 1:
                        // extra is read as a buffered percentage: 100 or more marks the cache
                        // complete.
                        mCacheComplete = (extra >= 100);
                        break;
                    case 2:              // 缓冲区耗尽暂停播放
                        mIsPlaying = false;
                        if(reportBreakPoint){
                            reportBreakPoint = false;
                            Logger.d(TAG,"The first Break Point occurs");
                        }
                        break;
                    case 3:                // 解决缓冲耗尽继续播放
                        Logger.e(TAG, "KPLAYER_INFO_BUFFERING_END extra:" + extra);
                        mIsPlaying = true;
                        break;
                    default:
                        break;
                }
            }
        });
        mVideoPlayer.setOnCompletionListener(new VideoPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(VideoPlayer kwaiPlayer) {
                mCacheComplete = true;
                if (mOnPlayListener != null) {
                    mOnPlayListener.onCompletion();
                }
            }
        });
        mutex = true;
    }

    /**
     * With no player yet, play() prepares one with autoPlay true, and onPrepared calls back here,
     * this time taking the start branch. Making the texture opaque shows the video over the cover.
     */
    public void toPlay() {
        mIsPlaying = true;
        if(!mHidePlayIcon)
            mPlayBtnIV.setVisibility(View.INVISIBLE);
        if (mVideoPlayer == null) {
            play();
        } else {
            mTextureView.setAlpha(1f);
            mVideoPlayer.start();
            if(mOnPlayListener != null){
                mOnPlayListener.onPlay();
            }
        }
    }

    /**
     * Frees the player but keeps mSurface, so a later play() can prepare on the same texture.
     * Hiding the texture reveals the cover, and the listener is told of a pause.
     */
    public void release() {
        if(mVideoPlayer != null){
            if(mVideoPlayer.getCurrentPosition()>0)
                mLastPlayProgress = (mVideoPlayer.getCurrentPosition()*100f)/mLastDuration;
            mVideoPlayer.release();
            mVideoPlayer = null;
        }
        mIsPlaying = false;
        mutex = false;
        if(mOnPlayListener != null){
            mOnPlayListener.onPause();
        }
        mTextureView.setAlpha(0f);
    }
    /**
     * Like release, but it also stops the player first and clears the load timer.
     */
    public void stop(){
        mBeginLoadtime = 0;
        mutex = false;
        if(mVideoPlayer != null&&mVideoPlayer.getCurrentPosition()>0) {
            mLastPlayProgress = (mVideoPlayer.getCurrentPosition()*100f)/mLastDuration;
        }
        mIsPlaying = false;
        if (mVideoPlayer != null) {
            mVideoPlayer.stop();
            mVideoPlayer.release();
            mVideoPlayer = null;
        }
        mTextureView.setAlpha(0f);
        if(mOnPlayListener != null){
            mOnPlayListener.onPause();
        }
    }

    /**
     * Expects onSurfaceTextureAvailable to have stored the surface and its size.
     */
    public void play() {
        mPlayBtnIV.setVisibility(INVISIBLE);
        prepare(mSurface, mSurfaceWidth, mSurfaceHeight);
    }

    /**
     * The player is paused and the icon restored only while playing, but the listener call and the
     * texture hiding run on every call.
     */
    public void pause() {
        if (mIsPlaying) {
            mIsPlaying = false;
            if (mVideoPlayer != null) mVideoPlayer.pause();
            if(!mHidePlayIcon)
                mPlayBtnIV.setVisibility(VISIBLE);
        }
        if(mOnPlayListener != null){
            mOnPlayListener.onPause();
        }
        mTextureView.setAlpha(0f);
    }

    public void setMute(boolean isMute) {
        mMute = isMute;
    }

    public void setAutoPlay(boolean autoPlay) {
        mAutoPlay = autoPlay;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Saving runs before release, so a later prepare for the same path can find the local
        // file.
        if(mCacheComplete) {
            mCacheComplete = false;
            LiveVideoCache.saveVideoFileToLocal(mVideoPath);
        }
        release();
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        // The stored flag also gates auto-play when a surface becomes available; losing focus
        // pauses playback.
        mHasWindowFocus = hasWindowFocus;
        if (!mHasWindowFocus) {
            pause();
        }
    }

    public void setAspectRatio(float aspectRatio) {
        // An unchanged ratio skips the relayout; onMeasure reads this value.
        if (aspectRatio == mAspectRatio) return;
        mAspectRatio = aspectRatio;
        requestLayout();
    }
    /**
     * Writes sizes straight into the current layout params, so they must already be set. Ratios
     * from 0.5 to 2 make the longer side twice mLineHeight: with mLineHeight 340, a 1280x720 video
     * gets 680x382. An unknown size becomes a 680x680 square.
     */
    public void calculateSpace(float width,float height){
        float aspectRatio = 1.0f;
        if (width > 0 && height > 0) {
            aspectRatio = width / height;
        } else {
            // unknown size: treat as square
            width = 1.0f;
            height = 1.0f;
        }
        if (aspectRatio >= 0.5f && aspectRatio <= 2.0f)
        {
            if (width > height) {
                getLayoutParams().width = mLineHeight * 2;
                getLayoutParams().height = (int) (getLayoutParams().width * height /width);
            } else {
                getLayoutParams().height = mLineHeight * 2;
                getLayoutParams().width = (int) (getLayoutParams().height * width /height);
            }
        }
        else if (aspectRatio < 0.5f)
        {
            // Tall videos get height 2×mLineHeight and a width of at least two thirds of
            // mLineHeight. For example, 300x1000 gives width 204, raised to 226.
            getLayoutParams().height = mLineHeight * 2;
            getLayoutParams().width = (int) (getLayoutParams().height * width /height);
            if (getLayoutParams().width < mLineHeight * 2 / 3){
                getLayoutParams().width = mLineHeight * 2 / 3;
            }
        }
        else
        {
            // Wide videos get height mLineHeight, with the width capped at 8/3 of it. For example,
            // 3000x1000 gives 1020, capped to 906.
            getLayoutParams().height = mLineHeight;
            getLayoutParams().width = (int) (getLayoutParams().height * width /height);
            if (getLayoutParams().width > mLineHeight * 8 / 3){
                getLayoutParams().width = mLineHeight * 8 / 3;
            }
        }
    }
    public float getAspectRatio() {
        return mAspectRatio;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        mMeasureSpec.width = widthMeasureSpec;
        mMeasureSpec.height = heightMeasureSpec;
        // Fresco's helper rewrites the specs so that one side follows the other through
        // mAspectRatio, allowing for padding; with the default ratio of 0 the specs pass through
        // unchanged.
        AspectRatioMeasure.updateMeasureSpec(
                mMeasureSpec,
                mAspectRatio,
                getLayoutParams(),
                getPaddingLeft() + getPaddingRight(),
                getPaddingTop() + getPaddingBottom());
        super.onMeasure(mMeasureSpec.width, mMeasureSpec.height);
    }

    /**
     * While hidden, toPlay and pause leave the icon alone.
     */
    public void setHidePlayIcon(boolean hide){
        mHidePlayIcon = hide;
        mPlayBtnIV.setVisibility(hide?GONE:VISIBLE);
    }
    /**
     * onPause comes from release, stop and pause; onPlay only when toPlay starts an existing
     * player; onCompletion from the player's completion callback.
     */
    public interface PlaybackListener{
        public void onPause();
        public void onPlay();
        public void onCompletion();
    }
    public void setOnPlayListener(PlaybackListener onPlayListener){
        mOnPlayListener = onPlayListener;
    }
}
