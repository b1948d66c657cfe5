/*
 * Shows the entertainment menu, with a jokes entry that needs a paid subscription and a
 * strange-news entry that opens with no check, and runs the purchase flow for the jokes. At start
 * the activity asks the server for the jokes status, which sets jokesPurchased and the jokes
 * button label. The jokes button then opens either the reading screen or the pay dialog. A chosen
 * option leads either to an Alipay order or to a WeChat prepay. The Alipay order is paid on a
 * worker thread and its result comes back through PayHandler. The WeChat outcome is read back from
 * shared preferences in onResume. Both success paths query the status again so the button can
 * unlock.
 */
package com.garsato.ui.maidmode;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alipay.sdk.app.PayTask;
import com.baidu.mobstat.StatService;
import com.garsato.R;
import com.garsato.bean.entermode.JokesStatusBean;
import com.garsato.widget.PayDialog2;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApiParams;
import unnamed.BaseEntityObserver;
import unnamed.BaseSessionActivity;
import com.garsato.util.CommonUtils;
import unnamed.GameApi2;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;
import unnamed.RetrofitFactory;
import unnamed.TimeFormatUtils;
import unnamed.ViewUtils;
import unnamed.WechatPayManager;
import unnamed.WindowUtils;

public class EntertainmentSelectActivity extends BaseSessionActivity {

    @BindView(R.id.ib_back) ImageButton mBtnBack;
    @BindView(R.id.tv_main_title) TextView mTxtMainTitle;
    @BindView(R.id.tv_subtitle) TextView mTxtSubtitle;
    @BindView(R.id.npc_bubble_tv_content) TextView mTxtNPCContent;
    @BindView(R.id.btn_jokes) Button mBtnJokes;
    @BindView(R.id.ll_expire_time) LinearLayout mLayoutExpireTime;
    @BindView(R.id.tv_expire_time) TextView mTxtExpireTime;
    @BindView(R.id.btn_renew) Button mBtnRenew;
    @BindView(R.id.btn_strange_news) Button mBtnStrangeNews;

    private Context appContext;
    /**
     * The same preferences file holds the pending WeChat result, the saved prepay and order IDs,
     * and the one-time no-WeChat stats flag.
     */
    private SharedPreferences prefs;//本地存储

