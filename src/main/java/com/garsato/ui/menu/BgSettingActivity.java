/*
 * Lets the user choose the chat background from two grids of preset images, one locked behind a
 * VIP flag, or from a camera shot or album photo, and records the choice in the "robot_talk"
 * preferences and two cached bitmaps. initData reads the stored grid id and migrates older values
 * once. initViews builds both grids from parallel arrays of thumbnail resources, full-image file
 * names and grid ids. onItemClick then sends locked users to VipActivity, starts or cancels a
 * full-image download, or applies an image already cached; downloads run on a worker thread and
 * report back through downloadHandler. Photos arrive in onActivityResult, camera shots first
 * passing through startCrop, and a successful choice stores "bggrid", sets an OK result carrying
 * achitem "chatback" and finishes.
 */
package com.garsato.ui.menu;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.garsato.GarsatoApplication;
import com.garsato.R;
import com.garsato.ui.CropImageActivity;
import com.garsato.ui.vip.VipActivity;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.garsato.albumViewer.AlbumViewerActivity;

import unnamed.SelectableSimpleAdapter;
import com.garsato.activity.BaseActivity;
import com.garsato.util.AvatarLoader;
import unnamed.ErrorLogger;
import com.garsato.util.CommonUtils;

public class BgSettingActivity extends BaseActivity implements OnItemClickListener {

    private View currentItemView;
    private Context context;

    /**
     * Grid id of the current background as read from "bggrid": after migration 100 to 105 and 501
     * for normal presets, 901 to 916 for VIP presets, and -1 once a custom photo has been set by
     * onActivityResult.
     */
    private int currentGridId;
    /**
     * The full-size preset image loaded from the cache, scaled to the screen size and then saved
     * as "bg_800.jpg.cache".
     */
    private Bitmap pendingBitmap;

    /**
     * Read once in initData and used as the target size whenever an image is scaled or resized.
     */
    private int screenWidth;
    private int screenHeight;

    /**
     * Starts from the stored flag in initData; onResume can switch it on but never off.
     */
    private boolean vipUnlocked;
    /**
     * Checkmark view of the selected cell, hidden when another cell is chosen.
     */
    private ImageView selectedIcon;
    /**
     * Written by the worker thread and read or cleared on the main thread, hence volatile; it
     * holds at most one download at a time and doubles as the identity token the handler compares
     * against.
     */
    private volatile HttpURLConnection downloadConnection;

    /**
     * Maps grid position to thumbnail resource; normalImageFileNames maps that resource to the
     * full-size file name, which is both the cache name and the download path suffix.
     */
    private HashMap<Integer, Integer> normalImageResIds;
    private HashMap<Integer, String> normalImageFileNames;

    private HashMap<Integer, Integer> vipImageResIds;
    private HashMap<Integer, String> vipImageFileNames;

    private SelectableSimpleAdapter normalAdapter;
    private SelectableSimpleAdapter vipAdapter;

    private SharedPreferences prefs;

    /**
     * Indexed by grid position, matching normalImageResIds: position 0 (bg100_9) is stored as 501
     * and position 6 (bg100_1) as 100.
     */
    private static int[] normalBgGridIds = new int[]{501, 105, 104, 103, 102, 101, 100};
    /**
     * Positions line up with vipThumbResIds and vipFileNames, so position 15 means grid id 901,
     * thumbnail bg100_901 and file bg800_901.png.
     */
    private static int[] vipBgGridIds = new int[]{916, 915, 914, 913, 912, 911, 910, 909, 908, 907, 906, 905, 904, 903, 902, 901};

    private int[] vipThumbResIds = new int[]{R.drawable.bg100_916, R.drawable.bg100_915, R.drawable.bg100_914, R.drawable.bg100_913, R.drawable.bg100_912,
            R.drawable.bg100_911, R.drawable.bg100_910, R.drawable.bg100_909, R.drawable.bg100_908, R.drawable.bg100_907, R.drawable.bg100_906, R.drawable.bg100_905,
            R.drawable.bg100_904, R.drawable.bg100_903, R.drawable.bg100_902, R.drawable.bg100_901};

