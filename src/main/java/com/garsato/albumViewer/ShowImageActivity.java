/*
 * Shows the photos of one album and acts on the photo the user taps, depending on the "usefor"
 * extra. onCreate reverses the received path list, so photos ordered oldest-first by
 * AlbumViewerActivity appear newest-first, and binds PhotoGridAdapter. A tap resolves the file
 * path to a MediaStore content URI with findImageUri, then opens IndexActivity with the path,
 * returns the URI as the result, or crops the image through cropImage. Crop results come back to
 * onActivityResult under request code 0x01: icon crops go back to the caller, and other crops go
 * to IndexActivity. onStop clears the shared ImageLoader cache.
 */
package com.garsato.albumViewer;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;

import com.garsato.ui.CropImageActivity;
import com.garsato.ui.IndexActivity;
import com.garsato.activity.R;
import com.tencent.stat.StatService;

import java.util.Collections;
import java.util.List;

public class ShowImageActivity extends Activity{

    private GridView gridView;
    private ImageButton backButton;
    private List<String> imagePaths;
    private PhotoGridAdapter adapter;
    private String useFor;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_socialshowimage);

        gridView = (GridView) findViewById(R.id.sps_gv_photo);
        imagePaths = getIntent().getStringArrayListExtra("data");
        // Reversing changes the received list in place before the adapter reads it; the caller
        // must have supplied "data".
        Collections.reverse(imagePaths);
        adapter = new PhotoGridAdapter(this, imagePaths, gridView);
        gridView.setAdapter(adapter);
        setupViews();
    }

    private void setupViews() {
        // usefor is read once here and used by the click handler, cropImage and onActivityResult.
        useFor = getIntent().getStringExtra("usefor");

        backButton = (ImageButton) findViewById(R.id.sps_ib_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowImageActivity.this.finish();
            }
        });

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 子项点击事件
                String originPhotoPath = ShowImageActivity.this.imagePaths.get(position);
                // photoPath is null when the file has no MediaStore row.
                Uri photoPath = findImageUri(originPhotoPath);
                //社交板块 聊天使用
                if (ShowImageActivity.this.useFor.equals("social_chat_img")){//点击图像进行选择操作
                    // social_chat_img passes the raw file path, not the URI, and closes the picker
                    // without setting a result.
                    Intent it = new Intent();
                    it.setClass(ShowImageActivity.this, IndexActivity.class);
                    it.putExtra("image", originPhotoPath);
                    it.putExtra("usefor", useFor);
                    startActivity(it);
                    ShowImageActivity.this.finish();
                }
                else if(ShowImageActivity.this.useFor.equals("bottle_user_icon")){
                    cropImage(photoPath);
                }
                else if(ShowImageActivity.this.useFor.equals("chat_icon")){
                    cropImage(photoPath);
                }
                else if (ShowImageActivity.this.useFor.equals("chat_bg")){
                    // chat_bg and topic_photo skip cropping and return the content URI as result
                    // data, which AlbumViewerActivity forwards under its codes 0x03 and 0x04.
                    Intent intent = new Intent();
                    intent.setData(photoPath);
                    setResult(RESULT_OK, intent);
                    finish();
                }
                else if (ShowImageActivity.this.useFor.equals("topic_photo")){//话题社区
                    Intent intent = new Intent();
                    intent.setData(photoPath);
                    setResult(RESULT_OK, intent);
                    finish();
                }
                else {
                    // bottle_user_icon, chat_icon and any other usefor value go through cropping.
                    cropImage(photoPath);
                }
            }
        });

    }

    public Uri findImageUri(String url) {
        Uri photoPath = null;
        Uri uri = Uri.parse("content://media/external/images/media");
        // Scans every external image row and compares the stored DATA path with url exactly; the
        // first match's _ID is appended as the last path segment of the media base URI. The cost
        // grows with the size of the whole library.
        Cursor cursor = managedQuery(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            String data = cursor.getString(cursor
                    .getColumnIndex(MediaStore.MediaColumns.DATA));
            if (url.equals(data)) {
                int id = cursor.getInt(cursor
                        .getColumnIndex(MediaStore.MediaColumns._ID));
                photoPath = Uri.withAppendedPath(uri, "" + id);
                break;
            }
            cursor.moveToNext();
        }
        return photoPath;
    }

    public void cropImage(Uri uri) {
        // Asks a system crop activity for a 1:1 crop; because return-data is true, the bitmap
        // comes back in the result's "data" extra.
        Intent cropIntent = new Intent("com.android.camera.action.CROP");
        cropIntent.setDataAndType(uri, "image/*");
        cropIntent.putExtra("crop", "true");
        cropIntent.putExtra("aspectX", 1);
        cropIntent.putExtra("aspectY", 1);
        // The output side is 150 pixels for bottle_user_icon, 100 for chat_icon and 360 otherwise;
        // the fallback bundle uses the same sizes.
        if(useFor.equals("bottle_user_icon")){
            cropIntent.putExtra("outputX", 150);
            cropIntent.putExtra("outputY", 150);
        }
        else if(useFor.equals("chat_icon")){
            cropIntent.putExtra("outputX", 100);
            cropIntent.putExtra("outputY", 100);
        }
        else{
            cropIntent.putExtra("outputX", 360);
            cropIntent.putExtra("outputY", 360);
        }
        cropIntent.putExtra("circlecrop", false);
        cropIntent.putExtra("outputFormat", "JPEG");
        cropIntent.putExtra("noFaceDetection", true);
        cropIntent.putExtra("return-data", true);

        PackageManager packageManager = getPackageManager();
        // resolveActivity returns null when no installed activity handles the crop action; the
        // bundled CropImageActivity is used then.
        boolean isIntentSafe = cropIntent.resolveActivity(packageManager) != null;
        if(isIntentSafe) {
            startActivityForResult(cropIntent, 0x01);
        }
        else {
            // The fallback needs a URI string, so a photo with no MediaStore row cannot be cropped
            // and the tap does nothing.
            if (uri == null) {
                return;
            }
            Intent cropImageIntent = new Intent(this, CropImageActivity.class);
            Bundle bd = new Bundle();
            bd.putString("uri", uri.toString());
            bd.putInt("aspectRatioX", 1);
            bd.putInt("aspectRatioY", 1);

            if(useFor.equals("bottle_user_icon")){
                bd.putInt("outputX", 150);
                bd.putInt("outputY", 150);
            }
            else if(useFor.equals("chat_icon")){
                bd.putInt("outputX", 100);
                bd.putInt("outputY", 100);
            }
            else{
                bd.putInt("outputX", 360);
                bd.putInt("outputY", 360);
            }
            cropImageIntent.putExtras(bd);
            startActivityForResult(cropImageIntent, 0x01);
        }

    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only successful results are handled; a canceled crop leaves the grid open.
        if(resultCode == RESULT_OK) {

            switch(requestCode) {
                case 0x01:
                    if(data != null) {
                        Bundle bd = data.getExtras();
                        if(bd != null) {
                            // The cropped bitmap from the "data" extra, used only on the
                            // IndexActivity path.
                            Bitmap image = bd.getParcelable("data");
                            if(useFor.equals("bottle_user_icon")){//漂流瓶 确认用户头像
                                Intent intent = new Intent();
                                // Icon crops copy the whole extras bundle into the result, so the
                                // caller reads the bitmap from "data"; AlbumViewerActivity
                                // forwards it under 0x01 or 0x02.
                                intent.putExtras(bd);
                                setResult(RESULT_OK, intent);
                                finish();
                            }
                            else if(useFor.equals("chat_icon")){//漂流瓶 确认用户聊天头像
                                Intent intent = new Intent();
                                intent.putExtras(bd);
                                setResult(RESULT_OK, intent);
                                finish();
                            }
                            else {
                                // Other crops open IndexActivity with the bitmap wrapped in a
                                // bundle under "image".
                                Intent intent = new Intent();
                                intent.setClass(this, IndexActivity.class);
                                Bundle b = new Bundle();
                                b.putParcelable("bitmap", image);
                                intent.putExtra("image", b);
                                intent.putExtra("usefor", useFor);
                                startActivity(intent);
                                finish();
                            }
                        }
                    }
                    break;
                default:
                    break;
            }



            super.onActivityResult(requestCode, resultCode, data);
        }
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

    @Override
    public void onStop() {
        super.onStop();
        // The cache is a process-wide singleton, so this also drops thumbnails that
        // AlbumViewerActivity's grid had cached; they are decoded again when that grid redraws.
        ImageLoader.getInstance().clearCache();
    }
}
