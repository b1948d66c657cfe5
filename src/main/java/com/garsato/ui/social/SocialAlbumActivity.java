/*
 * Full-screen photo pager that opens at a given photo from a list passed in the intent. Every page
 * view is inflated up front in initPager. The current index, kept in currentPosition, drives the
 * title counter, which photo Glide loads, and which bitmap is kept in currentBitmap for saving.
 * The more button opens an action sheet: for the viewer's own album it deletes the current photo
 * on the server and returns RESULT_OK, and otherwise it saves the loaded bitmap to external
 * storage. Users without VIP get one of two banner ads, which reload 20 seconds after being
 * closed.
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
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobads.AdSettings;
import com.baidu.mobads.AdView;
import com.baidu.mobads.AdViewListener;
import com.baidu.mobstat.StatService;
import com.bumptech.glide.Glide;
import com.garsato.GarsatoApplication;
import com.garsato.R;
import com.garsato.bean.base.EmptyEntity;
import com.garsato.bean.social.SocialPhotoBean;
import com.garsato.widget.ActionSheet;
import com.qq.e.ads.banner.ADSize;
import com.qq.e.ads.banner.AbstractBannerADListener;
import com.qq.e.ads.banner.BannerView;
import com.qq.e.comm.util.AdError;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import uk.co.senab.photoview.PhotoView;

import com.garsato.activity.HttpConfig;
import unnamed.RetrofitFactory;
import unnamed.BaseEntityObserver;
import unnamed.ApiParams;
import com.garsato.activity.BaseActivity;
import com.garsato.util.AvatarLoader;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.garsato.util.CommonUtils;
import com.bumptech.glide.request.RequestOptions;
import io.reactivex.android.schedulers.AndroidSchedulers;
import com.bumptech.glide.request.transition.Transition;
import unnamed.ToastUtils;
import unnamed.LoginTokenStore;
import unnamed.ViewUtils;
import io.reactivex.schedulers.Schedulers;

public class SocialAlbumActivity extends BaseActivity implements View.OnClickListener {


    /**
     * Read from the "self" extra and defaults to true. True makes the action sheet delete; false
     * makes it save and lets initPager show the more button.
     */
    boolean isSelf;
    /**
     * Index of the shown photo in both photoList and pageViews. It starts from the "position"
     * extra and is updated on each page change.
     */
    int currentPosition;

    List<SocialPhotoBean> photoList;
    /**
     * Holds one inflated page per photo, in the same order as photoList; the adapter hands out
     * these views rather than creating new ones.
     */
    List<View> pageViews;

    Context context;
    Intent intent;

    String openId;
    PhotoView currentPhotoView;

    ViewPager viewPager;
    TextView titleText;
    RelativeLayout adContainer;
    ImageButton moreButton;

    /**
     * Holds the bitmap of the page at currentPosition once Glide has delivered it. It is null
     * between a page change and that load, and saving refuses while it is null.
     */
    Bitmap currentBitmap;
    SharedPreferences prefs;

    PhotoPagerAdapter pagerAdapter;

    /**
     * Runs delayed ad reloads; onDestroy clears its queue so no reload fires after the screen is
     * gone.
     */
    Handler adHandler = new Handler();
    /**
     * Holds the current BannerView so it can be destroyed when it is replaced or when the activity
     * is destroyed.
     */
    BannerView tencentBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_socialalbum);
        // The order matters: bindViews needs photoList for the title, and initPager needs the
        // bound ViewPager and title.
        initFields();
        bindViews();
        initPager();
    }


    private void initFields() {
        context = this;
        prefs = getSharedPreferences("social_sp", MODE_PRIVATE);
        openId = HttpConfig.getOpenid(context);
        intent = getIntent();
        isSelf = intent.getBooleanExtra("self", true);
        currentPosition = intent.getIntExtra("position", 0);
        photoList = intent.getParcelableArrayListExtra("image_list");
    }

    private void bindViews() {
        titleText = (TextView) findViewById(R.id.socialalbum_tv_title);
        adContainer = (RelativeLayout) findViewById(R.id.socialalbum_rl_ad);
        moreButton = (ImageButton) findViewById(R.id.socialalbum_ib_more);
        viewPager = (ViewPager) findViewById(R.id.socialalbum_vp);
        // The counter is 1-based; for example, position 2 in a list of 5 gives "3/5".
        titleText.setText((currentPosition + 1) + "/" + photoList.size());
        moreButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.socialalbum_ib_more) {
            ActionSheet actionSheet;
            // The click position is not used on either branch: in the own-album sheet any action
            // deletes, and in the other sheet any action saves.
            if (isSelf) {
                actionSheet = new ActionSheet(context)
                        .setLayout(R.layout.actionsheet_simple_3);
                actionSheet.setOnActionClickListener(new ActionSheet.OnActionClickListener() {
                    @Override
                    public void onClick(int position) {
                        StatService.onEvent(context, "4001034", "DelPhotoClick");
                        deletePhoto();
                    }
                });

            } else {
                actionSheet = new ActionSheet(context)
                        .setLayout(R.layout.actionsheet_simple_2);
                actionSheet.setOnActionClickListener(
                        position -> saveCurrentPhoto(position)
                );
            }
            actionSheet.setCancelable(true);
            actionSheet.setCanceledOnTouchOutside(true);
            actionSheet.show();
        }
    }

    /**
     * Needs the current page's bitmap to be loaded, and the file name comes from the current
     * photo's path.
     */
    private void saveCurrentPhoto(int position) {
        if (currentBitmap == null) {
            ToastUtils.showToast("图片保存失败");
        } else {
            String path = photoList.get(currentPosition).getPath();
            savePhotoToFile(path);
        }
    }

    /**
     * Derives a file name from the path, then writes currentBitmap as a JPEG under external
     * storage. For "x/avator/12/a.png", the last two segments give "12a.png", which becomes
     * "12a.png.jpg". For "x/abc/original", the second-to-last segment "abc" is used. Any other
     * path keeps its last segment.
     */
    private void savePhotoToFile(String path) {
        String nameFile;
        if (path.contains("avator")) {
            String[] pathFrag = path.split("/");
            nameFile = pathFrag[pathFrag.length - 2] + pathFrag[pathFrag.length - 1];
        } else if (path.contains("original")) {
            String[] pathFrag = path.split("/");
            nameFile = pathFrag[pathFrag.length - 2];
        } else {
            nameFile = path.substring(path.lastIndexOf("/") + 1);
        }

        if (!nameFile.contains(".jpg")) {
            nameFile += ".jpg";
        }
        String dirStr = Environment.getExternalStorageDirectory() + "/maid/ailiao/";
        String fileStr = dirStr + nameFile;
        File file = new File(fileStr);
        // When saveBitmap reports failure, the method returns without any toast or scan broadcast.
        if (!AvatarLoader.saveBitmap(currentBitmap, file, Bitmap.CompressFormat.JPEG, false)) {
            return;
        }
        ToastUtils.showLongToast("图片成功保存至:" + fileStr);
        // Tells the media scanner about the new file so gallery apps can list it. KitKat and later
        // scan just this file, while older versions get a media-mounted broadcast instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            intent.setData(Uri.parse("file://" + fileStr));
            this.sendBroadcast(intent);
        } else {
            this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED,
                    Uri.parse("file://" + fileStr)));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatService.onResume(this);
        ((GarsatoApplication) getApplication()).setActivity(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
    }

    @Override
    protected void onDestroy() {
        adHandler.removeCallbacksAndMessages(null);
        if (tencentBanner != null) {
            tencentBanner.destroy();
        }
        super.onDestroy();
    }

    /**
     * Builds every page with a placeholder image and a tap listener that closes the screen, then
     * attaches the adapter and the page listener. It then jumps to the start page and loads that
     * page's image directly.
     */
    private void initPager() {
        pageViews = new ArrayList<>();

        LayoutInflater inflater = getLayoutInflater();
        for (int ii = 0; ii < photoList.size(); ii++) {
            View view = inflater.inflate(R.layout.album_social_view, null);
            PhotoView imageView = (PhotoView) view.findViewById(R.id.album_social_iv);
            imageView.setImageResource(R.drawable.iv_cover_none);
            imageView.setOnPhotoTapListener((tappedView, x, y) -> onPhotoTap(tappedView, x, y));
            pageViews.add(view);
        }
        pagerAdapter = new PhotoPagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {


            @Override
            public void onPageSelected(int arg0) {
                currentPosition = arg0;
                titleText.setText((currentPosition + 1) + "/" + photoList.size());
                PhotoView imageView = (PhotoView) pageViews.get(currentPosition).findViewById(R.id.album_social_iv);
                RequestOptions options = new RequestOptions().placeholder(R.drawable.iv_cover_none);
                // Cleared before the new load so a save can't write the previous page's bitmap
                // under this page's name.
                currentBitmap = null;
                Glide.with(context).asBitmap().load(photoList.get(arg0).getPath()).apply(options).into(new BitmapImageViewTarget(imageView) {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        super.onResourceReady(resource, transition);
                        // Loads can finish out of order, so the result is stored only if this page
                        // is still current. After swiping from 2 to 3 to 4, a late bitmap for page
                        // 3 is drawn into its own view but not stored.
                        if (arg0 == currentPosition) {
                            currentBitmap = resource;
                        }
                    }
                });
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });

        viewPager.setCurrentItem(currentPosition);
        // A failure here is caught below; for example, an empty list makes pageViews.get(0) throw.
        try {
            {
                currentPhotoView = (PhotoView) pageViews.get(currentPosition).findViewById(R.id.album_social_iv);
                // Captures the start index so that a bitmap arriving after the user has swiped
                // away is not stored as current.
                final int firstPosition = currentPosition;
                RequestOptions options = new RequestOptions().placeholder(R.drawable.iv_cover_none);
                Glide.with(context).asBitmap().load(photoList.get(currentPosition).getPath()).apply(options).into(new BitmapImageViewTarget(currentPhotoView) {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        super.onResourceReady(resource, transition);
                        if (firstPosition == currentPosition) {
                            currentBitmap = resource;
                        }
                        currentPhotoView.setImageBitmap(resource);
                    }
                });
            }
            if (!isSelf) {
                ViewUtils.show(moreButton);
            }
        } catch (Exception e) {
            // Any failure while setting up the first page shows a toast, returns RESULT_OK and
            // closes the screen.
            CommonUtils.showToast(context, "查看失败", Toast.LENGTH_SHORT);
            setResult(RESULT_OK, intent);
            finish();
        }

        // Ads are shown only to non-VIP users. The "albumBanner" value in "robot_talk" picks the
        // banner: 1 or unset calls loadBaiduAd, and any other value calls loadTencentBanner.
        if (!HttpConfig.isVip(context)) {
            SharedPreferences sp = getSharedPreferences("robot_talk", Context.MODE_PRIVATE);
            int ad = sp.getInt("albumBanner", 1);
            if (ad == 1) {
                loadBaiduAd();
            } else {
                loadTencentBanner();
            }
        }
    }

    /**
     * Any tap on a photo closes the album.
     */
    private void onPhotoTap(View view, float x, float y) {
        finish();
    }

    /**
     * Deletes the photo at currentPosition by id, using the stored login token. The request runs
     * on the IO scheduler and its success callback runs on the main thread.
     */
    private void deletePhoto() {
        String id = String.valueOf(photoList.get(currentPosition).getId());
        RetrofitFactory.getInstance().getApi()
                .submitRequest(ApiParams.deletePhotoRequest(LoginTokenStore.loadToken(), id))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseEntityObserver<EmptyEntity>() {
                    @Override
                    protected void onSuccess(EmptyEntity data) {
                        ToastUtils.showToast("相片删除成功");
                        SharedPreferences.Editor editor = prefs.edit();
                        // Sets a "social_is_alter" flag in "social_sp" after a successful delete,
                        // then returns RESULT_OK and closes.
                        editor.putBoolean("social_is_alter", true);
                        editor.apply();
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                });

    }

    /**
     * Replaces whatever is in adContainer with a new full-width AdView. Its listener reports
     * ready, show and click events to StatService, and a close schedules this method again after
     * 20000 ms.
     */
    private void loadBaiduAd() {
        AdSettings.setKey(new String[]{"baidu", "中国"});
        AdView mAdView = new AdView(this, "YOUR_BAIDU_AD_PLACE_ID");
        adContainer.removeAllViews();
        android.view.ViewGroup.LayoutParams params = new android.view.ViewGroup.LayoutParams
                (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        adContainer.addView(mAdView, params);
        mAdView.setListener(new AdViewListener() {

            public void onAdSwitch() {
            }

            public void onAdFailed(String errorMessage) {
            }

            public void onAdReady(AdView aView) {
                StatService.onEvent(context, "200383", "AlbumBaiduReady");
            }

            /**
             * 广告展示回调
             */
            public void onAdShow(JSONObject info) {
                StatService.onEvent(context, "200384", "AlbumBaiduShow");
            }

            /**
             * 广告点击回调
             */
            public void onAdClick(JSONObject info) {
                StatService.onEvent(context, "200385", "AlbumBaiduClick");
            }

            @Override
            public void onAdClose(JSONObject arg0) {
                adHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        loadBaiduAd();
                    }
                }, 20000);
            }
        });
    }

    private void loadTencentBanner() {
        // Creates the new banner before destroying the old one, then swaps it into tencentBanner
        // and adContainer. The listener is set before loadAD starts the request.
        BannerView bv = new BannerView(this, ADSize.BANNER, "YOUR_GDT_APP_ID", "YOUR_GDT_POS_ID");
        if (tencentBanner != null) {
            tencentBanner.destroy();
        }
        tencentBanner = bv;
        adContainer.removeAllViews();
        adContainer.addView(bv);
        bv.setRefresh(30);
        bv.setShowClose(true);
        bv.setADListener(new AbstractBannerADListener() {

            public void onNoAD(AdError arg0) {

            }

            public void onADReceiv() {

            }

            // Closing schedules a fresh banner 20 seconds later through adHandler, so onDestroy's
            // removeCallbacksAndMessages cancels a pending reload.
            public void onADClosed() {
                super.onADClosed();
                adHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        loadTencentBanner();
                    }
                }, 20000);
            }
        });

        bv.loadAD();
    }

    /**
     * Serves the prebuilt pageViews. instantiateItem adds the view for a position to the pager and
     * returns that view itself as the key, so isViewFromObject is a plain identity check.
     * destroyItem only detaches the view, leaving it in pageViews to be added again.
     */
    class PhotoPagerAdapter extends PagerAdapter {
        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public int getCount() {
            // The page count follows photoList, which has the same size as pageViews once
            // initPager has run.
            return photoList.size();
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(pageViews.get(position));
        }

        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewGroup) container).addView(pageViews.get(position), 0);
            return pageViews.get(position);
        }

    }
}
