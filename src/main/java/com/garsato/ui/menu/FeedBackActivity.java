/*
 * Collects an optional email and a required feedback text, adds the device brand, model, OS
 * release and the app's version name, and posts them all as one form to a feedback endpoint.
 * initData fills the four device fields that submitFeedback later copies into the form map.
 * submitFeedback rejects empty content with a toast, then hands the map to HttpHelper.postForm. On
 * success the callback thanks the user, hides the keyboard and closes the screen. On failure it
 * only shows a toast, so the typed text stays for another try. The resume and pause hooks report
 * to Baidu statistics, and each resume also hands this activity to the application object.
 */
package com.garsato.ui.menu;

import android.os.Build;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.garsato.GarsatoApplication;
import com.garsato.R;

import java.util.HashMap;
import java.util.Map;

import com.garsato.activity.HttpConfig;
import com.garsato.activity.BaseActivity;
import com.garsato.util.CommonUtils;
import unnamed.ErrorLogger;
import unnamed.HttpHelper;
import unnamed.KeyboardUtil;

public class FeedBackActivity extends BaseActivity {
    private EditText mMailEdit;
    private EditText mContentEdit;
    private ImageButton mSubmitButton;
    private ImageButton mBackButton;

    private String brand;
    private String model;
    private String sysVersion;
    private String appVersion;

    @Override
    protected void onResume() {
        super.onResume();
        //百度移动统计SDK, onResume
        StatService.onResume(this);

        ((GarsatoApplication)getApplication()).setActivity(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        //百度移动统计SDK, onPause
        StatService.onPause(this);
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.feedback);
    }

    @Override
    protected void initData() {
        // All four fields start as empty strings before the try, so if any step throws, that field
        // and every later one keep "" instead of "unknown". For example, if getPackageInfo fails,
        // appVersion is "" while the build values are already set.
        brand = "";
        model = "";
        sysVersion = "";
        appVersion = "";

        try {
            brand = Build.BRAND;
            // An empty or null build value is replaced by the literal "unknown", so the server
            // never receives a blank make, model or OS version from these three.
            if (brand == null || brand.length() < 1) {
                brand = "unknown";
            }

            model = Build.MODEL;
            if (model == null || model.length() < 1) {
                model = "unknown";
            }

            sysVersion = Build.VERSION.RELEASE;
            if (sysVersion == null || sysVersion.length() < 1) {
                sysVersion = "unknown";
            }

            // The version name is looked up for a fixed package name, not for this context's own
            // package, and it gets no "unknown" fallback.
            appVersion = this.getPackageManager().getPackageInfo("com.garsato.activity", 0).versionName;
        }
        catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    @Override
    protected void initViews() {
        mMailEdit = (EditText) findViewById(R.id.editText1);
        mContentEdit = (EditText) findViewById(R.id.editText2);

        mSubmitButton = (ImageButton) findViewById(R.id.fb_submit);
        mSubmitButton.setOnClickListener(this);

        mBackButton = (ImageButton) findViewById(R.id.fb_back);
        mBackButton.setOnClickListener(this);
    }

    @Override
    protected void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.fb_submit:
                submitFeedback();
                break;
            case R.id.fb_back:
                // The keyboard is hidden before finishing, so it does not stay on screen over the
                // previous activity.
                KeyboardUtil.hideKeyboard(this);
                this.finish();
                break;
            default:
                break;
        }
    }

    private void submitFeedback() {
        String mail = mMailEdit.getText().toString();
        String feedback = mContentEdit.getText().toString();
        String userId = HttpConfig.getOpenid(this);

        // Only an exactly empty string is rejected; whitespace-only text passes and is sent. The
        // mail field is never checked and may be empty.
        if ("".equals(feedback)) {
            CommonUtils.showToast(this, "反馈内容不能为空", Toast.LENGTH_SHORT);
            return;
        }

        Map<String, String> map = new HashMap<String, String>();
        map.put("mail", mail);
        map.put("feedback", feedback);
        map.put("userid", userId);
        // A fixed channel id; NewFeedbackActivity sends the same number as an int.
        map.put("channelid", "2001");
        map.put("make", brand);
        map.put("model", model);
        map.put("sys_ver", sysVersion);
        map.put("app_ver", appVersion);

        HttpHelper.postForm(this, "https://www.feedback-host.example/api.php?cmd=sendFeedback", map, new HttpHelper.StringCallback() {

            @Override
            public void onSuccess(String json) {
                CommonUtils.showToast(FeedBackActivity.this, "谢谢您的反馈", Toast.LENGTH_SHORT);

                KeyboardUtil.hideKeyboard(FeedBackActivity.this);
                FeedBackActivity.this.finish();
            }

            @Override
            public void onFailure() {
                CommonUtils.showToast(FeedBackActivity.this, "网络故障，提交反馈失败", Toast.LENGTH_LONG);
            }
        });
    }
}
