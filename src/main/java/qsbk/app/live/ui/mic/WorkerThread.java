package qsbk.app.live.ui.mic;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import io.agora.rtc.RtcEngine;
import qsbk.app.core.utils.Logger;

/** A looper thread that owns the RTC engine: joins and leaves run on it, in order. */
public class WorkerThread extends Thread {
    private static final String APP_ID = "live-1v1";
    private final Context mContext;
    private final EngineConfig mEngineConfig = new EngineConfig();
    private final EventHandler mEventHandler = new EventHandler();
    private RtcEngine mRtcEngine;
    private Handler mHandler;
    private boolean mReady;

    public WorkerThread(Context context) {
        super("rtc-worker");
        mContext = context;
    }

    @Override
    public void run() {
        Looper.prepare();
        synchronized (this) {
            mHandler = new Handler();
            mReady = true;
            notifyAll();
        }
        Looper.loop();
    }

    public synchronized void waitForReady() {
        while (!mReady) {
            try {
                wait();
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    public synchronized RtcEngine getRtcEngine() {
        if (mRtcEngine == null) {
            try {
                mRtcEngine = RtcEngine.create(mContext, APP_ID, mEventHandler);
            } catch (Exception e) {
                Logger.e("WorkerThread", "rtc engine not created: " + e);
            }
        }
        return mRtcEngine;
    }

    public EngineConfig getEngineConfig() {
        return mEngineConfig;
    }

    public EventHandler eventHandler() {
        return mEventHandler;
    }

    public void joinChannel(final String channel, final int uid) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                RtcEngine engine = getRtcEngine();
                if (engine == null) return;
                mEngineConfig.mChannel = channel;
                mEngineConfig.mUid = uid;
                engine.joinChannel(null, channel, "", uid);
            }
        });
    }

    public void leaveChannel() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mRtcEngine != null && mEngineConfig.mChannel != null) {
                    mRtcEngine.leaveChannel();
                }
                mEngineConfig.mChannel = null;
            }
        });
    }

    /** Leaves, destroys the engine and ends the thread. */
    public void exit() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mRtcEngine != null) {
                    if (mEngineConfig.mChannel != null) mRtcEngine.leaveChannel();
                    RtcEngine.destroy();
                    mRtcEngine = null;
                }
                Looper.myLooper().quit();
            }
        });
    }
}
