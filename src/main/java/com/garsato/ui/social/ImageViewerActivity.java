/*
 * Full-screen viewer for one image given by URL in the launching intent, with a save-to-storage
 * action and a banner ad strip. onCreate starts a Glide bitmap load into the PhotoView and keeps
 * the decoded bitmap in currentBitmap, which the save action later writes out as JPEG. The layout,
 * the views and appContext come from the BaseActivity hooks initLayout, initViews and initData. On
 * each resume, non-VIP users get either a Baidu or a Tencent banner depending on a stored
 * preference. Closing a banner schedules a fresh one 20 seconds later on adHandler, which
 * onDestroy empties.
 */
package com.garsato.ui.social;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.baidu.mobads.AdSettings;
import com.baidu.mobads.AdView;
import com.baidu.mobads.AdViewListener;
import com.baidu.mobstat.StatService;
import com.bumptech.glide.Glide;
import com.garsato.GarsatoApplication;
import com.garsato.R;
import com.garsato.widget.ActionSheet;
import com.qq.e.ads.banner.ADSize;
import com.qq.e.ads.banner.AbstractBannerADListener;
import com.qq.e.ads.banner.BannerView;
import com.qq.e.comm.util.AdError;

import java.io.File;
import java.util.Random;

import org.json.JSONObject;

import uk.co.senab.photoview.PhotoView;

import com.garsato.activity.HttpConfig;
import com.garsato.activity.BaseActivity;
import com.garsato.util.AvatarLoader;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import unnamed.ToastUtils;

/**
 * 图片查看控制器
 */
public class ImageViewerActivity extends BaseActivity {

    /**
     * Holds whichever banner is current; both show methods clear it before adding their own view.
     */
    private RelativeLayout adContainer;
    private PhotoView photoView;
    private String imageUrl;
    /**
     * Last bitmap delivered by Glide. It stays null until the load finishes, and it is what the
     * save action writes.
     */
    private Bitmap currentBitmap;

    private Context appContext;

