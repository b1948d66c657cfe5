/*
 * Shows a dialog that offers to unlock a chat mode by paying through Alipay or WeChat Pay, or,
 * once modeUnlocked is set, opens a mode-switching dialog instead. The unlock button opens an
 * EnergyDialog, and the choice made there leads to ApiClient.createOrder with either an Alipay or
 * a WeChat order callback. Alipay's PayTask runs on a background thread and posts its raw result
 * to WeakHandler, which parses it with PayResult on the main thread. WeChat outcomes are read in
 * onResume from the "wechat_pay_result" preference. onCreateDialog sets context and runs initData
 * first, because prefs, openId and handler are all used later.
 */
package com.garsato.activity.qixi;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alipay.sdk.app.PayTask;
import com.baidu.mobstat.StatService;
import com.google.gson.Gson;
import com.garsato.activity.R;
import com.garsato.bean.request.BaseInfoReq;
import com.garsato.util.CommonUtils;
import unnamed.WechatPayManager;
import com.garsato.widget.EnergyDialog;
import com.garsato.ui.maidmode.MaidModeDialog2;
import com.tencent.mm.opensdk.modelpay.PayReq;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import com.garsato.activity.HttpConfig;
import unnamed.ApiClient;

public class LoverModeDialog extends DialogFragment implements View.OnClickListener {

    @BindView(R.id.btn_unlock)
    Button mBtnUnlock;

    @BindView(R.id.iv_close)
    ImageView mImgClose;
    private WeakHandler handler;
    private EnergyDialog payPopup;
    Context context;

    boolean modeUnlocked;
    SharedPreferences prefs;
    private String openId;
    private AlertDialog alertDialog;

    /**
     * Changes the button only when modeUnlocked is true: if the stored np_mode (default 2001)
     * equals 2901, the button is disabled with "current mode" text, otherwise it is enabled for
     * switching.
     */
    final void refreshUnlockButton() {
        if (modeUnlocked) {
            if (prefs.getInt("np_mode", 2001) == 2901) {
                mBtnUnlock.setEnabled(false);
                mBtnUnlock.setText("当前模式");
            } else {
                mBtnUnlock.setEnabled(true);
                mBtnUnlock.setText("切换模式");
            }
        }
    }

    /**
     * The JSON body is posted with a ChannelCallback that holds this dialog, so the response is
     * handled outside this class.
     */
    final void requestChannelInfo() {
        String params = buildChannelRequest();
        ApiClient.post(context, params, new ChannelCallback(this));
    }

