/*
 * Shows the user's counts of three energy props (small, medium, big) and lets each one be used or,
 * when its count is zero or below, bought. onViewCreated sets up fields, then loadUserEnergy
 * fetches the main page off the main thread and writes the counts into the labels and button
 * texts. The same count decides in useProp whether a click opens UseEnergyPropDialog or a
 * PayDialog. A chosen payment creates an order through GameApi2. The Alipay path runs PayTask on a
 * worker thread and returns its result through PayHandler on the main thread. The WeChat path
 * hands off to WechatPayManager, and its result is read from SharedPreferences in onResume. An
 * Alipay success or pending status, a WeChat result of 0 and each updateEnergyProp event all
 * reload the counts.
 */
package com.garsato.ui.dailyaction.winterlove;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alipay.sdk.app.PayTask;
import com.baidu.mobstat.StatService;
import com.garsato.GarsatoApplication;
import com.garsato.R;
import com.garsato.bean.dailyaction.winterlove.UserBean;
import com.garsato.widget.PayDialog;

import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.BaseDialogFragment;
import unnamed.EventMessage;
import unnamed.BaseEntityObserver;
import unnamed.GameApi2;
import unnamed.ApiParams;
import unnamed.RetrofitFactory;
import com.garsato.util.CommonUtils;
import unnamed.ErrorLogger;
import unnamed.WechatPayManager;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * 体力瓶列表
 */
public class EnergyDialog extends BaseDialogFragment {

    @BindView(R.id.v_divider_line)
    View mViewLine;
    @BindView(R.id.btn_small)
    Button mBtnSmall;
    @BindView(R.id.btn_medium)
    Button mBtnMedium;
    @BindView(R.id.btn_big)
    Button mBtnBig;
    @BindView(R.id.tv_small_count)
    TextView mTxtSmallCount;
    @BindView(R.id.tv_medium_count)
    TextView mTxtMediumCount;
    @BindView(R.id.tv_big_count)
    TextView mTxtBigCount;

    /*
     * 道具的数量
     */
    private int smallCount;
    /**
     * The counts stay 0 until the first load succeeds, so until then a click on any button goes to
     * purchase.
     */
    private int mediumCount;
    private int bigCount;

    // 用户信息
    private UserBean userBean;

    /**
     * Set in initFields; toasts, preferences and the order callbacks all use this application
     * context instead of the activity.
     */
    private Context appContext;
    private PayDialog purchaseDialog;
    /**
     * The "robot_talk" preferences file holds the keys this dialog reads and writes: the WeChat
     * pay result, the pending WeChat order ids and a one-time analytics flag.
     */
    private SharedPreferences preferences;
    /**
     * Read once when the view is created and passed to PayDialog; createWechatOrder checks
     * installation again when the order is placed.
     */
    private boolean weChatInstalled;

    /**
     * Created in initFields on the main thread, so its messages and the delayed reloads posted to
     * it run on the main thread.
     */
    private PayHandler payHandler; // 处理支付宝支付返回结果
    /**
     * Kept so onDestroy can dismiss the use dialog; each showUseDialog replaces it, so only the
     * latest one is held.
     */
    private UseEnergyPropDialog useEnergyDialog; // 使用体力瓶、体力药剂

    @Override
    protected boolean usesEventBus() {
        // Returns true to opt into the base dialog's event-bus support, which onUsePropEvnet
        // depends on to receive EventMessage posts.
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.winter_love_energy_dialog_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views must be bound before setupViewLayer touches mViewLine and before the load callback
        // writes into the count views.
        ButterKnife.bind(this, view);

        // initFields must come before anything that uses preferences or payHandler, including
        // onResume, which runs after this method.
        initFields();
        setupViewLayer();
        loadUserEnergy();
    }

    private void initFields() {
        appContext = GarsatoApplication.getAppContext();
        preferences = appContext.getSharedPreferences("robot_talk", Context.MODE_PRIVATE);
        weChatInstalled = WechatPayManager.getInstance(appContext).isWxInstalled();
        payHandler = new PayHandler(this);
    }

