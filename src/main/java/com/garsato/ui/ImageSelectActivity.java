/*
 * Lets the user choose a chat background ("bg"), the npc avatar ("npc") or the user's own avatar
 * ("self"), as selected by the "mImgPhoto" extra. The user can pick a built-in drawable from a
 * grid, take a camera shot, or pick from an album screen. Grid picks are decoded and written
 * through AvatarLoader under fixed cache names, and the grid position is stored in the
 * "robot_talk" preferences, or -1 for a custom image; the screen then finishes with RESULT_OK.
 * Camera shots are cropped and come back under request code 3, and album picks come back under 2;
 * for "bg", any result carrying data is handled before the request code is looked at. Full-size
 * backgrounds that are not yet stored locally are downloaded on a worker thread, which hands the
 * outcome to downloadHandler on the main thread, and a custom "self" album image is also uploaded
 * by uploadFile.
 */
package com.garsato.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.garsato.GarsatoApplication;
import com.garsato.R;
import com.garsato.ui.vip.VipActivity;

import java.io.Closeable;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.garsato.albumViewer.AlbumViewerActivity;

import com.garsato.activity.HttpConfig;
import com.garsato.util.AvatarLoader;
import com.garsato.activity.BaseActivity;
import com.garsato.util.CommonUtils;
import unnamed.ErrorLogger;
import unnamed.HttpHelper;
import unnamed.LoginTokenStore;
import unnamed.SelectableSimpleAdapter;

/**
 * Grid taps arrive in onItemClick, and the three buttons register this activity as their click
 * listener so their ids are switched on in onViewClick.
 */
