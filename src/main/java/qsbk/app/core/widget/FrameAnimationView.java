package qsbk.app.core.widget;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

/** Plays the images of an assets folder in name order, one every 80 ms, once or in a loop. */
public class FrameAnimationView extends ImageView {
    private static final int FRAME_MILLIS = 80;
    private String mFolder;
    private String[] mFrames = new String[0];
    private boolean mLoop = true, mFillAfter, mPlaying;
    private long mLoopDelay;
    private int mIndex;
    private AnimationListener mListener;

    public interface AnimationListener {
        void onStart();

        void onEnd();
    }

    public FrameAnimationView(Context context) {
        this(context, null);
    }

    public FrameAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFramesInAssets(String folder) {
        mFolder = folder;
        try {
            mFrames = getContext().getAssets().list(folder);
        } catch (IOException e) {
            mFrames = null;
        }
        if (mFrames == null) mFrames = new String[0];
        Arrays.sort(mFrames);
    }

    public void loop(boolean loop) {
        mLoop = loop;
    }

    public void loopDelay(long delayMillis) {
        mLoopDelay = delayMillis;
    }

    /** Keeps the last frame when a single run ends (else the first frame shows again). */
    public void setFillAfter(boolean fillAfter) {
        mFillAfter = fillAfter;
    }

    public void setAnimationListener(AnimationListener listener) {
        mListener = listener;
    }

    public boolean isPlaying() {
        return mPlaying;
    }

    public void play() {
        removeCallbacks(mFrameRunnable);
        mIndex = 0;
        mPlaying = true;
        if (mListener != null) mListener.onStart();
        post(mFrameRunnable);
    }

    private void showFrame(int index) {
        try (InputStream in = getContext().getAssets().open(mFolder + "/" + mFrames[index])) {
            setImageBitmap(BitmapFactory.decodeStream(in));
        } catch (IOException e) {
            // a frame that cannot be read is skipped
        }
    }

    private final Runnable mFrameRunnable = new Runnable() {
        @Override
        public void run() {
            if (mIndex < mFrames.length) {
                showFrame(mIndex++);
                postDelayed(this, FRAME_MILLIS);
            } else if (mLoop && mFrames.length > 0) {
                mIndex = 0;
                postDelayed(this, mLoopDelay);
            } else {
                mPlaying = false;
                if (!mFillAfter && mFrames.length > 0) showFrame(0);
                if (mListener != null) mListener.onEnd();
            }
        }
    };

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeCallbacks(mFrameRunnable);
        mPlaying = false;
    }
}
