/*
 * Shows a gift exchange form and submits it to the server. initData reads costs, gift ids and the
 * exchange id from the launching intent, and initViews uses them to fill the labels and icons, so
 * initData must run first. submit checks the name, phone and address fields, then posts them. On
 * ret 0 it saves the returned "convertible" object in "social_sp" and finishes with RESULT_OK;
 * known error codes get their own toast and the screen stays open.
 */
package com.garsato.activity;

import com.garsato.GarsatoApplication;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import unnamed.HttpHelper;
import com.garsato.util.CommonUtils;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangeGiftActivity extends BaseActivity {
    private Context context;

    private int costNum;
    private int bonusNum;
    private String giftId1;
    private String giftId2;
    private String exchangeId;

    private TextView costText;
    private TextView bonusText;
    private ImageView pic1;
    private ImageView pic2;
    private EditText nameEdit;
    private EditText phoneEdit;
    private EditText addrEdit;

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_change_gift);
    }

    @Override
    protected void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.cg_ib_back:
                setResult(RESULT_CANCELED);
                finish();
                break;
            case R.id.cg_btn_submit:
                submit();
                break;
        }
    }

    @Override
    protected void initData() {
        context = this;

        Intent intent = getIntent();
        // Defaults of 300 and 200 apply when the extras are absent.
        costNum = intent.getIntExtra("num1", 300);
        bonusNum = intent.getIntExtra("num2", 200);
        // Both ids must be present and numeric: initViews calls equals and parseInt on them.
        giftId1 = intent.getStringExtra("id1");
        giftId2 = intent.getStringExtra("id2");
        exchangeId = intent.getStringExtra("exchange");
    }

    @Override
    protected void initViews() {
        findViewById(R.id.cg_ib_back).setOnClickListener(this);
        findViewById(R.id.cg_btn_submit).setOnClickListener(this);
        costText = (TextView) findViewById(R.id.cg_tv_info_num_1);
        bonusText = (TextView) findViewById(R.id.cg_tv_info_num_2);
        pic1 = (ImageView) findViewById(R.id.cg_iv_info_pic_1);
        pic2 = (ImageView) findViewById(R.id.cg_iv_info_pic_2);
        nameEdit = (EditText) findViewById(R.id.cg_edit_name);
        phoneEdit = (EditText) findViewById(R.id.cg_edit_phone);
        addrEdit = (EditText) findViewById(R.id.cg_edit_addr);

        // Id "2" takes the measure word 朵 and every other id takes 个; e.g. cost 300 with id1 "2"
        // shows "共消耗300朵".
        String suffix1 = giftId1.equals("2") ? "朵" : "个";
        String suffix2 = giftId2.equals("2") ? "朵" : "个";
        costText.setText("共消耗" + costNum + suffix1);
        bonusText.setText("+ " + bonusNum + suffix2);

        // gifts with a bundled image use it, the rest are loaded from the server
        int giftId1 = Integer.parseInt(this.giftId1);
        // Ids are 1-based into giftIcons, so id 1 uses index 0; an id above the array length is
        // loaded by number from the server instead.
        if (giftId1 <= HttpConfig.giftIcons.length) {
            pic1.setImageResource(HttpConfig.giftIcons[giftId1 - 1]);
        } else {
            String picUrl = "http://files.example/img/gift/gift_" + giftId1 + ".png";
            Picasso.with(context).load(picUrl).into(pic1);
        }

        // Same rule for the second gift.
        int giftId2 = Integer.parseInt(this.giftId2);
        if (giftId2 <= HttpConfig.giftIcons.length) {
            pic2.setImageResource(HttpConfig.giftIcons[giftId2 - 1]);
        } else {
            String picUrl = "http://files.example/img/gift/gift_" + giftId2 + ".png";
            Picasso.with(context).load(picUrl).into(pic2);
        }
    }

    private void submit() {
        // Fields are checked in order; the first empty one shows its toast and no request is sent.
        // A field holding only spaces passes.
        String name = nameEdit.getText().toString();
        if (name == null || name.equals("")) {
            CommonUtils.showToast(context, "姓名不能为空", Toast.LENGTH_SHORT);
            return;
        }
        String phone = phoneEdit.getText().toString();
        if (phone == null || phone.equals("")) {
            CommonUtils.showToast(context, "电话不能为空", Toast.LENGTH_SHORT);
            return;
        }
        String addr = addrEdit.getText().toString();
        if (addr == null || addr.equals("")) {
            CommonUtils.showToast(context, "地址不能为空", Toast.LENGTH_SHORT);
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("openid", HttpConfig.getOpenid(context));
        params.put("channelid", "2001");
        // The exchange id from the intent names the item; the user fields are sent as typed.
        params.put("exchange", exchangeId);
        params.put("receiver", name);
        params.put("phone", phone);
        params.put("addr", addr);

        HttpHelper.postForm(context, "https://api.example/index.php?mod=maidSocial&act=socialExchangeGift", params, new HttpHelper.StringCallback() {
            @Override
            public void onFailure() {
                CommonUtils.showToast(context, "请求超时，请稍后重试", Toast.LENGTH_SHORT);
            }

            @Override
            public void onSuccess(String content) {
                CommonUtils.log("ChangeGift->submit->" + content);
                try {
                    JSONObject object = new JSONObject(content);
                    int ret = object.getInt("ret");
                    // The convertible object is stored only when present and its JSON text is
                    // longer than one character, together with two flags for other screens; return
                    // then skips the error mapping.
                    if (ret == 0) {
                        JSONObject obj = object.optJSONObject("convertible");
                        if (null != obj) {
                            String _json = obj.toString();
                            if (_json.length() > 1) {
                                SharedPreferences sp = context.getSharedPreferences("social_sp", Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = sp.edit();
                                editor.putString("social_gift_convertible", _json);
                                editor.putBoolean("social_is_alter", true);
                                editor.putBoolean("has_change_record", true);
                                editor.commit();
                            }
                        }
                        CommonUtils.showToast(context, "兑换成功，请等待工作人员联系", Toast.LENGTH_SHORT);
                        setResult(RESULT_OK);
                        finish();
                        return;
                    }

                    String hint;
                    // Codes 575, 576 and 577 mean the gift doesn't exist, too few gifts are owned,
                    // or an exchange was already made this month; any other code gets a generic
                    // message.
                    if (ret == 575) {
                        hint = "不存在该兑换礼品，兑换失败";
                    } else if (ret == 576) {
                        hint = "拥有的礼物数量不够，兑换失败";
                    } else if (ret == 577) {
                        hint = "本月已经兑换过礼品了，下个月才可以继续兑换哦~";
                    } else {
                        hint = "兑换失败，请稍后重试";
                    }
                    CommonUtils.showToast(context, hint, Toast.LENGTH_SHORT);
                } catch (JSONException e) {
                    CommonUtils.showToast(context, "兑换失败，请稍后重试", Toast.LENGTH_SHORT);
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with the StatService.onResume call below so time on this screen is recorded.
        StatService.onPause(context);
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatService.onResume(context);

        // Registers this screen with the application object each time it comes to the front.
        GarsatoApplication.getInstance().setActivity(this);
    }
}
