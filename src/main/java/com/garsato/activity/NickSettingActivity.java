/*
 * Lets the user edit a nickname and save it to the server. The current nick and a "type" value
 * arrive in the starting intent; initData stores them and initViews puts the nick in the text
 * field. Saving checks the length, posts the nick with the openid, channel id and type, and
 * finishes with RESULT_OK only when the server returns "ret" 0. The result intent carries the new
 * nick and, when present, the item, title, desc and badge fields. Every other outcome shows a
 * failure toast, except a response without "ret", which does nothing.
 */
package com.garsato.activity;

import com.garsato.GarsatoApplication;
import android.content.Intent;
import android.util.Log;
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

public class NickSettingActivity extends BaseActivity {
    private EditText nickInput;
    /**
     * Holds the nick from the intent at first. It is overwritten with the edited text on save, so
     * the result intent carries what was sent.
     */
    private String nick;
    /**
     * Sent unchanged as the "type" form field; it is -1 when the intent has no "type" extra.
     */
    private int type;

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_nick_setting);
    }

    /**
     * Back finishes without setting a result, so the caller receives RESULT_CANCELED. Save
     * validates the nick and then sends the update request.
     */
    @Override
    protected void onViewClick(View clickView) {
        switch (clickView.getId()) {
            case R.id.button_back:
                NickSettingActivity.this.finish();
                break;
            case R.id.button_save:
                nick = nickInput.getText().toString();
                // Nicks longer than 10 String characters are rejected before any request. An empty
                // nick is not rejected here.
                if (nick.length() > 10) {
                    CommonUtils.showToast(this, "昵称长度不能超过10个字", Toast.LENGTH_LONG);
                    return;
                }
                String openID = HttpConfig.getOpenid(this);
                Map<String, String> params = new HashMap<String, String>();
                params.put("openid", openID);
                params.put("channelid", "2001");
                params.put("nick", nick);
                params.put("type", type + "");
                HttpHelper.postForm(NickSettingActivity.this,
                        "http://www.api-host.example/api.php?cmd=updUserNick",
                        params, new HttpHelper.StringCallback() {
                            @Override
                            public void onSuccess(String response) {
                                try {
                                    JSONObject respJson = new JSONObject(response);
                                    // A response without "ret" leaves the screen open and shows no
                                    // toast.
                                    if (respJson.has("ret")) {
                                        int code = respJson.getInt("ret");
                                        if (code == 0) {
                                            Intent data = new Intent();
                                            // The extra fields are copied only when "item" is
                                            // present. Once it is, "title", "desc" and "badge" are
                                            // all required, and a missing one throws into the
                                            // catch below.
                                            if (respJson.has("item")) {
                                                Log.e("TEST", "has item");
                                                String itemID = respJson.getString("item");
                                                String title = respJson.getString("title");
                                                String desc = respJson.getString("desc");
                                                int badgeID = respJson.getInt("badge");
                                                data.putExtra("item", itemID);
                                                data.putExtra("title", title);
                                                data.putExtra("desc", desc);
                                                data.putExtra("badge", badgeID);
                                            }
                                            CommonUtils.showToast(
                                                    NickSettingActivity.this,
                                                    "昵称修改成功", Toast.LENGTH_SHORT);
                                            // The nick is added to the result whether or not the
                                            // extra fields were present.
                                            data.putExtra("nick", nick);
                                            NickSettingActivity.this.setResult(RESULT_OK, data);
                                            NickSettingActivity.this.finish();
                                        } else {
                                            CommonUtils.showToast(
                                                    NickSettingActivity.this,
                                                    "昵称修改失败", Toast.LENGTH_SHORT);
                                        }
                                    }
                                } catch (JSONException e) {
                                    // Malformed JSON and missing extra fields show the same
                                    // failure toast as a non-zero "ret".
                                    e.printStackTrace();
                                    CommonUtils.showToast(
                                            NickSettingActivity.this,
                                            "昵称修改失败", Toast.LENGTH_LONG);
                                }
                            }

                            @Override
                            public void onFailure() {
                                CommonUtils.showToast(
                                        NickSettingActivity.this,
                                        "昵称修改失败", Toast.LENGTH_LONG);
                            }
                        });
                break;
            default:
                break;
        }
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        nick = intent.getStringExtra("nick");
        // Falls back to -1 when the caller passed no "type" extra.
        type = intent.getIntExtra("type", -1);
    }

    @Override
    protected void initViews() {
        nickInput = (EditText) findViewById(R.id.nick_et);
        // Pre-fills the field with the current nick, so saving without edits sends the same value
        // back.
        nickInput.setText(nick);
        findViewById(R.id.button_back).setOnClickListener(this);
        findViewById(R.id.button_save).setOnClickListener(this);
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
        // Registers this screen with the application object as the current activity on every
        // resume.
        GarsatoApplication.getInstance().setActivity(this);
    }
}