public class ImageSelectActivity extends BaseActivity
        implements AdapterView.OnItemClickListener {
    /**
     * Alias of this, set in initData, used for intents, stats events, toasts and HTTP calls.
     */
    private Context context;
    /**
     * Built in loadGrid; onItemClick asks it for the check-mark view of the stored selection.
     */
    private SelectableSimpleAdapter gridAdapter;

    /**
     * Maps grid position to drawable id, with keys 0..n-1 and no gaps, so the map size equals the
     * number of grid items; rebuilt on every loadGrid call.
     */
    private HashMap<Integer, Integer> imageResIds;
    /**
     * Keyed by drawable id, not by position, and filled only for "bg"; lookups go position, then
     * id, then name, e.g. 6 gives bg100_901 and then "bg800_7.png".
     */
    private HashMap<Integer, String> imageFileNames;
    // 记录上次选择的grid索引，以及修改后的索引
    private SharedPreferences prefs;
    /**
     * Expected to be "bg", "npc" or "self"; any other value leaves the grid empty.
     */
    private String photoType;
    /**
     * Shared by the download worker and downloadHandler: the worker stores the decoded image or
     * null, and the handler reads it to tell success from failure.
     */
    private Bitmap bitmap;
    /**
     * Screen size in pixels, the target size when scaling backgrounds.
     */
    private int screenWidth, screenHeight;
    /**
     * The check mark currently shown; it is hidden before another item's check mark is made
     * visible.
     */
    private ImageView selectedView = null;
    private View currentItemView = null;
    /**
     * Re-read in onResume so a change made in VipActivity counts once the user returns.
     */
    private boolean isVip;
    /**
     * Non-null while a download is in flight; only downloadHandler clears it.
     */
    private HttpURLConnection downloadConnection = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadGrid(photoType); // 加载grid
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_image_select);
    }

    @Override
    protected void initData() {
        context = this;
        prefs = getSharedPreferences("robot_talk", Context.MODE_PRIVATE);
        // The launching intent must carry extras; if the "mImgPhoto" string is missing, photoType
        // is null and the later equals calls throw.
        photoType = getIntent().getExtras().getString("mImgPhoto");
        DisplayMetrics metric = new DisplayMetrics();
        // Fills metric with the display size in pixels; the backgrounds are scaled to this size.
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        this.screenWidth = metric.widthPixels;
        this.screenHeight = metric.heightPixels;
        this.isVip = false;
        // The stored boolean under this key alone decides VIP access for the grid.
        if (prefs.getBoolean("sdpovkstmwtm", false)) this.isVip = true;
        SharedPreferences.Editor editor = prefs.edit();
        // Set to true whenever this screen opens, whether or not a choice is then made.
        editor.putBoolean("is_set_header_img", true);
        editor.apply();
    }

    @Override
    protected void initViews() {
        TextView selectImgTitle = (TextView) findViewById(R.id.selectImgTitle);
        // Any type other than "bg" or "npc" gets the owner-avatar title.
        selectImgTitle.setText(photoType.equals("bg") ? "选择聊天背景" :
                (photoType.equals("npc") ? "选择萌萌头像" : "选择主人头像"));

        TextView titleBar = (TextView) findViewById(R.id.image_viewer_ttitle);
        if (photoType.equals("bg"))
            titleBar.setText("背景设置");
        // All three buttons are handled in onViewClick by id.
        findViewById(R.id.button_back).setOnClickListener(this);
        findViewById(R.id.btn_take_photo).setOnClickListener(this);
        findViewById(R.id.btn_pick_photo).setOnClickListener(this);
    }

    @Override
    protected void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.button_back:
                finish();
                break;
            case R.id.btn_take_photo: // 发送照相请求，应答将自动处理
                try {
                    // 创建File对象，用于存储拍照后的图片
                    File outputImage = new File(AvatarLoader.getImageDir(), "/np_camera.jpg");
                    // The authority string must match the one used in onActivityResult, or the two
                    // URIs will not refer to the same provider.
                    Uri imageUri = FileProvider.getUriForFile(context,
                            "com.garsato.activity.fileprovider", outputImage);
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);

                    intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                    // These grants let the camera app write to the content URI.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    startActivityForResult(intent, 1); //此处启动会调用onActivityResult方法
                } catch (Exception e) {
                    // Any failure, such as no camera app being present, is logged, and the screen
                    // stays as it is.
                    ErrorLogger.log(e);
                }

                break;
            case R.id.btn_pick_photo: // 发送拾取图片请求，应答将自动处理
                try {
                    Intent intentImg = new Intent(this, AlbumViewerActivity.class);
                    // Avatar types ask the album screen for "chat_icon"; any other type asks for
                    // "chat_bg".
                    if (photoType.equals("npc") || photoType.equals("self"))
                        intentImg.putExtra("usefor", "chat_icon");
                    else
                        intentImg.putExtra("usefor", "chat_bg");
                    // The pick returns to onActivityResult under request code 2.
                    startActivityForResult(intentImg, 2);
                } catch (ActivityNotFoundException e) {
                    // 没有找到图片子程序
                }
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view,
                            final int position, long id) {
        currentItemView = view;
        // On the first tap this takes the check mark of the preselected item from the adapter, so
        // that it can be hidden.
        if (selectedView == null) {
            selectedView = gridAdapter.getSelectedIcon();
        }

        // The check mark inside the tapped item.
        final ImageView selectedIcon = (ImageView) view.findViewById(R.id.selectedIcon);

        if (photoType.equals("npc")) {
            if (selectedView != null) selectedView.setVisibility(View.INVISIBLE);
            StatService.onEvent(context, "100001", "setNPCImage", 1);
            selectedIcon.setVisibility(View.VISIBLE);

            // The grid drawable is written unchanged at quality 100 under both the 60 and the 100
            // cache names; no resizing happens here.
            Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(), imageResIds.get(position));
            AvatarLoader.saveBitmap("npc_custom_60.png.cache",
                    bitmap, 100);
            AvatarLoader.saveBitmap("npc_custom_100.png.cache",
                    bitmap, 100);

            SharedPreferences.Editor editor = prefs.edit();
            // loadGrid reads this position back to preselect the item next time.
            editor.putInt("npcgrid", position);
            editor.apply();
            selectedView = selectedIcon;
            CommonUtils.showToast(getApplicationContext(), "萌萌头像设置成功", Toast.LENGTH_LONG);
            Intent info = new Intent();
            // "npchead" tells the caller which item changed.
            info.putExtra("achitem",  "npchead");
            setResult(RESULT_OK, info);
            finish();
        } else if (photoType.equals("self")) {
            if (selectedView != null) selectedView.setVisibility(View.INVISIBLE);
            StatService.onEvent(context, "100002", "setSelfImage", 1);
            selectedIcon.setVisibility(View.VISIBLE);

            Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(), imageResIds.get(position));
            AvatarLoader.saveBitmap("self_custom_60.png.cache",
                    bitmap, 100);
            AvatarLoader.saveBitmap("self_custom_100.png.cache",
                    bitmap, 100);

            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("selfgrid", position);
            editor.apply();

            // Besides the local save, this posts openid, channel, the chosen position and the
            // login token; both callbacks are empty, so the screen finishes without waiting for
            // the reply.
            Map<String, String> params = new HashMap<>();
            params.put("openid", HttpConfig.getOpenid(context));
            params.put("channelid", "2001");
            params.put("selfgrid", "" + position);
            params.put("token", LoginTokenStore.loadToken());
            String url = "http://api.example/api.php?cmd=updateUserIcon&ref=sys";
            HttpHelper.postForm(context, url, params, new HttpHelper.StringCallback() {
                @Override
                public void onSuccess(String response) {
                }

                @Override
                public void onFailure() {
                }
            });

            selectedView = selectedIcon;
            CommonUtils.showToast(getApplicationContext(), "主人头像设置成功", Toast.LENGTH_LONG);
            // Unlike the npc and bg paths, this result carries no "achitem" extra.
            setResult(RESULT_OK, new Intent());
            finish();
        } else if (photoType.equals("bg")) {
            // Positions 6 and 7 (bg100_901 and bg100_902) need VIP: for a non-VIP user, tapping 7
            // opens VipActivity and returns without selecting anything, while 8 passes because 8 <
            // 8 is false.
            if (!this.isVip && position > 5 && position < 8) {
                startActivity(new Intent(this.context, VipActivity.class));
                return ;
            }
            StatService.onEvent(context, "100003", "setBackgroundImage", 1);
            // The download label of the tapped item; the code below uses its visibility to choose
            // between the download path and the local path.
            final TextView downloadIcon = (TextView) view.findViewById(R.id.downloadIcon);
            // A visible download icon means this background's full-size file is not stored locally
            // yet. downloadConnection stays non-null from when the worker opens it until the
            // handler receives the download result, so a second tap in that window disconnects it and
            // restores the label and padding.
            if (downloadIcon.getVisibility() == View.VISIBLE) {
                //执行下载操作
                if (downloadConnection != null) {
                    downloadConnection.disconnect();
                    downloadIcon.setText("下载");
                    downloadIcon.setPadding(0, 0, 0, 0);
                    return ;
                }
                // The padding and the "下载中" label mark the download as in progress; a failure or a
                // second tap restores both.
                downloadIcon.setPadding(10, 0, 0, 0);
                downloadIcon.setText("下载中");
                // The network work runs on a separate thread, which only posts a Message; all view
                // changes happen in downloadHandler.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The name comes from the same position-to-id-to-name lookup that the
                            // handler uses when saving, so the download is stored under the name
                            // the local path later loads.
                            String strURL = "http://files.example/garsato/mImgPhoto/maid_bg/" +
                                    imageFileNames.get(imageResIds.get(position));
                            URL url = new URL(strURL);
                            downloadConnection = (HttpURLConnection) url.openConnection();
                            downloadConnection.setDoInput(true);
                            downloadConnection.connect();
                            InputStream input = downloadConnection.getInputStream();
                            try {
                                // decodeStream gives null for data it cannot decode, and the
                                // handler treats that the same as a failed download.
                                bitmap = BitmapFactory.decodeStream(input);
                            } finally {
                                // The stream and the connection are released before the result is
                                // posted, even if decoding throws.
                                input.close();
                                downloadConnection.disconnect();
                            }
                            // arg1 carries the position and obj carries this item's label, so the
                            // handler knows which file to save and which view to update.
                            Message msg = new Message();
                            msg.arg1 = position;
                            msg.obj = downloadIcon;
                            downloadHandler.sendMessage(msg);
                        } catch (Exception e) {
                            ErrorLogger.log(e);
                            if (downloadConnection != null) downloadConnection.disconnect();
                            // Clearing bitmap makes the handler restore the "下载" label instead of
                            // saving anything.
                            bitmap = null;
                            Message msg = new Message();
                            msg.arg1 = position;
                            msg.obj = downloadIcon;
                            downloadHandler.sendMessage(msg);
                        }
                    }
                }).start();
            } else {
                // This branch is taken when the full-size file is already stored locally.
                if (selectedView != null) selectedView.setVisibility(View.INVISIBLE);
                selectedIcon.setVisibility(View.VISIBLE);

                // The grid drawable becomes the small background cache; a null decode skips only
                // this save.
                Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(), imageResIds.get(position));
                if (bitmap != null) {
                    AvatarLoader.saveBitmap("bg_100.jpg.cache", bitmap, 100);
                }

                // The full-size file is loaded by name, scaled to the screen, and saved as the
                // large background cache.
                this.bitmap = AvatarLoader.loadBitmap(imageFileNames.get(imageResIds.get(position)));

                this.bitmap = AvatarLoader.scaleBitmap(this.bitmap, this.screenWidth, this.screenHeight);
                //高清版保存屏幕尺寸的图片
                AvatarLoader.saveBitmap("bg_800.jpg.cache",
                        this.bitmap, 100);

                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("bggrid", position);
                editor.apply();
                selectedView = selectedIcon;
                CommonUtils.showToast(getApplicationContext(), "聊天背景设置成功", Toast.LENGTH_LONG);
                Intent info = new Intent();
                info.putExtra("achitem",  "chatback");
                setResult(RESULT_OK, info);
                finish();
            }
        }
    }

    /**
     * Created while the activity is constructed, so it is bound to the main looper; what 0 comes
     * from the upload thread after uploadFile returns non-null.
     */
    Handler uploadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                CommonUtils.showToast(getApplicationContext(), "主人头像设置成功", Toast.LENGTH_SHORT);
                Intent info = new Intent();
                // "head" differs from the "npchead" and "chatback" values used elsewhere.
                info.putExtra("achitem",  "head");
                setResult(RESULT_OK, info);
                finish();
            }
        }
    };
    private Handler downloadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The position selects the file name to save under.
            int position = msg.arg1;

            // The message carries the download icon of the item whose download ended.
            TextView downloadIcon = (TextView) msg.obj;

            // On success the label is hidden and the file is saved under the full-size name, so
            // later taps on this item take the local branch.
            if (bitmap != null) {
                downloadIcon.setVisibility(View.INVISIBLE);
                AvatarLoader.saveBitmap(imageFileNames.get(imageResIds.get(position)), bitmap, 100);
            } else {
                downloadIcon.setText("下载");
                downloadIcon.setPadding(0, 0, 0, 0);
            }
            // Clearing this ends the window in which a second tap cancels, so the next tap on a
            // download label starts a new download.
            downloadConnection = null;
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
        // StatService.onPause here is paired with StatService.onResume in onResume.
        StatService.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatService.onResume(this);
        ((GarsatoApplication) getApplication()).setActivity(this);
        // Re-read on every resume so that a purchase made in VipActivity unlocks positions 6 and 7
        // straight away.
        this.isVip = false;
        if (prefs.getBoolean("sdpovkstmwtm", false)) this.isVip = true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are dropped without any change.
        if (resultCode != RESULT_OK) {
            return;
        }

        // For "bg", any result with data is handled here whatever the request code, then the
        // method returns; a "bg" result with null data falls through to the switch.
        if (data != null && photoType.equals("bg")) {
            // A data URI means an image file was picked; without one, the "data" bitmap extra is
            // tried instead.
            Uri uri = data.getData();
            if (uri != null) {
                try {
                    //retrieve a stream
                    InputStream stream = getContentResolver().openInputStream(Uri.parse(uri.toString()));

                    Bitmap originBitmap;
                    try {
                        // The stream is closed in finally even if decoding throws.
                        originBitmap = AvatarLoader.decodeBitmap(stream, this.screenWidth, this.screenHeight);
                    } finally {
                        if (stream != null) stream.close();
                    }
                    // A null decode returns without setting a result, so the screen stays open.
                    if (originBitmap == null)
                        return ;
                    // The image is scaled to the screen, then saved twice: 100x100 at quality 100
                    // as the small cache, and at screen size at quality 60 as the large cache.
                    Bitmap bitmap = AvatarLoader.scaleBitmap(originBitmap, this.screenWidth, this.screenHeight);
                    //缩放后保存
                    AvatarLoader.saveBitmap("bg_100.jpg.cache",
                            AvatarLoader.resizeBitmap(bitmap, 100, 100), 100);
                    //高清版保存屏幕尺寸的图片
                    AvatarLoader.saveBitmap("bg_800.jpg.cache",
                            AvatarLoader.resizeBitmap(bitmap, this.screenWidth, this.screenHeight), 60);

                    StatService.onEvent(context, "100011", "setUserDefinedBackground", 1);

                    SharedPreferences.Editor editor = prefs.edit();
                    // -1 marks a custom background that matches no grid position 0..8.
                    editor.putInt("bggrid", -1);
                    editor.apply();

                    CommonUtils.showToast(getApplicationContext(), "聊天背景设置成功", Toast.LENGTH_LONG);
                    Intent info = new Intent();
                    info.putExtra("achitem",  "chatback");
                    setResult(RESULT_OK, info);
                    finish();
                } catch (Exception e) {
                    // Any exception is logged and the screen stays open with no result set.
                    ErrorLogger.log(e);
                }
            } else {
                Bundle extra = data.getExtras();
                if (extra != null) {
                    Bitmap bitmap = extra.getParcelable("data");
                    if (bitmap != null) {
                        bitmap = AvatarLoader.scaleBitmap(bitmap, this.screenWidth, this.screenHeight);
                        //缩放后保存
                        AvatarLoader.saveBitmap("bg_100.jpg.cache",
                                AvatarLoader.resizeBitmap(bitmap, 100, 100), 100);
                        //高清版保存屏幕尺寸的图片
                        AvatarLoader.saveBitmap("bg_800.jpg.cache",
                                AvatarLoader.resizeBitmap(bitmap, this.screenWidth, this.screenHeight), 60);

                        StatService.onEvent(context, "100011", "setUserDefinedBackground", 1);

                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putInt("bggrid", -1);
                        editor.apply();

                        CommonUtils.showToast(getApplicationContext(), "聊天背景设置成功", Toast.LENGTH_LONG);
                        Intent info = new Intent();
                        info.putExtra("achitem",  "chatback");
                        setResult(RESULT_OK, info);
                        finish();
                    }
                }
            }

            // This return keeps "bg" results that carry data out of the avatar switch below.
            return ;
        }

        switch (requestCode) {
            // The camera wrote to np_camera.jpg; the same provider URI is rebuilt and handed to
            // cropImage, whose result comes back as request 3.
            case 1: //相机传过来的数据
                File picture = new File(AvatarLoader.getImageDir() + "/np_camera.jpg");
                Uri contentUri = FileProvider.getUriForFile(context,
                        "com.garsato.activity.fileprovider", picture);
                cropImage(contentUri);
                break;
            case 2:  // 从相册中选图后的数据
                if (data != null) {
                    Bundle extras = data.getExtras();
                    if (extras != null) {
                        // The album screen returns its image as a "data" Parcelable extra; if
                        // either the extras or the bitmap is null, nothing happens.
                        Bitmap bitmap = extras.getParcelable("data");
                        if (bitmap != null) {
                            if (photoType.equals("npc")) {
                                StatService.onEvent(context, "100012", "setUserDefinedMaidimage", 1);
                                AvatarLoader.saveBitmap("npc_custom_60.png.cache",
                                        bitmap, 100);
                                AvatarLoader.saveBitmap("npc_custom_100.png.cache",
                                        bitmap, 100);
                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putInt("npcgrid", -1);
                                editor.apply();
                                CommonUtils.showToast(getApplicationContext(), "萌萌头像设置成功", Toast.LENGTH_LONG);
                                Intent info = new Intent();
                                info.putExtra("achitem",  "npchead");
                                setResult(RESULT_OK, info);
                                finish();
                            } else if (photoType.equals("self")) {
                                StatService.onEvent(context, "100010", "setUserDefinedimage", 1);
                                AvatarLoader.saveBitmap("self_custom_60.png.cache",
                                        bitmap, 100);
                                AvatarLoader.saveBitmap("self_custom_100.png.cache",
                                        bitmap, 100);
                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putInt("selfgrid", -1);
                                editor.apply();

                                // Only the album path for "self" uploads, and it runs after the
                                // cache file has been written.
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // This path must be where saveBitmap wrote self_custom_60
                                        // above, or the upload will not send that image.
                                        String mImg = AvatarLoader.getRootDir() + "/MaidImg/self_custom_60.png.cache";
                                        String result = uploadFile("http://api.example/api.php?cmd=updateUserIcon&ref=self", mImg);
                                        // A null result means uploadFile failed; then no message
                                        // is sent and the screen does not finish.
                                        if (result != null) {
                                            uploadHandler.sendEmptyMessage(0);
                                        }
                                    }
                                }).start();
                            }
                        }
                    }
                }
                break;
            // Crop results are handled like album picks, but with short toasts and no upload.
            case 3: // 剪切后的结果
                if (data != null) {
                    Bundle extras = data.getExtras();
                    if (extras != null) {
                        Bitmap bitmap = extras.getParcelable("data");
                        if (bitmap != null) {
                            if (photoType.equals("npc")) {
                                StatService.onEvent(context, "100012", "setUserDefinedMaidimage", 1);
                                AvatarLoader.saveBitmap("npc_custom_60.png.cache",
                                        bitmap, 100);
                                AvatarLoader.saveBitmap("npc_custom_100.png.cache",
                                        bitmap, 100);
                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putInt("npcgrid", -1);
                                editor.apply();
                                CommonUtils.showToast(getApplicationContext(), "萌萌头像设置成功", Toast.LENGTH_SHORT);
                                Intent info = new Intent();
                                info.putExtra("achitem",  "npchead");
                                setResult(RESULT_OK, info);
                                finish();
                            } else if (photoType.equals("self")) {
                                StatService.onEvent(context, "100010", "setUserDefinedimage", 1);
                                AvatarLoader.saveBitmap("self_custom_60.png.cache",
                                        bitmap, 100);
                                AvatarLoader.saveBitmap("self_custom_100.png.cache",
                                        bitmap, 100);
                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putInt("selfgrid", -1);
                                editor.apply();

                                CommonUtils.showToast(getApplicationContext(), "主人头像设置成功", Toast.LENGTH_SHORT);
                                setResult(RESULT_OK, new Intent());
                                finish();
                            }
                        }
                    }
                }
                break;
        }
    }

    /**
     * Builds the grid model for the given type, fills in file names for backgrounds, and
     * preselects the stored index.
     */
    private void loadGrid(String type) {
        GridView gridImage = (GridView) this.findViewById(R.id.gridimage);
        List<Map<String, Object>> data = new ArrayList<>();
        imageResIds = new HashMap<>();
        if (type.equals("npc")) {
            imageResIds.put(0, R.drawable.npc100_1);
            imageResIds.put(1, R.drawable.npc100_2);
            imageResIds.put(2, R.drawable.npc100_3);
            imageResIds.put(3, R.drawable.npc100_4);
            // The npc grid has 5 items; self and bg have 9 each.
            imageResIds.put(4, R.drawable.npc100_5);
        } else if (type.equals("self")) {
            imageResIds.put(0, R.drawable.self100_1);
            imageResIds.put(1, R.drawable.self100_2_0);
            imageResIds.put(2, R.drawable.self100_2_1);
            imageResIds.put(3, R.drawable.self100_3_0);
            imageResIds.put(4, R.drawable.self100_3_1);
            imageResIds.put(5, R.drawable.self100_4_0);
            imageResIds.put(6, R.drawable.self100_4_1);
            imageResIds.put(7, R.drawable.self100_5_0);
            imageResIds.put(8, R.drawable.self100_5_1);
        } else if (type.equals("bg")) {
            imageResIds.put(0, R.drawable.bg100_1);
            imageResIds.put(1, R.drawable.bg100_2);
            imageResIds.put(2, R.drawable.bg100_3);
            imageResIds.put(3, R.drawable.bg100_4);
            imageResIds.put(4, R.drawable.bg100_5);
            imageResIds.put(5, R.drawable.bg100_6);
            imageResIds.put(6, R.drawable.bg100_901);
            imageResIds.put(7, R.drawable.bg100_902);
            imageResIds.put(8, R.drawable.bg100_9);

            // Only backgrounds have downloadable full-size files, so only "bg" fills this map.
            imageFileNames = new HashMap<>();
            imageFileNames.put(R.drawable.bg100_1, "bg800_1.jpg");
            imageFileNames.put(R.drawable.bg100_2, "bg800_2.jpg");
            imageFileNames.put(R.drawable.bg100_3, "bg800_3.jpg");
            imageFileNames.put(R.drawable.bg100_4, "bg800_4.jpg");
            imageFileNames.put(R.drawable.bg100_5, "bg800_5.jpg");
            imageFileNames.put(R.drawable.bg100_6, "bg800_6.jpg");
            imageFileNames.put(R.drawable.bg100_901, "bg800_7.png");
            imageFileNames.put(R.drawable.bg100_902, "bg800_8.png");
            imageFileNames.put(R.drawable.bg100_9, "bg800_110.jpg");
        }

        // The loop reads keys 0..count-1, which holds because every branch above puts contiguous
        // keys.
        Integer count = imageResIds.size();
        // 生成动态数组，并转入数据
        for (int i = 0; i < count; i++) {
            Map<String, Object> map = new HashMap<>();
            // Each row has "image" and "icon"; there is no "downloadIcon" entry, even though the
            // adapter is bound to that key.
            map.put("image", imageResIds.get(i));
            map.put("icon", R.drawable.img_selected);
            data.add(map);
        }

        // 生成适配器的item和动态数组对应的元素
        gridAdapter = new SelectableSimpleAdapter(
                context, data, R.layout.imageitem,
                new String[]{"image", "icon", "downloadIcon"},
                new int[]{R.id.imageSelectItem, R.id.selectedIcon, R.id.downloadIcon},
                type, imageResIds, imageFileNames);
        // Each index defaults to 0; a stored -1 from a custom image is passed through unchanged.
        int idx = 0;
        if (type.equals("npc")) {
            idx = prefs.getInt("npcgrid", 0);
        } else if (type.equals("self")) {
            idx = prefs.getInt("selfgrid", 0);
        } else if (type.equals("bg")) {
            idx = prefs.getInt("bggrid", 0);
            // If the full-size file for item 0 is missing, it is seeded from
            // homepage_chat_background, so item 0 can be selected from local storage without a
            // download.
            if (AvatarLoader.loadBitmap(imageFileNames.get(imageResIds.get(0))) == null) {
                Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.homepage_chat_background);
                AvatarLoader.saveBitmap(imageFileNames.get(imageResIds.get(0)), bitmap, 100);
            }
        }

        // The selected index is set before setAdapter, so it is already in place when the grid is
        // first bound.
        gridAdapter.selectedIndex = idx;
        gridImage.setAdapter(gridAdapter);
        gridImage.setOnItemClickListener(this);
    }

    /**
     * Sends channelid, openid and the file as multipart/form-data with boundary "*****". Each part
     * starts with "--*****", and the body ends with "--*****--". Returns the response body, or null
     * on any exception.
     */
    public String uploadFile(String urlStr, String filename) {
        // The boundary value must match the Content-Type header and every delimiter written below.
        String BOUNDARY = "*****";
        String PREFIX = "--";
        String END = "\r\n";
        HttpURLConnection con = null;
        DataOutputStream ds = null;
        FileInputStream inputStream = null;
        InputStream is = null;
        try {
            URL url = new URL(urlStr);
            // 通过HttpURLConnction对象，向网络地址发送请求
            con = (HttpURLConnection) url.openConnection();
            // 设置是否允许输入
            con.setDoInput(true);
            // 设置是否允许输出
            con.setDoOutput(true);
            con.setUseCaches(false);
            con.setRequestMethod("POST");
            // 设置Headers<请求头>里面的各个属性
            con.setRequestProperty("Connection", "Keep-Alive");
            con.setRequestProperty("Charset", "UTF-8");
            con.setRequestProperty("Content-Type", "multipart/form-data;boundary="
                    + BOUNDARY);
            // Opening the output stream starts the request, so all the request properties above
            // must already be set.
            ds = new DataOutputStream(con.getOutputStream());
            ds.writeBytes(PREFIX + BOUNDARY + END);
            ds.writeBytes("Content-Disposition: form-data; name=\"" + "channelid"
                    + "\"" + END);
            ds.writeBytes(END);
            ds.writeBytes("2001" + END);
            ds.writeBytes(PREFIX + BOUNDARY + END);
            ds.writeBytes("Content-Disposition: form-data; name=\"" + "openid" + "\"" + END);
            ds.writeBytes(END);
            ds.writeBytes(HttpConfig.getOpenid(context) + END);
            ds.writeBytes(PREFIX + BOUNDARY + END);

            // The file part is named file1, and its filename header carries the full path that was
            // passed in.
            ds.writeBytes("Content-Disposition: form-data; "
                    + "name=\"file1\";filename=\"" + filename + "\"" + END);
            ds.writeBytes(END);
            // The file is copied into the body in chunks of up to 1024 bytes.
            inputStream = new FileInputStream(filename);
            byte[] buffer = new byte[1024];
            int len;
            while ((len = inputStream.read(buffer)) != -1) {
                // 将内容以流的形式写入
                ds.write(buffer, 0, len);
            }
            ds.writeBytes(END);
            // The closing delimiter adds "--" after the boundary.
            ds.writeBytes(PREFIX + BOUNDARY + PREFIX + END);
            inputStream.close();
            ds.flush();
            is = con.getInputStream();// 调用此方法就不必再使用conn.connect()方法
            StringBuffer b = new StringBuffer();
            int ch;
            // Each response byte is appended as a single char.
            while ((ch = is.read()) != -1) {
                b.append((char) ch);
            }
            Log.d("upload call back", b.toString());
            ds.close();
            return b.toString();// 此处是返回信息
        } catch (Exception e) {
            ErrorLogger.log(e);
            return null;
        } finally {
            // Closing again in finally covers the early-exit paths; closeQuietly ignores null and
            // IOException.
            closeQuietly(inputStream);
            closeQuietly(ds);
            closeQuietly(is);
            if (con != null) con.disconnect();
        }
    }

    /**
     * Closes c if it is non-null and swallows any IOException, so the cleanup in finally cannot
     * throw.
     */
    private static void closeQuietly(Closeable c) {
        if (c == null) return;
        try {
            c.close();
        } catch (IOException ignored) {
        }
    }

    /**
     * Requests a square 100x100 crop of uri, with the result returned under request code 3.
     */
    public void cropImage(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 100);
        intent.putExtra("outputY", 100);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);
        // return-data makes the crop put the bitmap in the "data" extra, which is what case 3
        // reads.
        intent.putExtra("return-data", true);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        // resolveActivity returns null when no app handles the crop action; CropImageActivity then
        // gets the same settings under its own extra keys and the same request code.
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(intent, 3);
        } else {
            Intent intentCrop = new Intent(this, CropImageActivity.class);
            Bundle extras = new Bundle();
            extras.putString("uri", uri.toString());
            extras.putInt("aspectRatioX", 1);
            extras.putInt("aspectRatioY", 1);
            extras.putInt("outputX", 100);
            extras.putInt("outputY", 100);

            intentCrop.putExtras(extras);
            startActivityForResult(intentCrop, 3);
        }
    }
}