    /**
     * 设置图层类型（关掉硬件加速）
     */
    private void setupViewLayer() {
        mViewLine.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    /**
     * 加载用户体力信息
     */
    private void loadUserEnergy() {
        // Can be called many times, after purchases and after prop use; each call starts a new
        // request on the io scheduler and delivers it on the main thread, where onSuccess
        // overwrites userBean and the counts.
        RetrofitFactory.getInstance().getApi().getMainPage(ApiParams.build("winterlove.main_page"))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseEntityObserver<UserBean>() {
                    @Override
                    protected void onSuccess(UserBean userBean) {
                        // The counts must be copied before the views refresh, because
                        // updateCountViews reads the int fields and not userBean.
                        EnergyDialog.this.userBean = userBean;
                        updateEnergyCounts();
                        updateCountViews();
                    }
                });
    }

    /**
     * 更新三种体力药剂的数量
     */
    private void updateEnergyCounts() {
        // Called only from onSuccess, so userBean is set by the time this runs; it also expects
        // getEnergyItem to be non-null.
        UserBean.EnergyItemBean energyItem = userBean.getEnergyItem();
        smallCount = energyItem.getSmall();
        mediumCount = energyItem.getMedium();
        bigCount = energyItem.getBig();
    }

    /**
     * 刷新数量
     */
    private void updateCountViews() {
        // Example: smallCount 3 shows "×3" with 使用 on the button; smallCount 0 shows "×0" with 购买.
        mTxtSmallCount.setText("×" + smallCount);
        mTxtMediumCount.setText("×" + mediumCount);
        mTxtBigCount.setText("×" + bigCount);

        // The <= 0 test is the same one useProp applies to the same field, so the label names the
        // action a click will take.
        mBtnSmall.setText(smallCount <= 0 ? "购买" : "使用");
        mBtnMedium.setText(mediumCount <= 0 ? "购买" : "使用");
        mBtnBig.setText(bigCount <= 0 ? "购买" : "使用");
    }

    @OnClick({R.id.btn_small, R.id.btn_medium, R.id.btn_big, R.id.ib_close})
    public void onClick(View view) {
        // Each of the four bound IDs maps to one action; any other ID falls through and does
        // nothing.
        switch (view.getId()) {
            case R.id.btn_small:
                useProp("small");
                break;
            case R.id.btn_medium:
                useProp("medium");
                break;
            case R.id.btn_big:
                useProp("big");
                break;
            case R.id.ib_close:
                dismiss();
                break;
        }
    }

    /**
     * 使用道具，数量不足时改为购买
     * @param propsType 道具类型
     */
    private void useProp(String propsType) {
        // The key picked in onClick selects both the count to check and the type passed on; an
        // unknown key does nothing.
        switch (propsType) {
            case "small":
                if (smallCount <= 0) {
                    showPurchaseDialog(propsType);
                } else {
                    showUseDialog(propsType, smallCount);
                }
                break;
            case "medium":
                if (mediumCount <= 0) {
                    showPurchaseDialog(propsType);
                } else {
                    showUseDialog(propsType, mediumCount);
                }
                break;
            case "big":
                if (bigCount <= 0) {
                    showPurchaseDialog(propsType);
                } else {
                    showUseDialog(propsType, bigCount);
                }
                break;
        }
    }

    /**
     * 显示使用道具框框
     * @param propsType 道具类型
     * @param ownCount 拥有的数量
     */
    private void showUseDialog(String propsType, int ownCount) {
        // A new instance is made for each click; the type and owned count travel as fragment
        // arguments under "prop_type" and "owned_count".
        useEnergyDialog = new UseEnergyPropDialog();

        Bundle bundle = new Bundle();
        bundle.putString("prop_type", propsType);
        bundle.putInt("owned_count", ownCount);
        useEnergyDialog.setArguments(bundle);

        // Shown through getFragmentManager, the manager this dialog itself belongs to, not its
        // child manager.
        useEnergyDialog.show(getFragmentManager(), "UseEnergyPropDialog");
    }

