/*
 * Full-screen image viewer for the URL passed in the img_url intent extra. On each resume it loads
 * that image on a background thread through loadBitmap, which tries the memory cache, then the
 * disk cache, then a download, and then shows the result; tapping the photo closes the screen. The
 * more button opens an action sheet whose item saves the image as a JPEG to external storage and
 * asks the media scanner to index it. For non-VIP users whose ad_status preference is not 3, a
 * Baidu or GDT banner fills adContainer according to the albumBanner preference, and it is
 * reloaded 20 seconds after the user closes it. The caches and context come from initData and must
 * exist before loadBitmap runs. Pending reloads and the GDT banner are released in onDestroy.
 */
package com.garsato.activity;

import com.garsato.GarsatoApplication;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.baidu.mobads.AdSettings;
import com.baidu.mobads.AdView;
import com.baidu.mobads.AdViewListener;
import com.baidu.mobstat.StatService;
import com.garsato.util.ImageDiskCache;
import com.garsato.util.ImageLoader;
import com.garsato.util.BitmapMemoryCache;
import com.garsato.util.CommonUtils;
import com.garsato.widget.ActionSheetDialog2;
import com.qq.e.ads.banner.ADSize;
import com.qq.e.ads.banner.AbstractBannerADListener;
import com.qq.e.ads.banner.BannerView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Random;

import org.json.JSONObject;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * 图片查看器
 */
public class ImageViewerActivity extends BaseActivity {

    /**
     * Set to this activity in initData and used for stats events, toasts and the action sheet;
     * null before then.
     */
    private Context context;

    //UI
    private RelativeLayout adContainer; // 广告条
    private ImageView imageView;

    //Local Cache
    private BitmapMemoryCache memoryCache = null;
    private ImageDiskCache diskCache = null;

    /**
     * Created during activity construction, so it posts to the main thread; it carries the delayed
     * ad reloads and is cleared in onDestroy.
     */
    private Handler adHandler = new Handler();
    /**
     * Holds the current GDT banner so it can be destroyed when a new one replaces it or when the
     * activity is destroyed.
     */
    private BannerView gdtBanner;

