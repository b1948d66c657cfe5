package qsbk.app.live.utils;

import qsbk.app.core.utils.EncryptUtils;

/** Where a video URL is kept: the saved copy in the video folder, the copy being streamed under cache/, both named by the URL's MD5. */
public class LiveVideoPaths {
    public static String getLocalVideoFilePath(String url) {
        return LiveVideoCache.getVideoRoot() + EncryptUtils.encryptMD5(url);
    }

    public static String getCacheVideoFilePath(String url) {
        return LiveVideoCache.getVideoCacheRoot() + EncryptUtils.encryptMD5(url);
    }
}
