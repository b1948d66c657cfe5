package qsbk.app.live.utils;

import android.os.Environment;

import java.io.File;

/** The video folder on external storage; a fully streamed video moves from cache/ into it. */
public class LiveVideoCache {
    public static String getVideoRoot() {
        return Environment.getExternalStorageDirectory() + "/Android/data/qsbk.app.live/video/";
    }

    public static String getVideoCacheRoot() {
        return getVideoRoot() + "cache/";
    }

    public static void saveVideoFileToLocal(String url) {
        File cache = new File(LiveVideoPaths.getCacheVideoFilePath(url));
        if (cache.exists()) {
            cache.renameTo(new File(LiveVideoPaths.getLocalVideoFilePath(url)));
        }
    }
}