    /**
     * Serializes a request for method public.get_other_channel, with the openid from HttpConfig
     * and the fixed channel id "2001".
     */
    private String buildChannelRequest() {
        BaseInfoReq baseInfoReq = new BaseInfoReq();
        BaseInfoReq.ParamsBean paramsBean = new BaseInfoReq.ParamsBean();
        paramsBean.setOpenid(HttpConfig.getOpenid(context));
        paramsBean.setChannelid("2001");
        baseInfoReq.setMethod("public.get_other_channel");
        baseInfoReq.setParams(paramsBean);
        Gson gson = new Gson();
        return gson.toJson(baseInfoReq);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // context has to be set before initData and requestChannelInfo, because both read it.
        this.context = getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View view = View.inflate(context, R.layout.love_mode_dialog, null);
        // Binding has to come before initData and setClickListeners, since it fills mBtnUnlock and
        // mImgClose.
        ButterKnife.bind(this, view);
        initData();
        setClickListeners();
        requestChannelInfo();
        builder.setView(view);
        alertDialog = builder.create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
        return alertDialog;
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Makes the window background transparent so that only the inflated layout is drawn,
        // without the default dialog frame.
        Window window = getDialog().getWindow();
        assert window != null;
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing every pending message and callback drops queued Alipay results and the delayed
        // success runnable, so none of them runs against a destroyed fragment.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (payPopup != null) {
            payPopup.dismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // -99 means no result is waiting. The key is reset before the status is acted on, so each
        // result is handled once: 0 shows the success toast and dismisses, while -1 and -2 are
        // ignored.
        int status = prefs.getInt("wechat_pay_result", -99);
        if (status != -99) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("wechat_pay_result", -99);
            editor.apply();
            switch (status) {
                case 0:
                    CommonUtils.showToast(context, "恭喜，情人模式已成功开启,快去试试吧~");
                    LoverModeDialog.this.dismiss();
                    break;
                case -2:
                case -1:
                    break;
            }
        }
    }



    private void setClickListeners() {
        mBtnUnlock.setOnClickListener(this);
        mImgClose.setOnClickListener(this);
    }

    private void initData() {
        SharedPreferences preferences = context.getSharedPreferences("robot_talk", Context.MODE_PRIVATE);
        prefs = preferences;
        openId = preferences.getString("account_qq_openid", "");

        handler = new WeakHandler(this);
    }

    /**
     * Static, and holding only a weak reference, so that queued messages do not keep the fragment
     * alive; a message whose fragment has been collected is dropped.
     */
    static class WeakHandler extends Handler {
        WeakReference<DialogFragment> fragmentRef;

        public WeakHandler(DialogFragment loverModeDialog) {
            this.fragmentRef = new WeakReference<>(loverModeDialog);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // The cast holds because initData is the only place that builds this handler, and it
            // passes the LoverModeDialog itself.
            LoverModeDialog fragment = (LoverModeDialog) fragmentRef.get();
            if (fragment == null) {
                return;
            }

            switch (msg.what) {
                case 0: {
                    // Alipay result string
                    String result = msg.obj.toString();
                    fragment.handlePayResult(result);
                    break;
                }
            }
        }
    }

    /**
     * For "9000", a toast is shown and the success step runs after 3000 ms; for "8000", it runs
     * after 5000 ms; any other status shows a failure toast and returns without dismissing.
     * dismissAllowingStateLoss is used because the delayed step may fire after the state has been
     * saved.
     */
    private void handlePayResult(String result) {
        PayResult payResult = new PayResult(result);

        String resultStatus = payResult.getResultStatus();
        // 判断resultStatus 为9000则代表支付成功
        long delay = 0;
        if (resultStatus.equals("9000")) {
            delay = 3000;
            CommonUtils.showToast(context, "支付成功，请耐心等待处理结果", Toast.LENGTH_LONG);
        } else if (resultStatus.equals("8000")) {
            delay = 5000;
            CommonUtils.showToast(context, "支付结果确认中，请耐心等待处理结果", Toast.LENGTH_LONG);
        } else {
            CommonUtils.showToast(context, "支付失败", Toast.LENGTH_LONG);
            return;
        }
        handler.postDelayed(() -> {
            CommonUtils.showToast(context, "恭喜，情人模式已成功开启,快去试试吧~");
            LoverModeDialog.this.dismissAllowingStateLoss();
        }, delay);

    }

    /**
     * Parses Alipay's raw result, which takes the form key={value};key={value}.
     */
    class PayResult {
        private String resultStatus;
        private String result;
        private String memo;

        public PayResult(String rawResult) {

            if (TextUtils.isEmpty(rawResult)) {
                return;
            }
            // Splits on ';' and checks each segment against all three key prefixes, so a later
            // matching segment overwrites an earlier value.
            String[] resultParams = rawResult.split(";");
            for (String resultParam : resultParams) {
                if (resultParam.startsWith("resultStatus")) {
                    resultStatus = gatValue(resultParam, "resultStatus");
                }
                if (resultParam.startsWith("result")) {
                    result = gatValue(resultParam, "result");
                }
                if (resultParam.startsWith("memo")) {
                    memo = gatValue(resultParam, "memo");
                }
            }
        }

        /**
         * Returns the text between "key={" and the last '}'. For example, "resultStatus={9000}"
         * has prefix length 14 and its last '}' at index 18, so substring(14, 18) gives "9000".
         */
        private String gatValue(String content, String key) {
            String prefix = key + "={";
            return content.substring(content.indexOf(prefix) + prefix.length(),
                    content.lastIndexOf("}"));
        }

        public String getResultStatus() {
            return resultStatus;
        }

        @Override
        public String toString() {
            return "resultStatus={" + resultStatus + "};memo=" + "{" + memo
                    + "};result={" + result + "}";
        }
    }

    /**
     * PayTask.pay blocks, so it runs on a new thread; the result is sent as message 0 to handler,
     * which was created on the main thread in initData.
     */
    final void payWithAlipay(String orderInfo) {
        final Runnable payRunnable = () -> {
            PayTask alipay = new PayTask((Activity) context);
            final String result = alipay.pay(orderInfo, true);
            Message msg = new Message();
            msg.what = 0;
            msg.obj = result;
            handler.sendMessage(msg);
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Signs six fields with CommonUtils.getSign and then copies the same values into the PayReq,
     * so the map and the request have to match field for field for the sign to correspond.
     */
    final void startWechatPay(String prepayId, long timestamp) {
        String nonceStr = CommonUtils.getNonceStr();
        String timeStamp = CommonUtils.getTimeStamp(timestamp);
        Map<String, String> params = new HashMap<>();
        params.put("appid", "YOUR_WECHAT_APP_ID");
        params.put("partnerid", "YOUR_WECHAT_PARTNER_ID");
        params.put("prepayid", prepayId);
        params.put("package", "Sign=WXPay");
        params.put("noncestr", nonceStr);
        params.put("timestamp", timeStamp);
        String sign = CommonUtils.getSign(params);

        PayReq request = new PayReq();
        request.appId = "YOUR_WECHAT_APP_ID";
        request.partnerId = "YOUR_WECHAT_PARTNER_ID";
        request.prepayId = prepayId;
        request.packageValue = "Sign=WXPay";
        request.nonceStr = nonceStr;
        request.timeStamp = timeStamp;
        request.sign = sign;
        WechatPayManager.getInstance(context).getApi().sendReq(request);
    }


    /**
     * When the mode is already unlocked, goes straight to the mode dialog. Otherwise, position 0
     * in the popup pays by Alipay and any other position by WeChat, both for service id "9", and
     * the popup closes after a choice.
     */
    private void showPayPopup() {
        if (modeUnlocked) {
            showModeDialog();
        } else {
            boolean installed = WechatPayManager.getInstance(context).isWxInstalled();
            payPopup = new EnergyDialog.Builder(context).setWechatInstalled(installed).setOnPayListener((view, type, leastcost, position) -> {
                if (position == 0) {
                    payByAlipayService(type, "特殊模式", "9");
                } else {
                    payByWechatService(type, "特殊模式", "9");
                }
                payPopup.dismiss();
            }).create(5);
            payPopup.show();
        }
    }

    /**
     * Builds the maid-mode switching dialog on the host Activity, with a ModeSwitchListener that
     * holds this dialog.
     */
    public void showModeDialog() {
        new MaidModeDialog2.ModeDialogController((Activity) context).setModeChangeListener(new ModeSwitchListener(this)).buildDialog().show();
    }

    /**
     * A type of 0 is sent as 1. The argument after serviceId is 0 here and 1 in
     * payByWechatService; the callback type also differs.
     */
    private void payByAlipayService(int type, String serviceName, String serviceId) {
        if (type == 0) {
            type = 1;
        }
        final int payType = type;
        String title = "聊天女仆" + serviceName + "增值服务";
        ApiClient.createOrder(context, payType, openId, title, serviceId, 0,
                new AlipayOrderCallback(this));
    }

    /**
     * Without WeChat, a statistics event is recorded only the first time, guarded by the
     * vip_no_wechat_record flag and saved synchronously with commit; a toast is then shown and no
     * order is created.
     */
    private void payByWechatService(int type, String serviceName, String serviceId) {
        boolean hasInstalled = WechatPayManager.getInstance(context).isWxInstalled();
        //调起微信支付
        if (!hasInstalled) {
            boolean notShow = prefs.getBoolean("vip_no_wechat_record", false);
            if (!notShow) {
                StatService.onEvent(context, "200370", "noWecahtNoPay", 1);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("vip_no_wechat_record", true);
                editor.commit();
            }
            CommonUtils.showToast(context, "没有安装微信，无法完成支付", Toast.LENGTH_LONG);
            return;
        }
        final int payType = type;
        String title = "聊天女仆" + serviceName + "增值服务";
        ApiClient.createOrder(context, payType, openId, title, serviceId, 1
                , new WechatOrderCallback(this));

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                // Closing goes through the AlertDialog itself, not DialogFragment.dismiss.
                alertDialog.dismiss();
                break;
            case R.id.btn_unlock:
                showPayPopup();
                break;
        }
    }

}
