/*
 * Lets the user pick a sex for the social profile and registers it with the server. Tapping the
 * boy or girl button sets sex to 1 or 0 and opens a confirmation dialog. That dialog's title,
 * confirm and cancel views are looked up only in showSexDialog, so the dialog branches of
 * onViewClick depend on it having run first. Confirming posts the choice. A ret of 0 stores it
 * under social_sex and finishes with RESULT_OK; any other reply or a failure closes the dialog and
 * shows a toast.
 */
package com.garsato.activity;

import com.garsato.GarsatoApplication;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import unnamed.HttpHelper;
import com.garsato.util.CommonUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 社区注册
 */
public class SocialRegActivity extends BaseActivity {
    Context context;

    SharedPreferences preferences;
    SharedPreferences robotPreferences;

    String openId;
    /**
     * 0 until a button is tapped; the boy button sets 1 and the girl button sets 0.
     */
    int sex;

    /**
     * Rebuilt on every button tap; the old dialog is simply replaced.
     */
    AlertDialog sexDialog;
    /** 对话框标题 */
    TextView titleView;
    TextView sureView;
    TextView cancelView;

    ImageButton boyButton;
    ImageButton girlButton;

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_socialreg);
    }

    @Override
    protected void initData() {
        context = this;

        preferences = getSharedPreferences("social_sp", Context.MODE_PRIVATE);
        robotPreferences = getSharedPreferences("robot_talk", Context.MODE_PRIVATE);

        openId = HttpConfig.getOpenid(context);

        sex = 0;
    }

    @Override
    protected void initViews() {
        boyButton = (ImageButton) findViewById(R.id.socialreg_ib_boy);
        girlButton = (ImageButton) findViewById(R.id.socialreg_ib_girl);

        boyButton.setOnClickListener(this);
        girlButton.setOnClickListener(this);
    }

    @Override
    protected void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.sexchoose_tv_cancel:
                // Recolours the tapped text and closes the dialog only if it is still showing.
                cancelView.setTextColor(Color.parseColor("#ffad4d"));
                if(sexDialog != null && sexDialog.isShowing())
                    sexDialog.dismiss();
                break;
            case R.id.sexchoose_tv_sure:
                // showRegistering makes the confirm and cancel views unclickable before the
                // request starts, so the dialog stops responding until the callback closes it.
                sureView.setTextColor(Color.parseColor("#ffad4d"));
                showRegistering();
                registerSex();
                break;
            case R.id.socialreg_ib_boy:
                sex = 1;
                showSexDialog();
                break;
            case R.id.socialreg_ib_girl:
                sex = 0;
                showSexDialog();
                break;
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
        GarsatoApplication.getInstance().setActivity(this);
    }

    /** 显示注册中 */
    private void showRegistering() {
        titleView.setText("注册中...");
        sureView.setClickable(false);
        cancelView.setClickable(false);
    }

    /** 选择框可点击 */
    private void enableChoices() {
        titleView.setText("请确认你的性别选择");
        boyButton.setClickable(true);
        girlButton.setClickable(true);
    }

    /** 注册性别 */
    private void registerSex() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("openid", openId);
        params.put("channelid", "2001");
        // Sent as the string "1" or "0" from the current sex field.
        params.put("sex", "" + sex);

        HttpHelper.postForm(context, "http://www.social-api.example/index.php?mod=maidSocial&act=RegisterSocial", params, new HttpHelper.StringCallback() {
            @Override
            public void onFailure() {
                // Both callbacks close the dialog first, so a failed request returns the user to
                // the two buttons.
                if(sexDialog != null && sexDialog.isShowing())
                    sexDialog.dismiss();
                enableChoices();
                CommonUtils.showToast(context, "服务器连接超时，请稍后重试", Toast.LENGTH_SHORT);
            }

            @Override
            public void onSuccess(String result) {
                if(sexDialog != null && sexDialog.isShowing())
                    sexDialog.dismiss();
                enableChoices();

                // Only a reply with ret 0 stores the chosen sex and closes with RESULT_OK.
                try {
                    if (new JSONObject(result).getInt("ret") != 0) {
                        CommonUtils.showToast(context, "服务器连接超时，请稍后重试", Toast.LENGTH_SHORT);
                        return;
                    }
                } catch (JSONException e) {
                    CommonUtils.showToast(context, "服务器连接超时，请稍后重试", Toast.LENGTH_SHORT);
                    return;
                }
                SharedPreferences.Editor editor = preferences.edit();

                // The chosen sex is stored locally only after the server returns ret 0.
                editor.putInt("social_sex", sex);
                editor.commit();

                CommonUtils.showToast(context, "性别设置成功", Toast.LENGTH_SHORT);

                Intent intent = new Intent();
                setResult(RESULT_OK, intent);
                finish();
            }
        });

    }

    /** 显示性别选择对话框 */
    private void showSexDialog() {

        try {
            // Tries the custom dialog theme and falls back to the default builder if creating it
            // throws anything.
            sexDialog = new AlertDialog.Builder(context, R.style.Theme_dialog).create();
        } catch (Throwable t) {
            sexDialog = new AlertDialog.Builder(context).create();
        }

        sexDialog.setCancelable(true);
        // setContentView runs after show so the custom layout replaces the content the dialog
        // builds when it is shown.
        sexDialog.show();
        Window window = sexDialog.getWindow();
        window.setContentView(R.layout.dialog_sexchoose);

        sexDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int i, KeyEvent keyEvent) {
                // Returning true consumes the search key; every other key gets the default
                // handling.
                if(i == KeyEvent.KEYCODE_SEARCH) // 屏蔽搜索键
                    return true;
                else
                    return false;
            }
        });

        // The views are looked up in the new window each time, so these fields always point at the
        // latest dialog, which onViewClick uses.
        titleView = (TextView) window.findViewById(R.id.sexchoose_tv_title);
        sureView = (TextView) window.findViewById(R.id.sexchoose_tv_sure);
        cancelView = (TextView) window.findViewById(R.id.sexchoose_tv_cancel);

        sureView.setOnClickListener(this);
        cancelView.setOnClickListener(this);
    }
}
