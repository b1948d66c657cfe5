/*
 * Runs the spring-festival bottle screen: it loads the user's two prop counts and a scrolling list
 * of bottles from the server, opens write or pick dialogs while props remain, and otherwise offers
 * a purchase dialog. Prop counts are reloaded from the server and lowered locally when the dialogs
 * post success events on the EventBus. Purchases go through Alipay or WeChat. The Alipay result
 * comes back from a worker thread through ActivityHandler. The WeChat result is read from
 * SharedPreferences in onResume. After a successful payment, loadMainPage(false) refreshes the
 * counts.
 */
package com.garsato.ui.dailyaction.springfestival.bottle;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alipay.sdk.app.PayTask;
import com.baidu.mobstat.StatService;
import com.garsato.R;
import com.garsato.bean.dailyaction.driftbottle.PaperBottlePageBean;
import com.garsato.ui.dailyaction.driftbottle.CustomLinearLayoutManger;
import com.garsato.widget.PayDialog;

import java.lang.ref.WeakReference;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.BaseSessionActivity;
import unnamed.EventMessage;
import unnamed.BaseEntityObserver;
import unnamed.GameApi2;
import unnamed.ApiParams;
import unnamed.RetrofitFactory;
import unnamed.ErrorLogger;
import com.garsato.util.CommonUtils;
import unnamed.WindowUtils;
import unnamed.ToastUtils;
import unnamed.ViewUtils;
import unnamed.WechatPayManager;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * The dialog and adapter fields are created lazily and checked for null in onDestroy and
 * showBottles. The prop counts mirror the server values between reloads.
 */
public class SpringBottleActivity extends BaseSessionActivity {


    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;

    @BindView(R.id.btn_write)
    Button mBtnWrite;

    @BindView(R.id.btn_pick)
    Button mBtnPick;

    @BindView(R.id.btn_write_prop)
    Button mBtnWriteProp;

    @BindView(R.id.btn_pick_prop)
    Button mBtnPickProp;

    @BindView(R.id.v_shield)
    View mViewShield;


    private WriteDialog writeDialog;
    private PickDialog pickDialog;
    private PayDialog payDialog;
    /**
     * The list first handed to the adapter; later pages are appended to this same list.
     */
    private List<PaperBottlePageBean.BottlesBean> bottles;
    private BottleAdapter adapter;
    private PaperBottlePageBean.UserBean user;
    private int sendPropCount;
    private int pickPropCount;
    private Context context;

    private SharedPreferences preferences;
    private ActivityHandler handler;
    /**
     * Read once in initFields and passed to the purchase dialog; payWechat checks installation
     * again at call time.
     */
    private boolean isWechatInstalled;

