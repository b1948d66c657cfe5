/*
 * Collects an optional mail address and required feedback text, then posts them as a form to the
 * feedback endpoint along with device brand, model, OS release and app version. initData fills the
 * four device fields, and initViews binds the two inputs and routes both buttons to onViewClick,
 * where the submit button leads to submitFeedback. On success the keyboard is hidden and the
 * screen closes; on failure a longer toast is shown and the typed text stays, so it can be sent
 * again. onPause and onResume forward lifecycle events to StatService.
 */
package com.garsato.activity;

import com.garsato.GarsatoApplication;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import unnamed.HttpHelper;
import com.garsato.util.CommonUtils;

import java.util.HashMap;
import java.util.Map;

public class FeedBackActivity extends BaseActivity {

	private EditText mailInput;
	private EditText feedbackInput;
	private ImageButton submitButton;
	private ImageButton backButton;
	
	/**
	 * Filled once by initData and sent with every submission; brand, model and release fall back
	 * to "unknown" when the platform value is null or empty, while appVersion stays "" if the
	 * package lookup fails.
	 */
	private String deviceBrand;
	private String deviceModel;
	private String systemVersion;
	private String appVersion;
	
	private void submitFeedback(){
		String mailText = mailInput.getText().toString();
		String feedbackText = feedbackInput.getText().toString();
		String userId = HttpConfig.getOpenid(this);		
		
		// Only exactly empty feedback stops the request; the mail may be empty, and text made only
		// of spaces still passes this check.
		if(feedbackText.equals("")){
			CommonUtils.showToast(this, "反馈内容不能为空", Toast.LENGTH_SHORT);
			return;
		}
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("mail", mailText);
		params.put("feedback", feedbackText);
		params.put("userid", userId);
		params.put("channelid", "2001");
		params.put("make", deviceBrand);
		params.put("model", deviceModel);
		params.put("sys_ver", systemVersion);
		params.put("app_ver", appVersion);
		
		HttpHelper.postForm(FeedBackActivity.this, "https://www.server.example/api.php?cmd=sendFeedback", params, new HttpHelper.StringCallback() {
			
			@Override
			public void onSuccess(String body) {
				CommonUtils.showToast(FeedBackActivity.this, "谢谢您的反馈", Toast.LENGTH_SHORT);
				// The keyboard is hidden while the activity is still open, before finish removes
				// it.
				CommonUtils.hideSoftInput(FeedBackActivity.this, FeedBackActivity.this);
				finish();
			}
			
			@Override
			public void onFailure() {
				CommonUtils.showToast(FeedBackActivity.this, "网络故障，提交反馈失败", Toast.LENGTH_LONG);
			}
		});
		
	}

	@Override
	protected void initLayout() {
		setContentView(R.layout.feedback);
	}

	@Override
	protected void onViewClick(View v) {
		switch (v.getId()) {
		case R.id.fb_back:
			CommonUtils.hideSoftInput(this, FeedBackActivity.this);
			finish();
			break;
		case R.id.fb_submit:
			submitFeedback();
			break;
		default:
			break;
		}
	}

	@Override
	protected void initData() {
		// The fields start as "" so that an exception part-way through leaves the later ones as
		// empty strings rather than null; for example, if getPackageInfo throws, brand, model and
		// release are already set and appVersion stays "".
		deviceBrand = "";
		deviceModel = "";
		systemVersion = "";
		appVersion = "";
		try {
			deviceBrand = android.os.Build.BRAND;
			if (deviceBrand == null || deviceBrand.length() < 1) {
				deviceBrand = "unknown";
			}

			deviceModel = android.os.Build.MODEL;
			if (deviceModel == null || deviceModel.length() < 1) {
				deviceModel = "unknown";
			}

			systemVersion = android.os.Build.VERSION.RELEASE;
			if (systemVersion == null || systemVersion.length() < 1) {
				systemVersion = "unknown";
			}

			appVersion = getPackageManager().getPackageInfo(
					"com.garsato.activity", 0).versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void initViews() {
		mailInput = (EditText) findViewById(R.id.editText1);
		feedbackInput = (EditText) findViewById(R.id.editText2);
		submitButton = (ImageButton) findViewById(R.id.fb_submit);
		submitButton.setOnClickListener(this);
		backButton = (ImageButton) findViewById(R.id.fb_back);
		backButton.setOnClickListener(this);
	}
	
	/*以下函数百度统计所用*/
    @Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

    @Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
        // Registers this activity with the application singleton on every resume, not only the
        // first.
        GarsatoApplication.getInstance().setActivity(this);
	}
}
