/*
 * Loads an image into an ImageView off the main thread. A worker thread tries ImageMemoryCache,
 * then ImageFileCache on external storage, then a download into the file cache. The result goes
 * through ImgHandler, which sets the bitmap, or a fallback drawable when it is null. External
 * storage is checked only once in the constructor, so a card mounted later is not seen by this
 * loader.
 */
package com.garsato.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ImageView;

import com.garsato.activity.R;

public class AsynImageLoader {
    private ImageMemoryCache memoryCache = null;
    private ImageFileCache fileCache = null;
    /**
     * When false, getBitmap tries only the memory cache and returns null on a miss.
     */
    boolean sdCardExist = true;
    /**
     * Passed to the first file-cache lookup; the lookup after a fresh download always passes true.
     */
    public boolean userSampleSize = true;

    /** 用于保存一张图片的路径，和保存这张图片的ImageView */
    public final class ImgHolder {
        public String url;

        public Bitmap bitmap = null;
        public ImageView container = null;

    }

    /** 线程完毕后通过handler通知主线程 */
    final Handler ImgHandler = new Handler() {
        public void handleMessage(Message message) {
            ImgHolder ih = (ImgHolder) message.obj;
            OnReceiveImg(ih);
        }
    };

    /**
     * AsynImageLoader 使用存储器Memory和SD卡cache，在后台线程中加载图片
     * 
     * @param context
     */
    public AsynImageLoader(Context context) {
        memoryCache = new ImageMemoryCache(context);
        fileCache = new ImageFileCache();

        sdCardExist = Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED);
    }

    /** 通过url路径获得图片，将从（1）cache（2）SD卡（3）网络下载这三个地方查找 */
    private Bitmap getBitmap(String url) {
        Bitmap result = null;
        result = memoryCache.getBitmapFromCache(url);
        Log.e("", "cache result:"+result);
        if (result == null) {
            if (!sdCardExist) {
                // 如果SD卡不存在，则不加载
               result = null;
            } else {
                // 否则先从SD卡找,如果没找到则从网络下载并存储在SD卡中
                result = fileCache.getImage(url,userSampleSize);
                Log.e("", "file result:"+result);
                if (result == null) {
                	//ret保存图片的路径
                	String ret = fileCache.downloadBitmap(url);
                	
                	if(ret != ""){
                        // The freshly written file is read back through the file cache, so a
                        // failed decode still leaves result null.
                        result = fileCache.getImage(url,true);
                        // 保存在cache中
                        memoryCache.addBitmapToCache(url,result);
                	}
                } else {
                    // 保存在cache中
                    memoryCache.addBitmapToCache(url,result);
                }

            }
        }

        return result;
    }

    /** 线程加载完成后调用函数 */
    protected void OnReceiveImg(ImgHolder ih) {
        Bitmap bitmap = ih.bitmap;

        // A null bitmap covers every failure path: missing storage, failed download or failed
        // decode.
        if (bitmap != null){
	        ih.container.setImageBitmap(bitmap);
        }else{
	        ih.container.setImageResource(R.drawable.self60_1);
        }
    }

    /** 加载图片 */
    public void load(final ImageView header,final String url) {
        // One new thread per call, with no cancellation or ordering, so if a view gets two loads,
        // whichever finishes last sets it.
        Thread thread = new Thread(new Runnable() {
            public void run() {
                Bitmap bitmap = getBitmap(url);
                ImgHolder ih = new ImgHolder();
                ih.bitmap = bitmap;
                ih.url = url;
                ih.container = header;

                // what is 0 and obj is the holder, which handleMessage casts back to ImgHolder.
                Message message = ImgHandler.obtainMessage(0, ih);
                ImgHandler.sendMessage(message);
            }
        });
        thread.start();
    }
}
