/*
 * Shows the night page's coin count, package state and figure from the night info request, and
 * lets the user claim a package, open the gift and interaction dialogs, or buy coins through
 * Alipay or WeChat. loadNightInfo fills the user, gifts, actions and fools fields that
 * refreshViews and the dialogs read. It runs again after each event that can change coins: a
 * claimed package, a bought or sent gift, a WeChat result found in onResume, and a delayed reload
 * after an Alipay result. The coin button does not open the payment dialog directly; it posts a
 * "payCoin" EventMessage that onPayCoinEvent in this same fragment receives. The Alipay payment
 * runs on a worker thread, and its result comes back to the main thread through FragmentHandler.
 */
package com.garsato.ui.dailyaction.night;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alipay.sdk.app.PayTask;
import com.baidu.mobstat.StatService;
import com.garsato.R;
import com.garsato.bean.dailyaction.night.NightInfoBean;
import com.garsato.bean.dailyaction.night.ReceivedPackageBean;
import com.garsato.widget.PayDialog2;

import java.lang.ref.WeakReference;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApiParams;
import unnamed.UnopenedEvent;
import unnamed.BaseEntityObserver;
import com.garsato.util.CommonUtils;
import unnamed.ErrorLogger;
import unnamed.EventMessage;
import unnamed.GameApi2;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;
import unnamed.RetrofitFactory;
import unnamed.SendGiftEvent;
import unnamed.WechatPayManager;
import unnamed.WindowUtils;

public class NightMengFragment extends Fragment {

