/*
 * Shows the summer-love date picker: five place buttons, an energy bar with a recovery countdown,
 * and an add-energy button. onCreate binds the views, registers for EventBus, reads preferences
 * and calls loadSidePage. readCosts and refreshEnergyView read userBean and entryBean, which this
 * class never assigns itself, so both need those fields set first; they then fill in the energy,
 * the cost of each place, and which buttons the user's level unlocks. A place click goes through
 * trySelectAppointment, which either opens AppointmentSceneActivity or a lack-of-energy dialog.
 * Energy items arrive as EnergyEvent posts, and a WeChat result (read in onResume) or an Alipay
 * result (through PayHandler) can trigger another loadSidePage.
 */
package com.garsato.activity.summerLove;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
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
import com.google.gson.Gson;
import com.garsato.GarsatoApplication;
import com.garsato.activity.R;
import com.garsato.bean.love.LoveSidePage;
import com.garsato.bean.love.LoveUsePropReq;
import com.garsato.bean.request.BaseInfoReq;
import com.garsato.util.CommonUtils;
import unnamed.WindowUtils;
import unnamed.WechatPayManager;
import com.garsato.widget.EnergyDialog;
import com.tencent.mm.opensdk.modelpay.PayReq;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import com.garsato.activity.HttpConfig;
import unnamed.ApiClient;
import unnamed.EnergyEvent;

/**
 * 选择约会地点页面
 */
public class AppointmentSelectActivity extends Activity {

    @BindView(R.id.summer_love_appointment_iv_back)
    ImageView mImgBack;

    @BindView(R.id.summer_love_appointment_btn_school)
    TextView mBtnSchool;
    @BindView(R.id.summer_love_appointment_btn_mall)
    TextView mBtnMall;
    @BindView(R.id.summer_love_appointment_btn_playground)
    TextView mBtnPalyground;
    @BindView(R.id.summer_love_appointment_btn_spot)
    TextView mBtnSpot;
    @BindView(R.id.summer_love_appointment_btn_seaside)
    TextView mBtnSeaside;

    @BindView(R.id.summer_love_appointment_ib_energy_add)
    ImageButton mImgAdd;

    @BindView(R.id.summer_love_appointment_tv_energy_value)
    TextView mTxtEnergyValue;
    @BindView(R.id.summer_love_appointment_tv_recover_time)
    TextView mTxtRecoverTime;
    @BindView(R.id.summer_love_appointment_energy_progress_bar)
    ProgressBar mProgressEnergy;

    Context context;
    private SharedPreferences prefs;
    /**
     * Opens the same preference file as prefs; prefs is used for the openid and prefs2 for the
     * payment and statistics flags.
     */
    SharedPreferences prefs2;
    /**
     * Copied from userBean in refreshEnergyView and compared against in trySelectAppointment and
     * onAddEnergyEvent, so it stays 0 until the first refresh.
     */
    int energy;
    private String openId;
    Resources resources;

    private PayHandler handler;
    /**
     * Item counts read in readCosts and passed to BuyEnergyDialog; onAddEnergyEvent lowers them
     * locally as soon as it sends a use request, without waiting for the server reply.
     */
    int cake;
    int chocolate;
    /**
     * Energy cost of each place, copied from entryBean in readCosts; like any int field they are 0
     * until then.
     */
    private int schoolCost;
    private int mallCost;
    private int playgroundCost;
    private int spotCost;
    private int seasideCost;

    /**
     * Only one recovery timer is kept; refreshEnergyView cancels the previous one before starting
     * another.
     */
    CountDownTimer countDownTimer;
    BuyEnergyDialog buyEnergyDialog;
    EnergyDialog energyDialog;
    ResultCallback listener;
    LoveSidePage.ResultBean.UserBean userBean;
    LoveSidePage.ResultBean.EntryBean entryBean;

