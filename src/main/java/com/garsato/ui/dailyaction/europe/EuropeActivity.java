/*
 * Runs a postcard-collecting screen for five European cities. It shows cached and then fresh user
 * progress, lets the user draw one or five postcards in an opened city, and sells VIP time and
 * draw tickets through Alipay or WeChat. Progress comes from a form POST whose JSON is cached in
 * SharedPreferences and rendered by applyUserStatus into counters and per-city views, and each
 * draw posts to a travel endpoint and then refreshes that same status. The payment dialogs set
 * pendingPayType, which later decides whether a finished payment reloads VIP info or the ticket
 * status. Alipay runs on a worker thread and reports back through PayHandler, while a WeChat
 * result is read from a preference flag in onResume.
 */
package com.garsato.ui.dailyaction.europe;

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
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.baidu.mobstat.StatService;
import com.garsato.R;
import com.garsato.bean.pub.VipInfoBean;
import com.garsato.widget.PayDialog2;
import com.garsato.widget.TicketPayDialog;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.garsato.activity.EuropeCityConfig;
import com.garsato.activity.HttpConfig;
import com.garsato.activity.PostcardActivity;
import com.garsato.widget.IntroDialog;
import com.garsato.activity.BaseActivity;
import unnamed.BaseEntityObserver;
import unnamed.ApiParams;
import unnamed.RetrofitFactory;
import unnamed.ErrorLogger;
import com.garsato.util.CommonUtils;
import unnamed.HttpHelper;
import unnamed.LoginTokenStore;
import unnamed.WechatPayManager;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * 欧洲明信片页面
 */
