/*
 * Shows a swipeable full-screen gallery of the image URLs passed in the launching intent, and uses
 * Picasso to load each page's image when that page is selected. initData reads the URLs and, for
 * one's own album, matching lists of photo ids and cover flags. onCreate builds one page view per
 * URL, selects the starting page and shows a banner for non-VIP users. The overflow button opens
 * an action sheet. For one's own photos it posts a set-cover or delete request and finishes with
 * RESULT_OK on success; otherwise it downloads the current image through SaveImageTarget and
 * writes it as a JPEG to external storage. The position field is set by page changes and read by
 * every action.
 */
package com.garsato.activity;

import com.garsato.GarsatoApplication;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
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
import unnamed.HttpHelper;
import com.garsato.util.CommonUtils;
import com.garsato.widget.ActionSheet;
import com.qq.e.ads.banner.ADSize;
import com.qq.e.ads.banner.AbstractBannerADListener;
import com.qq.e.ads.banner.BannerView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * 社区相册
 */
public class SocialAlbumActivity extends BaseActivity {
    Context context;

    SharedPreferences preferences;

    /** 自身openId */
    String openId;
    /** 是否查看自己的相册图片 */
    boolean self;
    /** 当前显示的图片位置 */
    int position;

    Intent intent;

    TextView titleView;
    RelativeLayout adContainer;
    ImageButton moreButton;

    ViewPager viewPager;
    PhotoPagerAdapter adapter;
    List<View> pageViews;

    /** Held here because Picasso keeps only a weak reference to its targets. */
    SaveImageTarget saveImageTarget;
    /**
     * Runs the delayed banner reloads scheduled when an ad is closed. onDestroy clears its queue
     * so that no reload fires after the activity is gone.
     */
    Handler adHandler = new Handler();
    /**
     * Latest banner created by loadGdtAd, kept so it can be destroyed before a replacement is
     * added and again in onDestroy.
     */
    BannerView gdtBanner;

