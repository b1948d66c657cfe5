/*
 * A full-screen gallery dialog that shows one photo at a time and keeps its browsing progress in
 * the robot_talk preferences, so counters carry over when it is reopened. initPreferences parses
 * the stored free and inspire id lists, and loadInitialPhoto then shows the last viewed photo. The
 * buttons go through onClick to switchPhoto, downloadPhoto or dismiss. Each day five free photos
 * are shown, then an ad prompt is raised, and each completed ad unlocks a run of inspire photos.
 * Images load asynchronously through Glide, and currentBitmap with currentBitmapUrl record the
 * last finished load so a download saves exactly what is on screen.
 */
package com.garsato.ui.homepage;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.garsato.R;
import com.garsato.ui.maidmode.RewardVideoActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import me.jessyan.autosize.AutoSize;

import com.garsato.util.AvatarLoader;
import unnamed.BaseDialogFragment;
import com.garsato.activity.HttpConfig;
import com.garsato.util.CommonUtils;
import unnamed.ToastUtils;
import unnamed.DeviceUtils;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

public class PhotoShowDialog extends BaseDialogFragment {

    @BindView(R.id.photo_view)
    ImageView mPhotoView;
    private Activity activity;
    /**
     * URLs seen in this dialog instance, in first-view order; back navigation walks only this
     * list, so it starts empty on each open.
     */
    List<String> photoHistory;
    private String photoUrl;
    /**
     * Working copies of the Photo_Flag, free_Photo_Flag and inspire_Photo_Flag preferences, reread
     * at the start of every switchPhoto call.
     */
    private int photoFlag, freePhotoFlag, inspirePhotoFlag;
    String currentUrl;
    private List<String> freePhotoIds, inspirePhotoIds;
    private SharedPreferences prefs;
    private RequestOptions requestOptions;
    /**
     * Set only when a Glide load completes, together with currentBitmapUrl, so downloadPhoto can
     * tell whether the bitmap belongs to the URL it is asked to save.
     */
    private Bitmap currentBitmap;
    private String currentBitmapUrl;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.photo_show_dialog, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Order matters: loadInitialPhoto reads prefs, requestOptions and freePhotoIds, which
        // initPreferences sets.
        initPreferences();
        loadInitialPhoto();
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }
        }
    }

    /**
     * 初始化SharedPreferences和图片ID数据
     */
    private void initPreferences() {
        activity = getActivity();
        if (activity != null) {
            prefs = activity.getSharedPreferences("robot_talk", Context.MODE_PRIVATE);
        }
        requestOptions = new RequestOptions()
                .placeholder(R.drawable.img_default)
                .error(R.drawable.iv_cover_none);
        photoHistory = new ArrayList<>();

        String freeData = prefs.getString("Free_List_Data", "");
        if (!"".equals(freeData)) {
            // The first and last characters are cut before splitting on commas, so a stored
            // "[3,12]" yields the strings "3" and "12".
            freePhotoIds = Arrays.asList(freeData.substring(1, freeData.length() - 1).split(","));
        }
        Log.i("asd", "freePhotoSpList:" + freePhotoIds);

        String inspireData = prefs.getString("Inspire_List_Data", "");
        if (!"".equals(inspireData)) {
            inspirePhotoIds = Arrays.asList(inspireData.substring(1, inspireData.length() - 1).split(","));
        }
    }

    /**
     * 加载初始图片
     */
    private void loadInitialPhoto() {
        // Ids below 10 get a leading zero in the file name: id 7 gives free_07.jpg and id 12 gives
        // free_12.jpg.
        if (Integer.parseInt(freePhotoIds.get(freePhotoFlag)) < 10) {
            currentUrl = "http://cdn.example/gallery/img/free/free_0" + freePhotoIds.get(0) + ".jpg";
        } else {
            currentUrl = "http://cdn.example/gallery/img/free/free_" + freePhotoIds.get(0) + ".jpg";
        }
        // The stored last_photo wins; the default free URL is used only when nothing has been
        // viewed before.
        String lastPhoto = prefs.getString("last_photo", currentUrl);
        Glide.with(this)
                .asBitmap()
                .load(lastPhoto)
                .apply(requestOptions)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        mPhotoView.setImageBitmap(resource);
                        currentBitmap = resource;
                        currentBitmapUrl = lastPhoto;
                    }
                });
        // Seeds the history so the first photo shown becomes the starting point for back
        // navigation.
        recordBrowsedUrl(lastPhoto);
    }

    @OnClick({R.id.iv_pre_photo, R.id.iv_next_photo, R.id.iv_download, R.id.iv_close})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_close:
                dismiss();
                break;
            case R.id.iv_download:
                // Saves the photo named by last_photo, which downloadPhoto accepts only once that
                // same URL has finished loading.
                downloadPhoto(prefs.getString("last_photo", currentUrl));
                break;
            case R.id.iv_next_photo:
                switchPhoto(1);
                break;
            case R.id.iv_pre_photo:
                switchPhoto(0);
                break;
        }
    }

    /**
     * 切换图片(0=上一张, 1=下一张)
     */
    private void switchPhoto(int direction) {
        SharedPreferences.Editor editor = prefs.edit();
        // All counters are reread from preferences on each tap, so progress carries over between
        // openings; free_Photo_Flag defaults to 1, while the others default to 0.
        photoFlag = prefs.getInt("Photo_Flag", 0);
        freePhotoFlag = prefs.getInt("free_Photo_Flag", 1);
        inspirePhotoFlag = prefs.getInt("inspire_Photo_Flag", 0);

        //每天清零 免费图片浏览次数
        String currentDate = CommonUtils.getDate();
        String hasBrowseFree = prefs.getString("hasBrowseFree", "");
        // On the first tap of a new day, lastFlag is set to the current Photo_Flag, which makes
        // photoFlag minus lastFlag zero, so five free photos are available again and any earlier
        // ad unlock is cleared. apply updates the in-memory preferences at once, so the reads
        // below already see the new lastFlag.
        if (!currentDate.equals(hasBrowseFree)) {
            editor.putInt("lastFlag", photoFlag);
            editor.putString("hasBrowseFree", currentDate);
            editor.putBoolean("AdComplete", false);
            editor.apply();
        }

        if (direction == 0) {
            //上一张图片
            if (photoHistory.contains(prefs.getString("last_photo", ""))) {
                int currentPosition = photoHistory.indexOf(prefs.getString("last_photo", ""));
                if (currentPosition == 0) {
                    ToastUtils.showToast("前面没有内容了");
                    return;
                }
                Glide.with(this)
                        .asBitmap()
                        .load(photoHistory.get(currentPosition - 1))
                        .apply(requestOptions)
                        .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                mPhotoView.setImageBitmap(resource);
                                currentBitmap = resource;
                                currentBitmapUrl = photoHistory.get(currentPosition - 1);
                            }
                        });
                // Only last_photo moves back; the counters stay as they are, so the next forward
                // tap continues from where it was.
                editor.putString("last_photo", photoHistory.get(currentPosition - 1));
                editor.apply();
            } else {
                ToastUtils.showToast("前面没有内容了");
            }
        } else {
            //下一张 判断用户是观看广告还是闪图
            if ((photoFlag - prefs.getInt("lastFlag", 0)) < 0) {
                editor.putInt("lastFlag", 0);
                editor.apply();
                ToastUtils.showToast("重置图库");
            } else if ((photoFlag - prefs.getInt("lastFlag", 0)) < 5) {
                //加载前5张免费图片
                if (Integer.parseInt(freePhotoIds.get(freePhotoFlag)) < 10) {
                    photoUrl = "http://cdn.example/gallery/img/free/free_0" + freePhotoIds.get(freePhotoFlag) + ".jpg";
                } else {
                    photoUrl = "http://cdn.example/gallery/img/free/free_" + freePhotoIds.get(freePhotoFlag) + ".jpg";
                }
                final String loadedUrl = photoUrl;
                Glide.with(this)
                        .asBitmap()
                        .load(loadedUrl)
                        .apply(requestOptions)
                        .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                mPhotoView.setImageBitmap(resource);
                                currentBitmap = resource;
                                currentBitmapUrl = loadedUrl;
                            }
                        });
                // The URL is recorded and the counters advance as soon as the load starts, not
                // when it finishes.
                recordBrowsedUrl(photoUrl);
                // The stored free index moves on by one per shown photo and wraps to 0 once it
                // reaches HttpConfig.freePhotoCount.
                freePhotoFlag++;
                if (freePhotoFlag < HttpConfig.freePhotoCount) {
                    editor.putInt("free_Photo_Flag", freePhotoFlag);
                } else {
                    editor.putInt("free_Photo_Flag", 0);
                }
                // photoFlag grows by one per shown photo in both the free and inspire branches,
                // which is how the window count reaches 5.
                photoFlag++;
                editor.putInt("Photo_Flag", photoFlag);
                editor.putString("last_photo", photoUrl);
                editor.apply();
            } else if ((photoFlag - prefs.getInt("lastFlag", 0)) >= 5 && !prefs.getBoolean("AdComplete", false)) {
                //前5个免费图片看完了 提示观看广告后才能解锁其它图片
                editor.apply();
                // No counters advance here; the same tap, once AdComplete is true, goes to the
                // inspire branch instead.
                showAdPrompt();
            } else if ((photoFlag - prefs.getInt("lastFlag", 0)) >= 5 && prefs.getBoolean("AdComplete", false)) {
                //观看完广告 加载激励图片
                if (Integer.parseInt(inspirePhotoIds.get(inspirePhotoFlag)) < 10) {
                    // Uses the same zero padding as the free names, under the inspire path with a
                    // video_ prefix.
                    photoUrl = "http://cdn.example/gallery/img/inspire/video_0" + inspirePhotoIds.get(inspirePhotoFlag) + ".jpg";
                } else {
                    photoUrl = "http://cdn.example/gallery/img/inspire/video_" + inspirePhotoIds.get(inspirePhotoFlag) + ".jpg";
                }
                final String loadedUrl = photoUrl;
                Glide.with(this)
                        .asBitmap()
                        .load(loadedUrl)
                        .apply(requestOptions)
                        .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                mPhotoView.setImageBitmap(resource);
                                currentBitmap = resource;
                                currentBitmapUrl = loadedUrl;
                            }
                        });
                recordBrowsedUrl(photoUrl);
                // The stored inspire index moves on by one per shown photo and wraps to 0 once it
                // reaches HttpConfig.inspirePhotoCount.
                inspirePhotoFlag++;
                if (inspirePhotoFlag < HttpConfig.inspirePhotoCount) {
                    editor.putInt("inspire_Photo_Flag", inspirePhotoFlag);
                } else {
                    editor.putInt("inspire_Photo_Flag", 0);
                }
                photoFlag++;
                editor.putInt("Photo_Flag", photoFlag);
                editor.putString("last_photo", photoUrl);
                // Each ad unlocks ten inspire photos. With lastFlag 0, inspire photos are shown at
                // photoFlag 5 through 14. After the tenth, photoFlag is 15 and (15 - 5 - 0) % 10
                // is 0, so AdComplete is cleared and the next tap prompts again.
                if ((photoFlag - 5 - prefs.getInt("lastFlag", 0)) % 10 == 0) {
                    editor.putBoolean("AdComplete", false);
                }
                editor.apply();
            }
        }
    }

    /**
     * 显示广告提示弹窗
     */
    private void showAdPrompt() {
        // AutoSize adaptation is turned off so the alert dialog is laid out with the system
        // density; both button handlers turn it back on, based on a width of 360, before
        // dismissing.
        AutoSize.cancelAdapt(activity);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("提示");
        builder.setMessage("观看广告后可以继续浏览美图~");
        builder.setPositiveButton("前去观看", (dialog, which) -> onWatchAdConfirmed(dialog, which));
        builder.setNegativeButton("取消", (dialog, which) -> onWatchAdCancelled(dialog, which));
        builder.create().show();
    }

    private void onWatchAdConfirmed(DialogInterface dialog, int which) {
        AutoSize.autoConvertDensity(activity, 360, true);
        String adType = null;
        // The ad type is vivo or xiaomi according to what DeviceUtils reports, and stays null on
        // any other device; RewardVideoActivity receives it as the type extra.
        if (DeviceUtils.isVivo()) {
            adType = "vivo";
        } else if (DeviceUtils.isMiui()) {
            adType = "xiaomi";
        }
        activity.startActivity(new Intent(activity, RewardVideoActivity.class).putExtra("type", adType));
        dialog.dismiss();
    }

    private void onWatchAdCancelled(DialogInterface dialog, int which) {
        AutoSize.autoConvertDensity(activity, 360, true);
        dialog.dismiss();
    }

    /**
     * 记录浏览过的URL
     */
    private void recordBrowsedUrl(String url) {
        // Duplicates are skipped so each URL keeps the position of its first view and indexOf
        // finds a single entry.
        if (!photoHistory.contains(url)) {
            photoHistory.add(url);
        }
    }

    /**
     * 下载当前图片
     */
    private void downloadPhoto(String url) {
        // Refuses while the requested URL is still loading or while a different photo finished
        // loading last, for example right after tapping next and before the new image arrives.
        if (currentBitmap == null || !url.equals(currentBitmapUrl)) {
            ToastUtils.showToast("图片加载中");
            return;
        }
        int lastSlashIndex = url.lastIndexOf("/");
        // The name is the last path segment, so .../free/free_07.jpg is saved as free_07.jpg.
        String fileName = url.substring(lastSlashIndex + 1);

        if (!fileName.contains(".")) {
            // Names without an extension get the current time in seconds and .jpg appended.
            fileName = fileName + "-" + (System.currentTimeMillis() / 1000) + ".jpg";
        }

        String saveDir = saveBitmap(currentBitmap, fileName);

        if (saveDir != null) {
            // KitKat and later scan only the saved file; older versions are told that the whole
            // directory was mounted, so it is rescanned.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                scanIntent.setData(android.net.Uri.parse("file://" + saveDir + "/" + fileName));
                activity.sendBroadcast(scanIntent);
            } else {
                Intent broadcastIntent = new Intent(Intent.ACTION_MEDIA_MOUNTED,
                        android.net.Uri.parse("file://" + saveDir));
                activity.sendBroadcast(broadcastIntent);
            }
        }
    }

    /**
     * 保存位图到本地文件
     */
    public String saveBitmap(Bitmap bitmap, String fileName) {
        // Files go into a garsato folder at the root of external storage.
        File saveDir = new File("/" + Environment.getExternalStorageDirectory() + "/garsato");

        if (fileName.length() == 0) {
            // An empty name is replaced by Image- plus a random number from 0 to 9999.
            fileName = "Image-" + new Random().nextInt(10000) + ".jpg";
        }

        boolean success = AvatarLoader.saveBitmap(bitmap, new File(saveDir, fileName),
                Bitmap.CompressFormat.JPEG, false);

        // Returns the directory path on success, which downloadPhoto joins with the file name for
        // the media scan, or null so that no broadcast is sent.
        if (!success) {
            return null;
        }

        ToastUtils.showLongToast("图片成功保存至:" + saveDir.getPath() + "/" + fileName);
        return saveDir.getPath();
    }
}
