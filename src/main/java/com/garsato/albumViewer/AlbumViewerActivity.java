/*
 * Lets the user pick a photo album and passes the choice on to ShowImageActivity. onCreate starts
 * loadImages, which reads JPEG and PNG entries from MediaStore on a worker thread and fills
 * albumImages with paths grouped by parent folder name. When that finishes it messages handler,
 * which on the main thread turns the map into AlbumGroup items through buildAlbumGroups and
 * attaches AlbumGridAdapter. Tapping an album starts ShowImageActivity with that album's paths and
 * the caller's "selectedNum" and "usefor" extras, and results returned under the four request
 * codes are handed back to this activity's caller.
 */
package com.garsato.albumViewer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.garsato.activity.R;
import com.garsato.util.CommonUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 相册选择器
 *
 */

@SuppressLint("HandlerLeak") 
public class AlbumViewerActivity extends Activity {

    private ImageButton backButton;
    /**
     * Folder name to image paths; written by the loader thread and read on the main thread after
     * message 1 arrives. Folders that share a name under different parents merge into one entry.
     */
    private HashMap<String, List<String>> albumImages = new HashMap<>();
    /**
     * Replaced by handler with buildAlbumGroups' result; positions in this list match grid
     * positions.
     */
    private List<AlbumGroup> albumGroups = new ArrayList<AlbumGroup>();
    private AlbumGridAdapter albumAdapter;
    private GridView gridView;
    private ProgressDialog progressDialog;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes 0x01 to 0x04 match the usefor values chosen in onItemClick. Each forwards
        // ShowImageActivity's result data unchanged and closes, so the result flows on to this
        // activity's caller. Only a non-null data is checked, not resultCode; a null data keeps
        // this activity open.
        switch(requestCode) {
            case 0x01:
                if(data != null) {
                    setResult(RESULT_OK, data);
                    finish();
                }
                break;
            case 0x02:
                if(data != null) {
                    setResult(RESULT_OK, data);
                    finish();
                }
                break;
            case 0x03:
                if(data != null) {
                    setResult(RESULT_OK, data);
                    finish();
                }
                break;
            case 0x04:  //话题社区考虑
                if(data != null) {
                    setResult(RESULT_OK, data);
                    finish();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_socialalbumviewer);

        gridView = (GridView) findViewById(R.id.spa_gv);

        loadImages();

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Albums are looked up by name, so this relies on albumImages not changing after
                // the adapter was built.
                List<String> album = albumImages.get(albumGroups.get(position).getName());
                // selectedNum defaults to 0 when the caller did not set it.
                int selectedNum = getIntent().getIntExtra("selectedNum", 0);
                String useFor = getIntent().getStringExtra("usefor");
                Intent goChooseImage = new Intent();
                goChooseImage.setClass(AlbumViewerActivity.this, ShowImageActivity.class);
                goChooseImage.putStringArrayListExtra("data", (ArrayList<String>) album);
                goChooseImage.putExtra("selectedNum", selectedNum);
                goChooseImage.putExtra("usefor",useFor);
                // The usefor value picks the request code; any other value opens the picker
                // without waiting for a result.
                if(useFor.equals("bottle_user_icon")) { //漂流瓶确认用户头像
                    startActivityForResult(goChooseImage,0x01);
                }
                else if(useFor.equals("chat_icon")){//漂流瓶确认聊天头像
                    startActivityForResult(goChooseImage,0x02);
                }
                else if(useFor.equals("chat_bg")){//漂流瓶确认聊天背景
                    startActivityForResult(goChooseImage,0x03);
                }
                else if(useFor.equals("topic_photo")){//话题社区确认图像
                    startActivityForResult(goChooseImage,0x04);
                }
                else {
                    startActivity(goChooseImage);
                }

            }
        });

        backButton = (ImageButton) findViewById(R.id.spa_ib_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back reports RESULT_OK with an intent that carries no extras.
                Intent data = new Intent();
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }

    private void loadImages() {

        final String _state = Environment.getExternalStorageState();

        // Without mounted external storage no query runs, no progress dialog appears and the grid
        // gets no adapter.
        if (!_state.equals(Environment.MEDIA_MOUNTED)) {
            Toast.makeText(this, "暂无外部存储", Toast.LENGTH_SHORT).show();
            return;
        }

        // Dismissed by handler when message 1 arrives.
        progressDialog = ProgressDialog.show(this, null, "正在加载...");
        new Thread(new Runnable() {
            @Override
            public void run() {

                ContentResolver cr = AlbumViewerActivity.this.getContentResolver();
                Uri queryUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

                Cursor cursor = null;
                try {
                    // Selects only image/jpeg and image/png rows, sorted by DATE_MODIFIED
                    // ascending, so each album's list runs from oldest to newest modified.
                    cursor = cr.query(queryUri, null, MediaStore.Images.ImageColumns.MIME_TYPE
                            + "=? or " + MediaStore.Images.ImageColumns.MIME_TYPE + "=?", new String[]{"image/jpeg", "image/png"}, MediaStore.Images.ImageColumns.DATE_MODIFIED);
                    if (cursor != null && cursor.getCount() >= 1) {
                        while (cursor.moveToNext()) {
                            String thePath = cursor.getString(cursor.getColumnIndex(
                                    MediaStore.Images.ImageColumns.DATA));

                            // A path with no parent has no folder to group by and is skipped.
                            if(new File(thePath).getParentFile()!=null){
                                String theGroupName = new File(thePath).getParentFile().getName();

                                // The first path seen for a folder creates its list; later ones
                                // are appended in cursor order.
                                if (!albumImages.containsKey(theGroupName)) {
                                    ArrayList<String> _theProjectFiles = new ArrayList<String>();
                                    _theProjectFiles.add(thePath);
                                    albumImages.put(theGroupName, _theProjectFiles);
                                } else {
                                    albumImages.get(theGroupName).add(thePath);
                                }
                            }
                        }
                    }
                }
                catch (Throwable e) {
                    // A failure stops the scan, but whatever was collected so far is still shown,
                    // since message 1 is sent after the finally block.
                    CommonUtils.showToast(AlbumViewerActivity.this,"无法获取照片",Toast.LENGTH_SHORT);
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }

                // Also sent after a failure or an empty result, so the dialog is dismissed in
                // those cases too.
                handler.sendEmptyMessage(1);
            }
        }).start();
    }

    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // 0x01 equals the 1 sent by the loader thread.
            switch(msg.what){
                case 0x01:

                    progressDialog.dismiss();
                    albumAdapter = new AlbumGridAdapter(AlbumViewerActivity.this,
                            albumGroups = buildAlbumGroups(albumImages), gridView);
                    gridView.setAdapter(albumAdapter);

                    break;
            }
        }
    };

    /**
     * 从相册目录提取缩略图以及相册的信息
     */
    private List<AlbumGroup> buildAlbumGroups(HashMap<String, List<String>> albumImages) {
        List<AlbumGroup> groups = null;
        // Returns null rather than an empty list when nothing was found; AlbumGridAdapter treats
        // null as zero items.
        if (albumImages.size() == 0) {
            return null;
        } else {
            groups = new ArrayList<AlbumGroup>();

            // HashMap iteration order is unspecified, so albums appear in no particular order.
            for (Map.Entry<String, List<String>> entry : albumImages.entrySet()) {
                AlbumGroup group = new AlbumGroup();
                String groupName = entry.getKey();
                List<String> groupImageList = entry.getValue();
                group.setName(groupName);
                group.setCount(groupImageList.size());
                // Every list holds at least one path, since lists are created with one. The cover
                // is the first, which is the oldest modified image given the query's sort order.
                group.setCoverPath(groupImageList.get(0));
                groups.add(group);
            }
        }
        return groups;
    }

    @Override
    public void onPause() {
        super.onPause();
        StatService.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        StatService.onResume(this);
    }

}