    /**
     * Must run before anything that reads resources, prefs, prefs2 or handler; onCreate calls it
     * after binding and before loadSidePage. openId is empty when no openid is stored.
     */
    private void initState() {
        resources = getResources();
        context = this;
        prefs2 = getSharedPreferences("robot_talk", Context.MODE_PRIVATE);
        prefs = getSharedPreferences("robot_talk", Context.MODE_PRIVATE);
        openId = prefs.getString("account_qq_openid", "");
        handler = new PayHandler(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A ratio of 1.8 or more picks the long layout and 1.79 the normal one; both layouts must
        // contain every bound id, because the binding throws on any missing view.
        if (WindowUtils.getScreenRatio(this) >= 1.8f) {
            setContentView(R.layout.activity_summer_love_appointment_select_long);
        } else {
            setContentView(R.layout.activity_summer_love_appointment_select);
        }
        ButterKnife.bind(this);
        // Paired with the unregister in onDestroy, so onAddEnergyEvent only receives EnergyEvent
        // posts while this page exists.
        EventBus.getDefault().register(this);
        initState();
        // The locked texts are set before any data arrives; refreshEnergyView later replaces the
        // ones that the user's level unlocks.
        updateButtonTexts();
        loadSidePage();
    }

    /**
     * Shows the unlock level on the four gated places: mall 4, playground 7, spot 11 and seaside
     * 16. These are the same thresholds refreshEnergyView checks. School is never locked.
     */
    private void updateButtonTexts() {
        int count = 4;
        mBtnMall.setText(makeDisableText(count));
        count = 7;
        mBtnPalyground.setText(makeDisableText(count));
        count = 11;
        mBtnSpot.setText(makeDisableText(count));
        count = 16;
        mBtnSeaside.setText(makeDisableText(count));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Dismisses any dialogs still showing so that they do not outlive the activity's window.
        if (buyEnergyDialog != null) {
            buyEnergyDialog.dismiss();
        }
        if (energyDialog != null) {
            energyDialog.dismiss();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatService.onResume(this);
        GarsatoApplication.getInstance().setActivity(this);
        // -99 means no pending WeChat result. The value is reset to -99 before it is acted on, so
        // each result is handled once. 0 reloads the side page, while -1 and -2 do nothing.
        final int result = prefs2.getInt("wechat_pay_result", -99);
        if (result != -99) {
            SharedPreferences.Editor editor = prefs2.edit();
            editor.putInt("wechat_pay_result", -99);
            editor.commit();
            switch (result) {
                case 0:
                    loadSidePage();
                    break;

                case -1:
                case -2:
                    break;
            }
        }
    }


    @OnClick({
            R.id.summer_love_appointment_iv_back,
            R.id.summer_love_appointment_btn_school, R.id.summer_love_appointment_btn_mall,
            R.id.summer_love_appointment_btn_playground,
            R.id.summer_love_appointment_btn_spot,
            R.id.summer_love_appointment_btn_seaside,
            R.id.summer_love_appointment_ib_energy_add})
    public void onClick(final View view) {
        // taskId 1 to 5 follows the order school, mall, playground, spot, seaside and is the only
        // data passed to AppointmentSceneActivity.
        int taskId = -1;
        int cost = 0;
        switch (view.getId()) {
            case R.id.summer_love_appointment_iv_back:
                // Opens SummerLoveActivity with a left-slide animation and finishes this page, so
                // it does not stay in the back stack.
                startActivity(new Intent(this, SummerLoveActivity.class));
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                finish();
                return;

            case R.id.summer_love_appointment_btn_school:
                taskId = 1;
                cost = schoolCost;
                break;
            case R.id.summer_love_appointment_btn_mall:
                taskId = 2;
                cost = mallCost;

                break;
            case R.id.summer_love_appointment_btn_playground:
                taskId = 3;
                cost = playgroundCost;
                break;
            case R.id.summer_love_appointment_btn_spot:
                taskId = 4;
                cost = spotCost;
                break;
            case R.id.summer_love_appointment_btn_seaside:
                taskId = 5;
                cost = seasideCost;
                break;
            case R.id.summer_love_appointment_ib_energy_add:
                // Energy of exactly 100 counts as full and shows the full-energy dialog instead of
                // the shop. userBean must already be loaded when the user taps here.
                if (userBean.getEnergy() == 100) {
                    showEnergyDialog(false);
                    return;
                } else {
                    showBuyEnergyDialog();
                    return;
                }
            default:
                return;
        }
        trySelectAppointment(taskId, cost);

    }

    /**
     * Only an energy strictly below the cost blocks the visit. For example, energy 8 with cost 10
     * shows the lack dialog, while energy 10 with cost 10 opens the scene. The page finishes after
     * starting the scene.
     */
    private void trySelectAppointment(final int taskId, final int cost) {
        if (energy < cost) {
            showEnergyDialog(true);
        } else {
            final Intent intent = new Intent(this, AppointmentSceneActivity.class);
            intent.putExtra("taskId", taskId);
            startActivity(intent);
            finish();
        }
    }

    /**
     * 加载侧边栏
     */
    final void loadSidePage() {
        // Builds a summerlove.side_page request with the stored openid and a fixed channel id,
        // serialises it with Gson and posts it. The reply is handled asynchronously by
        // SidePageCallback.
        final BaseInfoReq req = new BaseInfoReq();
        final BaseInfoReq.ParamsBean paramsBean = new BaseInfoReq.ParamsBean();
        paramsBean.setOpenid(HttpConfig.getOpenid(this));
        paramsBean.setChannelid("2001");
        req.setMethod("summerlove.side_page");
        req.setParams(paramsBean);
        ApiClient.post(this, new Gson().toJson(req), new SidePageCallback(this));
    }

    final void sendChatRequest(int serviceId, final String serviceName, final String isMeet) {
        // A serviceId of 0 is replaced by 1 before the order is created; other values pass through
        // unchanged.
        if (serviceId == 0) {
            serviceId = 1;
        }
        final String command = "聊天女仆" + serviceName + "服务";
        // Makes the same order call as payChatService, except that it passes 0 where that method
        // passes 1, and the reply goes to SendChatCallback.
        ApiClient.createOrder(AppointmentSelectActivity.this, serviceId, openId, command, isMeet, 0,
                new SendChatCallback(this));
    }

    final void payChatService(int serviceId, final String serviceName, final String isMeet) {
        // Without WeChat installed no order is created and a toast is shown. The statistics event
        // is sent only once, because the vip_no_wechat_record flag is set after the first send.
        if (!WechatPayManager.getInstance(this).isWxInstalled()) {
            if (!prefs2.getBoolean("vip_no_wechat_record", false)) {
                StatService.onEvent(this, "200370", "noWecahtNoPay", 1);
                SharedPreferences.Editor editor = prefs2.edit();
                editor.putBoolean("vip_no_wechat_record", true);
                editor.commit();
            }
            CommonUtils.showToast(this, "没有安装微信，无法完成支付", Toast.LENGTH_LONG);
            return;
        }
        final String service = "聊天女仆" + serviceName + "服务";
        ApiClient.createOrder(AppointmentSelectActivity.this, serviceId, openId, service,
                isMeet, 1, new PayChatCallback(this));
    }

    /**
     * 调起微信支付
     *
     * @param prepayId 预支付订单号
     */
    final void wxPay(String prepayId, long expireTime) {
        // The nonce, timestamp and package value go both into the signed map and into PayReq. The
        // two must carry identical values, because the signature is computed from the map but sent
        // with the request fields.
        final String nonceStr = CommonUtils.getNonceStr(); //随机字符串
        final String timeStamp = CommonUtils.getTimeStamp(expireTime); //时间戳
        final String packageValue = "Sign=WXPay";

        final Map<String, String> params = new HashMap<>();
        params.put("appid", "YOUR_WECHAT_APP_ID");
        params.put("partnerid", "YOUR_WECHAT_PARTNER_ID");
        params.put("prepayid", prepayId);
        params.put("package", packageValue);
        params.put("noncestr", nonceStr);
        params.put("timestamp", timeStamp);
        // The sign covers exactly the six keys put into params.
        final String sign = CommonUtils.getSign(params);

        final PayReq req = new PayReq();
        req.appId = "YOUR_WECHAT_APP_ID";//微信支付申请到的appid
        req.partnerId = "YOUR_WECHAT_PARTNER_ID";
        req.prepayId = prepayId;//预支付订单号
        req.packageValue = packageValue;
        req.nonceStr = nonceStr; //随机字符串
        req.timeStamp = timeStamp; //时间戳
        req.sign = sign;
        // Nothing is returned here; onResume reads wechat_pay_result when the page comes back to
        // the foreground.
        WechatPayManager.getInstance(this).getApi().sendReq(req);
    }

    /**
     * When isLack is true the dialog shows the lack-of-energy text, otherwise the full-energy
     * text. Touches outside do not close it, so the close button is the on-screen way out.
     */
    private void showEnergyDialog(boolean isLack) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.CommonDialogStyle);
        final View view = View.inflate(this, R.layout.summer_love_common_dialog, null);
        final ImageButton ibClose = (ImageButton) view.findViewById(R.id.summer_love_common_dialog_ib_close);
        final TextView tvContent = (TextView) view.findViewById(R.id.summer_love_common_dialog_tv_content);
        tvContent.setText(isLack ? R.string.summer_love_dialog_txt_lack_energy : R.string.summer_love_dialog_txt_full_energy);
        builder.setView(view);
        final AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);