    /**
     * 购买道具
     */
    private void showPurchaseDialog(String propsType) {
        // Each type has its own fixed JSON array of three purchase options, which is handed to
        // PayDialog as its config; "big" and any other type fall to the default.
        String jsonString = "";
        switch (propsType) {
            case "small":
                jsonString = "[{\"id\":1,\"time\":\"购6送2（8折）\",\"discount\":1,\"tag\":2,\"end\":\"\",\"normalMoney\":\"4.2\",\"discountMoney\":\"4.2\",\"tip\":\"\"},{\"id\":2,\"time\":\"购4送1（9折）\",\"discount\":1,\"tag\":0,\"end\":\"\",\"normalMoney\":3.6,\"discountMoney\":\"3.6\",\"tip\":\"\"},{\"id\":3,\"time\":\"购买1个\",\"discount\":0,\"tag\":0,\"end\":\"\",\"normalMoney\":1.0,\"discountMoney\":\"1.0\",\"tip\":\"\"}]";
                break;
            case "medium":
                jsonString = "[{\"id\":1,\"time\":\"购6送2（7折）\",\"discount\":1,\"tag\":2,\"end\":\"\",\"normalMoney\":\"6.3\",\"discountMoney\":\"6.3\",\"tip\":\"\"},{\"id\":2,\"time\":\"购4送1（8折）\",\"discount\":1,\"tag\":0,\"end\":\"\",\"normalMoney\":4.8,\"discountMoney\":\"4.8\",\"tip\":\"\"},{\"id\":3,\"time\":\"购买1个\",\"discount\":0,\"tag\":0,\"end\":\"\",\"normalMoney\":1.5,\"discountMoney\":\"1.5\",\"tip\":\"\"}]";
                break;
            default:
                jsonString = "[{\"id\":1,\"time\":\"购5送2（7.5折）\",\"discount\":1,\"tag\":2,\"end\":\"\",\"normalMoney\":\"7.5\",\"discountMoney\":\"7.5\",\"tip\":\"\"},{\"id\":2,\"time\":\"购3送1（9折）\",\"discount\":1,\"tag\":0,\"end\":\"\",\"normalMoney\":5.4,\"discountMoney\":\"5.4\",\"tip\":\"\"},{\"id\":3,\"time\":\"购买1个\",\"discount\":0,\"tag\":0,\"end\":\"\",\"normalMoney\":2.0,\"discountMoney\":\"2.0\",\"tip\":\"\"}]";
                break;
        }

        // The listener's third value is the one onPayTypeSelected tests to choose Alipay or
        // WeChat, and its second value becomes the name in the order description.
        purchaseDialog = new PayDialog.PayDialogBuilder(appContext, getActivity())
                .setWechatAvailable(weChatInstalled)
                .setTitle("购买体力瓶")
                .setConfigs(jsonString)
                .setPayListener((payView, money, aliType, wxType) -> onPayTypeSelected(money, aliType, wxType))
                .create();
        purchaseDialog.show();
    }

    /**
     * 创建订单
     * @param money      传给下单接口的数值
     * @param weixinType 订单描述中的名称
     * @param aliType    支付方式，0 为支付宝，其它为微信
     */
    private void onPayTypeSelected(int money, String weixinType, int aliType) {
        // 0 sends the order to Alipay and any other value sends it to WeChat; both paths pass the
        // same order category "24".
        if (aliType == 0) {
            createAlipayOrder(money, weixinType, "24");
        } else {
            createWechatOrder(money, weixinType, "24");
        }

        // The purchase dialog is closed right after the order request is sent; the request
        // callbacks use appContext, not this dialog's views.
        purchaseDialog.dismiss();
    }

    /**
     * 使用道具后刷新界面
     * @param eventMessage 事件的消息
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUsePropEvnet(EventMessage eventMessage) {
        String tag = eventMessage.getMessage();
        // Any other tag is ignored; on a match the counts are fetched again rather than changed
        // locally.
        if ("updateEnergyProp".equals(tag)) { // 刷新 UI
            loadUserEnergy();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // 处理微信支付的结果
        int result = preferences.getInt("wechat_pay_result", -99);
        // -99 means there is no pending result. The stored value is reset to -99 before it is
        // handled, so one result is acted on only once even if onResume runs again. Only 0
        // triggers a reload; other values are dropped.
        if (result != -99) { // 微信支付的结果
            SharedPreferences.Editor edit = preferences.edit();
            edit.putInt("wechat_pay_result", -99);
            edit.apply();
            switch (result) {
                case 0:
                    loadUserEnergy();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onDestroy() {
        // The field is null when no use dialog has ever been shown; dismissAllowingStateLoss
        // avoids the exception a plain dismiss throws after state has been saved.
        if (useEnergyDialog != null) {
            useEnergyDialog.dismissAllowingStateLoss();
        }
        super.onDestroy();
    }

    /********************************** 支付 **********************************/

