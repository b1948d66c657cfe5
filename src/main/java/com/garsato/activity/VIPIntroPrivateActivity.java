/*
 * Runs the VIP purchase or renewal screen: it reads the user's ids and VIP flag from the launching
 * intent, shows a banner ad only to non-VIP users, and opens a pay dialog that starts an Alipay or
 * WeChat order. Each payment path first posts a form to the payment server for an order. Alipay's
 * result comes back through a background thread to ActivityHandler and is parsed by PayResult.
 * WeChat's result is instead read from SharedPreferences in onResume. Both paths finish the screen
 * with RESULT_OK on success; pending handler work is cleared in onDestroy.
 */
package com.garsato.activity;

import com.garsato.GarsatoApplication;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.baidu.mobstat.StatService;
import com.garsato.util.CommonUtils;
import unnamed.HttpHelper;
import com.garsato.widget.PayDialog;
import com.qq.e.ads.banner.ADSize;
import com.qq.e.ads.banner.AbstractBannerADListener;
import com.qq.e.ads.banner.BannerView;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class VIPIntroPrivateActivity extends BaseActivity {

    private Context context;
    private Activity activity;

    private SharedPreferences prefs;
    private RelativeLayout adContainer;
    private Button payButton;

    private PayDialog payDialog;

    private boolean isVip;
    private boolean wxAvailable;
    IWXAPI wxApi;
    private ActivityHandler handler;

    /**
     * The two ids come from the intent and are posted with every order; prepayId, orderId and
     * createTime are filled only by a successful WeChat order reply.
     */
    private String openId, qqOpenId, prepayId, orderId;
    private long createTime;

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_vip_intro_private);
    }

    @Override
    protected void onViewClick(View paramView) {
        switch (paramView.getId()) {
            case R.id.vipad_ib_back:
                setResult(Activity.RESULT_CANCELED);
                finish();
                break;
            case R.id.vipad_btn_pay:
                // The event id depends on whether this is a renewal (isVip) or a first purchase.
                StatService.onEvent(isVip ? context : context, isVip ? "200420" : "200419", "buyVIP", 1);
                showPayDialog();
                break;
        }
    }

    @Override
    protected void initData() {
        context = this;
        activity = this;
        prefs = getSharedPreferences("robot_talk", Context.MODE_PRIVATE);
        // A missing extra counts as not VIP, so the banner ad is shown and the button keeps its
        // purchase label.
        isVip = getIntent().getBooleanExtra("isVIP", false);
        openId = getIntent().getStringExtra("openid");
        qqOpenId = getIntent().getStringExtra("qqOpenid");
        handler = new ActivityHandler(this);
    }

    @Override
    protected void initViews() {
        findViewById(R.id.vipad_ib_back).setOnClickListener(this);
        adContainer = (RelativeLayout) findViewById(R.id.vipad_rl_ad);
        if (!isVip) {
            loadBannerAd();
        }

        payButton = (Button) findViewById(R.id.vipad_btn_pay);
        if (isVip) {
            payButton.setText("立 即 续 费");
        }
        payButton.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle paramBundle) {
        // WeChat support is checked once per creation, before super.onCreate. wxAvailable decides
        // whether the pay dialog offers WeChat and whether requestWechatPrepay goes on.
        wxAvailable = true;
        wxApi = WXAPIFactory.createWXAPI(VIPIntroPrivateActivity.this, null);
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
        if(!wxApi.isWXAppInstalled())
            wxAvailable = false;
        super.onCreate(paramBundle);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The repeat count check means a held back key finishes the screen only on its first
        // event.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            setResult(RESULT_CANCELED);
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
    protected void onDestroy() {
        // This drops queued Alipay result messages and delayed runnables (finish after payment,
        // banner reload), so none of them run against a destroyed activity.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatService.onResume(context);
        GarsatoApplication.getInstance().setActivity(this);

        // -99 is the "nothing stored" default. Any other value is a WeChat pay result left in
        // prefs for this screen to pick up when it returns to the foreground.
        int wechat_result = prefs.getInt("wechat_pay_result", -99);
        if (wechat_result != -99) { // 是从微信支付回调回来的
            // The key is reset to -99 before the result is acted on, so the same result is not
            // handled again on a later resume.
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("wechat_pay_result", -99);
            editor.commit();
            // Only 0 closes the screen with RESULT_OK. -1, -2 and any other value leave the user
            // on the screen so they can try again.
            switch (wechat_result) {
                case -2:
                case -1:
                    break;
                case 0:
                    setResult(RESULT_OK);
                    finish();
                    break;
            }
        }
    }

    private void showPayDialog() {
        payDialog = new PayDialog.PayDialogBuilder(context, activity).setWechatAvailable(wxAvailable).setRenewal(isVip).setPayListener(
                new PayDialog.PayListener() {
                    @Override
                    public void onPayRequested(View dialog, int amount, String body, int payway) {
                        // payway 0 selects Alipay and every other value selects WeChat. The order
                        // request is asynchronous, so the dialog is dismissed right after the
                        // request starts, not after the reply arrives.
                        if (payway == 0) {
                            requestAlipayPrepay(amount, body);
                        } else {
                            requestWechatPrepay(amount, body);
                        }
                        payDialog.dismiss();
                    }
                }).create();
        payDialog.show();
    }

    private void requestAlipayPrepay(int amount, String body) {
        // The trade body wraps the dialog's body text between a fixed prefix and suffix. The
        // amount is sent as its decimal string, so 30 becomes "30".
        String tradeBody = "聊天女仆" + body + "会员增值服务";
        Map<String, String> map = new HashMap<String, String>();
        map.put("openid", openId);
        map.put("channelid", "2001");
        map.put("platformid", qqOpenId);
        map.put("total_fee", "" + amount);
        map.put("trade_body", tradeBody);
        map.put("trade_type", "APP");
        HttpHelper.postForm(context, "https://www.payment-server.example/index.php?mod=maidpayment&act=AliOrder", map,
                new HttpHelper.StringCallback() {
                    @Override
                    public void onFailure() {
                        CommonUtils.showNetworkError(context);
                    }

                    @Override
                    public void onSuccess(String json) {
                        try {
                            JSONObject jsonObj = new JSONObject(json);
                            // A reply with ret 0 carries the signed order string that is handed to
                            // the Alipay SDK. Any other ret, or a reply that is not valid JSON,
                            // stops the flow after showing a toast.
                            if (jsonObj.getInt("ret") == 0) {
                                String virtualPay = jsonObj.getString("orderInfo");
                                CommonUtils.showToast(context, "下单成功，开始支付", Toast.LENGTH_SHORT);
                                startAlipayPay(virtualPay);
                            } else {
                                CommonUtils.showToast(context, "连接失败，暂时无法支付", Toast.LENGTH_SHORT);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            CommonUtils.showNetworkError(context);
                        }
                    }
                });
    }

    private void requestWechatPrepay(int amount, String body) {
        // Without WeChat no order is created. The analytics event is sent only once, because the
        // "vip_no_wechat_record" flag in prefs blocks later sends, but the toast is shown on every
        // attempt.
        if (!wxAvailable) {
            if(!prefs.getBoolean("vip_no_wechat_record", false)) {
                StatService.onEvent(context, "200370", "noWecahtNoPay", 1);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("vip_no_wechat_record", true);
                editor.commit();
            }
            CommonUtils.showToast(context, "没有安装微信，无法完成支付", Toast.LENGTH_LONG);
            return;
        }
        String tradeBody = "聊天女仆" + body + "会员增值服务";
        Map<String, String> map = new HashMap<String, String>();
        map.put("openid", openId);
        map.put("channelid", "2001");
        map.put("platformid", qqOpenId);
        map.put("total_fee", "" + amount);
        map.put("trade_body", tradeBody);
        map.put("trade_type", "APP");
        HttpHelper.postForm(context, "https://www.payment-server.example/index.php?mod=maidpayment&act=WxOrder", map,
                new HttpHelper.StringCallback() {
                    @Override
                    public void onFailure() {
                        CommonUtils.showNetworkError(context);
                        StatService.onEvent(context, "200382", "failToprePay", 1);
                    }

                    @Override
                    public void onSuccess(String json) {
                        try {
                            JSONObject jsonObj = new JSONObject(json);
                            if (jsonObj.getInt("ret") == 0) {
                                prepayId = jsonObj.getString("prepay_id");
                                orderId = jsonObj.getString("orderid");
                                createTime = jsonObj.getLong("createtime");
                                // The prepay and order ids are committed to prefs so they outlive
                                // this activity instance while the WeChat app handles the payment.
                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putString("wechat_prepay_id", prepayId);
                                editor.putString("wechat_order_id", orderId);
                                editor.commit();
                                CommonUtils.showToast(context, "下单成功，开始支付", Toast.LENGTH_SHORT);
                                sendWechatPayRequest(prepayId, createTime);
                            } else {
                                CommonUtils.showToast(context, "连接失败，暂时无法支付", Toast.LENGTH_SHORT);
                                StatService.onEvent(context, "200382", "failToprePay", 1);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            CommonUtils.showNetworkError(context);
                            StatService.onEvent(context, "200382", "failToprePay", 1);
                        }
                    }
                });
    }

    private void sendWechatPayRequest(String prepayid, long createTime) {
        // Every value in the signed map must match the PayReq field set below, including the same
        // nonce and timestamp. If one differs, the request's signature no longer covers what is
        // sent.
        String nonceStr = CommonUtils.getNonceStr();
        String timeStamp = CommonUtils.getTimeStamp(createTime);

        Map<String, String> map = new HashMap<>();
        map.put("appid", "YOUR_WECHAT_APP_ID");
        map.put("partnerid", "YOUR_WECHAT_PARTNER_ID");
        map.put("prepayid", prepayid);
        map.put("package", "Sign=WXPay");
        map.put("noncestr", nonceStr);
        map.put("timestamp", timeStamp);
        String sign = CommonUtils.getSign(map);

        PayReq request = new PayReq();
        request.appId = "YOUR_WECHAT_APP_ID";
        request.partnerId = "YOUR_WECHAT_PARTNER_ID";
        request.prepayId = prepayid;
        request.packageValue = "Sign=WXPay";
        request.nonceStr = nonceStr;
        request.timeStamp = timeStamp;
        request.sign = sign;
        wxApi.sendReq(request);
    }

    private void startAlipayPay(final String orderInfo) {
        // PayTask.pay blocks until the Alipay flow ends, so it runs on a new thread. Its raw
        // result string is passed back as a what=0 message to the handler, which runs on the
        // thread that built it in initData.
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(activity);
                String result = alipay.pay(orderInfo, true);
                Message msg = new Message();
                msg.what = 0;
                msg.obj = result;
                handler.sendMessage(msg);
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    private void handleAlipayResult(String rawResult) {
        // Statuses other than the two in the existing comment show a failure toast and return
        // without setting a result, so the screen stays open.
        PayResult result = new PayResult(rawResult);
        String status = result.getResultStatus();
        int wait = 0;
        // "9000": paid, "8000": result still being confirmed
        if (status.equals("9000")) {
            CommonUtils.showToast(context, "支付成功，请耐心等待处理结果", Toast.LENGTH_LONG);
            wait = 3000;
        } else if (status.equals("8000")) {
            CommonUtils.showToast(context, "支付结果确认中，请耐心等待处理结果", Toast.LENGTH_LONG);
            wait = 5000;
        } else {
            CommonUtils.showToast(context, "支付失败", Toast.LENGTH_LONG);
            return;
        }
        // The delay (3000 ms for paid, 5000 ms for pending) lets the toast be seen before the
        // screen finishes with RESULT_OK. onDestroy cancels the delay if the screen goes away
        // first.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setResult(RESULT_OK);
                finish();
            }
        }, wait);
    }

    private void loadBannerAd() {
        BannerView bv = new BannerView(this, ADSize.BANNER, "YOUR_GDT_APP_ID", "YOUR_GDT_POSITION_ID");
        // The container is cleared first so each reload replaces the old banner instead of
        // stacking a second one.
        adContainer.removeAllViews();
        adContainer.addView(bv);
        bv.setRefresh(30);
        bv.setShowClose(true);
        bv.setADListener(new AbstractBannerADListener() {
            @Override
            public void onNoAD(int arg0) {}

            @Override
            public void onADReceiv() {
                StatService.onEvent(context, "200386", "AlbumGDTReceiv");
            }

            @Override
            public void onADExposure() {
                super.onADExposure();
                StatService.onEvent(context, "200387", "AlbumGDTExposure");
            }

            @Override
            public void onADClosed() {
                super.onADClosed();
                // After the user closes the banner, a new one is loaded 20 seconds later through
                // the same handler. That reload is also dropped if the activity is destroyed
                // first.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadBannerAd();
                    }
                }, 20000);
            }

            @Override
            public void onADClicked() {
                super.onADClicked();
                StatService.onEvent(context, "200388", "AlbumGDTClick");
            }
        });
        bv.loadAD();
    }

    /**
     * The handler is static and holds the activity only weakly, so a queued message does not keep
     * a finished activity in memory. If the activity has already been collected, the message is
     * ignored.
     */
    static class ActivityHandler extends Handler {
        WeakReference<Activity> activityRef;

        public ActivityHandler(Activity act) {
            activityRef = new WeakReference<Activity>(act);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            VIPIntroPrivateActivity activity = (VIPIntroPrivateActivity) activityRef.get();
            if (activity != null) {
                switch (msg.what) {
                    case 0:
                        // Only what=0 is handled, and startAlipayPay is the only sender. msg.obj
                        // holds the raw string returned by PayTask.pay.
                        activity.handleAlipayResult(msg.obj.toString());
                        break;
                }
            }
        }
    }

    class PayResult {
        private String resultStatus;
        private String result;
        private String memo;

        public PayResult(String rawResult) {
            // An empty or null result leaves all three fields null.
            if (TextUtils.isEmpty(rawResult)) {
                return;
            }
            // The raw result is split on ";" into key={value} parts. For
            // "resultStatus={9000};memo={}", the first part yields resultStatus "9000".
            String[] resultParams = rawResult.split(";");
            for (String resultParam : resultParams) {
                if (resultParam.startsWith("resultStatus")) {
                    resultStatus = getResultValue(resultParam, "resultStatus");
                }
                if (resultParam.startsWith("result")) {
                    result = getResultValue(resultParam, "result");
                }
                if (resultParam.startsWith("memo")) {
                    memo = getResultValue(resultParam, "memo");
                }
            }
        }

        private String getResultValue(String resultParam, String type) {
            String start = type+"={";
            // The value runs from just after "type={" to the last "}". For "resultStatus={9000}",
            // start is "resultStatus={" (length 14) and the last "}" is at index 18, so
            // substring(14, 18) gives "9000".
            resultParam = resultParam.substring(resultParam.indexOf(start) + start.length(), resultParam.lastIndexOf("}"));
            return resultParam;
        }

        public String getResultStatus() {
            return resultStatus;
        }

        @Override
        public String toString() {
            // The output rebuilds the same key={value} layout the constructor parses. Any field
            // that was never set prints as "null".
            return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
        }
    }
}