    @Override
    protected boolean usesEventBus() {
        return true;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.spring_festival_bottle_activity_layout);
        ButterKnife.bind(this);
        initFields();
        installShieldTouchListener();
        // Passing false makes the first load set the user and prop counts and, because the adapter
        // is still null, also show the bottles.
        loadMainPage(false);
    }

    private void initFields() {
        context = getApplicationContext();
        preferences = getSharedPreferences("robot_talk", Context.MODE_PRIVATE);
        isWechatInstalled = WechatPayManager.getInstance(this).isWxInstalled();
        handler = new ActivityHandler(this);
    }

    private void installShieldTouchListener() {
        ViewUtils.installTouchListener(mViewShield);
    }

    //拉取主页
    private void loadMainPage(boolean isJustUpdateBottles) {
        RetrofitFactory.getInstance().getApi().getSpringBottleMainPage(ApiParams.build("springfestival.bottle_main_page"))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseEntityObserver<PaperBottlePageBean>() {
                    @Override
                    protected void onSuccess(PaperBottlePageBean paperBottlePageBean) {
                        if (!isJustUpdateBottles) {
                            user = paperBottlePageBean.getUser();
                            refreshPropCounts();
                            if (adapter != null) return;
                        }
                        showBottles(paperBottlePageBean.getBottles());
                    }
                });
    }

    /**
     * Takes both counts from the user last loaded, so it must not run before a successful
     * main-page load has set user.
     */
    private void refreshPropCounts() {
        sendPropCount = user.getSend();
        pickPropCount = user.getReceive();
        mBtnPickProp.setText(String.valueOf(pickPropCount));
        mBtnWriteProp.setText(String.valueOf(sendPropCount));
    }

    /**
     * On the first call, the adapter and the custom layout manager are built. Later calls append
     * to the kept list and notify the whole data set. Both paths then smooth-scroll toward the end
     * of the list.
     */
    private void showBottles(List<PaperBottlePageBean.BottlesBean> bottles) {
        if (adapter == null) {
            this.bottles = bottles;
            adapter = new BottleAdapter(bottles);
            CustomLinearLayoutManger customLinearLayoutManger = new CustomLinearLayoutManger(this);
            customLinearLayoutManger.setScrollSpeed(6f);
            mRecyclerView.setLayoutManager(customLinearLayoutManger);
            mRecyclerView.setAdapter(adapter);
            mRecyclerView.smoothScrollToPosition(adapter.getItemCount());
        } else {
            this.bottles.addAll(bottles);
            adapter.notifyDataSetChanged();
            mRecyclerView.smoothScrollToPosition(adapter.getItemCount());
        }
    }

    /**
     * A count of zero or below sends the user to the purchase dialog with type 0 instead of
     * opening the dialog.
     */
    private void showPickDialog() {
        if (pickPropCount <= 0) {
            ToastUtils.showLongToast("桃花符数量不足，快补充吧");
            showPurchaseDialog(0);
            return;
        }
        pickDialog = new PickDialog();
        pickDialog.show(getSupportFragmentManager(), "PickDialog");
    }

    /**
     * Mirrors showPickDialog, with the send count and purchase type 1.
     */
    private void showWriteDialog() {
        if (sendPropCount <= 0) {
            ToastUtils.showLongToast("广播卡数量不足，快补充吧");
            showPurchaseDialog(1);
            return;
        }
        writeDialog = new WriteDialog();
        writeDialog.show(getSupportFragmentManager(), "WriteDialog");
    }

    /**
     * All three subscribers receive every EventMessage and filter on its text. The count is only
     * lowered while it is above zero, so it cannot go negative before the next server reload.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetSuccessEvent(EventMessage paperMessage) {
        if ("getBottleSuccess".equals(paperMessage.getMessage()) && pickPropCount > 0) {
            pickPropCount--;
            mBtnPickProp.setText(String.valueOf(pickPropCount));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSendSuccessEvent(EventMessage paperMessage) {
        if ("sendBottleSuccess".equals(paperMessage.getMessage()) && sendPropCount > 0) {
            sendPropCount--;
            mBtnWriteProp.setText(String.valueOf(sendPropCount));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateData(EventMessage paperMessage) {
        // Appends a new page of bottles without touching the prop counts.
        if ("getMoreSpringBottleEvent".equals(paperMessage.getMessage())) {
            loadMainPage(true);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Reapplies the window setup on every focus change, before the superclass handles it.
        WindowUtils.setupWindow(getApplicationContext(), getWindow());
        super.onWindowFocusChanged(hasFocus);
    }


    @Override
    public void onResume() {
        super.onResume();
        // -99 is the default that means no stored payment result. A stored result is reset to -99
        // before it is acted on, so each result is handled only once. Only 0 triggers a full
        // reload of the counts.
        int wechatPayResult = preferences.getInt("wechat_pay_result", -99);
        if (wechatPayResult != -99) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt("wechat_pay_result", -99);
            editor.apply();
            switch (wechatPayResult) {
                case 0:
                    loadMainPage(false);
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        if (writeDialog != null) {
            // Dismissed with state loss allowed, because the activity may already have saved its
            // state at this point.
            writeDialog.dismissAllowingStateLoss();
        }
        if (pickDialog != null) {
            pickDialog.dismissAllowingStateLoss();
        }
        if (payDialog != null) {
            payDialog.dismiss();
        }
        super.onDestroy();
    }

    @OnClick({R.id.ib_back, R.id.btn_write, R.id.btn_pick, R.id.btn_write_prop, R.id.btn_pick_prop})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ib_back:
                finish();
                break;
            case R.id.btn_write:
                showWriteDialog();
                break;
            case R.id.btn_pick:
                showPickDialog();
                break;
            case R.id.btn_write_prop:
                showPurchaseDialog(1);
                break;
            case R.id.btn_pick_prop:
                showPurchaseDialog(0);
                break;
            default:
                break;
        }
    }

    // type 0: peach blossom charms, otherwise broadcast cards
    private void showPurchaseDialog(int type) {
        String thingType;
        String typeConfigs;
        if (type == 0) {
            thingType = "购买桃花符";
            typeConfigs = "[{\"id\":1,\"time\":\"购6送2\",\"discount\":1,\"tag\":2,\"end\":\"\",\"normalMoney\":\"4.0\",\"discountMoney\":\"4.0\",\"tip\":\"\"},{\"id\":2,\"time\":\"购4送1\",\"discount\":1,\"tag\":0,\"end\":\"\",\"normalMoney\":3.0,\"discountMoney\":\"3.0\",\"tip\":\"\"},{\"id\":3,\"time\":\"购买1个\",\"discount\":0,\"tag\":0,\"end\":\"\",\"normalMoney\":1.0,\"discountMoney\":\"1.0\",\"tip\":\"\"}]";
        } else {
            thingType = "购买广播卡";
            typeConfigs = "[{\"id\":1,\"time\":\"购5送2\",\"discount\":1,\"tag\":2,\"end\":\"\",\"normalMoney\":\"4.0\",\"discountMoney\":\"4.0\",\"tip\":\"\"},{\"id\":2,\"time\":\"购3送1\",\"discount\":1,\"tag\":0,\"end\":\"\",\"normalMoney\":2.4,\"discountMoney\":\"2.4\",\"tip\":\"\"},{\"id\":3,\"time\":\"购买1个\",\"discount\":0,\"tag\":0,\"end\":\"\",\"normalMoney\":0.8,\"discountMoney\":\"0.8\",\"tip\":\"\"}]";
        }
        payDialog = new PayDialog.PayDialogBuilder(context, this).setWechatAvailable(isWechatInstalled).setTitle(thingType).setConfigs(typeConfigs).setPayListener(new PayDialog.PayListener() {
            @Override
            public void onPayRequested(View view, int payType, String pid, int payWay) {
                if (payWay == 0) {
                    payAlipay(payType, pid, "26");
                } else {
                    payWechat(payType, pid, "26");
                }
                payDialog.dismiss();
            }
        }).create();
        payDialog.show();
    }


    private void payAlipay(int payType, String pid, String aliPayAppId) {
        // A payType of 0 is sent to the order request as 1, and every other payType is passed
        // through unchanged. The last numeric argument is 0 here and 1 in payWechat. A ret of 0 in
        // the reply carries the orderInfo that starts the Alipay payment.
        GameApi2.getPayOrder("", payType == 0 ? 1 : payType, "聊天女仆" + pid + "增值服务",
                aliPayAppId, 0, new GameApi2.PayOrderCallback() {
                    @Override
                    public void onFailure6() {
                        CommonUtils.showNetworkError(context);
                    }

                    @Override
                    public void onSuccess6(String content) {
                        try {
                            JSONObject object = new JSONObject(content);

                            int ret = object.getInt("ret");

                            if (0 == ret) {
                                String orderInfo = object.getString("orderInfo");
                                CommonUtils.showToast(context, "下单成功，开始支付", Toast.LENGTH_SHORT);
                                startAlipay(orderInfo);
                            } else {
                                CommonUtils.showToast(context, "连接失败，暂时无法支付", Toast.LENGTH_SHORT);
                            }

                        } catch (JSONException e) {
                            ErrorLogger.log(e);
                            CommonUtils.showNetworkError(context);
                        }
                    }

                });
    }


    /**
     * PayTask.pay blocks, so it runs on a new thread, and its result returns to the main thread
     * through the handler.
     */
    private void startAlipay(final String orderInfo) {

        Runnable payRunnable = () -> doAlipayPay(orderInfo);
        // 必须异步调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    private void doAlipayPay(String orderInfo) {
        PayTask alipay = new PayTask(this);
        // The raw result string is sent as message what=0, which ActivityHandler routes to
        // handlePayResult.
        String result = alipay.pay(orderInfo, true);

        Message msg = new Message();
        msg.what = 0;
        msg.obj = result;
        handler.sendMessage(msg);

    }


    //支付结果处理
    private void handlePayResult(String msg) {
        PayResult payResult = new PayResult(msg);

        String statusCode = payResult.getResultStatus();

        if (TextUtils.equals(statusCode, "9000")) {
            CommonUtils.showToast(context, "支付成功，请耐心等待处理结果", Toast.LENGTH_LONG);

            handler.postDelayed(() -> loadMainPage(false), 3000);

        } else {
            // “8000”代表支付结果还在等待确认
            if (TextUtils.equals(statusCode, "8000")) {
                CommonUtils.showToast(context, "支付结果确认中，请耐心等待处理结果", Toast.LENGTH_LONG);
                handler.postDelayed(() -> loadMainPage(false), 5000);
            } else {
                // 其他值判断为支付失败
                CommonUtils.showToast(context, "支付失败", Toast.LENGTH_LONG);

            }
        }
    }

    //微信支付
    private void payWechat(int payType, String pid, String appId) {

        // When WeChat is missing, the statistics event is sent only once per install, guarded by
        // the vip_no_wechat_record flag. The payment then stops with a toast.
        if (!WechatPayManager.getInstance(context).isWxInstalled()) {
            if (preferences.getBoolean("vip_no_wechat_record", false) == false) {

                StatService.onEvent(context, "200370", "noWecahtNoPay", 1);

                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("vip_no_wechat_record", true);
                editor.apply();

            }
            CommonUtils.showToast(context, "没有安装微信，无法完成支付", Toast.LENGTH_LONG);
            return;
        }


        GameApi2.getPayOrder("", payType, "聊天女仆" + pid + "会员增值服务",
                appId, 1, new GameApi2.PayOrderCallback() {
                    @Override
                    public void onFailure6() {
                        CommonUtils.showNetworkError(context);
                        StatService.onEvent(context, "200382", "failToprePay", 1);
                    }

                    @Override
                    public void onSuccess6(String result) {

                        CommonUtils.log("wechat->" + result);

                        try {
                            JSONObject object = new JSONObject(result);

                            int ret = object.getInt("ret");

                            if (0 == ret) {
                                String prepay_id = object.getString("prepay_id");
                                String orderid = object.getString("orderid");

                                // getLong fails with a JSONException when createtime is missing,
                                // so the failure path reports a network error.
                                Long createtime = object.getLong("createtime");

                                // The prepay and order ids are stored before the WeChat payment
                                // starts, so they remain in preferences after control leaves for
                                // WeChat.
                                SharedPreferences.Editor editor = preferences.edit();
                                editor.putString("wechat_prepay_id", prepay_id);
                                editor.putString("wechat_order_id", orderid);
                                editor.apply();

                                CommonUtils.showToast(context, "下单成功，开始支付", Toast.LENGTH_SHORT);

                                WechatPayManager.getInstance(context).pay(prepay_id, createtime.longValue());

                            } else {
                                CommonUtils.showToast(context, "连接失败，暂时无法支付", Toast.LENGTH_SHORT);
                                StatService.onEvent(context, "200382", "failToprePay", 1);
                            }

                        } catch (JSONException e) {
                            ErrorLogger.log(e);
                            CommonUtils.showNetworkError(context);
                            StatService.onEvent(context, "200382", "failToprePay", 1);
                        }
                    }
                });
    }

    /**
     * Static, and it holds the activity only weakly, so a pending payment message does not keep a
     * destroyed activity in memory. Messages that arrive after the activity is collected are
     * dropped. It is created in onCreate on the main thread, so it handles messages on the main
     * looper.
     */
    static class ActivityHandler extends Handler {

        WeakReference<SpringBottleActivity> activityWeakReference;

        public ActivityHandler(SpringBottleActivity activity) {
            activityWeakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            SpringBottleActivity activity = activityWeakReference.get();

            if (activity != null) {
                switch (msg.what) {
                    case 0:
                        activity.handlePayResult(msg.obj.toString());
                        break;
                }
            }
        }
    }

    /**
     * Splits the raw Alipay string on ";" and reads each "key={value}" part. An empty input leaves
     * every field null.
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

        @Override
        public String toString() {
            return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
        }

        /**
         * Takes the text from just after "key={" up to the last "}". For example,
         * "resultStatus={9000}" yields 9000.
         */
        private String gatValue(String content, String key) {
            String prefix = key + "={";
            return content.substring(content.indexOf(prefix) + prefix.length(),
                    content.lastIndexOf("}"));
        }

        /**
         * @return the resultStatus
         */
        public String getResultStatus() {
            return resultStatus;
        }

    }
}