    /**
     * Used only for the delayed banner reloads, so onDestroy can cancel all of them with one call.
     */
    private final Handler adHandler = new Handler();
    /**
     * Kept so a replaced or final Tencent banner can be destroyed.
     */
    private BannerView tencentBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // loadImage uses appContext, and in its callback photoView, so both must be set by the
        // time this runs.
        loadImage();
    }

    private void loadImage() {
        Intent intent = getIntent();
        // Without a launching intent nothing is loaded, and currentBitmap stays null.
        if(intent == null)
            return;
        imageUrl = intent.getStringExtra("img_url");
        // Loads through the application context, so the request is not tied to this activity's
        // lifecycle.
        Glide.with(appContext)
                .asBitmap()
                .load(imageUrl)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                        photoView.setImageBitmap(bitmap);
                        currentBitmap = bitmap;
                    }
                });
    }


    @Override
    protected void onResume() {
        super.onResume();
        StatService.onResume(this);
        ((GarsatoApplication) getApplication()).setActivity(this);
        // VIP users see no banner at all.
        boolean isVip = HttpConfig.isVip(appContext);
        if (!isVip) {
            SharedPreferences settings = getSharedPreferences("robot_talk", Context.MODE_PRIVATE);
            // A stored ad_status of 3 skips banners entirely.
            if (settings.getInt("ad_status", 0) == 3) {
                return;
            }
            // albumBanner picks the ad network: 1, which is also the default when the key is
            // unset, means Baidu, and any other value means Tencent. For example, a stored 0 shows
            // the Tencent banner.
            boolean useBaiduAd = settings.getInt("albumBanner", 1) == 1;
            // This runs on every resume, so returning to the screen replaces the current banner
            // with a new one.
            if (useBaiduAd)
                showBaiduAd();
            else
                showTencentBanner();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        com.baidu.mobstat.StatService.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // Drops pending banner reloads so that none fires after the activity is gone.
        adHandler.removeCallbacksAndMessages(null);
        if (tencentBanner != null) {
            tencentBanner.destroy();
        }
        super.onDestroy();
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_imageviewer);
    }

    @Override
    protected void initData() {
        // Only the application context is kept; it is used for Glide, the VIP check and the stat
        // events.
        appContext = getApplicationContext();
    }

    @Override
    protected void initViews() {
        adContainer = (RelativeLayout) findViewById(R.id.imgview_rl_ad);
        photoView = (PhotoView) findViewById(R.id.imgview_iv_pic);
        findViewById(R.id.imgview_ib_more).setOnClickListener(this);
        // A single tap on the photo closes the viewer.
        photoView.setOnPhotoTapListener((view, x, y) -> finish());
    }

    @Override
    protected void onViewClick(View v) {
        if (v.getId() == R.id.imgview_ib_more) {
            ActionSheet actionSheet = new ActionSheet(ImageViewerActivity.this)
                    .setLayout(R.layout.actionsheet_simple_2);
            actionSheet.setOnActionClickListener(new ActionSheet.OnActionClickListener() {
                // Every button index triggers the save, because the button argument is not
                // checked.
                @Override
                public void onClick(int button) {
                    // 保存图片到本地文件夹
                    // 文件名取链接最后一段，无扩展名时加上时间戳和.jpg
                    String fileName = imageUrl.substring(imageUrl.lastIndexOf("/") + 1);
                    // Example: a URL ending in /abc123 gives abc123-<seconds>.jpg, while /cat.png
                    // keeps cat.png. Any dot counts, so a name like a.b also gets no suffix.
                    if (!fileName.contains(".")) {
                        fileName = fileName + "-" + (System.currentTimeMillis() / 1000) + ".jpg";
                    }
                    // path is the folder, not the file, which is why the scan URI below appends
                    // fileName again.
                    String path = saveImage(currentBitmap, fileName);
                    if(path != null) {
                        // KitKat and later ask the media scanner to index the saved file. Older releases
                        // get a media-mounted broadcast instead.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            Intent media = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                            Uri uri = Uri.parse("file://" + path + "/" + fileName);
                            media.setData(uri);
                            sendBroadcast(media);
                        } else {
                            sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED,
                                    Uri.parse("file://" + path)));
                        }
                    }
                }
            });
            actionSheet.setCancelable(true);
            actionSheet.setCanceledOnTouchOutside(true);
            actionSheet.show();
        }
    }

    /**
     * Writes the bitmap as JPEG into the garsato folder on external storage. On success it
     * returns that folder's path, otherwise null.
     */
    public String saveImage(Bitmap bitmap, String filenName) {
        // The folder is <external storage>/garsato. The leading slash doubles the separator in the
        // string, and File collapses that when it normalizes the path.
        File outdator = new File("/" + Environment.getExternalStorageDirectory() + "/garsato");
        // An empty name gets a random one with a number from 0 to 9999, for example
        // Image-4821.jpg.
        if (filenName.length() == 0) { // no filename
            filenName = "Image-" + new Random().nextInt(10000) + ".jpg";
        }
        // AvatarLoader.saveBitmap reports success as a boolean; only on true are the toast shown
        // and the folder path returned.
        if(AvatarLoader.saveBitmap(bitmap,
                new File(outdator, filenName), Bitmap.CompressFormat.JPEG, false)) {
            ToastUtils.showLongToast("图片成功保存至:" + outdator.getPath() + "/" + filenName);
            return outdator.getPath();
        }
        return null;
    }

    private void showBaiduAd() {
        AdSettings.setKey(new String[]{"baidu", "中国"});
        final AdView view = new AdView(this, "YOUR_BAIDU_AD_PLACE_ID");
        // Clears the container so that only the new Baidu view remains, whichever banner was there
        // before.
        adContainer.removeAllViews();
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        adContainer.addView(view, layoutParams);
        view.setListener(new AdViewListener() {
            @Override
            public void onAdShow(JSONObject info) {
                StatService.onEvent(appContext, "200384", "AlbumBaiduShow");
            }

            @Override
            public void onAdReady(AdView adView) {
                StatService.onEvent(appContext, "200383", "AlbumBaiduReady");
            }

            @Override
            public void onAdFailed(String reason) {
            }

            @Override
            public void onAdClick(JSONObject info) {
                StatService.onEvent(appContext, "200385", "AlbumBaiduClick");
            }

            @Override
            public void onAdClose(JSONObject info) {
                // After a close, a new Baidu banner is built 20 seconds later; posting through
                // adHandler lets onDestroy cancel it.
                adHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showBaiduAd();
                    }
                }, 20000);
            }

            @Override
            public void onAdSwitch() {
            }
        });
    }

    private void showTencentBanner() {
        // The new banner is created before the old one is destroyed and replaced in tencentBanner.
        BannerView bv = new BannerView(this, ADSize.BANNER, "YOUR_GDT_APP_ID", "YOUR_GDT_POS_ID");
        if (tencentBanner != null) {
            tencentBanner.destroy();
        }
        tencentBanner = bv;
        adContainer.removeAllViews();
        adContainer.addView(bv);
        bv.setRefresh(30);
        // Showing the close button lets the user close the banner, and that leads to onADClosed
        // below, which schedules a reload.
        bv.setShowClose(true);
        bv.setADListener(new AbstractBannerADListener() {
            @Override
            public void onNoAD(AdError adError) {
            }

            @Override
            public void onADReceiv() {
            }

            @Override
            public void onADClosed() {
                super.onADClosed();
                adHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showTencentBanner();
                    }
                }, 20000);
            }
        });
        // Loading starts only after the listener is attached, so no callback is missed.
        bv.loadAD();
    }
}
