/*
 * Crops an image for a calling activity. The image URI and optional aspect and output-size
 * settings come from the launching intent's extras, and the bitmap is loaded through the content
 * resolver. The image is shown in a crop view locked to that aspect ratio. Confirming crops it,
 * scales it to the output size and returns it under "data" with RESULT_OK. Cancelling finishes
 * with no result set. Any failure to read the extras or the image shows a toast and finishes
 * before the views are wired.
 */
package com.garsato.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.garsato.cropper.CropImageView;
import com.garsato.util.AvatarLoader;
import com.garsato.util.CommonUtils;

/**
 * 裁剪图片
 */
public class CropImageActivity extends Activity {

	private CropImageView cropView;
	private ImageView sureButton, cancelButton;
	private Bitmap sourceBitmap, croppedBitmap;
	private int aspectX, aspectY;// 宽高比
	private int outputX, outputY;// 输出大小
	private Uri uri;
	private Context context;

	/**
	 * Returns null instead of throwing when the image cannot be read, so callers treat null as
	 * failure.
	 */
	private Bitmap loadBitmap(Uri uri) {
		Bitmap bitmap = null;
		try {
			bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(),
					uri);
		} catch (Exception e) {
			Log.e("TEST", "获取bitmap对象失败：" + e.toString());
		}
		return bitmap;
	}

	private void readIntentExtras() {
		// Assigned first because showErrorAndFinish and the statistics calls in onPause and
		// onResume use this field.
		context = this;
		Bundle extras = getIntent().getExtras();
		if (extras == null) {
			showErrorAndFinish();
			return;
		} else {
			// A missing extras bundle, missing "uri" key or unreadable bitmap each end the
			// activity through showErrorAndFinish.
			if (extras.containsKey("uri")) {
				uri = Uri.parse(extras.getString("uri"));
				if (uri != null) {
					sourceBitmap = loadBitmap(uri);
					if (sourceBitmap == null) {
						showErrorAndFinish();
						return;
					}
				} else {
					showErrorAndFinish();
					return;
				}
			} else {
				showErrorAndFinish();
				return;
			}

			// Unset aspect values default to 1:1 and unset output sizes to 100 x 100.
			if (extras.containsKey("aspectRatioX")) {
				aspectX = extras.getInt("aspectRatioX");
			} else {
				aspectX = 1;
			}
			if (extras.containsKey("aspectRatioY")) {
				aspectY = extras.getInt("aspectRatioY");
			} else {
				aspectY = 1;
			}
			if (extras.containsKey("outputX")) {
				outputX = extras.getInt("outputX");
			} else {
				outputX = 100;
			}
			if (extras.containsKey("outputY")) {
				outputY = extras.getInt("outputY");
			} else {
				outputY = 100;
			}
		}
	}

	private void setupViews() {
		cropView = (CropImageView) findViewById(R.id.cropimageview);
		cropView.setImageBitmap(sourceBitmap);
		cropView.setFixedAspectRatio(true);
		cropView.setAspectRatio(aspectX, aspectY);
		cropView.setGuidelines(0);
		cancelButton = (ImageView) findViewById(R.id.crop_cancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Finishing without setResult leaves the caller with the platform default,
				// RESULT_CANCELED.
				finish();
			}
		});
		sureButton = (ImageView) findViewById(R.id.crop_sure);
		sureButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				croppedBitmap = cropView.getCroppedImage();
				Bitmap newBitmap = AvatarLoader.scaleBitmap(croppedBitmap,
						outputX, outputY);
				Bundle extras = new Bundle();
				// The scaled bitmap itself travels as a Parcelable in the result intent under the
				// key "data".
				extras.putParcelable("data", newBitmap);
				Intent intent = new Intent();
				intent.putExtras(extras);
				setResult(RESULT_OK, intent);
				finish();
			}
		});

	}

	private void showErrorAndFinish() {
		CommonUtils.showToast(context, "无法加载图片", Toast.LENGTH_SHORT);
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_cropimage);
		readIntentExtras();
		// readIntentExtras has already finished the activity when the image can't be read.
		if (!isFinishing()) {
			setupViews();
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
	}

}