    /**
     * False until the status query succeeds, so a jokes tap before the reply arrives opens the pay
     * dialog.
     */
    private boolean jokesPurchased;
    /**
     * Kept so onOptionSelected and onDestroy can dismiss the most recently shown pay dialog; it
     * stays null until the first one is shown.
     */
    private PayDialog2 choiceDialog;
    /**
     * Created in onCreate on the main thread, so it delivers there; it carries Alipay results back
     * from the worker thread and runs the delayed status checks.
     */
    private PayHandler payHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_entertainment_select);
        ButterKnife.bind(this);
        // Views are bound first so that initViews and the status callbacks can touch them, and the
        // fields are set before any payment path reads prefs or payHandler.
        initFields();
        initViews();

        loadJokesStatus();
    }

    private void initFields(){
        appContext = getApplicationContext();

        prefs = getSharedPreferences("robot_talk", Context.MODE_PRIVATE);

        payHandler = new PayHandler(this);
    }

    ////////////初始化界面//////////

    private void initViews() {
        ViewUtils.show(mTxtNPCContent);
        mTxtMainTitle.setText("娱乐萌萌");
        mTxtNPCContent.setText(R.string.enter_mm_select_npc_content);
    }

    /**
     * Queries the jokes subscription on an IO thread and applies the answer on the main thread. A
     * success marks the jokes as bought, relabels the button to enter, and shows the expiry date
     * as year-month-day. A reply that carries data but a fail status marks them unbought and shows
     * the monthly price. This runs at start, after a stored WeChat result of 0 in onResume, and
     * with a delay after an Alipay success or pending result.
     */
    private void loadJokesStatus() {
        RetrofitFactory.getInstance()
                .getApi()
                .getUserStatus(ApiParams.build("jokes.user_status"))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseEntityObserver<JokesStatusBean>() {
                    @Override
                    protected void onSuccess(JokesStatusBean jokesStatusBean) {
                        jokesPurchased = true;
                        // The button is enabled in both branches, so a tap afterwards either
                        // enters or opens the pay dialog.
                        mBtnJokes.setEnabled(true);
                        mBtnJokes.setText("进入");
                        String timeStr = TimeFormatUtils.formatTimestamp(jokesStatusBean.getExpired_time(), "yyyy-MM-dd");
                        mTxtExpireTime.setText(timeStr);
                        ViewUtils.show(mLayoutExpireTime);
                    }

                    @Override
                    protected void onFailWithData(JokesStatusBean jokesStatusBean, String message) {
                        jokesPurchased = false;
                        mBtnJokes.setEnabled(true);
                        mBtnJokes.setText("5元/包月");
                    }
                });
    }

    @OnClick({R.id.ib_back, R.id.btn_jokes, R.id.btn_strange_news, R.id.btn_renew})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ib_back:
                finish();
                break;
            case R.id.btn_jokes:
                enterJokes();
                break;
            case R.id.btn_strange_news:
                enterStrangeNews();
                break;
            // Renewing skips the purchase check and always opens the pay dialog, even while a
            // subscription is active.
            case R.id.btn_renew:
                showChoiceDialog();
                break;
            default:
                break;
        }
    }

    /**
     * Gates the jokes screen on the last known status; the reading screen learns which content to
     * show from the enter_type extra.
     */
    private void enterJokes() {
        if (jokesPurchased) {
            Intent jokesIntent = new Intent(EntertainmentSelectActivity.this, EntertainmentReadingActivity.class);
            jokesIntent.putExtra("enter_type", EnterType.JOKES);
            startActivity(jokesIntent);
        } else {
            showChoiceDialog();
        }
    }

    private void enterStrangeNews() {
        Intent strangeNewsIntent = new Intent(EntertainmentSelectActivity.this, EntertainmentReadingActivity.class);
        strangeNewsIntent.putExtra("enter_type", EnterType.STRANGE_NEWS);
        startActivity(strangeNewsIntent);
    }

    /**
     * Builds a new pay dialog on every call and tells it whether WeChat is installed; each choice
     * it reports goes through onOptionSelected with the same fixed period string.
     */
    private void showChoiceDialog() {
        boolean hasWechat = WechatPayManager.getInstance(appContext).isWxInstalled();

        choiceDialog = new PayDialog2.Builder(this)
                .setHasWechat(hasWechat)
                .setPayListener((payFee, vipType, payType) -> {
                    onOptionSelected("28", payFee, vipType, payType);
                })
                .createDialog(7);
        choiceDialog.show();
    }

    /**
     * A payType of 0 picks Alipay and any other value picks WeChat; msg becomes part of the order
     * subject and period becomes its description. The dialog is closed as soon as the request has
     * been sent, and the outcome is reported later through toasts and the pay flows.
     */
    private void onOptionSelected(String period, int payFee, int vipType, int payType) {
        if (payType == 0) {
            requestAlipayOrder(payFee, "特殊模式", period);
        } else {
            requestWechatPrepay(payFee, "特殊模式", period);
        }
        choiceDialog.dismiss();
    }

    ///////使用全局沉浸式/////////

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

        WindowUtils.setupWindow(appContext, getWindow());

        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void onResume() {
        super.onResume();

        // A value of -99 means no WeChat result is waiting. A stored result is reset to -99 before
        // it is handled, so each result acts once even if onResume runs again. Only 0 triggers a
        // reload; for example, a stored 0 becomes -99 and then loadJokesStatus runs, while any
        // other code is just cleared.
        int errCode = prefs.getInt("wechat_pay_result", -99);
        if (errCode != -99) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("wechat_pay_result", -99);
            editor.apply();
            switch (errCode) {
                case 0:
                    loadJokesStatus();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Dismissing here keeps an open pay dialog from outliving the activity window it belongs
        // to.
        if (choiceDialog != null) {
            choiceDialog.dismiss();
        }
    }

    //支付宝
    private void requestAlipayOrder(int payFee, String msg, String desc) {
        // A fee of 0 is sent as 1, so the order never carries a zero amount, while a fee of 5
        // passes unchanged. The trailing 0 argument differs from the 1 that requestWechatPrepay
        // passes for the same call.
        if (payFee == 0) {
            payFee = 1;
        }
        GameApi2.getPayOrder("", payFee, "聊天女仆" + msg + "增值服务", desc, 0, new GameApi2.PayOrderCallback() {
            @Override
            public void onFailure6() {
                CommonUtils.showNetworkError(appContext);
            }

            @Override
            public void onSuccess6(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // A ret of 0 means the order was made and orderInfo holds what PayTask needs.
                    // Any other ret, or a reply that is not valid JSON or lacks a field, ends the
                    // attempt with a toast.
                    int ret = jsonObject.getInt("ret");
                    if (ret == 0) {
                        final String orderInfo = jsonObject.getString("orderInfo");
                        CommonUtils.showToast(appContext, "下单成功，开始支付", Toast.LENGTH_SHORT);
                        startAlipayThread(orderInfo);
                    } else {
                        CommonUtils.showToast(appContext, "连接失败，暂时无法支付", Toast.LENGTH_SHORT);
                    }
                } catch (JSONException e) {
                    Log.e("catch exception", Log.getStackTraceString(e));
                    CommonUtils.showNetworkError(appContext);
                }
            }
        });
    }

    private void startAlipayThread(final String orderInfo) {
        Runnable payRunnable = () -> payWithAlipay(orderInfo);
        // 在子线程中调用支付
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Runs on the worker thread. The raw result string is handed to payHandler with what set to 0,
     * and handlePayResult then parses it on the main thread, where toasts and view updates are
     * allowed.
     */
    private void payWithAlipay(String orderInfo) {
        PayTask alipay = new PayTask(EntertainmentSelectActivity.this);
        // 调用支付接口，获取支付结果
        String result = alipay.pay(orderInfo, true);

        Message msg = new Message();
        msg.what = 0;
        msg.obj = result;
        payHandler.sendMessage(msg);
    }

    /**
     * Static, holding the activity only weakly, so a queued message does not keep a finished
     * activity alive; if the activity has been collected, the message is dropped.
     */
    static class PayHandler extends Handler {

        WeakReference<Activity> activityRef;

        public PayHandler(EntertainmentSelectActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            EntertainmentSelectActivity activity = (EntertainmentSelectActivity) activityRef.get();
            if (activity == null) {
                return;
            }

            // Only what 0 is handled, and its obj carries the Alipay result string.
            switch (msg.what) {
                case 0:
                    activity.handlePayResult(msg.obj.toString());
                    break;
            }
        }
    }

    /**
     * Parses the Alipay result by splitting on semicolons and taking the text between each key={
     * and the part's last closing brace. For resultStatus={9000};memo={} the status becomes 9000
     * and memo an empty string. A null or empty input leaves every field null, which
     * handlePayResult treats as a failure.
     */
    class PayResult {
        private String resultStatus;
        private String result;
        private String memo;

        public PayResult(String rawResult) {
            if (TextUtils.isEmpty(rawResult)) {
                return;
            }

            String[] resultParams = rawResult.split(";");
            for (String resultParam : resultParams) {
                if (resultParam.startsWith("resultStatus")) {
                    resultStatus = resultParam.substring(resultParam.indexOf("resultStatus={") + "resultStatus={".length(), resultParam.lastIndexOf("}"));
                }
                if (resultParam.startsWith("result")) {
                    result = resultParam.substring(resultParam.indexOf("result={") + "result={".length(), resultParam.lastIndexOf("}"));
                }
                if (resultParam.startsWith("memo")) {
                    memo = resultParam.substring(resultParam.indexOf("memo={") + "memo={".length(), resultParam.lastIndexOf("}"));
                }
            }
        }

        /**
         * Rebuilds the key={value} layout from the parsed fields and prints null for any field
         * that was not found.
         */
        @Override
        public String toString() {
            return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
        }

        public String getResultStatus() {
            return resultStatus;
        }
    }

    //微信支付
    private void requestWechatPrepay(int payFee, String msg, String desc) {
        // When WeChat is not installed, no order is placed. The stats event is sent only on the
        // first such attempt, tracked by a preference flag written synchronously with commit,
        // while the toast appears every time.
        boolean hasWechat = WechatPayManager.getInstance(appContext).isWxInstalled();
        if (!hasWechat) {
            boolean hasRecord = prefs.getBoolean("vip_no_wechat_record", false);
            if (!hasRecord) {//未安装微信时只统计一次
                StatService.onEvent(appContext, "200370", "noWecahtNoPay", 1);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("vip_no_wechat_record", true);
                editor.commit();
            }
            CommonUtils.showToast(appContext, "没有安装微信，无法完成支付", Toast.LENGTH_LONG);
            return;
        }

        GameApi2.getPayOrder("", payFee, "聊天女仆" + msg + "增值服务", desc, 1, new GameApi2.PayOrderCallback() {
            @Override
            public void onFailure6() {
                CommonUtils.showNetworkError(appContext);
                StatService.onEvent(appContext, "200382", "failToprePay", 1);
            }

            @Override
            public void onSuccess6(String response) {
                CommonUtils.log("wechat->" + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int ret = jsonObject.getInt("ret");
                    // On a ret of 0, the prepay and order IDs are saved before the WeChat app is
                    // opened, so they are still stored after the user returns. Every failure path,
                    // whether the callback failure, a nonzero ret or bad JSON, reports the same
                    // stats event.
                    if (ret == 0) {
                        String prepayid = jsonObject.getString("prepay_id");
                        String orderid = jsonObject.getString("orderid");
                        Long createtime = jsonObject.getLong("createtime");
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("wechat_prepay_id", prepayid);
                        editor.putString("wechat_order_id", orderid);
                        editor.commit();
                        CommonUtils.showToast(appContext, "下单成功，开始支付", Toast.LENGTH_SHORT);
                        WechatPayManager.getInstance(appContext).pay(prepayid, createtime);
                    } else {
                        CommonUtils.showToast(appContext, "连接失败，暂时无法支付", Toast.LENGTH_SHORT);
                        StatService.onEvent(appContext, "200382", "failToprePay", 1);
                    }
                } catch (JSONException e) {
                    Log.e("catch exception", Log.getStackTraceString(e));
                    CommonUtils.showNetworkError(appContext);
                    StatService.onEvent(appContext, "200382", "failToprePay", 1);
                }
            }
        });
    }

    //支付回调
    private void handlePayResult(String result) {
        // Decides on the status code only. The success and pending branches both ask the server
        // again later instead of unlocking the button here. Every other status, including a null
        // one from an empty result, only shows the failure toast.
        PayResult payResult = new PayResult(result);
        String resultStatus = payResult.getResultStatus();
        // resultStatus 为“9000”代表支付成功
        if (TextUtils.equals(resultStatus, "9000")) {
            CommonUtils.showToast(appContext, "支付成功，请耐心等待处理结果", Toast.LENGTH_LONG);

            //延迟3秒后重新查询状态
            payHandler.postDelayed(() -> loadJokesStatus(), 3000);
        } else {
            // “8000”代表支付结果确认中
            if (TextUtils.equals(resultStatus, "8000")) {

                CommonUtils.showToast(appContext, "支付结果确认中，请耐心等待处理结果", Toast.LENGTH_LONG);

                //延迟5秒后重新查询状态
                payHandler.postDelayed(() -> loadJokesStatus(), 5000);
            } else {
                // 其他状态视为支付失败
                CommonUtils.showToast(appContext, "支付失败", Toast.LENGTH_LONG);
            }
        }
    }
}
