/*
 * Shows the user's daily check-in screen. It loads check-in stats from the server, fills the
 * counters and gift grid, and lets the user check in, after which a result dialog with the date,
 * lunar date, server text, image and a native ad appears and the stats reload. It also sells VIP
 * through two pay routes, each starting with an order request to GameApi2. In one, PayTask runs on
 * a worker thread and reports back through PayHandler; in the other, WechatPayManager is invoked
 * and onResume later reads the outcome from a preference. Both routes end in refreshVipStatus, and
 * after the stats load an interstitial ad may be shown once per screen instance.
 */
package com.garsato.ui.signin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alipay.sdk.app.PayTask;
import com.baidu.mobads.InterstitialAd;
import com.baidu.mobads.InterstitialAdListener;
import com.baidu.mobstat.StatService;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.garsato.GarsatoApplication;
import com.garsato.R;
import com.garsato.bean.pub.SignInBean;
import com.garsato.bean.pub.SignInfoBean;
import com.garsato.bean.pub.VipInfoBean;
import com.garsato.widget.LoadingView;
import com.garsato.widget.PayDialog2;
import com.miui.zeus.mimo.sdk.ad.AdWorkerFactory;
import com.miui.zeus.mimo.sdk.ad.IAdWorker;
import com.miui.zeus.mimo.sdk.listener.MimoAdListener;
import com.qq.e.ads.cfg.BrowserType;
import com.qq.e.ads.cfg.DownAPPConfirmPolicy;
import com.qq.e.ads.interstitial.AbstractInterstitialADListener;
import com.qq.e.ads.interstitial.InterstitialAD;
import com.qq.e.ads.nativ.NativeAD;
import com.qq.e.ads.nativ.NativeADDataRef;
import com.qq.e.comm.util.AdError;
import com.xiaomi.ad.common.pojo.AdType;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.BaseSessionActivity;
import com.garsato.activity.HttpConfig;
import unnamed.EventMessage;
import unnamed.BaseEntityObserver;
import unnamed.GameApi2;
import unnamed.ApiParams;
import unnamed.RetrofitFactory;
import unnamed.ErrorLogger;
import unnamed.LunarUtils;
import com.garsato.util.CommonUtils;
import unnamed.LoginTokenStore;
import unnamed.WindowUtils;
import unnamed.DeviceUtils;
import unnamed.ViewUtils;
import unnamed.WechatPayManager;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.target.Target;

public class SignInActivity extends BaseSessionActivity {

    @BindView(R.id.activity_sign_in_main_layout)
    RelativeLayout mLayoutMain;
    @BindView(R.id.activity_sign_in_img_back)
    ImageView mImgBack;
    @BindView(R.id.activity_sign_in_txt_month_days)
    TextView mTxtMonthDays;
    @BindView(R.id.activity_sign_in_txt_total_days)
    TextView mTxtTotalDays;
    @BindView(R.id.activity_sign_in_img_vip_status)
    ImageView mImgVipStatus;
    @BindView(R.id.activity_sign_in_txt_token)
    TextView mTxtToken;
    @BindView(R.id.activity_sign_in_btn_buy_vip)
    Button mBtnBuyVip;
    @BindView(R.id.activity_sign_in_gv_gift)
    GridView mGridView;
    @BindView(R.id.activity_sign_in_btn_sign_in)
    Button mBtnSignIn;
    @BindView(R.id.activity_sign_in_loading_view)
    LoadingView mLoadingView;

    /**
     * Gift rows from the last successful stats load; replaced on each reload and handed to a fresh
     * GiftAdapter.
     */
    private List<SignInfoBean.PackageListBean> packageList;
    /**
     * Latest server stats, null until the first load succeeds; showSignInSuccessDialog reads it to
     * tell whether today's check-in had already happened before the tap.
     */
    private SignInfoBean signInInfo;
    /**
     * Captured once in initFields; it picks the buy button label and the renewal mode of the pay
     * dialog.
     */
    private boolean isVip = false;


    //支付参数
    private Context context;
    /**
     * Kept so onPayOptionSelected and onDestroy can dismiss the same dialog instance.
     */
    private PayDialog2 payDialog;
    private SharedPreferences prefs;
    /**
     * Built on the main thread in initFields, so its messages and delayed runnables run there even
     * when sent from the payment worker thread.
     */
    private PayHandler payHandler;