    /**
     * paths, photoIds and covers are parallel lists indexed by page position. In covers, an entry
     * of 1 hides the overflow button for that page.
     */
    List<String> paths;
    List<Integer> photoIds;
    List<Integer> covers;

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_socialalbum);
    }

    @Override
    protected void initData() {
        context = this;

        preferences = getSharedPreferences("social_sp", Context.MODE_PRIVATE);
        openId = HttpConfig.getOpenid(context);

        intent = getIntent();
        // Defaults to true when the extra is absent, so a caller showing another user's album has
        // to pass false.
        self = intent.getBooleanExtra("self", true);

        // The id and cover lists are read only for one's own album; otherwise they stay null, and
        // onPageSelected checks covers for null before using it.
        if(self) {
            photoIds = intent.getIntegerArrayListExtra("photoIds");
            covers = intent.getIntegerArrayListExtra("covers");
        }

        // Starting page index, 0 when the extra is absent; onCreate selects it once the pages
        // exist.
        position = intent.getIntExtra("position", 0);

        paths = intent.getStringArrayListExtra("paths");
    }

    @Override
    protected void initViews() {
        titleView = (TextView) findViewById(R.id.socialalbum_tv_title);
        adContainer = (RelativeLayout) findViewById(R.id.socialalbum_rl_ad);
        moreButton = (ImageButton) findViewById(R.id.socialalbum_ib_more);

        viewPager = (ViewPager) findViewById(R.id.socialalbum_vp);

        // The title shows a 1-based index, so position 2 of five paths reads "3/5".
        titleView.setText((position + 1) + "/" + paths.size());
        moreButton.setOnClickListener(this);

    }

    @Override
    protected void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.socialalbum_ib_more:
                ActionSheet actionSheet3;

                // One's own photos get the three-item sheet with cover and delete actions; other
                // albums get the two-item sheet that only saves the image.
                if(self) {
                    actionSheet3 = new ActionSheet(context).setLayout(R.layout.actionsheet_simple_3);
                    actionSheet3.setOnActionClickListener(new ActionSheet.OnActionClickListener() {
                        @Override
                        public void onClick(int index) {
                            // Index 0 sets the current photo as cover and index 1 deletes it; any
                            // other index does nothing.
                            if (index == 0) {
                                StatService.onEvent(context,"4001033","SetCoverClick");
                                setCover();
                            } else if (index == 1) {
                                StatService.onEvent(context,"4001034","DelPhotoClick");
                                deletePhoto();
                            }
                        }
                    });
                } else {
                    actionSheet3 = new ActionSheet(context).setLayout(R.layout.actionsheet_simple_2);
                    actionSheet3.setOnActionClickListener(new ActionSheet.OnActionClickListener() {
                        @Override
                        public void onClick(int index) {
                            // Any item in this sheet saves the current page's image. The target is
                            // stored in the field before loading so it stays reachable until
                            // Picasso calls back.
                            saveImageTarget = new SaveImageTarget(paths.get(position));
                            Picasso.with(context).load(paths.get(position))
                                    .into(saveImageTarget);
                        }
                    });
                }

                actionSheet3.setCancelable(true);
                actionSheet3.setCanceledOnTouchOutside(true);
                actionSheet3.show();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // initPages uses viewPager, titleView and paths, so it has to run after those are
        // assigned; the current item can only be set once the adapter exists.
        initPages();
        viewPager.setCurrentItem(position);

        // Any exception while showing the first page, for example a position outside the lists,
        // shows a failure toast and finishes with RESULT_OK.
        try {
            PhotoView photoView = (PhotoView) pageViews.get(position).findViewById(R.id.album_social_iv);
            Picasso.with(context).load(paths.get(position))
                    .error(R.drawable.iv_cover_none).into(photoView);

            if(self) {
                // For one's own photos the button is hidden when the page is already a cover (flag
                // 1) or its URL equals the headshow URL that setCover stores. INVISIBLE keeps the
                // button's space in the layout.
                if((covers.get(position) == 1)
                        || paths.get(position).equals(preferences.getString("local_headshow_url", "")))
                    moreButton.setVisibility(View.INVISIBLE);
                else
                    moreButton.setVisibility(View.VISIBLE);
            } else {
                if(moreButton.getVisibility() != View.VISIBLE)
                    moreButton.setVisibility(View.VISIBLE);
            }

        } catch (Exception e) {
            CommonUtils.showToast(context, "查看失败", Toast.LENGTH_SHORT);
            setResult(RESULT_OK, intent);
            finish();
        }

        // Non-VIP users get a banner. The albumBanner preference picks the SDK: 1, which is also
        // the default, calls loadBaiduAd, and any other value calls loadGdtAd.
        if(!HttpConfig.isVip(context)) {
            SharedPreferences robotPreferences
                    = getSharedPreferences("robot_talk",0);
            int ad_type = robotPreferences.getInt("albumBanner",1);
            if(ad_type == 1)
                loadBaiduAd();
            else
                loadGdtAd();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(context);
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatService.onResume(context);
        GarsatoApplication.getInstance().setActivity(this);
    }

    @Override
    protected void onDestroy() {
        // Pending reload runnables are dropped first, so a reload cannot recreate a banner after
        // it has been destroyed.
        adHandler.removeCallbacksAndMessages(null);
        if (gdtBanner != null) {
            gdtBanner.destroy();
        }
        super.onDestroy();
    }

    /**
     * Inflates one page per path up front, each showing the placeholder image; tapping a photo
     * finishes the activity. The adapter hands out these prebuilt views, and the page listener
     * loads the selected page's image and updates the title and the button.
     */
    private void initPages() {
        pageViews = new ArrayList<View>();

        LayoutInflater layoutInflater = getLayoutInflater();

        View pageView;
        PhotoView photoView;
        for (int i = 0; i < paths.size(); i++) {
            pageView = layoutInflater.inflate(R.layout.album_social_view,null);

            photoView = (PhotoView) pageView.findViewById(R.id.album_social_iv);
            photoView.setImageResource(R.drawable.iv_cover_none);
            photoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
                @Override
                public void onPhotoTap(View view, float x, float y) {
                    finish();
                }
            });

            pageViews.add(pageView);
        }

        adapter = new PhotoPagerAdapter();
        viewPager.setAdapter(adapter);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int i) {

                // Updates the shared position that the title, the cover and delete requests, and
                // the save target all read.
                position = i;
                titleView.setText((position + 1) + "/" + paths.size());

                PhotoView v = (PhotoView) pageViews.get(i).findViewById(R.id.album_social_iv);

                // Loading is lazy: only a selected page requests its image, so pages that are
                // never visited keep the placeholder.
                Picasso.with(context).load(paths.get(i)).error(R.drawable.iv_cover_none).into(v);

                // Null covers means another user's album, where the button stays as onCreate left
                // it.
                if(covers != null) {
                    if((covers.get(i) == 1)
                            || paths.get(i).equals(preferences.getString("local_headshow_url", "")))
                        moreButton.setVisibility(View.INVISIBLE);
                    else
                        moreButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    /**
     * Serves the prebuilt views in pageViews rather than creating new ones. instantiateItem
     * returns the view itself, so isViewFromObject compares by identity.
     */
    class PhotoPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // Returns 0 until initPages has built the list.
            if(pageViews != null)
                return pageViews.size();
            return 0;
        }

        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewGroup) container).addView(pageViews.get(position), 0);
            return pageViews.get(position);
        }

        @Override
        public void destroyItem(View container, int position, Object arg2) {
            ((ViewPager) container).removeView(pageViews.get(position));
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public Parcelable saveState() {
            // Returning null saves no pager state across recreation.
            return null;
        }

    }

    /** 设置封面 */
    private void setCover() {
        // Posts openid, the channel and the current page's photo id as a form. position is read
        // when the sheet item is tapped, so the request targets the page shown at that moment.
        Map<String, String> params = new HashMap<String, String>();
        params.put("openid", openId);
        params.put("channelid", "2001");
        params.put("photoid", photoIds.get(position) + "");

        HttpHelper.postForm(context, "http://www.social-api.example/index.php?mod=maidSocial&act=SetCover", params, new HttpHelper.StringCallback() {
            @Override
            public void onFailure() {
                CommonUtils.showToast(context,"服务器连接超时，请稍后重试", Toast.LENGTH_SHORT);
            }

            @Override
            public void onSuccess(String result) {
                try {
                    // ret 0 and ret 730 take identical steps. Any other ret, or a reply that is
                    // not JSON with an int ret, shows the timeout toast and leaves the activity
                    // open.
                    int ret = new JSONObject(result).getInt("ret");
                    if(ret == 0) {
                        //成功
                        CommonUtils.showToast(context, "设置头像成功", Toast.LENGTH_SHORT);
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putBoolean("social_is_alter", true);
                        // Storing this URL is what makes onCreate and onPageSelected hide the
                        // overflow button for the same photo later.
                        editor.putString("local_headshow_url", paths.get(position));
                        editor.putInt("local_headshow_id", photoIds.get(position));
                        editor.commit();
                        setResult(RESULT_OK, intent);
                        finish();
                    } else if(ret == 730) {
                        CommonUtils.showToast(context, "设置头像成功", Toast.LENGTH_SHORT);
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putBoolean("social_is_alter", true);
                        editor.putString("local_headshow_url", paths.get(position));
                        editor.putInt("local_headshow_id", photoIds.get(position));
                        editor.commit();
                        setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        CommonUtils.showToast(context,"服务器连接超时，请稍后重试", Toast.LENGTH_SHORT);
                    }
                } catch (JSONException e) {e.printStackTrace();
                    CommonUtils.showToast(context,"服务器连接超时，请稍后重试", Toast.LENGTH_SHORT);
                }
            }
        });

    }

    /** 删除照片 */
    private void deletePhoto() {
        // Sends the same three form fields as setCover, here for the delete endpoint.
        Map<String, String> params = new HashMap<String, String>();
        params.put("openid", openId);
        params.put("channelid", "2001");
        params.put("photoid", photoIds.get(position) + "");

        HttpHelper.postForm(context, "http://www.social-api.example/index.php?mod=maidSocial&act=DeletePhoto", params, new HttpHelper.StringCallback() {
            @Override
            public void onFailure() {
                CommonUtils.showToast(context,"服务器连接超时，请稍后重试", Toast.LENGTH_SHORT);
            }

            @Override
            public void onSuccess(String result) {
                try {
                    int ret = new JSONObject(result).getInt("ret");
                    // On ret 0 only the alteration flag is written. The page stays in paths, and
                    // finishing with RESULT_OK hands control back to the caller instead of
                    // removing the page here.
                    if(ret == 0) {
                        //成功
                        CommonUtils.showToast(context, "相片删除成功", Toast.LENGTH_SHORT);
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putBoolean("social_is_alter", true);
                        editor.commit();
                        setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        CommonUtils.showToast(context,"服务器连接超时，请稍后重试", Toast.LENGTH_SHORT);
                    }
                } catch (JSONException e) {e.printStackTrace();
                    CommonUtils.showToast(context,"服务器连接超时，请稍后重试", Toast.LENGTH_SHORT);
                }
            }
        });
    }

    /**
     * Derives a file name from the image URL when constructed. When Picasso delivers the bitmap,
     * it writes it under maid/ailiao on external storage and asks the media scanner to index it.
     */
    class SaveImageTarget implements Target {

        String savePath;

        public SaveImageTarget(String path) {
            // For example, "/u/avator/12/34.jpg" splits into segments ending "12" and "34.jpg",
            // giving "1234.jpg". "/p/original/abc/x" gives "abc". Any other path keeps only its
            // text after the last slash.
            String cache = "";
            if(path.contains("avator")){
                String[] strs = path.split("/");
                cache = strs[strs.length - 2] + strs[strs.length - 1];
            } else if(path.contains("original")){
                String[] strs = path.split("/");
                cache = strs[strs.length - 2];
            } else {
                cache = path.substring(path.lastIndexOf("/") + 1);
            }

            savePath = cache;

            // The check is for ".jpg" anywhere in the name, so "abc" becomes "abc.jpg" and
            // "1234.jpg" is left as it is.
            if(!savePath.contains(".jpg"))
                savePath = savePath + ".jpg";
        }

        @Override
        public void onBitmapFailed(Drawable drawable) {
            CommonUtils.showToast(context, "保存失败", Toast.LENGTH_SHORT);
        }

        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            // Without mounted external storage there is nowhere to write, so the method shows a
            // toast and stops before touching the file system.
            if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                CommonUtils.showToast(context, "找不到存储空间，保存失败", Toast.LENGTH_SHORT);
                return;
            }

            String path = Environment.getExternalStorageDirectory() + "/maid/ailiao/";
            File file = new File(path);
            if(!file.exists()) {
                file.mkdirs();
            }

            String fileName = path + savePath;
            file = new File(fileName);
            // An existing file with the same name is deleted first, so saving the same image twice
            // overwrites it.
            if(file.exists()) {
                file.delete();
            }

            FileOutputStream outputStream = null;
            try {
                outputStream = new FileOutputStream(file);
                // Encodes as JPEG at quality 100 whatever the source format, which matches the
                // ".jpg" name built in the constructor.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100 ,outputStream);

                outputStream.close();
            } catch (Exception e) {e.printStackTrace();
                if(outputStream != null) try { outputStream.close(); } catch (Exception ignored) {}
                onBitmapFailed(null);
                return;
            }

            CommonUtils.showToast(context, "保存成功，图片位于" + fileName, Toast.LENGTH_LONG);
            // 通知媒体库扫描新保存的图片
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED,
                        Uri.parse("file://" + fileName)));
            } else {
                Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                mediaScanIntent.setData(Uri.parse("file://" + fileName));
                sendBroadcast(mediaScanIntent);
            }
        }

        @Override
        public void onPrepareLoad(Drawable drawable) {

        }
    }

    /**
     * Replaces whatever the ad container holds with a new full-width banner. Closing that banner
     * schedules this method again after 20000 ms, so the ad returns 20 seconds later.
     */
    private void loadBaiduAd() {
        AdSettings.setKey(new String[]{"baidu","中国"});
        final AdView adView = new AdView(this, "YOUR_BAIDU_AD_PLACE_ID");

        adContainer.removeAllViews();
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        adContainer.addView(adView, lp);

        adView.setListener(new AdViewListener() {
            @Override
            public void onAdReady(com.baidu.mobads.AdView adView) {
                StatService.onEvent(context, "200383", "AlbumBaiduReady");
            }

            @Override
            public void onAdShow(JSONObject jsonObject) {
                StatService.onEvent(context, "200384", "AlbumBaiduShow");
            }

            @Override
            public void onAdClick(JSONObject jsonObject) {
                StatService.onEvent(context, "200385", "AlbumBaiduClick");
            }

            @Override
            public void onAdFailed(String s) {

            }

            @Override
            public void onAdSwitch() {

            }

            @Override
            public void onAdClose(JSONObject jsonObject) {
                // Each close schedules one new load on adHandler, which onDestroy clears.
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
     * Builds the other SDK's banner and destroys the previous one before it replaces the
     * container's contents. Closing the banner reloads it through adHandler after 20 seconds, as
     * loadBaiduAd does.
     */
    private void loadGdtAd() {
        BannerView bv = new BannerView(this, ADSize.BANNER,"YOUR_GDT_APP_ID","YOUR_GDT_POS_ID");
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
            public void onNoAD(int arg0) {}

            @Override
            public void onADReceiv() {
                StatService.onEvent(context, "200386", "AlbumGDTReceiv");
            }

            @Override
            public void onADExposure() {
                super.onADExposure();
                StatService.onEvent(context, "200387", "AlbumGDTExposure");
            }

            @Override
            public void onADClosed() {
                super.onADClosed();
                // The reload calls this method again, which destroys the closed banner before
                // adding the new one.
                adHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadGdtAd();
                    }
                }, 20000);
            }

            @Override
            public void onADClicked() {
                super.onADClicked();
                StatService.onEvent(context, "200388", "AlbumGDTClick");
            }
        });

        bv.loadAD();
    }
}