    /**
     * Must stay in the same order as vipThumbResIds, because initViews pairs the two arrays by
     * index.
     */
    private String[] vipFileNames = new String[]{"bg800_916.jpg", "bg800_915.jpg", "bg800_914.jpg", "bg800_913.jpg",
            "bg800_912.jpg", "bg800_911.jpg", "bg800_910.jpg", "bg800_909.jpg", "bg800_908.jpg", "bg800_907.jpg",
            "bg800_906.jpg", "bg800_905.jpg", "bg800_904.jpg", "bg800_903.jpg", "bg800_902.png", "bg800_901.png"};

    /**
     * Created on the main thread, so handleMessage runs there and may touch views. what is 1 for
     * the VIP grid and 0 for the normal grid, arg1 is the grid position, and obj carries the icon
     * view, the bitmap or null, and the connection used.
     */
    private Handler downloadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int position = msg.arg1;
            Object[] result = (Object[]) msg.obj;

            // The icon view of the item whose download just finished.
            TextView downloadIconView = (TextView) result[0];
            Bitmap bitmap = (Bitmap) result[1];

            // On success the download icon is hidden and the image is cached under the item's file
            // name at quality 100, for example VIP position 0 resolves to bg100_916 and then to
            // bg800_916.jpg.
            if (bitmap != null) {
                downloadIconView.setVisibility(View.INVISIBLE);

                if (msg.what == 1) {
                    AvatarLoader.saveBitmap(vipImageFileNames.get(vipImageResIds.get(position)), bitmap, 100);
                } else {
                    AvatarLoader.saveBitmap(normalImageFileNames.get(normalImageResIds.get(position)), bitmap, 100);
                }
            } else if (downloadConnection == result[2]) {
                downloadIconView.setText("下载");
                downloadIconView.setPadding(0, 0, 0, 0);
            }
            // Cleared once this download has ended, unless a newer download has replaced it.
            if (downloadConnection == result[2]) {
                downloadConnection = null;
            }
        }
    };

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_bgsetting);
    }

    @Override
    protected void initData() {
        context = this;
        prefs = getSharedPreferences("robot_talk", Context.MODE_PRIVATE);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;

        // Only the stored flag is checked here; onResume also requires the stored expiry time to
        // lie in the future.
        vipUnlocked = prefs.getBoolean("sdpovkstmwtm", false) ? true : false;

        Editor editor = prefs.edit();
        // Set to true on every visit to this screen.
        editor.putBoolean("is_set_header_img", true);
        editor.apply();

        currentGridId = prefs.getInt("bggrid", 0);
        // The migration below runs once per install, guarded by "update_bg_set".
        boolean updateUserConfig = prefs.getBoolean("update_bg_set", false);
        if (!updateUserConfig) {
            editor.putBoolean("update_bg_set", true);
            // Maps old small ids to the current ones: 3 becomes 103 (normalBgGridIds position 3),
            // 6 becomes 901, 8 becomes 501. Other values below 100, such as -1 for a custom photo,
            // stay unchanged but are still written back.
            if (currentGridId < 100) {
                if (currentGridId >= 0 && currentGridId <= 5) {
                    currentGridId = currentGridId + 100;
                } else if (currentGridId == 6) {
                    currentGridId = 901;
                } else if (currentGridId == 7) {
                    currentGridId = 902;
                } else if (currentGridId == 8) {
                    currentGridId = 501;
                }
                editor.putInt("bggrid", currentGridId);
            }
            // Applied even when the stored id was already 100 or more, so the migration is not
            // attempted again.
            editor.apply();
        }
    }

    @Override
    protected void initViews() {

        findViewById(R.id.bgset_ib_back).setOnClickListener(this);
        findViewById(R.id.bgset_btn_take_photo).setOnClickListener(this);
        findViewById(R.id.bgset_btn_pick_photo).setOnClickListener(this);

        GridView vipGridView = (GridView) findViewById(R.id.bgset_gv_list_vip);
        List<Map<String, Object>> vipImageDatas = new ArrayList<>();
        vipImageResIds = new HashMap<>();

        // Keys run from 0 to 15, one per grid position.
        for (int i = 0; i < vipThumbResIds.length; i++) {
            vipImageResIds.put(i, vipThumbResIds[i]);
        }

        vipImageFileNames = new HashMap<>();
        // Keyed by thumbnail resource id, pairing each thumbnail with the file name at the same
        // index.
        for (int i = 0; i < vipThumbResIds.length; i++) {
            vipImageFileNames.put(vipThumbResIds[i], vipFileNames[i]);
        }

        // Each row supplies the thumbnail for "image" and the checkmark drawable for "icon";
        // "downloadIcon" is bound in the adapter but has no value in the row.
        for (int i = 0; i < vipImageResIds.size(); i++) {
            Map<String, Object> map = new HashMap<>();
            map.put("image", vipImageResIds.get(i));
            map.put("icon", R.drawable.img_selected);
            vipImageDatas.add(map);
        }

        vipAdapter = new SelectableSimpleAdapter(context, vipImageDatas, R.layout.imageitem, new String[]{
                "image", "icon", "downloadIcon"}, new int[]{R.id.imageSelectItem,
                R.id.selectedIcon, R.id.downloadIcon}, "bg", vipImageResIds, vipImageFileNames);

        // The adapter receives the stored grid id together with this grid's id array.
        vipAdapter.selectedIndex = currentGridId;
        vipAdapter.selectedIndices = vipBgGridIds;

        vipGridView.setAdapter(vipAdapter);
        vipGridView.setOnItemClickListener(this);

        GridView normalGridView = (GridView) findViewById(R.id.bgset_gv_list);
        List<Map<String, Object>> normalImageDatas = new ArrayList<>();

        // Position 0 is bg100_9, whose full image is bg800_110.jpg rather than a name following
        // the thumbnail number.
        normalImageResIds = new HashMap<>();
        normalImageResIds.put(0, R.drawable.bg100_9);
        normalImageResIds.put(1, R.drawable.bg100_6);
        normalImageResIds.put(2, R.drawable.bg100_5);
        normalImageResIds.put(3, R.drawable.bg100_4);
        normalImageResIds.put(4, R.drawable.bg100_3);
        normalImageResIds.put(5, R.drawable.bg100_2);
        normalImageResIds.put(6, R.drawable.bg100_1);

        normalImageFileNames = new HashMap<>();
        normalImageFileNames.put(R.drawable.bg100_1, "bg800_1.jpg");
        normalImageFileNames.put(R.drawable.bg100_2, "bg800_2.jpg");
        normalImageFileNames.put(R.drawable.bg100_3, "bg800_3.jpg");
        normalImageFileNames.put(R.drawable.bg100_4, "bg800_4.jpg");
        normalImageFileNames.put(R.drawable.bg100_5, "bg800_5.jpg");
        normalImageFileNames.put(R.drawable.bg100_6, "bg800_6.jpg");
        normalImageFileNames.put(R.drawable.bg100_9, "bg800_110.jpg");

        for (int i = 0; i < normalImageResIds.size(); i++) {
            Map<String, Object> map = new HashMap<>();
            map.put("image", normalImageResIds.get(i));
            map.put("icon", R.drawable.img_selected);
            normalImageDatas.add(map);
        }

        normalAdapter = new SelectableSimpleAdapter(context, normalImageDatas, R.layout.imageitem, new String[]{
                "image", "icon", "downloadIcon"}, new int[]{R.id.imageSelectItem,
                R.id.selectedIcon, R.id.downloadIcon}, "bg", normalImageResIds, normalImageFileNames);

        // The default background is bundled, so write it to the cache if it is missing there
        Bitmap normalBitmap = AvatarLoader.loadBitmap(normalImageFileNames.get(normalImageResIds.get(6)));
        if (normalBitmap == null) {
            // The bundled homepage_chat_background, not the bg100_1 thumbnail, is what becomes
            // bg800_1.jpg, the full image for grid id 100.
            Bitmap b = BitmapFactory.decodeResource(getResources(), R.drawable.homepage_chat_background);
            AvatarLoader.saveBitmap(normalImageFileNames.get(normalImageResIds.get(6)), b, 100);
        }

        normalAdapter.selectedIndex = currentGridId;
        normalAdapter.selectedIndices = normalBgGridIds;

        normalGridView.setAdapter(normalAdapter);
        normalGridView.setOnItemClickListener(this);
    }

    @Override
    protected void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.bgset_ib_back:
                finish();
                break;
            case R.id.bgset_btn_take_photo:
                try{
                    // The camera writes its full-size shot to np_camera.jpg in the image
                    // directory, the same file onActivityResult reopens for request code 1.
                    File outputImage = new File(AvatarLoader.getImageDir(), "/np_camera.jpg");
                    // The authority string is the same here and in onActivityResult; the grant
                    // flags let the camera app write through the content URI.
                    Uri imageUri = FileProvider.getUriForFile(context, "com.garsato.activity.fileprovider", outputImage);
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    // Request code 1 reaches the camera branch of onActivityResult only when the
                    // returned intent is null.
                    startActivityForResult(intent, 1);
                }catch(Exception ex){
                    ErrorLogger.log(ex);
                }
                break;
            case R.id.bgset_btn_pick_photo:
                try {
                    Intent intent = new Intent(context, AlbumViewerActivity.class);
                    intent.putExtra("usefor", "chat_bg");
                    // The album result is handled by the data branch of onActivityResult, which
                    // does not check the request code.
                    startActivityForResult(intent, 2);
                } catch (ActivityNotFoundException e) {
                    ErrorLogger.log(e);
                }
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        // VIP or normal is decided by which grid raised the click, and the same position indexes
        // that grid's maps and id array.
        final boolean vip = parent.getId() == R.id.bgset_gv_list_vip ? true : false;

        currentItemView = view;

        // Taken from the tapped grid's adapter only on the first click; afterwards it is the
        // checkmark view saved at the end of a selection.
        if (selectedIcon == null) {
            if (vip) {
                selectedIcon = vipAdapter.getSelectedIcon();
            } else {
                selectedIcon = normalAdapter.getSelectedIcon();
            }
        }

        final ImageView selectedIconView = (ImageView) view.findViewById(R.id.selectedIcon);

        // Locked VIP cells log event 200452 on every tap, but 200453 at most once per local day.
        // "bg_click" holds seconds, and today's window runs from 00:00:00 to 23:59:59; a value
        // from yesterday falls below beforeTime, so the event fires and now is stored, while a
        // second tap today finds it inside the window.
        if (vip && !vipUnlocked) {
            StatService.onEvent(context, "200452", "bgToVIP", 1);
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            Date before = calendar.getTime();
            // Milliseconds are not cleared, so dividing by 1000 truncates them away and both
            // bounds land on whole seconds.
            long beforeTime = before.getTime() / 1000;
            Calendar calendar1 = Calendar.getInstance();
            calendar1.set(Calendar.HOUR_OF_DAY, 23);
            calendar1.set(Calendar.MINUTE, 59);
            calendar1.set(Calendar.SECOND, 59);
            Date after = calendar1.getTime();
            long afterTime = after.getTime() / 1000;
            long time = prefs.getLong("bg_click", 0);
            if (time < beforeTime || time > afterTime) {
                StatService.onEvent(context,"200453", "bgToVIPUser", 1);
                time = System.currentTimeMillis() / 1000;
                Editor editor = prefs.edit();
                editor.putLong("bg_click", time);
                editor.apply();
            }
            startActivity(new Intent(context, VipActivity.class));
        } else {
            StatService.onEvent(context, "100003", "setBackgroundImage", 1);
            final TextView downloadIconView = (TextView) view.findViewById(R.id.downloadIcon);

            // A visible download icon marks an item whose full image is not cached yet; the
            // handler hides it after a successful download.
            if (downloadIconView.getVisibility() == View.VISIBLE) {
                // Only one download is tracked, so tapping any visible download icon while one
                // runs cancels it, whichever item started it, and resets the tapped cell's label.
                if (downloadConnection != null) {
                    // Disconnecting makes the worker's read fail. The exception is logged and the
                    // icon keeps the state set here.
                    downloadConnection.disconnect();
                    downloadConnection = null;

                    downloadIconView.setText("下载");
                    downloadIconView.setPadding(0, 0, 0, 0);

                } else {
                    downloadIconView.setPadding(10, 0, 0, 0);
                    downloadIconView.setText("下载中");
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            HttpURLConnection conn = null;
                            InputStream is = null;
                            Bitmap bitmap = null;
                            try {
                                String userUrl = "http://cdn.example/assets/backgrounds/";
                                // The path suffix is the same file name the handler later saves
                                // under, for example bg800_916.jpg for VIP position 0.
                                String url = vip ? userUrl + vipImageFileNames.get(vipImageResIds.get(position)) : userUrl + normalImageFileNames.get(normalImageResIds.get(position));

                                URL imageUrl = new URL(url);
                                conn = (HttpURLConnection) imageUrl.openConnection();
                                // Published only after openConnection, so downloadConnection stays
                                // null until this point.
                                downloadConnection = conn;
                                conn.setDoInput(true);
                                conn.connect();
                                is = conn.getInputStream();
                                // Kept local and handed to the handler with this item's icon view.
                                bitmap = BitmapFactory.decodeStream(is);
                            } catch (Exception ex) {
                                ErrorLogger.log(ex);
                            } finally {
                                if (is != null) {
                                    try {
                                        is.close();
                                    } catch (Exception ex) {
                                        ErrorLogger.log(ex);
                                    }
                                }
                                if (conn != null) {
                                    // The connection is closed here but still sent to the handler,
                                    // which only compares it by identity.
                                    conn.disconnect();
                                }
                            }

                            // Sent on failure as well, with a null bitmap, so the handler can
                            // reset the label and stop tracking this download.
                            Message msg = new Message();
                            msg.what = vip ? 1 : 0;
                            msg.arg1 = position;
                            msg.obj = new Object[]{downloadIconView, bitmap, conn};
                            downloadHandler.sendMessage(msg);
                        }
                    }).start();
                }
            } else {
                // Selecting an item: the old checkmark is hidden, the thumbnail is saved as
                // "bg_100.jpg.cache", and the cached full image is scaled and saved as
                // "bg_800.jpg.cache".
                if (selectedIcon != null) {
                    selectedIcon.setVisibility(View.INVISIBLE);
                }

                selectedIconView.setVisibility(View.VISIBLE);

                Bitmap bitmap = null;
                if (vip) {
                    bitmap = BitmapFactory.decodeResource(this.getResources(), vipImageResIds.get(position));
                } else {
                    bitmap = BitmapFactory.decodeResource(this.getResources(), normalImageResIds.get(position));
                }
                if (bitmap != null) {
                    AvatarLoader.saveBitmap("bg_100.jpg.cache", bitmap, 100);
                }

                if (vip) {
                    // Reads the full image from the cache under the item's file name, which a
                    // download or the default-image step in initViews placed there.
                    pendingBitmap = AvatarLoader.loadBitmap(vipImageFileNames.get(vipImageResIds.get(position)));
                } else {
                    pendingBitmap = AvatarLoader.loadBitmap(normalImageFileNames.get(normalImageResIds.get(position)));
                }

                pendingBitmap = AvatarLoader.scaleBitmap(pendingBitmap, screenWidth, screenHeight);
                AvatarLoader.saveBitmap("bg_800.jpg.cache", pendingBitmap, 100);

                Editor editor = prefs.edit();
                // Stores the grid id for this position, for example normal position 0 stores 501
                // and VIP position 0 stores 916.
                editor.putInt("bggrid", vip ? vipBgGridIds[position] : normalBgGridIds[position]);
                editor.apply();

                selectedIcon = selectedIconView;

                CommonUtils.showToast(getApplicationContext(), "聊天背景设置成功", Toast.LENGTH_LONG);

                Intent data = new Intent();
                data.putExtra("achitem", "chatback");
                setResult(Activity.RESULT_OK, data);
                finish();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatService.onResume(this);
        ((GarsatoApplication) getApplication()).setActivity(this);

        // vipUnlocked becomes true only when the flag is set and the stored expiry, in seconds, is
        // later than now; it is never reset to false here.
        boolean in_vipMode = prefs.getBoolean("sdpovkstmwtm", false);
        long user_vipTime = prefs.getLong("jsfaiukaekq", 0);
        long currentTime = System.currentTimeMillis() / 1000;

        if (in_vipMode && user_vipTime > currentTime) {
            vipUnlocked = true;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Cancelled or failed results, including a cancelled camera shot, leave the current
        // background untouched.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        // Any request code with a returned intent lands here: album picks, crop results, and
        // camera results that carry data.
        if (data != null) {
            Uri uri = data.getData();
            if (uri != null) {
                try {
                    // Decoded within the screen bounds first and then scaled to the screen size.
                    Bitmap bitmap = AvatarLoader.decodeBitmap(getContentResolver().openInputStream(Uri.parse(uri.toString())), screenWidth, screenHeight);
                    if (bitmap != null) {
                        bitmap = AvatarLoader.scaleBitmap(bitmap, screenWidth, screenHeight);

                        // Two files are written: a 100x100 thumbnail at quality 100 and a
                        // screen-sized background at quality 60, lower than the quality 100 used
                        // for presets.
                        Bitmap as_avatar = AvatarLoader.resizeBitmap(bitmap, 100, 100);
                        AvatarLoader.saveBitmap("bg_100.jpg.cache", as_avatar, 100);
                        Bitmap as_bg = AvatarLoader.resizeBitmap(bitmap, screenWidth, screenHeight);
                        AvatarLoader.saveBitmap("bg_800.jpg.cache", as_bg, 60);

                        StatService.onEvent(context, "100011", "setUserDefinedBackground", 1);
                        Editor editor = prefs.edit();
                        // -1 marks a custom image; the one-time migration in initData leaves
                        // negative values unchanged.
                        editor.putInt("bggrid", -1);
                        editor.apply();

                        CommonUtils.showToast(getApplicationContext(), "聊天背景设置成功", Toast.LENGTH_LONG);

                        Intent setData = new Intent();
                        setData.putExtra("achitem", "chatback");
                        setResult(Activity.RESULT_OK, setData);
                        finish();
                    }
                } catch (Exception ex) {
                    ErrorLogger.log(ex);
                }

            } else {
                // Without a URI the image is taken from the "data" extra, the form a crop returns
                // when "return-data" is true.
                Bundle extras = data.getExtras();
                if (extras != null) {
                    Bitmap bitmap = extras.getParcelable("data");
                    if (bitmap != null) {
                        bitmap = AvatarLoader.scaleBitmap(bitmap, screenWidth, screenHeight);

                        Bitmap as_avatar = AvatarLoader.resizeBitmap(bitmap, 100, 100);
                        AvatarLoader.saveBitmap("bg_100.jpg.cache", as_avatar, 100);

                        Bitmap as_bg = AvatarLoader.resizeBitmap(bitmap, screenWidth, screenHeight);
                        AvatarLoader.saveBitmap("bg_800.jpg.cache", as_bg, 60);

                        StatService.onEvent(context, "100011", "setUserDefinedBackground", 1);
                        Editor editor = prefs.edit();
                        editor.putInt("bggrid", -1);
                        editor.apply();

                        CommonUtils.showToast(getApplicationContext(), "聊天背景设置成功", Toast.LENGTH_LONG);

                        Intent setData = new Intent();
                        setData.putExtra("achitem", "chatback");
                        setResult(Activity.RESULT_OK, setData);
                        finish();
                    }
                }
            }
        } else if (requestCode == 1) {
            // The camera stored its shot through EXTRA_OUTPUT and returned no intent, so the file
            // is reopened by path and sent to cropping.
            File outputImage = new File(AvatarLoader.getImageDir()+"/np_camera.jpg");

            Uri imageUri = FileProvider.getUriForFile(context, "com.garsato.activity.fileprovider", outputImage);
            startCrop(imageUri);
        }
    }

    /**
     * Asks a crop activity for a square 100x100 JPEG returned in the result; either target reports
     * back as request code 3, which the data branch of onActivityResult handles.
     */
    public void startCrop(Uri uri){
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 100);
        intent.putExtra("outputY", 100);
        intent.putExtra("outputFormat", "JPEG");
        intent.putExtra("noFaceDetection", true);
        intent.putExtra("return-data", true);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        // resolveActivity returns null when no installed activity handles the crop action.
        if (intent.resolveActivity(getPackageManager())!=null){
            startActivityForResult(intent, 3);
        }else{
            // No system crop activity available, fall back to the built-in cropper
            intent = new Intent(this, CropImageActivity.class);
            // CropImageActivity reads the same settings under its own key names, such as "uri" and
            // "aspectRatioX", from a Bundle.
            Bundle mBundle = new Bundle();
            mBundle.putString("uri", uri.toString());
            mBundle.putInt("aspectRatioX", 1);
            mBundle.putInt("aspectRatioY", 1);
            mBundle.putInt("outputX", 100);
            mBundle.putInt("outputY", 100);
            intent.putExtras(mBundle);
            startActivityForResult(intent, 3);
        }
    }
}
