/*
 * Process-wide bitmap loader that both grids share through getInstance. loadBitmap returns a
 * bitmap from an in-memory LruCache keyed by file path, or returns null and decodes the file on a
 * single worker thread, downsampled toward about 180x180 pixels. The decoded result goes back
 * through a Handler on the calling thread and is then stored in the cache. calculateInSampleSize
 * and computeRawSampleSize choose the downsampling factor; clearCache empties the cache.
 */
package com.garsato.albumViewer;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.LruCache;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageLoader {

    private LruCache<String, Bitmap> cache;
    private ExecutorService executor;
    private static ImageLoader instance = new ImageLoader();

    public interface ImageLoadCallback {
        public void onBitmapLoaded(Bitmap bitmap, String path);
    }

    public static ImageLoader getInstance() {
        return instance;
    }

    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int initialSize = computeRawSampleSize(options, reqWidth, reqHeight);

        int roundedSize;
        // Factors up to 8 are rounded up to a power of two, larger ones up to a multiple of 8: 5
        // becomes 8, and 20 becomes 24.
        if (initialSize <= 8) {
            roundedSize = 1;
            while (roundedSize < initialSize) {
                roundedSize <<= 1;
            }
        } else {
            roundedSize = (initialSize + 7) / 8 * 8;
        }

        return roundedSize;
    }

    private ImageLoader() {
        // One worker thread, so decodes run one at a time in the order cells requested them.
        executor = Executors.newFixedThreadPool(1);
        // The cache budget is a quarter of the maximum heap, in KiB, and sizeOf also counts KiB: a
        // 64 MiB heap gives 16384 KiB.
        final int initCacheSize = (int)(Runtime.getRuntime().maxMemory() / 1024) /  4;
        cache = new LruCache<String, Bitmap>(initCacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
            }
        };
    }

    private Bitmap getCachedBitmap(String path) {
        return cache.get(path);
    }

    private void cacheBitmap(String path, Bitmap bitmap) {
        // An already cached entry is kept rather than replaced, and null is never stored.
        if (getCachedBitmap(path) == null && bitmap != null) {
            cache.put(path, bitmap);
        }
    }

    private static int computeRawSampleSize(BitmapFactory.Options options,int reqWidth, int reqHeight){

        double w = options.outWidth;
        double h = options.outHeight;

        // reqHeight is used as a pixel count: lowerBound is the smallest factor whose square
        // brings the image's area down to that count; -1 disables it.
        int lowerBound = (reqHeight == -1) ? 1 : (int) Math.ceil(Math.sqrt(w * h / reqHeight));
        int upperBound = (reqWidth == -1) ? 128 : (int) Math.min(Math.floor(w / reqWidth), Math.floor(h / reqWidth));


        int initialSize = lowerBound;
        // When both bounds are disabled the factor is 1; when only reqWidth is given the upper
        // bound wins; otherwise the lower bound is kept.
        if(upperBound >= lowerBound){
            if(reqHeight == -1 && reqWidth == -1){
                initialSize = 1;
            } else if (reqWidth != -1){
                initialSize = upperBound;
            }
        }
        return initialSize;
    }

    private Bitmap decodeSampledBitmap(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the dimensions into options, without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        // reqWidth*reqHeight is passed as a target pixel count. For a 4000x3000 image, 12,000,000
        // / 32,400 is about 370.4, whose square root ceils to 20; that rounds to 24, so the decode
        // is about 166x125.
        options.inSampleSize = calculateInSampleSize(options, -1, reqWidth* reqHeight );
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    public void clearCache()
    {
        this.cache.evictAll();
    }

    public Bitmap loadBitmap(final String path, Point size, final ImageLoadCallback callback) {

        Bitmap bitmap = getCachedBitmap(path);

        // Created on the thread that calls loadBitmap, so the callback runs there; that thread
        // needs a Looper, as the main thread has.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                callback.onBitmapLoaded((Bitmap)msg.obj, path);
            }
        };

        if (bitmap == null) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    final Bitmap bm = decodeSampledBitmap(path, 180, 180);
                    Message msg = handler.obtainMessage();
                    msg.obj = bm;
                    handler.sendMessage(msg);
                    // decodeFile returns null when the file can't be decoded; cacheBitmap then
                    // skips it, and the callback receives null.
                    cacheBitmap(path, bm);
                }
            });
        }

        // Null means a load was queued; the caller shows a placeholder until the callback fires.
        return bitmap;
    }
}