        ibClose.setOnClickListener(v -> dialog.dismiss());
        dialog.show();
        // The width is changed after show(), once the dialog window exists. Clearing the decor
        // padding lets the content span the full screen width.
        setDialogFullWidth(dialog);
    }

    private void setDialogFullWidth(Dialog dialog) {
        final Window window = dialog.getWindow();
        final View decorView = window.getDecorView();
        decorView.setPadding(0, 0, 0, 0);

        final WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
    }

    /**
     * Moves the Alipay result from the worker thread onto the looper of the thread that created
     * it, which is the thread running onCreate. It holds the activity weakly, and a message that
     * arrives after the activity has been collected is dropped.
     */
    static class PayHandler extends Handler {
        WeakReference<Activity> activityRef;

        public PayHandler(final Activity activity) {
            activityRef = new WeakReference<Activity>(activity);
        }

        @Override
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);
            final AppointmentSelectActivity activity = (AppointmentSelectActivity) activityRef.get();
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                // what 0 is the only message alipay sends, and its obj is the raw result string.
                case 0:
                    final String result = msg.obj.toString();
                    activity.handleAlipayResult(result);
                    break;
            }
        }
    }

    final void alipay(final String payData) {
        // PayTask.pay blocks until the payment flow ends, so it runs on a new thread and posts its
        // result back through handler.
        new Thread(() -> {
            final PayTask alipay = new PayTask(this);
            final String result = alipay.pay(payData, true);
            final Message message = new Message();
            message.what = 0;
            message.obj = result;
            handler.sendMessage(message);
        }).start();
    }

    /**
     * Parses an Alipay result made of key={value} pieces separated by ';'. For example,
     * resultStatus={9000};memo={} gives resultStatus 9000. An empty or null input leaves all three
     * fields null.
     */
    class AlipayResult {
        private String resultStatus;
        private String result;
        private String memo;

        public AlipayResult(final String result) {
            if (TextUtils.isEmpty(result)) {
                return;
            }

            final String[] resultParams = result.split(";");
            for (final String resultParam : resultParams) {
                if (resultParam.startsWith("resultStatus")) {
                    resultStatus = parseField(resultParam, "resultStatus");
                }
                if (resultParam.startsWith("result")) {
                    this.result = parseField(resultParam, "result");
                }
                if (resultParam.startsWith("memo")) {
                    memo = parseField(resultParam, "memo");
                }
            }
        }

        /**
         * Returns the text between key={ and the last } of the piece; for example, memo={ok} gives
         * ok. The piece must contain a }, otherwise substring throws.
         */
        private String parseField(final String s, final String key) {
            final String prefix = key + "={";
            return s.substring(s.indexOf(prefix) + prefix.length(), s.lastIndexOf("}"));
        }

        public String getResultStatus() {
            return resultStatus;
        }

        @Override
        public String toString() {
            return "resultStatus={" + resultStatus + "};memo={" + memo
                    + "};result={" + result + "}";
        }
    }

    private void handleAlipayResult(final String msg) {
        final AlipayResult result = new AlipayResult(msg);
        // Status 9000 shows the success toast and reloads after 3000 ms, and 8000 shows the
        // pending toast and reloads after 5000 ms. Any other status shows the failure toast and
        // returns without a reload.
        long delay = 3000;
        final String resultStatus = result.getResultStatus();
        if (resultStatus.equals("9000")) {
            delay = 3000;
            CommonUtils.showToast(AppointmentSelectActivity.this, "支付成功，请耐心等待处理结果", Toast.LENGTH_LONG);
        } else if (resultStatus.equals("8000")) {
            delay = 5000;
            CommonUtils.showToast(AppointmentSelectActivity.this, "支付结果确认中，请耐心等待处理结果", Toast.LENGTH_LONG);
        } else {
            CommonUtils.showToast(AppointmentSelectActivity.this, "支付失败", Toast.LENGTH_LONG);
            return;
        }
        // The reload is posted on handler, so loadSidePage runs on the main thread after the
        // delay.
        handler.postDelayed(() -> loadSidePage(), delay);
    }


    /**
     * Fields a to e of entryBean map to school, mall, playground, spot and seaside in taskId
     * order. Both beans must be set, and this should run before refreshEnergyView, which writes
     * these costs into the button texts.
     */
    final void readCosts() {
        cake = userBean.getCake();
        chocolate = userBean.getChocolate();
        schoolCost = entryBean.getA();
        mallCost = entryBean.getB();
        playgroundCost = entryBean.getC();
        spotCost = entryBean.getD();
        seasideCost = entryBean.getE();
    }

    /**
     * 刷新体力条
     */
    final void refreshEnergyView() {
        // Energy drives the progress bar directly. Above 10 the countdown is hidden; at 10 or less
        // it restarts from recover_time, taken as seconds and turned into milliseconds (90 becomes
        // 90000).
        energy = userBean.getEnergy();
        mTxtEnergyValue.setText(resources.getString(R.string.summer_love_txt_energy_value, energy));
        mProgressEnergy.setProgress(energy);
        if (energy > 10) {
            mTxtRecoverTime.setVisibility(View.GONE);
        } else {
            if (countDownTimer != null) {
                countDownTimer.cancel();
                countDownTimer = null;
            }
            startRecoverTimer(userBean.getRecover_time() * 1000);
        }
        // Unlocks add up by level band: 4–6 unlocks the mall, 7–10 adds the playground, 11–15 adds
        // the spot, and 16 or more adds the seaside. For example, level 12 shows costs on mall,
        // playground and spot, while seaside keeps its locked text. Below 4 only school shows a
        // cost.
        final int level = userBean.getLevel();
        mBtnSchool.setText(makeEnableText(schoolCost));
        if (level >= 4 && level < 7) {
            mBtnMall.setEnabled(true);
            mBtnMall.setText(makeEnableText(mallCost));

        } else if (level >= 7 && level < 11) {
            mBtnMall.setText(makeEnableText(mallCost));
            mBtnPalyground.setText(makeEnableText(playgroundCost));

            mBtnMall.setEnabled(true);
            mBtnPalyground.setEnabled(true);

        } else if (level >= 11 && level < 16) {
            mBtnMall.setText(makeEnableText(mallCost));
            mBtnPalyground.setText(makeEnableText(playgroundCost));
            mBtnSpot.setText(makeEnableText(spotCost));

            mBtnMall.setEnabled(true);
            mBtnPalyground.setEnabled(true);
            mBtnSpot.setEnabled(true);

        } else if (level >= 16) {
            mBtnMall.setText(makeEnableText(mallCost));
            mBtnPalyground.setText(makeEnableText(playgroundCost));
            mBtnSpot.setText(makeEnableText(spotCost));
            mBtnSeaside.setText(makeEnableText(seasideCost));

            mBtnMall.setEnabled(true);
            mBtnPalyground.setEnabled(true);
            mBtnSpot.setEnabled(true);
            mBtnSeaside.setEnabled(true);
        }

    }

    /**
     * A new dialog is built on each tap with the current item counts. The field keeps the latest
     * one so that onAddEnergyEvent and onDestroy can dismiss it.
     */
    private void showBuyEnergyDialog() {
        buyEnergyDialog = new BuyEnergyDialog.Builder(this).setPropCount(cake, chocolate).create();
        buyEnergyDialog.show();
    }

    private void startRecoverTimer(final long time) {
        mTxtRecoverTime.setVisibility(View.VISIBLE);
        // Ticks every 1000 ms. The started timer is stored so that refreshEnergyView can cancel
        // it.
        countDownTimer = new RecoverCountDownTimer(this, time, 1000).start();
    }

    public void setListener(ResultCallback listener) {
        this.listener = listener;
    }

    /**
     * Runs on the main thread. goodsType 0 takes the cake path and any other value the chocolate
     * path. A purchase opens EnergyDialog (type 3 for cake, 4 for chocolate) with a buy listener;
     * only the cake path closes the shop first. A use below 100 energy sends one item; at 100
     * energy a use closes the shop and shows the full-energy dialog.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAddEnergyEvent(final EnergyEvent event) {
        final int energyType = event.getGoodsType();
        final boolean isPurchase = event.isRecharge();
        if (energyType == 0) {
            if (isPurchase) {
                buyEnergyDialog.dismiss();
                boolean isWxInstalled = WechatPayManager.getInstance(this).isWxInstalled();
                final EnergyDialog.Builder builder = new EnergyDialog.Builder(this);
                builder.setWechatInstalled(isWxInstalled);
                builder.setOnPayListener(new CakeBuyListener(this));
                energyDialog = builder.create(3);
                energyDialog.show();
                return;
            } else if (energy < 100) {
                useEnergyItems(1, 0);
                cake--;
                return;
            }
        } else {
            if (isPurchase) {
                final boolean isWxInstalled = WechatPayManager.getInstance(this).isWxInstalled();
                final EnergyDialog.Builder builder = new EnergyDialog.Builder(this);
                builder.setWechatInstalled(isWxInstalled);
                builder.setOnPayListener(new ChocolateBuyListener(this));
                energyDialog = builder.create(4);
                energyDialog.show();
                return;
            } else if (energy < 100) {
                useEnergyItems(0, 1);
                chocolate--;
                return;
            }
        }
        buyEnergyDialog.dismiss();
        showEnergyDialog(false);
    }

    /**
     * The arguments are item counts: (1, 0) uses one cake and (0, 1) one chocolate. They shadow
     * the fields of the same names, so the fields are left to the caller. The reply goes to
     * UseEnergyCallback.
     */
    private void useEnergyItems(int cake, int chocolate) {
        final LoveUsePropReq req = new LoveUsePropReq();
        final LoveUsePropReq.ParamsBean paramsBean = new LoveUsePropReq.ParamsBean();
        paramsBean.setCake(cake);
        paramsBean.setChocolate(chocolate);
        paramsBean.setOpenid(HttpConfig.getOpenid(this));
        paramsBean.setChannelid("2001");
        paramsBean.setUnlock(1);
        req.setMethod("summerlove.use_energy_items");
        req.setParams(paramsBean);
        ApiClient.post(this, new Gson().toJson(req), new UseEnergyCallback(this));
    }

    /**
     * Formats the locked-text resource with the unlock level and makes its first three characters
     * bold at 15 dp. The formatted text must be at least three characters long, or setSpan throws.
     */
    private SpannableString makeDisableText(final int cost) {
        final StyleSpan styleSpan = new StyleSpan(Typeface.BOLD);
        final String source = resources
                .getString(R.string.summer_love_appointment_btn_disable_txt);
        final String text = String.format(source, cost);
        final SpannableString spannableString = new SpannableString(text);
        spannableString.setSpan(new AbsoluteSizeSpan(15, true), 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(styleSpan, 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * Works like makeDisableText, but formats the enabled-text resource with the energy cost and
     * styles only the first two characters.
     */
    private SpannableString makeEnableText(final int cost) {
        final StyleSpan styleSpan = new StyleSpan(Typeface.BOLD);
        final String source = resources
                .getString(R.string.summer_love_appointment_btn_enable_txt);
        final String text = String.format(source, cost);
        final SpannableString spannableString = new SpannableString(text);
        spannableString.setSpan(new AbsoluteSizeSpan(15, true), 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(styleSpan, 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    @Override
    public void onBackPressed() {
        // The back key is ignored; the back button in the layout leaves this page.
    }
}
