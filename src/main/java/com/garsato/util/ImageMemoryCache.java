package com.garsato.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * The in-memory layer of AsynImageLoader: loaded bitmaps by URL, the least recently used dropped
 * once they pass an eighth of the app's memory.
 */
public class ImageMemoryCache {
    private final LruCache<String, Bitmap> cache;

    public ImageMemoryCache(Context context) {
        cache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return bitmap.getByteCount();
            }
        };
    }

    public Bitmap getBitmapFromCache(String url) {
        return cache.get(url);
    }

    public void addBitmapToCache(String url, Bitmap bitmap) {
        if (url != null && bitmap != null) cache.put(url, bitmap);
    }
}