    /**
     * 创建支付宝订单
     *
     * @param money          传给下单接口的数值，为 0 时按 1 处理
     * @param weixinType     订单描述中的名称
     * @param aliDiamondType 订单类别
     */
    private void createAlipayOrder(int money, String weixinType,
                                   String aliDiamondType) {
        // A money of 0 is sent as 1 (0 → 1, 3 → 3). The fifth argument, 0 here and 1 in the WeChat
        // path, is the only other difference between the two order requests.
        GameApi2.getPayOrder("", money == 0 ? 1 : money, "聊天女仆"
                + weixinType + "增值服务", aliDiamondType, 0, new GameApi2.PayOrderCallback() {

            @Override
            public void onFailure6() {
                CommonUtils.showNetworkError(appContext);
            }

            @Override
            public void onSuccess6(String content) {
                try {
                    JSONObject object = new JSONObject(content);
                    // A missing ret or orderInfo throws JSONException, which shows the network
                    // error instead of paying.
                    int ret = object.getInt("ret");
                    if (ret == 0) { // 成功预支付订单
                        String aliorder = object.getString("orderInfo");
                        CommonUtils.showToast(appContext, "下单成功，开始支付", Toast.LENGTH_SHORT);
                        payAsync(aliorder);
                    } else { // 失败
                        CommonUtils.showToast(appContext, "连接失败，暂时无法支付", Toast.LENGTH_SHORT);
                    }
                } catch (JSONException e) {
                    ErrorLogger.log(e);
                    CommonUtils.showNetworkError(appContext);
                }
            }
        });
    }

    private void payAsync(String orderInfo) {
        // PayTask.pay blocks until the user finishes in Alipay, so it runs on a separate thread
        // and not the main thread.
        Thread thread = new Thread(() -> {
            startAlipayPay(orderInfo);
        });
        thread.start();
    }

    private void startAlipayPay(String aliOrder) {
        PayTask alipay = new PayTask(getActivity());

        // 同步等待支付宝返回结果，再交给主线程处理
        String result = alipay.pay(aliOrder, true);

        // what = 0 is the only case PayHandler handles; the raw result string is carried in obj.
        Message msg = new Message();
        msg.what = 0;
        msg.obj = result;
        // Sending through payHandler moves result handling onto the main thread, where the toasts
        // and the delayed reload run.
        payHandler.sendMessage(msg);
    }

    /**
     * 创建微信订单
     * @param totalFee   传给下单接口的数值
     * @param weixinType 订单描述中的名称
     * @param aliType    订单类别
     */
    private void createWechatOrder(int totalFee, String weixinType,
                                   String aliType) {
        // 判断是否安装微信
        if (!WechatPayManager.getInstance(appContext).isWxInstalled()) {

            // 统计未安装微信的用户，只记录一次
            if (!preferences.getBoolean("vip_no_wechat_record", false)) {
                // The vip_no_wechat_record flag makes this analytics event fire at most once per
                // preferences file, while the toast below shows on every attempt.
                StatService.onEvent(appContext, "200370", "noWecahtNoPay", 1);
                SharedPreferences.Editor edit = preferences.edit();
                edit.putBoolean("vip_no_wechat_record", true);
                edit.apply();
            }

            CommonUtils.showToast(appContext, "没有安装微信，无法完成支付", Toast.LENGTH_LONG);
            return;
        }

        // Unlike the Alipay path, totalFee is passed unchanged, even when it is 0.
        GameApi2.getPayOrder("", totalFee, "聊天女仆"
                + weixinType + "会员增值服务", aliType, 1, new GameApi2.PayOrderCallback() {

            @Override
            public void onFailure6() {
                CommonUtils.showNetworkError(appContext);
                // Each of the three failure branches in this callback reports the same analytics
                // event; the Alipay path reports none.
                StatService.onEvent(appContext, "200382", "failToprePay", 1);
            }

            @Override
            public void onSuccess6(String content) {
                CommonUtils.log("wechat->" + content);
                try {
                    JSONObject object = new JSONObject(content);
                    int ret = object.getInt("ret");
                    if (ret == 0) { // 成功预支付订单
                        // 获取预支付订单号
                        String prepayId = object.getString("prepay_id");
                        String orderId = object.getString("orderid");
                        // prepay_id, orderid and createtime must all be present; if any is
                        // missing, JSONException is thrown before anything is stored or paid.
                        Long createTime = object.getLong("createtime");

                        // Both ids are written with apply before the payment starts.
                        SharedPreferences.Editor edit = preferences.edit();
                        edit.putString("wechat_prepay_id", prepayId);
                        edit.putString("wechat_order_id", orderId);
                        edit.apply();

                        CommonUtils.showToast(appContext, "下单成功，开始支付", Toast.LENGTH_SHORT);

                        // 发起新的微信支付
                        WechatPayManager.getInstance(appContext).pay(prepayId, createTime);
                    } else { // 失败
                        CommonUtils.showToast(appContext, "连接失败，暂时无法支付", Toast.LENGTH_SHORT);
                        StatService.onEvent(appContext, "200382", "failToprePay", 1);
                    }
                } catch (JSONException e) {
                    ErrorLogger.log(e);
                    CommonUtils.showNetworkError(appContext);
                    StatService.onEvent(appContext, "200382", "failToprePay", 1);
                }
            }
        });
    }

