/*
 * Lets the user type a remark for another user, whose id arrives as the "opuserid" intent extra,
 * and saves it to the server. The save button hides the keyboard and posts the text; the callback
 * then either stores the new remark in the "social_sp" preferences and closes the screen, or shows
 * a failure toast and leaves the screen open. The back button and the hardware back key both close
 * the screen without saving.
 */
package com.garsato.activity;

import com.garsato.GarsatoApplication;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import unnamed.HttpHelper;
import com.garsato.util.CommonUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SocialRemarkActivity extends BaseActivity {
    private EditText remarkEdit;

    private Context context;
    /**
     * Read from the intent in initData; when it is null or empty the screen is closed instead of
     * being edited.
     */
    private String opUserId; // 要备注的用户id

    /**
     * The text is sent exactly as typed, so an empty field is also posted as an empty remark.
     */
    private void submitRemark() {
        CommonUtils.hideSoftInput(context, this);

        // Declared final because the success callback stores this same string in preferences after
        // the request returns.
        final String remark = remarkEdit.getText().toString();

        Map<String, String> params = new HashMap<>();
        params.put("openid", HttpConfig.getOpenid(context));
        params.put("channelid", "2001");
        params.put("opuserid", opUserId);
        params.put("remark", remark);

        // On a network failure only a toast is shown, and the activity stays open so the user can
        // tap save again.
        HttpHelper.postForm(context, "http://www.app-server.example/index.php?mod=maidpayment&act=setRemark", params, new HttpHelper.StringCallback() {
            @Override
            public void onFailure() {
                CommonUtils.showToast(context, "设置备注失败，请检查你的网络连接", Toast.LENGTH_SHORT);
            }

            @Override
            public void onSuccess(String result) {
                CommonUtils.log("备注>>>" + result);
                try {
                    JSONObject res = new JSONObject(result);
                    int ret = res.getInt("ret");

                    // A ret of 0 is success. Any other value shows the server's "message" after
                    // the failure prefix. If "ret" or "message" is missing, the JSONException
                    // branch shows the network-failure toast instead.
                    if (ret == 0) {
                        CommonUtils.showToast(context, "设置备注成功", Toast.LENGTH_SHORT);

                        // The flag and the new name go into the shared "social_sp" file so that
                        // another screen can read the change. commit() writes synchronously, so
                        // the values are stored before finish() runs.
                        SharedPreferences.Editor editor = getSharedPreferences("social_sp", MODE_PRIVATE).edit();
                        editor.putBoolean("changeRemark", true);
                        editor.putString("changeRemark_name", remark);
                        editor.commit();

                        finish();
                    } else {
                        String message = res.getString("message");
                        CommonUtils.showToast(context, "设置备注失败，" + message, Toast.LENGTH_SHORT);
                    }

                } catch (JSONException e) {
                    CommonUtils.showToast(context, "设置备注失败，请检查你的网络连接", Toast.LENGTH_SHORT);
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_socialremark);
    }

    @Override
    protected void onViewClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.soc_mark_ib_back:
                finish();
                break;
            case R.id.soc_mark_ib_save:
                submitRemark();
                break;
            default:
                break;
        }
    }

    @Override
    protected void initData() {
        // Kept as a field because the HTTP callbacks and StatService calls use it.
        context = this;
        opUserId = getIntent().getStringExtra("opuserid");
        if (opUserId == null || opUserId.equals("")) {
            finish();
        }
    }

    @Override
    protected void initViews() {
        findViewById(R.id.soc_mark_ib_back).setOnClickListener(this);
        findViewById(R.id.soc_mark_ib_save).setOnClickListener(this);

        remarkEdit = (EditText) findViewById(R.id.soc_mark_edit);
    }

    /**
     * Only the first back-key event closes the screen. Held-key repeats (repeat count above 0) and
     * all other keys go to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //拦截返回键
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0 ) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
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
        // Hands this activity to the application instance on every resume, not just the first.
        GarsatoApplication.getInstance().setActivity(this);
    }
}
