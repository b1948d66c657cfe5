/* Stand-in for the QSBK video tools (player): plays nothing; reports prepared after prepareAsync and completion after start, on the main thread. */
package qsbk.app.ye.videotools.player;

import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

public class VideoPlayer {
    private final Handler main = new Handler(Looper.getMainLooper());
    private OnPreparedListener onPrepared;
    private OnCompletionListener onCompletion;

    public static VideoPlayer create() {
        return new VideoPlayer();
    }

    public void setDataSource(String path) {
    }

    public void setDataSource(String url, String cachePath) {
    }

    public void setSurface(Surface surface, int width, int height) {
    }

    public void setLoop(int count) {
    }

    public void setVolumeRate(float rate) {
    }

    public void prepareAsync() {
        main.post(() -> {
            if (onPrepared != null) onPrepared.onPrepared(this);
        });
    }

    public void start() {
        main.post(() -> {
            if (onCompletion != null) onCompletion.onCompletion(this);
        });
    }

    public void pause() {
    }

    public void stop() {
    }

    public void release() {
        onPrepared = null;
        onCompletion = null;
    }

    public long getCurrentPosition() {
        return 0;
    }

    public long getDuration() {
        return 0;
    }

    public void setOnPreparedListener(OnPreparedListener l) {
        onPrepared = l;
    }

    public void setOnCompletionListener(OnCompletionListener l) {
        onCompletion = l;
    }

    public void setOnErrorListener(OnErrorListener l) {
    }

    public void setOnInfoListener(OnInfoListener l) {
    }

    public interface OnPreparedListener {
        void onPrepared(VideoPlayer player);
    }

    public interface OnCompletionListener {
        void onCompletion(VideoPlayer player);
    }

    public interface OnErrorListener {
        void onError(VideoPlayer player, int what, int extra);
    }

    public interface OnInfoListener {
        void onInfo(VideoPlayer player, int what, int extra);
    }
}