    /**
     * The dialogs are kept in fields so a second tap can be ignored while one is visible, and so
     * onDestroy can dismiss them.
     */
    private TipDialog tipDialog;
    private GiftDialog giftDialog;
    private InteractDialog interactDialog;
    /**
     * gifts, actions, fools and user stay null until the first night info request succeeds;
     * showGiftDialog, showInteractDialog and receivePackage check for that before using them.
     */
    private List<NightInfoBean.GiftsBean> gifts;
    private List<NightInfoBean.ActionsBean> actions;
    private List<NightInfoBean.FoolsBean> fools;
    private NightInfoBean.UserBean user;
    /**
     * Application context of the host activity, used for prefs, toasts and the WeChat manager.
     */
    private Context context;
    /**
     * The "robot_talk" preferences hold the WeChat pay result read in onResume, the prepay and
     * order ids saved before a WeChat payment, and a flag that lets the no-WeChat statistic be
     * sent once.
     */
    private SharedPreferences prefs;
    private PayDialog2 payDialog;
    private FragmentHandler handler;
    private Activity activity;
    @BindView(R.id.iv_mengmeng)
    ImageView mImgMengmeng;
    @BindView(R.id.ib_receive)
    ImageButton mBtnReceive;
    @BindView(R.id.tv_coin_count)
    TextView mTxtCoinCount;
    @BindView(R.id.ib_add_coin)
    ImageButton mBtnAddCoin;
    @BindView(R.id.ib_send_gift)
    ImageButton mBtnSendGift;
    @BindView(R.id.ib_interact)
    ImageButton mImgInteract;
    @BindView(R.id.cl_main)
    ConstraintLayout mLayoutMain;
    @BindView(R.id.pb_loading)
    ProgressBar mPbLoading;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.night_meng_fragment, container, false);
        ButterKnife.bind(this, view);
        // EventBus register throws if this subscriber is already registered, and onCreateView can
        // run again for the same fragment instance, so registration is checked first; unregister
        // happens only in onDestroy.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initState must run before loadNightInfo because the payment callbacks and onResume use
        // the context, prefs and handler it sets.
        initState();
        loadNightInfo();
    }

    /**
     * The handler is created here, on the main thread, so it is bound to the main looper, and
     * Alipay results sent from the worker thread are handled there.
     */
    private void initState() {
        activity = getActivity();
        if (activity != null) {
            context = activity.getApplicationContext();
        }
        prefs = context.getSharedPreferences("robot_talk", Context.MODE_PRIVATE);
        handler = new FragmentHandler(this);
    }

    /**
     * Fetches the night page data off the main thread and delivers it on the main thread, where
     * the views can be touched. Each success replaces all four data fields, so calling this again
     * simply refreshes the page.
     */
    private void loadNightInfo() {
        RetrofitFactory.getInstance().getApi()
                .getNightInfo(ApiParams.build("night_fragments.user_gift_page"))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseEntityObserver<NightInfoBean>() {
                    @Override
                    protected void onSuccess(NightInfoBean bean) {
                        NightMengFragment.this.user = bean.getUser();
                        NightMengFragment.this.gifts = bean.getGifts();
                        NightMengFragment.this.actions = bean.getActions();
                        NightMengFragment.this.fools = bean.getFools();
                        refreshViews();
                    }

                    @Override
                    protected void onFailWithData(NightInfoBean bean, String msg) {
                        EventBus.getDefault().post(new UnopenedEvent(bean.getAudio()));
                        mLayoutMain.setVisibility(View.VISIBLE);
                    }
                });
    }

    /**
     * A package_received value of 0 selects the claimable drawable, and any other value selects
     * the received one. The spinner is hidden only on the first refresh, while the main layout is
     * still invisible.
     */
    private void refreshViews() {
        if (user.getPackage_received() == 0) {
            mBtnReceive.setBackgroundResource(R.drawable.night_meng_to_receive_gift);
        } else {
            mBtnReceive.setBackgroundResource(R.drawable.night_meng_gift_received);
        }
        mTxtCoinCount.setText(String.valueOf(user.getCoins()));
        mImgMengmeng.setImageResource(R.drawable.night_meng_img_mengmeng);
        if (mLayoutMain.getVisibility() == View.INVISIBLE) {
            mLayoutMain.setVisibility(View.VISIBLE);
            mPbLoading.setVisibility(View.GONE);
        }
    }

    /**
     * Dispatches the four buttons by view id; NightMengFragment_ViewBinding attaches the listeners
     * that call this.
     */
    @OnClick({R.id.ib_receive, R.id.ib_send_gift, R.id.ib_interact, R.id.ib_add_coin})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ib_receive:
                receivePackage();
                break;
            case R.id.ib_send_gift:
                showGiftDialog();
                break;
            case R.id.ib_interact:
                showInteractDialog();
                break;
            case R.id.ib_add_coin:
                requestPayCoin();
                break;
        }
    }

    private void showGiftDialog() {
        // Ignores the tap while a gift dialog is showing or before the data has loaded; the dialog
        // gets the coin count from the last refresh.
        if ((giftDialog != null && giftDialog.isVisible()) || gifts == null) {
            return;
        }
        giftDialog = new GiftDialog();
        giftDialog.setGiftData(user.getCoins(), gifts);
        giftDialog.show(getFragmentManager(), "giftDialog");
    }

    private void showInteractDialog() {
        if ((interactDialog != null && interactDialog.isVisible()) || fools == null || actions == null) {
            return;
        }
        interactDialog = new InteractDialog();
        interactDialog.setData(user.getCoins(), actions, fools);
        interactDialog.show(getFragmentManager(), "interactDialog");
    }

    /**
     * This message reaches onPayCoinEvent in this fragment, because the fragment is registered for
     * EventMessage.
     */
    private void requestPayCoin() {
        EventBus.getDefault().post(new EventMessage("payCoin"));
    }

    private void receivePackage() {
        // A claim is requested only after the data has loaded and while the package is still
        // unclaimed, so repeated taps after a claim send nothing.
        if (user == null || user.getPackage_received() != 0) {
            return;
        }
        RetrofitFactory.getInstance().getApi()
                .receiveNightPackage(ApiParams.build("night_fragments.receive_package"))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseEntityObserver<ReceivedPackageBean>() {
                    @Override
                    protected void onSuccess(ReceivedPackageBean receivedPackageBean) {
                        // The reload comes first so the button and coin count show the claim even
                        // when the tip dialog is skipped because the fragment has no
                        // FragmentManager.
                        loadNightInfo();
                        if (getFragmentManager() == null) {
                            return;
                        }
                        List<ReceivedPackageBean.PackageDetailBean> packages = receivedPackageBean.getPackage_detail();
                        tipDialog = new TipDialog();
                        tipDialog.setPackages(packages);
                        Bundle args = new Bundle();
                        args.putInt("type", 0);
                        tipDialog.setArguments(args);
                        tipDialog.show(getFragmentManager(), "tipDialog");
                    }
                });
    }

    /**
     * onPurchaseGiftEvent and onPayCoinEvent both subscribe to EventMessage, so each EventMessage
     * reaches both and each one filters on the message text.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPurchaseGiftEvent(EventMessage message) {
        if (!"buyNightGift".equals(message.getMessage())) {
            return;
        }
        // Reloads so the coin count reflects the purchase, and closes the gift dialog, whose coin
        // count would otherwise be stale.
        loadNightInfo();
        if (giftDialog != null && giftDialog.isVisible()) {
            giftDialog.dismiss();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSendGiftEvent(SendGiftEvent event) {
        loadNightInfo();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPayCoinEvent(EventMessage message) {
        if (!"payCoin".equals(message.getMessage())) {
            return;
        }
        // A second "payCoin" message while the dialog is up is dropped, so only one payment dialog
        // exists at a time.
        if (payDialog != null && payDialog.isShowing()) {
            return;
        }
        boolean hasWx = WechatPayManager.getInstance(context).isWxInstalled();
        payDialog = new PayDialog2.Builder(activity)
                .setHasWechat(hasWx)
                .setPayListener((money, count, paymentMode) -> {
                    // paymentMode 0 selects Alipay and any other value selects WeChat; both paths
                    // get the same order text and source argument, and count is not used.
                    if (paymentMode == 0) {
                        // 发起支付宝支付
                        requestAlipayOrder(money, "购买道具", "11");
                    } else {
                        // 发起微信支付
                        requestWechatPrepay(money, "购买道具", "11");
                    }
                    payDialog.dismiss();
                }).createDialog(3);
        // When the dialog closes, the activity window is set up again through WindowUtils.
        payDialog.setOnDismissListener(dialog -> onPayDialogDismissed(dialog));
        payDialog.show();
    }

    private void onPayDialogDismissed(DialogInterface dialog) {
        WindowUtils.setupWindow(context, getActivity().getWindow());
    }

    @Override
    public void onResume() {
        super.onResume();
        // A stored wechat_pay_result other than the -99 sentinel is reset to -99 before it is
        // acted on, so each result is handled once even if onResume runs again; only code 0
        // reloads the page.
        int resultCode = prefs.getInt("wechat_pay_result", -99);
        if (resultCode != -99) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("wechat_pay_result", -99);
            editor.apply();
            switch (resultCode) {
                case 0:
                    // 刷新页面
                    loadNightInfo();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // dismissAllowingStateLoss is used because the fragment's state may already be saved when
        // it is destroyed.
        EventBus.getDefault().unregister(this);
        if (tipDialog != null) {
            tipDialog.dismissAllowingStateLoss();
        }
        if (giftDialog != null) {
            giftDialog.dismissAllowingStateLoss();
        }
        if (interactDialog != null) {
            interactDialog.dismissAllowingStateLoss();
        }
        if (payDialog != null) {
            payDialog.dismiss();
        }
    }

    private void requestAlipayOrder(int money, String info, String from) {
        // An amount of 0 is sent as 1. The next-to-last argument is 0 here and 1 in
        // requestWechatPrepay.
        GameApi2.getPayOrder("",
                money == 0 ? 1 : money, "聊天女仆" + info + "增值服务",
                from, 0, new GameApi2.PayOrderCallback() {
            @Override
            public void onSuccess6(String orderInfo) {
                try {
                    final JSONObject json = new JSONObject(orderInfo);
                    // When ret is 0 the orderInfo string goes to the Alipay SDK. Any other ret
                    // shows a failure toast, and a reply that cannot be parsed is logged and shown
                    // as a network error.
                    if (json.getInt("ret") == 0) {
                        final String order = json.getString("orderInfo");
                        CommonUtils.showToast(context, "下单成功，开始支付", Toast.LENGTH_SHORT);
                        // 生成支付宝订单后开始支付宝支付
                        startAlipay(order);
                    } else {
                        // 返回值不为0，显示相关信息
                        CommonUtils.showToast(context, "连接失败，暂时无法支付", Toast.LENGTH_SHORT);
                    }
                } catch (JSONException e) {
                    ErrorLogger.log(e);
                    CommonUtils.showNetworkError(context);
                }
            }

            @Override
            public void onFailure6() {
                CommonUtils.showNetworkError(context);
            }
        });
    }

    /**
     * PayTask.pay blocks until the payment flow ends, so it runs on a new thread rather than the
     * main thread.
     */
    private void startAlipay(String order) {
        Runnable payRunnable = () -> payWithAlipaySdk(order);
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    private void payWithAlipaySdk(String order) {
        // 构造PayTask 对象
        PayTask alipay = new PayTask(getActivity());
        // 调用支付接口，获取支付结果
        String result = alipay.pay(order, true);
        // The raw result string goes back to the main thread as message what 0, the only code
        // FragmentHandler acts on.
        Message msg = new Message();
        msg.what = 0;
        msg.obj = result;
        handler.sendMessage(msg);
    }

    /**
     * The class is static and holds the fragment only weakly, so queued messages do not keep the
     * fragment alive. Once the fragment has been collected, its messages are dropped.
     */
    static class FragmentHandler extends Handler {

        WeakReference<NightMengFragment> fragment;

        public FragmentHandler(NightMengFragment fragment) {
            this.fragment = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            NightMengFragment nightMengFragment = fragment.get();
            if (nightMengFragment != null && msg.what == 0) {
                nightMengFragment.handlePayResult(msg.obj.toString());
            }
        }
    }

    private void requestWechatPrepay(int money, String info, String from) {
        boolean hasWechat = WechatPayManager.getInstance(context).isWxInstalled();
        // Without WeChat no order is requested. The statistic event is sent only on the first such
        // attempt, tracked by the vip_no_wechat_record flag.
        if (!hasWechat) {
            // 没有安装微信，显示相关信息并停止下单
            if (!prefs.getBoolean("vip_no_wechat_record", false)) {
                StatService.onEvent(context, "200370", "noWecahtNoPay", 1);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("vip_no_wechat_record", true);
                editor.apply();
            }
            CommonUtils.showToast(context, "没有安装微信，无法完成支付", Toast.LENGTH_LONG);
            return;
        }
        GameApi2.getPayOrder("", money,
                "聊天女仆" + info + "会员增值服务",
                from, 1,
                new GameApi2.PayOrderCallback() {
                    @Override
                    public void onSuccess6(String orderInfo) {
                        CommonUtils.log("wechat->" + orderInfo);
                        try {
                            final JSONObject json = new JSONObject(orderInfo);
                            if (json.getInt("ret") == 0) {
                                final String prepay_id = json.getString("prepay_id");
                                final String out_trade_no = json.getString("orderid");
                                final Long create_time = json.getLong("createtime");
                                // The prepay id and order id are saved before the WeChat payment
                                // starts, so they are stored even though the payment continues
                                // outside this fragment.
                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putString("wechat_prepay_id", prepay_id);
                                editor.putString("wechat_order_id", out_trade_no);
                                editor.apply();
                                CommonUtils.showToast(context, "下单成功，开始支付", Toast.LENGTH_SHORT);
                                WechatPayManager.getInstance(context).pay(prepay_id, create_time);
                            } else {
                                // 返回值不为0，显示相关信息
                                CommonUtils.showToast(context, "连接失败，暂时无法支付", Toast.LENGTH_SHORT);
                                // Each prepay failure path sends the same failToprePay statistic:
                                // a nonzero ret, unparsable JSON, or a failed request.
                                StatService.onEvent(context, "200382", "failToprePay", 1);
                            }
                        } catch (JSONException e) {
                            ErrorLogger.log(e);
                            CommonUtils.showNetworkError(context);
                            StatService.onEvent(context, "200382", "failToprePay", 1);
                        }
                    }

                    @Override
                    public void onFailure6() {
                        CommonUtils.showNetworkError(context);
                        StatService.onEvent(context, "200382", "failToprePay", 1);
                    }
                });
    }

    /**
     * A resultStatus of "8000" shows a pending message and reloads after 5 seconds instead of the
     * 3 seconds used on success. Any other status, including a missing one, shows a failure toast.
     */
    private void handlePayResult(String result) {
        PayResult payResult = new PayResult(result);
        String resultStatus = payResult.getResultStatus();
        // 判断resultStatus 为9000则代表支付成功
        if (TextUtils.equals(resultStatus, "9000")) {
            CommonUtils.showToast(context, "支付成功，请耐心等待处理结果", Toast.LENGTH_LONG);
            handler.postDelayed(this::loadNightInfo, 3000);
        } else if (TextUtils.equals(resultStatus, "8000")) {
            CommonUtils.showToast(context, "支付结果确认中，请耐心等待处理结果", Toast.LENGTH_LONG);
            handler.postDelayed(this::loadNightInfo, 5000);
        } else {
            CommonUtils.showToast(context, "支付失败", Toast.LENGTH_LONG);
        }
    }

    /**
     * Splits the Alipay result on ';' and reads each key's value from the segment that starts with
     * that key. For an empty string all fields stay null, which handlePayResult treats as a
     * failure.
     */
    class PayResult {
        private String resultStatus;
        private String result;
        private String memo;

        public PayResult(String resultStr) {
            if (TextUtils.isEmpty(resultStr)) {
                return;
            }
            String[] resultParams = resultStr.split(";");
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
            return "resultStatus={" + resultStatus + "};memo={" + memo
                    + "};result={" + result + "}";
        }

        /**
         * Returns the text between "key={" and the last "}" of the segment; for example,
         * resultStatus={9000} gives prefix length 14, the last brace at index 18, and so "9000".
         */
        private String gatValue(String content, String key) {
            String prefix = key + "={";
            return content.substring(content.indexOf(prefix) + prefix.length(), content.lastIndexOf("}"));
        }

        public String getResultStatus() {
            return resultStatus;
        }
    }
}