    /**
     * Runs on the main thread through PayHandler; only the status field decides the outcome.
     */
    private void handlePayResult(String result) {
        PayResult payResult = new PayResult(result);

        String resultStatus = payResult.getResultStatus();

        // 判断resultStatus 为9000则代表支付成功
        if (TextUtils.equals(resultStatus, "9000")) {
            CommonUtils.showToast(appContext, "支付成功，请耐心等待处理结果", Toast.LENGTH_LONG);
            // On 9000 the counts are fetched again after 3000 ms, and on 8000 after 5000 ms; the
            // posted lambdas hold this dialog until they run.
            payHandler.postDelayed(() -> loadUserEnergy(), 3000);
        } else if (TextUtils.equals(resultStatus, "8000")) {
            CommonUtils.showToast(appContext, "支付结果确认中，请耐心等待处理结果", Toast.LENGTH_LONG);
            payHandler.postDelayed(() -> loadUserEnergy(), 5000);
        } else {
            // 其它状态都按支付失败处理
            CommonUtils.showToast(appContext, "支付失败", Toast.LENGTH_LONG);
        }
    }

    /**
     * Splits the raw result on ";" and picks out values by key prefix. Null or empty input leaves
     * every field null, and handlePayResult then treats that as a failure.
     */
    class PayResult {
        private String resultStatus;
        private String result;
        private String memo;

        public PayResult(String rawResult) {
            if (TextUtils.isEmpty(rawResult))
                return;

            String[] resultParams = rawResult.split(";");
            for (String resultParam : resultParams) {
                if (resultParam.startsWith("resultStatus")) {
                    resultStatus = getKeyValue(resultParam, "resultStatus");
                }
                if (resultParam.startsWith("result")) {
                    result = getKeyValue(resultParam, "result");
                }
                if (resultParam.startsWith("memo")) {
                    memo = getKeyValue(resultParam, "memo");
                }
            }
        }

        @Override
        public String toString() {
            return "resultStatus={" + resultStatus + "};memo={" + memo
                    + "};result={" + result + "}";
        }

        private String getKeyValue(String keyValue, String key) {
            // Takes the text between "key={" and the last "}". Example: "memo={abc}" with key
            // "memo" gives start 0+4+2=6 and end 9, so the result is "abc".
            int start = keyValue.indexOf(key + "={") + key.length() + 2;
            int end = keyValue.lastIndexOf("}");
            return keyValue.substring(start, end);
        }

        public String getResultStatus() {
            return resultStatus;
        }
    }

    /**
     * 支付宝处理
     */
    static class PayHandler extends Handler {
        /**
         * Weak, so a pending message does not keep a closed dialog alive; a message that arrives
         * after the dialog is collected is dropped.
         */
        WeakReference<EnergyDialog> reference;

        public PayHandler(EnergyDialog dialog) {
            reference = new WeakReference<>(dialog);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            EnergyDialog dialog = reference.get();
            if (dialog != null) {
                switch (msg.what) {
                    case 0: // 支付处理
                        // msg.obj holds the result string set in startAlipayPay.
                        dialog.handlePayResult(msg.obj.toString());
                        break;
                }
            }
        }
    }
}
