/*
 * Loads an image from the "uri" extra, lets the user pick a region with a fixed aspect ratio,
 * scales the crop to outputX by outputY, and returns it as the "data" Parcelable with RESULT_OK.
 * readIntentExtras must run before initViews, because it loads sourceBitmap and reads the ratio
 * and size. If the image can't be read, the activity finishes with a toast and no result. Cancel
 * finishes without setting a result.
 */
package com.garsato.ui;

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
import com.garsato.R;

import com.edmodo.cropper.CropImageView;

import com.garsato.util.AvatarLoader;
import com.garsato.util.CommonUtils;

public class CropImageActivity extends Activity {
	private Context context;

	private Uri imageUri;
	private int aspectRatioX;
	private int aspectRatioY;
	private int outputX;
	private int outputY;

	private Bitmap sourceBitmap;// 原始图片
	private Bitmap croppedBitmap;// 裁切后的图片

	private CropImageView cropImageView;
	private ImageView cancelButton;
	private ImageView sureButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_cropimage);
		readIntentExtras();
		// readIntentExtras has already finished the activity when the image can't be read.
		if (!isFinishing()) {
			initViews();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	private void readIntentExtras() {
		// Set first, because finishWithError needs it for the toast.
		context = this;
		Bundle extras = getIntent().getExtras();
		if (extras == null) {
			finishWithError();
			return;
		}
		if (!extras.containsKey("uri")) {
			finishWithError();
			return;
		}
		String str_uri = extras.getString("uri");
		imageUri = Uri.parse(str_uri);
		if (imageUri == null) {
			finishWithError();
			return;
		}
		sourceBitmap = loadBitmap(imageUri);
		if (sourceBitmap == null) {
			finishWithError();
			return;
		}
		// When extras are missing, the crop defaults to a 1:1 ratio and a 100 by 100 output.
		if (extras.containsKey("aspectRatioX")) {
			aspectRatioX = extras.getInt("aspectRatioX");
		} else {
			aspectRatioX = 1;
		}
		if (extras.containsKey("aspectRatioY")) {
			aspectRatioY = extras.getInt("aspectRatioY");
		} else {
			aspectRatioY = 1;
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

	private void initViews() {
		cropImageView = (CropImageView) findViewById(R.id.cropimageview);
		cropImageView.setImageBitmap(sourceBitmap);

		cropImageView.setFixedAspectRatio(true);
		cropImageView.setAspectRatio(aspectRatioX, aspectRatioY);
		cropImageView.setGuidelines(0);

		// 取消保存图片
		cancelButton = (ImageView) findViewById(R.id.crop_cancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CropImageActivity.this.finish();
			}
		});

		// 完成图片保存
		sureButton = (ImageView) findViewById(R.id.crop_sure);
		sureButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 剪裁图片
				croppedBitmap = cropImageView.getCroppedImage();
				// The crop is passed to AvatarLoader.scaleBitmap with outputX and outputY, so the
				// defaults give a 100 by 100 request.
				Bitmap bitmap = AvatarLoader.scaleBitmap(
						croppedBitmap, outputX,
						outputY);
				Bundle ext = new Bundle();
				ext.putParcelable("data", bitmap);
				Intent data = new Intent();
				data.putExtras(ext);
				setResult(RESULT_OK, data);
				finish();
			}
		});
	}

	private Bitmap loadBitmap(Uri uri) {
		Bitmap bitmap = null;
		try {
			// Any exception from reading the image gives null, and readIntentExtras treats null as
			// an unreadable image.
			bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(),
					uri);
		} catch (Exception e) {
			Log.d("TEST", "获取bitmap对象失败：" + e.toString());
			bitmap = null;
		}
		return bitmap;
	}

	private void finishWithError() {
		CommonUtils.showToast(context, "无法加载图片", Toast.LENGTH_SHORT);
		finish();
	}

}