public class EuropeActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Both context and activity hold this instance once initData runs, and dialogs, HTTP calls and
     * toasts inside callbacks reach the screen through them.
     */
    private Context context;
    private Activity activity;
    /**
     * Holds the cached status JSON, the VIP flag and end time, WeChat order ids, the WeChat pay
     * result flag and the one-time no-WeChat analytics flag.
     */
    private SharedPreferences prefs;

    // 开通VIP和购买抽卡券所用变量
    private String openId;
    /**
     * True only when the stored VIP flag is set and the stored end time, in seconds, is later than
     * now. It is passed to the VIP dialog as renewal mode and reset by fetchVipInfo.
     */
    private boolean isVip;
    private PayDialog2 vipDialog;
    private TicketPayDialog buyTicketDialog;
    // 不足购买提醒dialog
    private NoTicketDialog ticketDialog;

    private TextView activityTimeView;
    private TextView postcardCountView;
    private TextView rankView;
    private TextView allDoneView;
    private TextView freeTicketView;
    private TextView ticketView;

    /**
     * Free and paid ticket counts come from the last applied status and are summed by
     * requestTravel. For example, 2 free plus 1 paid gives 3, which allows a single draw, but a
     * five-card draw opens NoTicketDialog instead.
     */
    private int freeTicketCount;
    private int payTicketCount;

    // 记录城市是否开启，收集进度等情况
    private Map<String, Object>[] cityStatus;

    // 获得的明信片
    private CardResultDialog cardDialog;

    // 城市抽卡选择弹窗
    private CardChoiceDialog cityDialog;

    // 尚未开始弹窗
    private IntroDialog noLocationDialog;

    /**
     * Created in onCreate. Here it is used only to check whether WeChat is installed.
     */
    IWXAPI wxApi;

    /**
     * Hides the WeChat option in both pay dialogs and makes requestWechatPay stop with a toast
     * when false.
     */
    private boolean wechatInstalled;

    // 微信下单信息
    private String prepayId;
    /**
     * The order id and prepay id are set from a successful WeChat order response and also written
     * to preferences. createTime is passed to WechatPayManager together with the prepay id.
     */
    private String orderId;
    private long createTime;

    // 每个city的ImageView
    private ImageView[] cityImageViews;

    // 每个city的TextView
    private TextView[] cityTextViews;

    /**
     * Index i in this array, textViewIds, cityIds, introStringIds and EuropeCityConfig all refers
     * to the same city, so their orders must stay aligned.
     */
    private static final int[] imageViewIds = {R.id.eur_iv_italy, R.id.eur_iv_france,
            R.id.eur_iv_germany, R.id.eur_iv_netherlands, R.id.eur_iv_uk};

    private static final int[] textViewIds = {R.id.eur_tv_italy, R.id.eur_tv_france,
            R.id.eur_tv_germany, R.id.eur_tv_netherlands, R.id.eur_tv_uk};

    // 统计用ID
    private static final String[] cityIds = {"527002", "527003", "527004", "527005", "527006"};

    /**
     * The intro text shown in CardChoiceDialog for the city at the same index.
     */
    private static final int[] introStringIds = {R.string.go_italy_intro, R.string.go_france_intro,
            R.string.go_germany_intro, R.string.go_netherlands_intro, R.string.go_uk_intro};

    // 记录付款时为VIP还是抽次数
    private int pendingPayType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The flag starts true and is cleared only when the WeChat app is reported as not
        // installed.
        wechatInstalled = true;
        wxApi = WXAPIFactory.createWXAPI(this, null);
        wxApi.registerApp("WECHAT_APP_ID_PLACEHOLDER");
        if (!wxApi.isWXAppInstalled()) {
            wechatInstalled = false;
        }
        // Makes the window full-screen before the base activity setup runs.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        super.onCreate(savedInstanceState);
        // Runs after super.onCreate because it needs prefs, openId and the status views to be
        // assigned already.
        initStatus();
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_europe);
    }

    @Override
    protected void initData() {
        context = this;
        activity = this;
        // Created here so the Alipay worker thread and the delayed refreshes in onPayResult have a
        // handler to post to.
        payHandler = new PayHandler(this);
        // Every preference key this screen reads or writes lives in this one private file.
        prefs = getSharedPreferences("robot_talk", MODE_PRIVATE);
        openId = HttpConfig.getOpenid(context);

        // VIP初始化
        boolean vip = prefs.getBoolean("sdpovkstmwtm", false);
        // The end time is stored in seconds, so the current time is divided by 1000 to compare.
        // With the flag set, an end of 1700000000 and a now of 1699999000 give isVip true. The
        // default end of 0 always gives false.
        long endTime = prefs.getLong("jsfaiukaekq", 0);
        long curTime = System.currentTimeMillis() / 1000;

        isVip = vip && (endTime > curTime);

        // One slot per city, matched by index with imageViewIds, textViewIds, cityIds,
        // introStringIds and EuropeCityConfig.CITY_IDS. Slots stay null until applyUserStatus fills
        // them.
        cityStatus = new Map[5];
    }

    @Override
    protected void initViews() {
        findViewById(R.id.eur_iv_back).setOnClickListener(this);
        findViewById(R.id.eur_btn_post).setOnClickListener(this);
        findViewById(R.id.eur_btn_buyvip).setOnClickListener(this);
        findViewById(R.id.eur_btn_buyticket).setOnClickListener(this);

        activityTimeView = (TextView) findViewById(R.id.eur_iv_time);
        postcardCountView = (TextView) findViewById(R.id.eur_tv_postcard);
        rankView = (TextView) findViewById(R.id.eur_tv_done);
        allDoneView = (TextView) findViewById(R.id.eur_tv_alldone);
        freeTicketView = (TextView) findViewById(R.id.eur_tv_freeticket);
        ticketView = (TextView) findViewById(R.id.eur_tv_ticket);

        // Five views per kind, filled by index from the id tables. Each city image gets this
        // activity as its click listener so that taps reach onViewClick.
        cityImageViews = new ImageView[5];
        cityTextViews = new TextView[5];
        for (int i = 0; i < 5; i++) {
            cityImageViews[i] = (ImageView) findViewById(imageViewIds[i]);
            cityImageViews[i].setOnClickListener(this);
            cityTextViews[i] = (TextView) findViewById(textViewIds[i]);
        }

        // The stored activity period text wins, and the built-in text is shown only when no value
        // has been saved.
        String time = prefs.getString("europe_activity_time", "活动时间：2018.05.17-2018.06.08");
        activityTimeView.setText(time);
    }

    @Override
    protected void onViewClick(View view) {
        // 遍历点击ImageView
        for (int i = 0; i < imageViewIds.length; i++) {
            if (view.getId() == imageViewIds[i]) {
                Map<String, Object> map = cityStatus[i];
                // A slot that applyUserStatus has not filled yet counts as status 0, which means
                // not open. A filled slot stores an Integer, so the cast holds.
                int status = (map != null) ? ((Integer) map.get("status")) : 0;
                // Any status other than 1 only shows the not-yet-available dialog and sends no
                // request.
                if (status != 1) {
                    noLocationDialog = new IntroDialog.Builder(context, activity)
                            .setMessage(getString(R.string.europe_no_location))
                            .setCancelable(false)
                            .build();
                    noLocationDialog.show();
                }
                else {
                    // Records an analytics event under this city's stat ID before offering the
                    // draw choice.
                    StatService.onEvent(context, cityIds[i], "toTravel", 1);
                    // The server-side city id and display name come from EuropeCityConfig at the
                    // same index as the tapped image.
                    final String cityId = EuropeCityConfig.CITY_IDS[i];
                    final String cityName = EuropeCityConfig.CITY_NAMES[i];
                    // The choice dialog offers a single or a five-card draw. Each button calls
                    // requestTravel with 1 or 5 and then dismisses the dialog that the cityDialog
                    // field points to.
                    cityDialog = new CardChoiceDialog.Builder(context, activity)
                            .setMessage(getString(introStringIds[i]))
                            .setListener(new CardChoiceDialog.Listener() {
                                @Override
                                public void onSingle() {
                                    requestTravel(cityId, cityName, 1);
                                    cityDialog.dismiss();
                                }

                                @Override
                                public void onFive() {
                                    requestTravel(cityId, cityName, 5);
                                    cityDialog.dismiss();
                                }

                                @Override
                                public void onCancel() {
                                    cityDialog.dismiss();
                                }
                            }).create();
                    cityDialog.show();
                }
                // Stops here so the switch does not run for a city image.
                return;
            }
        }

        // 其他类型
        switch (view.getId()) {
            case R.id.eur_iv_back:
                finish();
                break;
            // Both purchase buttons log an analytics event and open a dialog, and opening the
            // dialog also sets pendingPayType.
            case R.id.eur_btn_buyvip:
                StatService.onEvent(context, "527009", "toBuyVip", 1);
                showVipDialog();
                break;
            case R.id.eur_btn_buyticket:
                StatService.onEvent(context, "527010", "toButTicket", 1);
                showTicketDialog();
                break;
            case R.id.eur_btn_post:
                StatService.onEvent(context, "527007", "toPost", 1);
                startActivity(new Intent(context, PostcardActivity.class));
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The value -99 means no WeChat result is waiting. Any other value is the result code of a
        // WeChat payment.
        int wechatResult = prefs.getInt("wechat_pay_result", -99);
        // 判断微信支付结果状态
        if (wechatResult != -99) {
            // The flag is reset to -99 before acting on it, so one result triggers at most one
            // refresh even across later resumes.
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("wechat_pay_result", -99);
            editor.apply();
            switch (wechatResult) {
                // Only code 0 starts a refresh. Any other code is just cleared.
                case 0:
                    // A pendingPayType of 1 means the last opened dialog sold VIP time. Any other
                    // value refreshes tickets and progress.
                    if (pendingPayType == 1) {
                        fetchVipInfo();
                    }
                    else {
                        fetchUserStatus();
                    }
                    break;
            }
        }
    }


    /**
     * 请求抽明信片
     *
     * @param cityId   城市ID
     * @param cityName 城市名称
     * @param count    抽卡张数，只能是1或5
     */
    private void requestTravel(String cityId, final String cityName, final int count) {
        // Checked against local counts before any request. When too few tickets remain, the user
        // gets a buy prompt and nothing is sent.
        int totalTicket = freeTicketCount + payTicketCount;
        if (totalTicket < count) {
            ticketDialog = new NoTicketDialog.Builder(context, activity)
                    .setListener(new NoTicketDialog.Listener() {
                        @Override
                        public void onBuy() {
                            // The buy prompt dismisses itself and then opens the ticket dialog,
                            // which sets pendingPayType to 2.
                            ticketDialog.dismiss();
                            StatService.onEvent(context, "527011", "toBuy", 1);
                            showTicketDialog();
                        }

                        @Override
                        public void onCancel() {
                            ticketDialog.dismiss();
                        }
                    }).create();
            ticketDialog.show();
            return;
        }
        // The form carries the user, channel, city, draw count as a string and the login token.
        Map<String, String> params = new HashMap<>();
        params.put("openid", openId);
        params.put("channelid", "2001");
        params.put("cityid", cityId);
        params.put("num", "" + count);
        params.put("token", LoginTokenStore.loadToken());
        HttpHelper.postForm(context, "https://online.api-host.example/index.php?mod=maideurope&act=toTravel", params, new HttpHelper.StringCallback() {
            @Override
            public void onFailure() {
                CommonUtils.showNetworkError(context);
            }

            @Override
            public void onSuccess(String str) {
                CommonUtils.log("toTravel->" + str);
                try {
                    JSONObject json = new JSONObject(str);
                    int ret = json.getInt("ret");
                    // Only ret 0 counts as success. Any other code is shown as a network error.
                    if (ret == 0) {
                        JSONObject data = json.getJSONObject("data");
                        JSONArray cards = data.getJSONArray("card");
                        String title;
                        if (count == 1) {
                            title = "恭喜获得" + cityName + "明信片一张";
                        }
                        else {
                            title = "恭喜获得5张" + cityName + "明信片";
                        }
                        // The URL array is sized by the requested count. A single draw shows the
                        // full image from url, and a five-card draw uses thumbnail entries.
                        String[] imageUrls = new String[count];
                        for (int i = 0, in = cards.length(); i < in; i++) {
                            JSONObject obj = cards.getJSONObject(i);
                            // 如果抽到1张，展示原图
                            if (count == 1) {
                                imageUrls[i] = obj.getString("url");
                            }
                            else {
                                imageUrls[i] = obj.getString("thumbnail");
                            }
                        }
                        // 展示抽明信片结果
                        cardDialog = new CardResultDialog.Builder(context, activity)
                                .setTitle(title).setImages(imageUrls).create();
                        cardDialog.show();
                        // Reloads the status after showing the cards so the ticket and progress
                        // counters reflect the draw.
                        fetchUserStatus();
                    }
                    else {
                        CommonUtils.showNetworkError(context);
                    }
                } catch (Exception e) {
                    ErrorLogger.log(e);
                    CommonUtils.showNetworkError(context);
                }
            }
        });
    }

    /**
     * 初始化活动状态信息，从缓存中加载，并尝试刷新
     */
    private void initStatus() {
        // 加载缓存信息
        String cache = prefs.getString("user_status", "");

        if (!cache.isEmpty()) {
            // Passing true keeps a broken cached payload from showing an error toast.
            applyUserStatus(cache, true);
        }

        // 网络请求最新信息
        fetchUserStatus();
    }

    /**
     * 获取最新信息
     */
    private void fetchUserStatus() {
        Map<String, String> params = new HashMap<>();
        params.put("openid", openId);
        params.put("channelid", "2001");
        params.put("token", LoginTokenStore.loadToken());
        HttpHelper.postForm(context, "https://online.api-host.example/index.php?mod=maideurope&act=getUserStatus", params, new HttpHelper.StringCallback() {
            @Override
            public void onFailure() {
                CommonUtils.showNetworkError(context);
            }

            @Override
            public void onSuccess(String str) {
                Log.e("EurpeActivity", str);
                try {
                    JSONObject json = new JSONObject(str);
                    // Only a ret 0 response is cached, and it is stored as the raw string so
                    // initStatus can replay it through applyUserStatus later.
                    int ret = json.getInt("ret");
                    if (ret == 0) {
                        // 缓存状态
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("user_status", str);
                        editor.apply();

                        // 应用新的数据
                        applyUserStatus(str, false);
                    }
                    else {
                        CommonUtils.showNetworkError(context);
                    }
                } catch (JSONException e) {
                    ErrorLogger.log(e);
                    CommonUtils.showNetworkError(context);
                }
            }
        });
    }

    /**
     * 应用服务器返回的数据
     *
     * @param str 新的数据
     * @param cache true 是来自缓存的数据
     */
    private void applyUserStatus(String str, boolean cache) {
        try {
            JSONObject json = new JSONObject(str);
            JSONObject data = json.getJSONObject("data");
            // The total counter is written as collected over total, for example 12 of 40 cards
            // becomes 已集12/40.
            int allCard = data.getInt("all_card");
            int userCard = data.getInt("user_card");
            postcardCountView.setText("已集" + userCard + "/" + allCard);

            // 收集进度更新
            int rank = data.getInt("rank");
            // A rank of 0 or below means the user has not completed the set yet, so a placeholder
            // is shown.
            if (rank > 0) {
                rankView.setText("我是第" + rank + "个集齐");
            }
            else {
                rankView.setText("我是第???个集齐");
            }

            int completeState = data.getInt("complete_stat");
            allDoneView.setText("当前已集人数：" + completeState);

            // 免费抽卡次数
            freeTicketCount = data.getInt("free_ticket");
            freeTicketView.setText(freeTicketCount + "张");

            // 购买抽卡次数
            payTicketCount = data.getInt("pay_ticket");
            ticketView.setText(payTicketCount + "张");

            // 各个城市收集进度
            JSONObject process = data.getJSONObject("process");
            JSONObject city;
            String cityName;
            int openStatus;
            int cityAllCard;
            int cityUserCard;
            // The loop runs over EuropeCityConfig.CITY_IDS, but cityStatus and the view arrays have
            // 5 slots, so CITY_IDS must not be longer than 5. A missing city or field throws
            // partway through, and cities already processed keep the new values.
            for (int i = 0; i < EuropeCityConfig.CITY_IDS.length; i++) {
                city = process.getJSONObject(EuropeCityConfig.CITY_IDS[i]);
                cityName = city.getString("city_name");
                openStatus = city.getInt("status");
                cityAllCard = city.getInt("all_card");
                cityUserCard = city.getInt("user_card");

                // 缓存状态
                cityStatus[i] = new HashMap<>();
                cityStatus[i].put("name", cityName);
                cityStatus[i].put("status", openStatus);
                cityStatus[i].put("all_card", cityAllCard);
                cityStatus[i].put("user_card", cityUserCard);

                // Status 1 shows the "go" image and any other status shows the waiting image,
                // matching the click check in onViewClick.
                if (openStatus == 1) {
                    cityImageViews[i].setImageResource(R.drawable.eur_iv_go);
                }
                else {
                    cityImageViews[i].setImageResource(R.drawable.eur_iv_wait);
                }

                // The per-city label shows collected over total for that city, for example 3 of 8
                // becomes 3/8张.
                cityTextViews[i].setText(cityUserCard + "/" + cityAllCard + "张");
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
            if (!cache) {
                CommonUtils.showToast(context, "数据异常，请稍候重试", Toast.LENGTH_SHORT);
            }
        }
    }

    // 购买VIP部分
    public void showVipDialog() {
        // The dialog shows renewal wording when isVip is true and offers WeChat only when it is
        // installed. The first click argument is passed on as the fee, payWay 0 selects Alipay and
        // any other value selects WeChat, and payFor is 1.
        vipDialog = new PayDialog2.Builder(activity)
                .setHasWechat(wechatInstalled).setRenewal(isVip)
                .setPayListener(new PayDialog2.PayListener() {
                    @Override
                    public void onPayClick(int i, int selectedDiscount, int payWay) {
                        if (payWay == 0) {
                            requestAliPay(i, "购买VIP", 1);
                        }
                        else {
                            requestWechatPay(i, "购买VIP", 1);
                        }
                        vipDialog.dismiss();
                    }
                }).createDialog(0);
        vipDialog.show();

        // 标记支付类型
        pendingPayType = 1;
    }

    // 购买欧盟明信片抽卡券部分

    /**
     * 显示购买抽卡次数
     */
    public void showTicketDialog() {
        // The dialog supplies the fee, title and pay method. Both pay paths send payFor 3 for draw
        // tickets.
        buyTicketDialog = new TicketPayDialog.Builder(context, activity)
                .setWechatInstalled(wechatInstalled)
                .setListener(new TicketPayDialog.OnPaySelectedListener() {
                    @Override
                    public void onPaySelected(int fee, String title, int payWay) {
                        if (payWay == 0) {
                            requestAliPay(fee, title, 3);
                        }
                        else {
                            requestWechatPay(fee, title, 3);
                        }
                        buyTicketDialog.dismiss();
                    }
                }).create();
        buyTicketDialog.show();

        // Any value other than 1 makes the post-payment refresh reload user status, which includes
        // ticket counts.
        pendingPayType = 2;
    }

    /**
     * 获得VIP信息
     */
    private void fetchVipInfo() {
        // The request runs on an IO thread and the result is delivered on the main thread, where
        // preferences and isVip are updated.
        RetrofitFactory.getInstance().getApi()
                .getVipInfo(ApiParams.vipInfoParams(LoginTokenStore.loadToken(), ""))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseEntityObserver<VipInfoBean>() {
                    @Override
                    protected void onSuccess(VipInfoBean bean) {
                        // When isvip is 1, the flag and end time are saved so initData computes
                        // the same VIP state on the next launch. Otherwise both are cleared to
                        // false and 0.
                        long endTime = bean.getVip_endtime();

                        if (bean.getIsvip() == 1) {
                            CommonUtils.setVipState(context, true);
                            // 保存VIP信息
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putBoolean("sdpovkstmwtm", true);
                            editor.putLong("jsfaiukaekq", endTime);
                            editor.apply();
                            isVip = true;
                        }
                        else {
                            // 保存VIP信息
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putBoolean("sdpovkstmwtm", false);
                            editor.putLong("jsfaiukaekq", 0);
                            editor.apply();
                            CommonUtils.setVipState(context, false);
                            isVip = false;
                        }
                    }
                });
    }

    /**
     * @param fee 付款金额
     * @param subject 商品类型
     * @param payFor 付款所用目的，1 是VIP，3 是欧盟明信片抽卡券
     */
    private void requestWechatPay(int fee, String subject, int payFor) {
        // Without WeChat, an analytics event is sent only once per install, guarded by a stored
        // flag, and every attempt ends with a toast and no order.
        if (!wechatInstalled) {
            if (!prefs.getBoolean("vip_no_wechat_record", false)) {
                StatService.onEvent(context, "200370", "noWecahtNoPay", 1);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("vip_no_wechat_record", true);
                editor.apply();
            }
            CommonUtils.showToast(context, "没有安装微信，无法完成支付", Toast.LENGTH_LONG);
            return;
        }

        // The trade body wraps the subject, for example 购买VIP becomes 聊天女仆购买VIP会员增值服务.
        String body = "聊天女仆" + subject + "会员增值服务";

        Map<String, String> params = new HashMap<>();
        params.put("openid", openId);
        params.put("channelid", "2001");
        params.put("platformid", "");
        // The fee is sent as given, and the server decides from payfor whether the order is for
        // VIP or tickets.
        params.put("total_fee", "" + fee);
        params.put("trade_body", body);
        params.put("trade_type", "APP");
        params.put("payfor", payFor + "");
        params.put("token", LoginTokenStore.loadToken());

        HttpHelper.postForm(context,
                "https://www.api-host.example/index.php?mod=maidpayment&act=WxOrder",
                params, new HttpHelper.StringCallback() {
                    @Override
                    public void onFailure() {
                        CommonUtils.showNetworkError(context);
                        StatService.onEvent(context, "200382", "failToprePay", 1);
                    }

                    @Override
                    public void onSuccess(String str) {
                        CommonUtils.log("wechat->" + str);
                        try {
                            JSONObject json = new JSONObject(str);
                            int ret = json.getInt("ret");
                            // A successful order returns the prepay id, order id and creation time
                            // needed to start the WeChat payment.
                            if (ret == 0) {
                                prepayId = json.getString("prepay_id");
                                orderId = json.getString("orderid");
                                createTime = json.getLong("createtime");

                                // 存储相关信息
                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putString("wechat_prepay_id", prepayId);
                                editor.putString("wechat_order_id", orderId);
                                editor.apply();

                                CommonUtils.showToast(context, "下单成功，开始支付", Toast.LENGTH_SHORT);

                                // Starts the WeChat payment. The outcome comes back through the
                                // wechat_pay_result preference that onResume reads.
                                WechatPayManager.getInstance(context).pay(prepayId, createTime);
                            }
                            else {
                                // Every failed order response, network result or parse error logs
                                // the same failToprePay analytics event.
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
     * @param fee 付款金额
     * @param subject 商品类型
     * @param payFor 付款所用目的，1 是VIP，3 是欧盟明信片抽卡券
     */
    private void requestAliPay(int fee, String subject, int payFor) {
        // A fee of 0 is raised to 1 before ordering, so for example 0 becomes 1 while 600 stays
        // 600. The WeChat path has no such adjustment.
        if (fee == 0) {
            fee = 1;
        }
        String body = "聊天女仆" + subject + "会员增值服务";

        Map<String, String> params = new HashMap<>();
        params.put("openid", openId);
        params.put("channelid", "2001");
        params.put("platformid", "");
        params.put("total_fee", "" + fee);
        params.put("trade_body", body);
        params.put("trade_type", "APP");
        params.put("payfor", payFor + "");
        params.put("token", LoginTokenStore.loadToken());

        HttpHelper.postForm(context,
                "https://www.api-host.example/index.php?mod=maidpayment&act=AliOrder",
                params, new HttpHelper.StringCallback() {
                    @Override
                    public void onFailure() {
                        CommonUtils.showNetworkError(context);
                    }

                    @Override
                    public void onSuccess(String str) {
                        try {
                            JSONObject json = new JSONObject(str);
                            int ret = json.getInt("ret");
                            if (ret == 0) {
                                // The signed order string from the server is passed unchanged to
                                // the Alipay SDK.
                                String orderInfo = json.getString("orderInfo");
                                CommonUtils.showToast(context, "下单成功，开始支付", Toast.LENGTH_SHORT);
                                startAliPay(orderInfo);
                            }
                            else {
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
     * PayTask.pay blocks until the Alipay flow ends, so it runs on a new thread. Its raw result
     * travels back as message 0 to payHandler, which runs it on the thread that created the
     * handler.
     */
    private void startAliPay(final String orderInfo) {

        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(activity);
                String result = alipay.pay(orderInfo, true);

                Message msg = new Message();
                msg.what = 0;
                msg.obj = result;
                payHandler.sendMessage(msg);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }


    /**
     * Assigned in initData and used both for Alipay results and for the delayed status refreshes.
     */
    private PayHandler payHandler;

    /**
     * 支付宝支付部分
     */
    static class PayHandler extends Handler {
        WeakReference<Activity> activityRef;

        public PayHandler(Activity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The cast holds because the handler is built with this activity in initData.
            EuropeActivity activity = (EuropeActivity) activityRef.get();
            switch (msg.what) {
                case 0:
                    if (activity != null) {
                        activity.onPayResult(msg.obj.toString());
                    }
                    break;
            }
        }
    }

    /**
     * Compares the parsed Alipay status code: 9000 is success, 8000 means the result is still
     * being confirmed, and anything else shows a failure toast.
     */
    private void onPayResult(String result) {
        PayResult payResult = new PayResult(result);
        String resultInfo = payResult.getResultStatus();
        if (resultInfo.equals("9000")) {
            CommonUtils.showToast(context, "支付成功，请耐心等待处理结果", Toast.LENGTH_LONG);
            // The refresh waits 3 s on success and 5 s while pending before asking the server.
            // pendingPayType picks what to refresh. A value of 1 reloads VIP info, and any other
            // value reloads tickets and progress.
            payHandler.postDelayed(() -> {
                if (pendingPayType == 1) {
                    fetchVipInfo();
                }
                else {
                    fetchUserStatus();
                }
            }, 3000);
        }
        else if(resultInfo.equals("8000")){
            CommonUtils.showToast(context, "支付结果确认中，请耐心等待处理结果", Toast.LENGTH_LONG);
            payHandler.postDelayed(() -> {
                if (pendingPayType == 1) {
                    fetchVipInfo();
                }
                else {
                    fetchUserStatus();
                }
            }, 5000);
        }
        else {
            // Failure shows a toast and starts no refresh.
            CommonUtils.showToast(context, "支付失败", Toast.LENGTH_LONG);
        }
    }

    /**
     * Parses the Alipay result string, a series of semicolon-separated key={value} segments, into
     * status, result and memo fields.
     */
    class PayResult {
        private String resultStatus;
        private String result;
        private String memo;

        public PayResult(String rawResult) {

            // An empty or null raw string leaves every field null.
            if (TextUtils.isEmpty(rawResult))
                return;

            // Each segment is matched by its key prefix and its value is cut out by extractField.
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
            // Writes the three fields back in the same key={value} form, in the order status,
            // memo, result.
            return "resultStatus={" + resultStatus + "};memo={" + memo
                    + "};result={" + result + "}";
        }

        private String extractField(String resultParam, String field) {
            // Takes the text between the field's key={ marker and the last closing brace. For
            // memo={ok}, the marker ends at index 6 and the brace is at 8, so the result is ok.
            String subStr = field + "={";
            return resultParam.substring(resultParam.indexOf(subStr) + subStr.length(),
                    resultParam.lastIndexOf("}"));
        }

        /**
         * @return the resultStatus
         */
        public String getResultStatus() {
            // Returns the status code that onPayResult compares against 9000 and 8000.
            return resultStatus;
        }
    }
}
