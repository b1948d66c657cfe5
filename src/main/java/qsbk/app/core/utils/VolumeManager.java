package qsbk.app.core.utils;

import android.content.Context;
import android.media.AudioManager;

public class VolumeManager {
    private static VolumeManager sInstance;
    private final AudioManager mAudioManager;

    private VolumeManager() {
        mAudioManager = (AudioManager) AccountManager.getInstance().getAppContext().getSystemService(Context.AUDIO_SERVICE);
    }

    public static synchronized VolumeManager getInstance() {
        if (sInstance == null) sInstance = new VolumeManager();
        return sInstance;
    }

    public AudioManager getAudioManager() {
        return mAudioManager;
    }

    public int getCurrentVolume(int streamType) {
        return mAudioManager.getStreamVolume(streamType);
    }

    public int getMaxVolume(int streamType) {
        return mAudioManager.getStreamMaxVolume(streamType);
    }
}