    /**
     * Replaces whatever adContainer holds with a new full-width Baidu AdView. The listener reports
     * show, ready and click events; a close schedules one new call to this method 20000 ms later,
     * so each close yields one new banner.
     */
    private void loadBaiduAd() {
        //百度广告
        String[] keys = {"baidu", "中国"};
        AdSettings.setKey(keys);
        AdView adView = new AdView(this, "YOUR_BAIDU_AD_PLACE_ID");

        adContainer.removeAllViews();
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        adContainer.addView(adView, params);
        adView.setListener(new AdViewListener() {
            @Override
            public void onAdShow(JSONObject jsonObject) {
                StatService.onEvent(context, "200384", "AlbumBaiduShow");
            }

            @Override
            public void onAdReady(AdView adView) {
                StatService.onEvent(context, "200383", "AlbumBaiduReady");
            }

            @Override
            public void onAdSwitch() {

            }

            @Override
            public void onAdFailed(String s) {

            }

            @Override
            public void onAdClick(JSONObject jsonObject) {
                StatService.onEvent(context, "200385", "AlbumBaiduClick");
            }

            @Override
            public void onAdClose(JSONObject jsonObject) {
                //关闭广告，20秒后重新加载广告
                adHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadBaiduAd();
                    }
                }, 20000);
            }
        });
    }

    /**
     * Builds the new banner first, destroys any previous one, then puts the new one alone in
     * adContainer. Closing it schedules one call to this method 20000 ms later, the same way as
     * the Baidu path.
     */
    private void loadGdtAd() {
        //广点通广告
        BannerView bv = new BannerView(ImageViewerActivity.this, ADSize.BANNER, "YOUR_GDT_APP_ID", "YOUR_GDT_POS_ID");
        if (gdtBanner != null) {
            gdtBanner.destroy();
        }
        gdtBanner = bv;
        adContainer.removeAllViews();
        adContainer.addView(bv);
        bv.setRefresh(30);
        bv.setShowClose(true);
        bv.setADListener(new AbstractBannerADListener() {
            @Override
            public void onNoAD(int i) {

            }

            @Override
            public void onADReceiv() {
                StatService.onEvent(context, "200386", "AlbumGDTReceiv");
            }

            @Override
            public void onADClosed() {
                super.onADClosed();
                //关闭广告，20秒后重新加载广告
                adHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadGdtAd();
                    }
                }, 20000);
            }

            @Override
            public void onADExposure() {
                super.onADExposure();
                StatService.onEvent(context, "200387", "AlbumGDTExposure");
            }

            @Override
            public void onADClicked() {
                super.onADClicked();
                StatService.onEvent(context, "200388", "AlbumGDTClick");
            }
        });
        bv.loadAD();
    }
    
    /**
     * Lookup order is memory, then disk, then network. A disk hit is copied into memory and a
     * download is written to both caches. Returns null when all three fail, and nothing is cached
     * in that case. Runs on the calling thread, so a cache miss blocks that thread for the
     * download.
     */
    public Bitmap loadBitmap(String url) {
        Bitmap result = memoryCache.get(url);
        if (result == null) {
            result = diskCache.readBitmap(url, false);

            if (result == null) {
                result = ImageLoader.downloadBitmap(url);
                if (result != null) {
                    diskCache.writeBitmap(result, url);
                    memoryCache.put(url, result);
                }
            }
            else {
                memoryCache.put(url, result);
            }
        }

        return result;
    }

    /**
     * Writes the bitmap as JPEG quality 100 into a garsato folder on external storage. Returns
     * the folder path, not the file path, and only when compress succeeds. Returns null when
     * storage is not mounted or writing fails.
     */
    public String saveBitmap(Bitmap result, String filename) {
        String dirpath = null;

        String status = Environment.getExternalStorageState();
        if (!status.equals(Environment.MEDIA_MOUNTED)) {
            CommonUtils.showToast(context, "没有发现SD卡保存失败", Toast.LENGTH_SHORT);
        } else {
            // mkdirs result is ignored; a folder that already exists is fine.
            File dirFile = new File("/" + Environment.getExternalStorageDirectory() + "/garsato");
            dirFile.mkdirs();

            // An empty name gets a random one; for example, if nextInt returns 427 the file is
            // Image-427.jpg. Any existing file with the chosen name is deleted, so the save
            // overwrites it.
            if (filename.length() == 0) {
                Random random = new Random();
                filename = "Image-" + random.nextInt(10000) + ".jpg";
            }
            File file = new File(dirFile, filename);
            if (file.exists()) {
                file.delete();
            }
            Log.e("ImageViewer", "url filepath:" + file.getPath() + " dirpath:" + dirFile.getPath());

            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(file);
                // If compress returns false, no toast is shown and dirpath stays null, so the
                // caller skips the media scan.
                if (result.compress(Bitmap.CompressFormat.JPEG, 100, fos)) {
                    fos.flush();
                    fos.close();
                    Toast.makeText(this, "保存图片成功:" + dirFile.getPath() + "/" + filename, Toast.LENGTH_LONG).show();
                    dirpath = dirFile.getPath();
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return dirpath;
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_imageviewer);
    }

    @Override
    protected void onViewClick(View view) {
        // Only the more button is handled; clicks on other views do nothing.
        switch (view.getId()) {
            case R.id.imgview_ib_more:
                //更多功能
                ActionSheetDialog2 dialog_moreFunc = new ActionSheetDialog2(context).inflateLayout(R.layout.actionsheet_simple_2);
                dialog_moreFunc.setItemClickListener(new ActionSheetDialog2.OnSheetItemClickListener() {
                    @Override
                    public void onItemClick(int index) {
                        // Reads the img_url extra again and goes through loadBitmap, which usually
                        // hits memoryCache after onResume; a null bitmap means nothing is saved.
                        String imgurl = getIntent().getStringExtra("img_url");
                        Bitmap bitmap = loadBitmap(imgurl);
                        if (bitmap == null) {
                            return;
                        }

                        // Takes the text after the last slash; for a/b/cat.png the name stays
                        // cat.png, while a/b/photo has no dot and becomes photo- plus the current
                        // epoch seconds plus .jpg.
                        String filename = imgurl.substring(imgurl.lastIndexOf("/")+1);
                        if (filename.contains(".") == false) {
                            filename += "-" + (System.currentTimeMillis()/1000) + ".jpg";
                        }

                        String dirpath = saveBitmap(bitmap, filename);

                        if (dirpath != null) {
                            // API 19 and up use ACTION_MEDIA_SCANNER_SCAN_FILE on the saved file,
                            // while older releases get ACTION_MEDIA_MOUNTED on the folder path
                            // returned by saveBitmap.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                                intent.setData(Uri.parse("file://"+dirpath+"/"+filename));
                                sendBroadcast(intent);
                            } else {
                                sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://"+dirpath)));
                            }
                        }
                    }
                });
                dialog_moreFunc.setCancelable(true);
                dialog_moreFunc.setCanceledOnTouchOutside(true);
                dialog_moreFunc.show();
                break;
        }
    }

    @Override
    protected void initData() {
        // loadBitmap depends on these two caches and on context.
        context = this;
        memoryCache = new BitmapMemoryCache(context);
        diskCache = new ImageDiskCache();
    }

    @Override
    protected void initViews() {
        adContainer = (RelativeLayout) findViewById(R.id.imgview_rl_ad);
        imageView = (ImageView) findViewById(R.id.imgview_iv_pic);

        View ib_more = findViewById(R.id.imgview_ib_more);
        ib_more.setOnClickListener(this);

        ((PhotoView) findViewById(R.id.imgview_iv_pic)).setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
            @Override
            public void onPhotoTap(View view, float v, float v1) {
                // Any tap on the photo closes the viewer.
                ImageViewerActivity.this.finish();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(context);
    }

    @Override
    protected void onDestroy() {
        // Removes pending ad-reload runnables so none of them runs after the activity is gone.
        adHandler.removeCallbacksAndMessages(null);
        if (gdtBanner != null) {
            gdtBanner.destroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatService.onResume(context);

        // Records this as the current activity in the application-wide holder on every resume.
        GarsatoApplication.getInstance().setActivity(ImageViewerActivity.this);

        //显示图片
        Intent intent = getIntent();
        if (intent != null) {
            // The image is loaded again on every resume, but a repeat resume finds it in
            // memoryCache first.
            // The download runs off the UI thread; the bitmap is shown on the UI thread.
            final String imgurl = intent.getExtras().getString("img_url");
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // bitmap may be null when every source fails; setImageBitmap then leaves the
                    // view without an image.
                    final Bitmap bitmap = loadBitmap(imgurl);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            imageView.setImageBitmap(bitmap);
                        }
                    });
                }
            }).start();
        }

        //加载广告
        if (!HttpConfig.isVip(context)) {
            // ad_status 3 turns ads off. albumBanner defaults to 1, which picks Baidu; any other
            // value picks GDT. The ad is rebuilt on every resume, and its content replaces what
            // adContainer held before.
            SharedPreferences sharedPreferences = getSharedPreferences("robot_talk", Context.MODE_PRIVATE);
            int ad_status = sharedPreferences.getInt("ad_status", 0); //3关闭广告
            if (ad_status != 3) {
                //动态显示百度或广点通广告
                int albumBanner = sharedPreferences.getInt("albumBanner", 1);
                if (albumBanner == 1) {
                    loadBaiduAd();
                } else {
                    loadGdtAd();
                }
            }
        }
    }
}