    //mimo
    private IAdWorker xiaomiAdWorker;
    /**
     * Set before any ad is requested, so later reloads, which call updateViews again, never
     * request a second interstitial.
     */
    private boolean interstitialShown;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_in);
        ButterKnife.bind(this);
        // Fields must exist before initViews reads isVip and before any callback touches prefs or
        // payHandler.
        initFields();
        initViews();
        loadSignInInfo();
    }

    @Override
    protected boolean usesEventBus() {
        // Returning true opts this screen into the event bus so updateSignInfoEvent receives
        // messages; onDestroy unregisters it.
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        //如果刚才有进行支付，需要刷新开通VIP后时间
        int payRet = prefs.getInt("wechat_pay_result", -99);
        if(payRet != -99){
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("wechat_pay_result", -99);
            editor.apply();
            switch (payRet) {
                case 0: //支付成功
                    refreshVipStatus();
                    break;
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        WindowUtils.setupWindow(getApplicationContext(), getWindow());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // payDialog is only assigned once showPayDialog has run, so it may still be null here.
        if(payDialog != null){
            payDialog.dismiss();
        }
    }

    private void initFields() {
        context = this;
        prefs = getSharedPreferences("robot_talk", Context.MODE_PRIVATE);
        isVip = HttpConfig.isVip(SignInActivity.this);
        payHandler = new PayHandler(this);
    }

    private void initViews() {
        // The spinner stays until loadSignInInfo ends in updateViews, a failure or an error; each
        // of these paths hides it.
        showLoading();
        if (isVip) {
            mImgVipStatus.setImageResource(R.drawable.common_ic_vip_active);
            mBtnBuyVip.setText("续费");
        } else {
            mImgVipStatus.setImageResource(R.drawable.common_ic_vip_inactive);
            mBtnBuyVip.setText("开通");
        }
        mImgBack.setOnClickListener(this::closeActivity);
        mBtnSignIn.setOnClickListener(this::onSignInClick);
        mBtnBuyVip.setOnClickListener(this::onBuyVipClick);
    }

    private void closeActivity(View view) {
        finish();
    }

    private void onSignInClick(View view) {
        signIn();
    }

    private void onBuyVipClick(View view) {
        showPayDialog();
    }

    private void loadSignInInfo() {
        // Fetches stats with the "public.get_sign_info" params on the io scheduler and handles the
        // reply on the main thread, since onSuccess touches views. Only success updates views;
        // failure and error just hide the spinner and leave the layout as it was.
        RetrofitFactory.getInstance().getApi()
                .getSignInfo(ApiParams.build("public.get_sign_info"))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseEntityObserver<SignInfoBean>() {
                    @Override
                    protected void onSuccess(SignInfoBean data) {
                        signInInfo = data;
                        packageList = data.getPackage_list();
                        // Saved before the views update so the stored last check-in time matches
                        // the data about to be shown.
                        saveLastSignDay(); //保存末次签到信息
                        updateViews();
                    }

                    @Override
                    protected void onFailWithData(SignInfoBean data, String msg) {
                        super.onFailWithData(data, msg);
                        hideLoading();
                    }

                    @Override
                    public void onError(Throwable t) {
                        super.onError(t);
                        hideLoading();
                    }
                });
    }

    private void signIn() {
        // Sends the stored login token. On success the dialog is built while signInInfo still
        // holds the pre-check-in stats, and the reload that follows refreshes the counters and the
        // button.
        RetrofitFactory.getInstance().getApi().
                signIn(ApiParams.buildSignInParams(LoginTokenStore.loadToken()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseEntityObserver<SignInBean>() {
                    @Override
                    protected void onSuccess(SignInBean data) {
                        showSignInSuccessDialog(data);
                        loadSignInInfo();
                    }
                });
    }

    private void saveLastSignDay() {
        SharedPreferences prefs = getSharedPreferences("robot_talk", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // The server value is in seconds; the L suffix makes the product long, so e.g. 1,500
        // becomes 1,500,000 milliseconds without int overflow on large stamps.
        editor.putLong("last_sign_day", signInInfo.getLastsign() * 1000L);
        editor.apply();
    }

    private void updateViews() {

        // A new adapter on every reload, so the grid always shows the latest packageList.
        GiftAdapter likeAdapter = new GiftAdapter(this, packageList);
        mGridView.setAdapter(likeAdapter);

        // Each resource format string takes one value: days this month, total days, then token
        // balance.
        String str = String.format(getResources().getString(R.string.sign_in_txt_month_days),
                signInInfo.getMondays());
        mTxtMonthDays.setText(str);

        String str2 = String.format(getResources().getString(R.string.sign_in_txt_total_days),
                signInInfo.getSigndays());
        mTxtTotalDays.setText(str2);

        str2 = String.format(getResources().getString(R.string.sign_in_txt_token_count),
                signInInfo.getLeicon());
        mTxtToken.setText(str2);

        // Clickable in both states, so a tap after checking in still calls signIn; the dialog then
        // shows the already-signed text.
        mBtnSignIn.setClickable(true);

        // 0 means not yet checked in today and gives the red 签到 button; any other value gives the
        // gray 已签到 button.
        if (signInInfo.getTodayfinshsign() == 0) {
            mBtnSignIn.setText("签到");
            mBtnSignIn.setBackgroundResource(R.drawable.common_btn_white_border_bg_red);
        } else {
            mBtnSignIn.setText("已签到");
            mBtnSignIn.setBackgroundResource(R.drawable.common_btn_white_border_bg_gray);
        }
        hideLoading();
        ViewUtils.show(mLayoutMain);

        // Runs on every successful load; showInterstitialAd itself guards against repeats.
        showInterstitialAd();
    }

    private void showSignInSuccessDialog(SignInBean signInBean) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.CommonDialogStyle);
        View dialogView = View.inflate(this,
                R.layout.dialog_sign_in_successful, null);

        TextView txtGetToken = (TextView) dialogView.findViewById(
                R.id.dialog_sign_in_successful_tv_get_token);
        TextView txtDay = (TextView) dialogView.findViewById(
                R.id.dialog_sign_in_successful_tv_day);
        TextView txtMonth = (TextView) dialogView.findViewById(
                R.id.dialog_sign_in_successful_tv_month);
        TextView txtLunar = (TextView) dialogView.findViewById(
                R.id.dialog_sign_in_successful_tv_lunar);
        TextView txtTaboo = (TextView) dialogView.findViewById(
                R.id.dialog_sign_in_successful_tv_taboo);
        TextView txtSuitable = (TextView) dialogView.findViewById(
                R.id.dialog_sign_in_successful_tv_suitable);
        TextView txtContent = (TextView) dialogView.findViewById(
                R.id.dialog_sign_in_successful_tv_Content);
        ImageView imgContent = (ImageView) dialogView.findViewById(
                R.id.dialog_sign_in_successful_iv_content);
        ImageView mImgAd = (ImageView) dialogView.findViewById(
                R.id.dialog_sign_in_successful_iv_ad); //广告
        ImageView mImgClose = (ImageView) dialogView.findViewById(
                R.id.dialog_sign_in_successful_ib_close);
        TextView mTxtAdFlag = (TextView) dialogView.findViewById(
                R.id.dialog_sign_in_succssful_tv_ad_tag);

        // Posted to a Handler on the main looper so the ad request runs after this method has
        // built and shown the dialog.
        new Handler().post(() -> showNativeAdInDialog(mImgAd, mTxtAdFlag));

        //获取当前系统时间
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date());
        //得到农历日期
        String lunarDate = LunarUtils.getLunarDate(cal);
        //得到当前公历日期
        int month = cal.get(Calendar.MONTH) + 1;
        String monthStr;
        if (month <= 9) {
            monthStr = "0" + String.valueOf(month);
        } else {
            monthStr = String.valueOf(month);
        }

        String day = String.valueOf(cal.get(Calendar.DATE));
        txtMonth.setText(monthStr);
        txtDay.setText(day);
        txtLunar.setText(lunarDate);

        AlertDialog dialog;
        Window window;
        // signInInfo still holds stats from before this check-in, so 0 means the tap just
        // completed today's first check-in and the earned-token text is shown; otherwise the
        // already-signed text appears in red.
        if (signInInfo.getTodayfinshsign() == 0) {
            String str = String.format(getResources().getString(
                    R.string.dialog_sign_in_succssful_txt_get_token), signInBean.getLeicon());
            SpannableString ss = new SpannableString(str);
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.RED);
            // The red span runs from index 7 up to length minus 4, e.g. indices 7 to 10 for a
            // 15-character string; the formatted text must be at least 11 characters for these
            // bounds to be valid.
            ss.setSpan(colorSpan, 7, ss.length() - 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            txtGetToken.setText(ss);
        } else {
            txtGetToken.setText(
                    getResources().getText(R.string.dialog_sign_in_txt_signed));
            txtGetToken.setTextColor(Color.RED);
        }

        String strTaboo = signInBean.getTaboo();
        String strSuitable = signInBean.getBenefit();

        txtTaboo.setText(strTaboo);

        txtSuitable.setText(strSuitable);

        txtContent.setText(signInBean.getContent());

        // Uses the application context, so the image request is not tied to this activity's
        // lifecycle.
        Glide.with(context.getApplicationContext()).
                load(signInBean.getImgurl())
                .into(imgContent);

        dialog = builder.create();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Touching outside does not close the dialog; the close image does.
        dialog.setCanceledOnTouchOutside(false);

        mImgClose.setOnClickListener(v -> dismissDialog(dialog, v));

        // The dialog's window is used only after show(), and the custom layout is set on it there
        // rather than through the builder.
        dialog.show();

        window = dialog.getWindow();
        window.setContentView(dialogView);
    }

    private void showNativeAdInDialog(ImageView iv, TextView tv) {
        loadNativeAd(iv, tv);
    }

    private static void dismissDialog(AlertDialog dialog, View v) {
        dialog.dismiss();
    }

    //加载原生广告
    public void loadNativeAd(ImageView iv, TextView tv) {
        // Uses only the first returned ad, and only if it has an image URL. The no-ad, status and
        // error callbacks are empty, so on failure the ad image and tag keep their initial state.
        NativeAD.NativeAdListener adListener = new NativeAD.NativeAdListener() {
            @Override
            public void onADLoaded(List<NativeADDataRef> list) {
                if (list.size() > 0) {
                    final NativeADDataRef adItem = list.get(0);
                    if (!TextUtils.isEmpty(adItem.getImgUrl())) {
                        Glide.with(getApplicationContext())
                                .load(adItem.getImgUrl())
                                .listener(new RequestListener<Drawable>() {
                                    // Returning true consumes the failure, so Glide does not pass
                                    // it on to the target.
                                    @Override
                                    public boolean onLoadFailed(GlideException e,
                                                                Object model,
                                                                Target<Drawable> target,
                                                                boolean isFirstResource) {
                                        return true;
                                    }

                                    // Returning true stops Glide from setting the drawable itself;
                                    // it is set here by hand, and the ad tag is shown only once
                                    // the image is ready.
                                    @Override
                                    public boolean onResourceReady(
                                            Drawable resource,
                                            Object model,
                                            Target<Drawable> target,
                                            DataSource dataSource,
                                            boolean isFirstResource) {
                                        iv.setImageDrawable(resource);
                                        ViewUtils.show(tv);
                                        return true;
                                    }
                                }).into(iv);

                        // Exposure is reported as soon as the image load starts; clicks on the
                        // image are forwarded to the ad item.
                        adItem.onExposured(iv);
                        iv.setOnClickListener(v -> adItem.onClicked(iv));
                    }
                }
            }

            @Override
            public void onNoAD(AdError adError) {
            }

            @Override
            public void onADStatusChanged(NativeADDataRef adDataRef) {
            }

            @Override
            public void onADError(NativeADDataRef adDataRef, AdError adError) {
            }
        };
        NativeAD ad = new NativeAD(this, "YOUR_GDT_APP_ID",
                "YOUR_GDT_NATIVE_POS_ID", adListener);
        // Requests a single ad, with landing pages in the in-app browser and the SDK's default
        // download confirmation.
        ad.setBrowserType(BrowserType.Inner);
        ad.setDownAPPConfirmPolicy(DownAPPConfirmPolicy.Default);
        ad.loadAD(1);
    }

    private void showPayDialog() {
        // Whether WeChat is installed decides if that option is offered; isVip switches the dialog
        // into renewal mode.
        boolean wxInstalled = WechatPayManager
                .getInstance(this).isWxInstalled();
        payDialog = new PayDialog2.Builder(this)
                .setHasWechat(wxInstalled)
                .setRenewal(isVip) //是否续费
                .setPayListener((count, type, tag) -> onPayOptionSelected(count, type, tag))
                .createDialog(0);
        payDialog.show();
    }

    private void onPayOptionSelected(int count, int type, int tag) {
        // tag 0 selects the PayTask route and any other tag the WechatPayManager route; both send
        // platform "1", and the dialog is closed once the order has been started.
        if (tag == 0) { //支付宝
            startAlipayOrder(count, "购买VIP", "1");
        } else { //微信
            startWechatPay(count, "购买VIP", "1");
        }
        payDialog.dismiss();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateSignInfoEvent(EventMessage message) {
        // Any other bus message is ignored; this one reruns the stats load, which also refreshes
        // the views.
        if (!"updateSignInfo".equals(message.getMessage())) {
            return;
        }
        loadSignInInfo();
    }

    /**
     * 订单
     */
    private void startAlipayOrder(int count,
                                  String title,
                                  String platform) {
        // A count of 0 is sent as 1, and the pay type argument is 0 here versus 1 in
        // startWechatPay. The reply must carry ret 0 and orderInfo, otherwise a toast is shown;
        // unparsable JSON is logged and reported as a network error.
        GameApi2.getPayOrder("", count == 0 ? 1 : count,
                "聊天女仆" + title + "会员增值服务",
                platform, 0, new GameApi2.PayOrderCallback() {
                    @Override
                    public void onFailure6() {
                        CommonUtils.showNetworkError(SignInActivity.this);
                    }

                    @Override
                    public void onSuccess6(String rawResult) {
                        try {
                            JSONObject result = new JSONObject(rawResult);
                            if (result.getInt("ret") == 0) {
                                String orderInfo = result.getString("orderInfo");
                                CommonUtils.showToast(SignInActivity.this, "下单成功，开始支付", Toast.LENGTH_SHORT);
                                payWithAlipay(orderInfo);
                            } else {
                                CommonUtils.showToast(SignInActivity.this, "连接失败，暂时无法支付", Toast.LENGTH_SHORT);
                            }
                        } catch (JSONException e) {
                            ErrorLogger.log(e);
                            CommonUtils.showNetworkError(SignInActivity.this);
                        }
                    }
                });
    }

    /**
     * 支付宝支付
     */
    private void payWithAlipay(String orderInfo) {
        // PayTask.pay runs off the main thread, and its result is handed back through payHandler.
        Thread thread = new Thread(() -> {
            // 构造PayTask 对象
            // 调用支付接口，获取支付结果
            alipayPay(orderInfo);
        });
        thread.start();
    }

    private void alipayPay(String orderInfo) {
        PayTask alipay = new PayTask(SignInActivity.this);
        String result = alipay.pay(orderInfo, true);
        // what 0 is the only code PayHandler acts on; the raw result string travels in obj.
        Message msg = new Message();
        msg.what = 0;
        msg.obj = result;
        payHandler.sendMessage(msg);
    }

    /**
     * 微信支付
     */
    private void startWechatPay(int count,
                                String title, String platform) {
        // Without WeChat, a stat event is sent only the first time, tracked by the
        // vip_no_wechat_record flag; then a toast is shown and no order is placed.
        if (!WechatPayManager.getInstance(this).isWxInstalled()) {
            if (!prefs.getBoolean("vip_no_wechat_record", false)) {
                StatService.onEvent(context, "200370", "noWecahtNoPay", 1);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("vip_no_wechat_record", true);
                editor.apply();
            }
            CommonUtils.showToast(context, "没有安装微信，无法完成支付", Toast.LENGTH_LONG);
            return;
        }
        GameApi2.getPayOrder("", count, "聊天女仆" + title + "会员增值服务",
                platform, 1, new GameApi2.PayOrderCallback() {
                    @Override
                    public void onFailure6() {
                        CommonUtils.showNetworkError(context);
                        StatService.onEvent(context, "200382", "failToprePay", 1);
                    }

                    @Override
                    public void onSuccess6(String result) {
                        CommonUtils.log("wechat->" + result);
                        try {
                            JSONObject res = new JSONObject(result);
                            if (res.getInt("ret") == 0) {
                                // On ret 0 the prepay id and order id are stored in prefs before
                                // the pay call, and createtime goes along with the prepay id;
                                // onResume later checks wechat_pay_result for the outcome.
                                String prepayId = res.getString("prepay_id");
                                String orderId = res.getString("orderid");
                                Long createtime = res.getLong("createtime");
                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putString("wechat_prepay_id", prepayId);
                                editor.putString("wechat_order_id", orderId);
                                editor.apply();
                                CommonUtils.showToast(context, "下单成功，开始支付", Toast.LENGTH_SHORT);
                                WechatPayManager.getInstance(context).pay(prepayId, createtime.longValue());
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

    private void handleAlipayResult(String result) {
        ResultParser alipayResult = new ResultParser(result);
        String status = alipayResult.getResultStatus();
        // Status 9000 waits 3 s before querying VIP state and 8000 waits 5 s; any other status,
        // including null, only shows the failure toast.
        if ("9000".equals(status)) {  //支付成功
            CommonUtils.showToast(context, "支付成功，请耐心等待处理结果", Toast.LENGTH_LONG);
            payHandler.postDelayed(() -> refreshVipStatus(), 3000);
        } else if ("8000".equals(status)) {  //支付结果确认中
            CommonUtils.showToast(context, "支付结果确认中，请耐心等待处理结果", Toast.LENGTH_LONG);
            payHandler.postDelayed(() -> refreshVipStatus(), 5000);
        } else { //支付失败
            CommonUtils.showToast(context, "支付失败", Toast.LENGTH_LONG);
        }
    }

    /**
     * Queries VIP info with the login token. isvip 1 stores true and the end time; any other value
     * stores false and 0 under the same two keys. setVipState is called in both branches.
     */
    private void refreshVipStatus() {
        RetrofitFactory.getInstance().getApi().
                getVipInfo(ApiParams.vipInfoParams(LoginTokenStore.loadToken(), ""))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseEntityObserver<VipInfoBean>() {

                    @Override
                    protected void onSuccess(VipInfoBean bean) {
                        long endTime = bean.getVip_endtime();
                        if(bean.getIsvip()==1) {
                            CommonUtils.setVipState(context, true);
                            SharedPreferences.Editor editor = getSharedPreferences(
                                    "robot_talk", Context.MODE_PRIVATE).edit();
                            editor.putBoolean("sdpovkstmwtm", true);
                            editor.putLong("jsfaiukaekq", endTime);
                            editor.apply();
                        } else {
                            SharedPreferences.Editor editor = getSharedPreferences(
                                    "robot_talk", Context.MODE_PRIVATE).edit();
                            editor.putBoolean("sdpovkstmwtm", false);
                            editor.putLong("jsfaiukaekq", 0);
                            editor.apply();
                            CommonUtils.setVipState(context, false);
                        }
                    }
                });
    }

    private void showInterstitialAd() {
        // VIP users never get an interstitial; the check rereads HttpConfig rather than using the
        // isVip field.
        if (HttpConfig.isVip(context) || interstitialShown) {
            return;
        }
        interstitialShown = true;
        int adFlag;
        GarsatoApplication app =
                (GarsatoApplication) getApplication();
        // The platform flag comes from the index activity held by the application; values 1, 2 and
        // 4 pick a network, and any other value shows no ad.
        adFlag = app.getIndexActivity().adPlatform;
        if(adFlag == 1){
            // With flag 1, an "interstitialad" pref equal to 1 picks showBaiduInterstitial;
            // otherwise showGdtInterstitial is used.
            if(prefs.getInt("interstitialad", 0)==1){
                showBaiduInterstitial();
            } else {
                showGdtInterstitial();
            }
        } else if (adFlag == 2) {
            showMimoAd();
        } else if (adFlag == 4) {
            // With flag 4, a non-empty ro.miui.ui.version.name system property picks showMimoAd;
            // otherwise showGdtInterstitial is used.
            if (!TextUtils.isEmpty(
                    DeviceUtils.getSystemProperty("ro.miui.ui.version.name"))) {
                showMimoAd();
            } else {
                showGdtInterstitial();
            }
        }
    }

    private void showMimoAd(){
        ErrorLogger.log("SignInActivity", "xiaomiInters");
        try {
            // The worker is attached to the decor view and shows the ad from onAdLoaded once
            // isReady; exceptions in creation, load or show are caught so an ad problem does not
            // end the screen.
            xiaomiAdWorker = AdWorkerFactory.getAdWorker(context,
                    (ViewGroup) getWindow().getDecorView(),
                    new MimoAdListener() {
                        @Override
                        public void onStimulateSuccess() {

                        }

                        @Override
                        public void onAdPresent() {
                            Log.d("SignInActivity", "onAdPresent");
                        }

                        @Override
                        public void onAdClick() {
                            Log.d("SignInActivity", "onAdClick");
                        }

                        @Override
                        public void onAdDismissed() {
                            Log.d("SignInActivity", "onAdDismissed");
                        }

                        @Override
                        public void onAdFailed(String s) {
                            Log.d("SignInActivity", "onAdFailed");
                        }

                        @Override
                        public void onAdLoaded(int i) {
                            Log.d("SignInActivity", "onAdLoaded size = " + i);
                            try {
                                if (xiaomiAdWorker.isReady()) {
                                    xiaomiAdWorker.show();
                                }
                            } catch (Exception e) {
                                ErrorLogger.log(e);
                            }
                        }
                    }, AdType.AD_INTERSTITIAL);
            xiaomiAdWorker.load("YOUR_MIMO_INTERSTITIAL_POS_ID");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showGdtInterstitial() {
        InterstitialAD interstitialAD = new InterstitialAD(
                this, "YOUR_GDT_APP_ID", "YOUR_GDT_INTERSTITIAL_POS_ID");
        // Shows the ad as soon as it is received; a no-ad result is ignored.
        interstitialAD.setADListener(new AbstractInterstitialADListener() {

            @Override
            public void onADReceive() {
                interstitialAD.show();
            }

            @Override
            public void onNoAD(AdError adError) {

            }
        });
        interstitialAD.loadAD();

    }

    private void showBaiduInterstitial() {
        InterstitialAd interstitialAd = new InterstitialAd(
                context, "YOUR_BAIDU_INTERSTITIAL_AD_ID");
        // Only onAdReady acts, showing the ad over this activity; the other callbacks just log.
        interstitialAd.setListener(new InterstitialAdListener() {
            @Override
            public void onAdReady() {
                CommonUtils.log("baidu-inter->onAdReady");
                interstitialAd.showAd(SignInActivity.this);
            }

            @Override
            public void onAdPresent() {
                CommonUtils.log("baidu-inter->onAdPresent");
            }

            @Override
            public void onAdClick(InterstitialAd interstitialAd) {
                CommonUtils.log("baidu-inter->onAdClick");
            }

            @Override
            public void onAdDismissed() {
                CommonUtils.log("baidu-inter->onAdDismissed");
            }

            @Override
            public void onAdFailed(String s) {
                CommonUtils.log("baidu-inter->onAdFailed");
            }
        });
        interstitialAd.loadAd();
    }

    /**
     * Pairs visibility with the LoadingView animation; hideLoading reverses both steps.
     */
    private void showLoading() {
        ViewUtils.show(mLoadingView);
        mLoadingView.start();
    }

    private void hideLoading() {
        ViewUtils.hide(mLoadingView);
        mLoadingView.stop();
    }

    /**
     * 支付
     */
    static class PayHandler extends Handler {

        /**
         * Weak reference, so a pending message or delayed refresh does not keep a finished
         * activity alive; if it has been collected, the message is dropped.
         */
        WeakReference<Activity> activityRef;

        public PayHandler(Activity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The cast relies on the handler having been built with a SignInActivity, as
            // initFields does.
            SignInActivity activity = (SignInActivity) activityRef.get();
            if (activity != null) {
                if (msg.what == 0) {
                    activity.handleAlipayResult(msg.obj.toString());
                }
            }
        }
    }

    /**
     * Splits a result string of the form key={value};key={value} on semicolons into three fields.
     * An empty input leaves every field null, so getResultStatus returns null and
     * handleAlipayResult takes the failure branch.
     */
    class ResultParser {
        private String resultStatus;
        private String result;
        private String memo;

        public ResultParser(String rawResult) {
            if (TextUtils.isEmpty(rawResult))
                return;

            String[] resultParams = rawResult.split(";");
            for (String resultParam : resultParams) {
                if (resultParam.startsWith("resultStatus")) {
                    resultStatus = extractField(resultParam, "resultStatus");
                }
                if (resultParam.startsWith("result")) {
                    result = extractField(resultParam, "result");
                }
                if (resultParam.startsWith("memo")) {
                    memo = extractField(resultParam, "memo");
                }
            }
        }

        @Override
        public String toString() {
            return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
        }

        // 取出 field={value} 中的 value
        private String extractField(String rawResult, String field) {
            // Takes the text between the first "field={" and the last "}" of the part; e.g. in
            // "resultStatus={9000}" the prefix has length 14 at index 0 and the last brace is at
            // 18, giving "9000".
            String prefix = field + "={";
            return rawResult.substring(rawResult.indexOf(prefix) + prefix.length(), rawResult.lastIndexOf("}"));
        }

        public String getResultStatus() {
            return resultStatus;
        }
    }
}
