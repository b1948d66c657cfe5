/*
 * Shows a postcard-collecting screen with five city entries. It loads the user's ticket and city
 * progress, first from a cached copy and then from the server, lets the user spend one or five
 * tickets on an open city, and sells VIP time or tickets through Alipay or WeChat. Status JSON
 * goes through updateTicketStatus into the labels and the cityStatus array, which onViewClick
 * reads to decide whether a city can be visited. Each purchase sets payType when its dialog opens.
 * After an Alipay result reaches the main thread through ActivityHandler, or onResume finds a
 * stored WeChat result, payType decides whether VIP state or user status is refreshed.
 */
package com.garsato.activity;

import com.garsato.GarsatoApplication;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.baidu.mobstat.StatService;
import unnamed.HttpHelper;
import com.garsato.util.CommonUtils;
import com.garsato.widget.ConfirmDialog;
import com.garsato.widget.IntroDialog;
import com.garsato.widget.PayDialog;
import com.garsato.widget.PhotoPreviewDialog;
import com.garsato.widget.ThreeChoiceDialog;
import com.garsato.widget.TicketPayDialog;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EuropeActivity extends BaseActivity implements View.OnClickListener {
    /**
     * The four static arrays run in parallel: index i in each refers to the same city as index i
     * of EuropeCityConfig.CITY_IDS, so reordering one array means reordering all of them.
     */
    private static final int[] imageIds = new int[]{
            R.id.eur_iv_italy,
            R.id.eur_iv_france,
            R.id.eur_iv_germany,
            R.id.eur_iv_netherlands,
            R.id.eur_iv_uk,
    };

    private static final int[] textIds = new int[]{
            R.id.eur_tv_italy,
            R.id.eur_tv_france,
            R.id.eur_tv_germany,
            R.id.eur_tv_netherlands,
            R.id.eur_tv_uk,
    };

    /**
     * Message shown in the choice dialog for the city at the same index.
     */
    private static final int[] introIds = new int[]{
            R.string.go_italy_intro,
            R.string.go_france_intro,
            R.string.go_germany_intro,
            R.string.go_netherlands_intro,
            R.string.go_uk_intro,
    };

    /**
     * Event ids sent to StatService when the city at the same index is opened for travel.
     */
    private static final String[] statIds = new String[]{
            "527002",
            "527003",
            "527004",
            "527005",
            "527006",
    };

    private Context context;
    private Activity activity;

    private SharedPreferences prefs;
    private ActivityHandler handler;

    private PayDialog vipPayDialog;
    private TicketPayDialog ticketPayDialog;
    private ThreeChoiceDialog threeChoiceDialog;
    private PhotoPreviewDialog photoPreviewDialog;
    private ConfirmDialog confirmDialog;
    private IntroDialog messageDialog;

    private TextView timeText;
    private TextView postcardText;
    private TextView doneText;
    private TextView allDoneText;
    private TextView freeTicketText;
    private TextView ticketText;
    private ImageView[] statusImages;
    private TextView[] statusTexts;

    private String openId;
    private String platformId;

    /**
     * Gates only the renewal flag of the VIP dialog; it is set from prefs in initData and
     * refreshed by checkVipStatus.
     */
    private boolean isVip;
    /**
     * 1 after the VIP dialog was opened and 2 after the ticket dialog, 0 before either.
     * refreshAfterPay and onResume check only for 1, so 0 and 2 both lead to fetchUserStatus.
     */
    private int payType;
    /**
     * Both ticket counts are overwritten by every successful updateTicketStatus, and requestTravel
     * compares their sum against the number of postcards requested.
     */
    private int freeTicketCount;
    private int payTicketCount;

    /**
     * One map per city index with keys name, status, all_card and user_card. Entries stay null
     * until a status response has been parsed, and onViewClick treats a null entry as status 0.
     */
    private Map<String, Object>[] cityStatus;

    /**
     * Stored from the WeChat order response; prepayId and createTime are passed straight on to
     * startWechatPay.
     */
    private String prepayId;
    private String orderId;
    private long createTime;

    @Override
    protected void initData() {
        // context and activity both point to this instance; the dialog builders take both.
        context = EuropeActivity.this;
        activity = EuropeActivity.this;
        // The handler is created here, so it must exist before any Alipay thread posts its result.
        handler = new ActivityHandler(this);
        prefs = getSharedPreferences("robot_talk", MODE_PRIVATE);
        openId = HttpConfig.getOpenid(context);
        platformId = prefs.getString("account_qq_openid", "");

        // cached VIP flag and expiry time (seconds)
        boolean open = prefs.getBoolean("sdpovkstmwtm", false);
        long endTimeStamp = prefs.getLong("jsfaiukaekq", 0l);
        long currTimeStamp = System.currentTimeMillis() / 1000;
        // Both conditions must hold: with a stored expiry of 1000 and a current time of 999
        // seconds the user counts as VIP, while an expiry of 999 at 999 does not, and a false flag
        // overrides any expiry.
        if (open && endTimeStamp > currTimeStamp) {
            isVip = true;
        } else {
            isVip = false;
        }

        // Created empty so that onViewClick can index it before any status has arrived.
        cityStatus = new Map[5];
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_europe);
    }

    @Override
    protected void initViews() {
        findViewById(R.id.eur_iv_back).setOnClickListener(this);
        findViewById(R.id.eur_btn_post).setOnClickListener(this);
        findViewById(R.id.eur_btn_buyvip).setOnClickListener(this);
        findViewById(R.id.eur_btn_buyticket).setOnClickListener(this);
        timeText = (TextView) findViewById(R.id.eur_iv_time);
        postcardText = (TextView) findViewById(R.id.eur_tv_postcard);
        doneText = (TextView) findViewById(R.id.eur_tv_done);
        allDoneText = (TextView) findViewById(R.id.eur_tv_alldone);
        freeTicketText = (TextView) findViewById(R.id.eur_tv_freeticket);
        ticketText = (TextView) findViewById(R.id.eur_tv_ticket);

        // Fixed at five slots, matching the length of imageIds and textIds, which the loop indexes
        // directly.
        statusImages = new ImageView[5];
        statusTexts = new TextView[5];
        for (int i = 0; i < 5; i++) {
            statusImages[i] = (ImageView) findViewById(imageIds[i]);
            statusImages[i].setOnClickListener(this);
            statusTexts[i] = (TextView) findViewById(textIds[i]);
        }

        // A value stored under this key replaces the built-in label; otherwise the default text is
        // shown.
        String act_time = prefs.getString("europe_activity_time", "活动时间：2018.05.17-2018.06.08");
        timeText.setText(act_time);
    }

    @Override
    protected void onViewClick(View v) {
        // City images are checked first. A match returns early, so the switch below only sees the
        // back, postcard, ticket and VIP buttons.
        for (int i = 0; i < EuropeActivity.imageIds.length; i++) {
            if (v.getId() == imageIds[i]) {
                int status = 0;
                Map<String, Object> map = cityStatus[i];
                if (map != null) {
                    // The value was stored as an int and comes back boxed as Integer, so this cast
                    // unboxes it.
                    status = (int) map.get("status");
                }
                // Only status 1 opens the travel choice; any other value, or a city with no status
                // yet, shows the not-available message.
                if (status != 1) {
                    messageDialog = new IntroDialog.Builder(context, activity)
                            .setMessage(getString(R.string.europe_no_location))
                            .setCancelable(false)
                            .create();
                    messageDialog.show();
                    return;
                }
                String statId = statIds[i];
                StatService.onEvent(context, statId, "toTravel", 1);
                // The id and name are captured as finals for the listener, which runs after this
                // loop has returned.
                final String cityId = EuropeCityConfig.CITY_IDS[i];
                final String cityName = EuropeCityConfig.CITY_NAMES[i];
                threeChoiceDialog = new ThreeChoiceDialog.ThreeChoiceDialogBuilder(context, activity)
                        .setMessage(getString(introIds[i]))
                        .setListener(new ThreeChoiceDialog.ThreeChoiceListener() {
                            @Override
                            public void onFirstClick() {
                                // The first choice asks for one postcard and the second for five;
                                // requestTravel checks tickets before any request.
                                requestTravel(cityId, cityName, 1);
                                threeChoiceDialog.dismiss();
                            }

                            @Override
                            public void onSecondClick() {
                                requestTravel(cityId, cityName, 5);
                                threeChoiceDialog.dismiss();
                            }

                            @Override
                            public void onCancelClick() {
                                threeChoiceDialog.dismiss();
                            }
                        })
                        .create();
                threeChoiceDialog.show();
                return;
            }
        }
        switch (v.getId()) {
            case R.id.eur_iv_back:
                finish();
                break;
            case R.id.eur_btn_post:
                StatService.onEvent(context, "527007", "toPost", 1);
                Intent intent1 = new Intent(context, PostcardActivity.class);
                startActivity(intent1);
                break;
            case R.id.eur_btn_buyticket:
                StatService.onEvent(context, "527010", "toButTicket", 1);
                showTicketDialog();
                break;
            case R.id.eur_btn_buyvip:
                StatService.onEvent(context, "527009", "toBuyVip", 1);
                showVipDialog();
                break;
        }
    }

    /**
     * Spends num tickets on one city. If the combined free and paid tickets can't cover num, it
     * offers the ticket purchase dialog instead of calling the server. With 2 free and 1 paid
     * ticket, a request for 5 gives 3 < 5, so the confirm dialog appears, while a request for 1
     * goes to the server. On success it previews the cards received and refreshes status so the
     * counts and city progress change.
     */
    private void requestTravel(final String cityId, final String cityName, final int num) {
        // The counts come from the last parsed status, so before any status has loaded both are 0
        // and every request leads to the purchase prompt.
        if (freeTicketCount + payTicketCount < num) {
            confirmDialog = new ConfirmDialog.ConfirmDialogBuilder(context, activity)
                    .setListener(new ConfirmDialog.ConfirmListener() {
                        @Override
                        public void onConfirm() {
                            confirmDialog.dismiss();
                            StatService.onEvent(context, "527011", "toBuy", 1);
                            showTicketDialog();
                        }

                        @Override
                        public void onCancel() {
                            confirmDialog.dismiss();
                        }
                    })
                    .create();
            confirmDialog.show();
            return;
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("openid", openId);
        // Every request in this class sends the same channelid value alongside the openid.
        params.put("channelid", "2001");
        params.put("cityid", cityId);
        params.put("num", num + "");
        HttpHelper.postForm(context, "https://online.service.example/index.php?mod=maideurope&act=toTravel",
                params, new HttpHelper.StringCallback() {
                    @Override
                    public void onFailure() {
                        CommonUtils.showNetworkError(context);
                    }

                    @Override
                    public void onSuccess(String responseInfo) {
                        CommonUtils.log("toTravel->" + responseInfo);
                        try {
                            JSONObject jsonObject = new JSONObject(responseInfo);
                            int ret = jsonObject.getInt("ret");
                            if (ret == 0) {
                                JSONObject data = jsonObject.getJSONObject("data");
                                JSONArray card = data.getJSONArray("card");
                                String titleText = "恭喜获得" + cityName + "明信片一张";
                                // A single postcard uses the singular title and any other count
                                // uses the five-card title.
                                if (num != 1) {
                                    titleText = "恭喜获得5张" + cityName + "明信片";
                                }

                                // Sized by the number requested; card entries are copied in
                                // response order, full-size url for one card and thumbnail for
                                // five.
                                String[] cardUrls = new String[num];
                                for (int i = 0; i < card.length(); i++) {
                                    JSONObject cardObject = card.getJSONObject(i);
                                    if (num == 1) {
                                        cardUrls[i] = cardObject.getString("url");
                                    } else {
                                        cardUrls[i] = cardObject.getString("thumbnail");
                                    }
                                }

                                photoPreviewDialog = new PhotoPreviewDialog.PhotoPreviewDialogBuilder(context, activity)
                                        .setTitle(titleText)
                                        .setImages(cardUrls)
                                        .create();
                                photoPreviewDialog.show();
                                // Re-reads the server state so the ticket counts used by the next
                                // requestTravel check reflect the tickets just spent.
                                fetchUserStatus();
                            } else {
                                CommonUtils.showNetworkError(context);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            CommonUtils.showNetworkError(context);
                        }
                    }
                });
    }

    /**
     * Applies a getUserStatus response to the labels, ticket counts and per-city state. Fields are
     * applied in order, so a parse failure partway keeps the labels and cities already updated.
     * The start flag is true for the cached copy shown at launch, where a failure is silent;
     * otherwise a toast reports it.
     */
    private void updateTicketStatus(String responseInfo, boolean start) {
        try {
            JSONObject jsonObject = new JSONObject(responseInfo);
            JSONObject data = jsonObject.getJSONObject("data");
            int all_card = data.getInt("all_card");
            int user_card = data.getInt("user_card");
            postcardText.setText("已集" + user_card + "/" + all_card);
            int rank = data.getInt("rank");
            // A rank of zero or below means the user has not yet collected every card, so a
            // placeholder is shown instead of a number.
            if (rank > 0) {
                doneText.setText("我是第" + rank + "个集齐");
            } else {
                doneText.setText("我是第???个集齐");
            }
            int complete_stat = data.getInt("complete_stat");
            allDoneText.setText("当前已集人数：" + complete_stat);
            freeTicketCount = data.getInt("free_ticket");
            freeTicketText.setText(freeTicketCount + "张");
            payTicketCount = data.getInt("pay_ticket");
            ticketText.setText(payTicketCount + "张");
            JSONObject process = data.getJSONObject("process");
            // Cities are looked up by id inside the process object and written to the same index
            // in cityStatus and the view arrays; a missing city id throws and ends the loop.
            for (int i = 0; i < EuropeCityConfig.CITY_IDS.length; i++) {
                JSONObject city = process.getJSONObject(EuropeCityConfig.CITY_IDS[i]);
                String city_name = city.getString("city_name");
                int status = city.getInt("status");
                int all_card_c = city.getInt("all_card");
                int user_card_c = city.getInt("user_card");

                cityStatus[i] = new HashMap<String, Object>();
                cityStatus[i].put("name", city_name);
                cityStatus[i].put("status", status);
                cityStatus[i].put("all_card", all_card_c);
                cityStatus[i].put("user_card", user_card_c);

                // Status 1 gets the go image and any other status the waiting image, matching the
                // check in onViewClick.
                if (status == 1) {
                    statusImages[i].setImageResource(R.drawable.eur_iv_go);
                } else {
                    statusImages[i].setImageResource(R.drawable.eur_iv_wait);
                }
                statusTexts[i].setText(user_card_c + "/" + all_card_c + "张");
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (!start) {
                CommonUtils.showToast(context, "数据异常，请稍候重试", Toast.LENGTH_SHORT);
            }
        }
    }

    /**
     * Opens the VIP purchase dialog; the chosen item goes to requestAliOrder or requestWechatOrder
     * with payFor 1.
     */
    public void showVipDialog() {
        vipPayDialog = new PayDialog.PayDialogBuilder(context, activity)
                .setWechatAvailable(wechatInstalled)
                .setRenewal(isVip)
                .setListener(new PayDialog.PayListener() {
                    @Override
                    public void onPayRequested(View view, int position, String money, int payType) {
                        // This payType is the dialog's argument, not the field: 0 means Alipay and
                        // any other value WeChat.
                        if (payType == 0) {
                            requestAliOrder(position, money, 1);
                        } else {
                            requestWechatOrder(position, money, 1);
                        }
                        vipPayDialog.dismiss();
                    }
                })
                .create();
        vipPayDialog.show();
        // Marks the purchase as VIP so the post-payment refresh runs checkVipStatus.
        payType = 1;
    }

    /**
     * Same flow as showVipDialog but sends payFor 3 and sets payType to 2, so after payment only
     * the user status is refreshed.
     */
    public void showTicketDialog() {
        ticketPayDialog = new TicketPayDialog.TicketPayDialogBuilder(context, activity)
                .setWechatInstalled(wechatInstalled)
                .setListener(new TicketPayDialog.TicketPayListener() {
                    @Override
                    public void onItemClick(View view, int position, String money, int payType) {
                        if (payType == 0) {
                            requestAliOrder(position, money, 3);
                        } else {
                            requestWechatOrder(position, money, 3);
                        }
                        ticketPayDialog.dismiss();
                    }
                })
                .create();
        ticketPayDialog.show();
        payType = 2;
    }

    /**
     * Requests the current postcard and ticket state. On ret 0 it caches the raw response, which
     * loadUserStatus shows at the next launch, and then applies it with start false so parse
     * failures are reported.
     */
    private void fetchUserStatus() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("openid", openId);
        params.put("channelid", "2001");
        HttpHelper.postForm(context, "https://online.service.example/index.php?mod=maideurope&act=getUserStatus",
                params, new HttpHelper.StringCallback() {
                    @Override
                    public void onFailure() {
                        CommonUtils.showNetworkError(context);
                    }

                    @Override
                    public void onSuccess(String responseInfo) {
                        CommonUtils.log("userStatus->" + responseInfo);
                        try {
                            JSONObject jsonObject = new JSONObject(responseInfo);
                            int ret = jsonObject.getInt("ret");
                            if (ret == 0) {
                                // The whole response is cached, not just the parsed fields, so
                                // updateTicketStatus can parse it again later.
                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putString("user_status", responseInfo);
                                editor.commit();
                                updateTicketStatus(responseInfo, false);
                            } else {
                                CommonUtils.showNetworkError(context);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            CommonUtils.showNetworkError(context);
                        }
                    }
                });
    }

    /**
     * Shows the cached status at once if there is one, then always asks the server. It needs prefs
     * and the views from initData and initViews to be set.
     */
    private void loadUserStatus() {
        String responseInfo = prefs.getString("user_status", "");
        // An empty string means nothing has been cached yet, so only the network request runs.
        if (!responseInfo.isEmpty()) {
            updateTicketStatus(responseInfo, true);
        }
        fetchUserStatus();
    }

    /**
     * 查询会员信息
     */
    private void checkVipStatus() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("platformid", platformId);
        params.put("openid", openId);
        params.put("channelid", "2001");
        HttpHelper.postForm(EuropeActivity.this, "https://www.service.example/index.php?mod=maidpayment&act=getVIPInfo",
                params, new HttpHelper.StringCallback() {
                    @Override
                    public void onFailure() {
                        CommonUtils.showNetworkError(context);
                    }

                    @Override
                    public void onSuccess(String responseInfo) {
                        CommonUtils.log("checkVIP->" + responseInfo);
                        try {
                            JSONObject jsonObject = new JSONObject(responseInfo);
                            int ret = jsonObject.getInt("ret");
                            if (ret == 0) {
                                long starttime = jsonObject.getLong("starttime");
                                long endtime = jsonObject.getLong("endtime");
                                long servertime = jsonObject.getLong("servertime");
                                int rechargegift = jsonObject.getInt("recharge_gift");
                                int fee = jsonObject.getInt("fee");
                                // Expiry is compared with the server's clock from the same
                                // response, not the device clock, so a wrong phone time doesn't
                                // change the result.
                                if (endtime > servertime) {
                                    CommonUtils.setVipState(context, true);
                                    SharedPreferences.Editor editor = prefs.edit();
                                    // These are the keys initData reads, so the next launch starts
                                    // with this VIP state.
                                    editor.putBoolean("sdpovkstmwtm", true);
                                    editor.putLong("jsfaiukaekq", endtime);
                                    editor.putLong("dasdasdfda", starttime);
                                    editor.putInt("vip_recharge", rechargegift);
                                    editor.putInt("feeafedfeaddf", fee);
                                    editor.commit();
                                    isVip = true;
                                } else {
                                    SharedPreferences.Editor editor = prefs.edit();
                                    editor.putBoolean("sdpovkstmwtm", false);
                                    editor.putLong("jsfaiukaekq", 0l);
                                    editor.putLong("dasdasdfda", 0l);
                                    editor.commit();
                                    CommonUtils.setVipState(context, false);
                                    isVip = false;
                                }
                            } else {
                                // A non-zero ret marks the user as non-VIP for this session but
                                // leaves the stored prefs as they were.
                                CommonUtils.setVipState(context, false);
                                isVip = false;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            CommonUtils.showNetworkError(context);
                        }
                    }
                });
    }

    /**
     * Creates an Alipay order on the server and, on ret 0, starts payment with the returned
     * orderInfo. The dialog position goes out as total_fee.
     */
    private void requestAliOrder(int total_fee, final String money, int payFor) {
        // A position of 0 is sent as 1, so positions 0 and 1 both produce total_fee 1.
        if (total_fee == 0) total_fee = 1;
        final String trade_body = "聊天女仆" + money + "会员增值服务";
        Map<String, String> params = new HashMap<String, String>();
        params.put("openid", openId);
        params.put("channelid", "2001");
        params.put("platformid", platformId);
        params.put("total_fee", total_fee + "");
        params.put("trade_body", trade_body);
        params.put("trade_type", "APP");
        // 1 for VIP and 3 for tickets, as passed by the two dialog listeners.
        params.put("payfor", payFor + "");
        HttpHelper.postForm(context, "https://www.service.example/index.php?mod=maidpayment&act=AliOrder", params,
                new HttpHelper.StringCallback() {
            @Override
            public void onFailure() {
                CommonUtils.showNetworkError(context);
            }

            @Override
            public void onSuccess(String responseInfo) {
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo);
                    int retCode = jsonObject.getInt("ret");
                    if (retCode == 0) {
                        final String orderInfo = jsonObject.getString("orderInfo");
                        CommonUtils.showToast(context, "下单成功，开始支付", Toast.LENGTH_SHORT);
                        startAliPay(orderInfo);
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

    /**
     * PayTask.pay blocks until the payment UI finishes, so it runs on a new thread. The result
     * string is sent to the handler as message 0, which calls handleAliResult on the main thread.
     */
    private void startAliPay(final String orderInfo) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                PayTask payTask = new PayTask(activity);
                String result = payTask.pay(orderInfo, true);
                Message message = new Message();
                message.what = 0;
                message.obj = result;
                handler.sendMessage(message);
            }
        });
        thread.start();
    }

    /**
     * Reads the resultStatus field of the Alipay result. "9000" is success and "8000" is still
     * being confirmed; both schedule refreshAfterPay. Any other value only shows a failure toast.
     */
    private void handleAliResult(String resultString) {
        PayResult payResult = new PayResult(resultString);
        String resultStatus = payResult.getResultStatus();
        if (resultStatus.equals("9000")) {
            CommonUtils.showToast(context, "支付成功，请耐心等待处理结果", Toast.LENGTH_LONG);
            // The status query waits 3000 ms, or 5000 ms for a pending result.
            handler.postDelayed(refreshAfterPay, 3000);
        } else {
            if (TextUtils.equals(resultStatus, "8000")) {
                CommonUtils.showToast(context, "支付结果确认中，请耐心等待处理结果", Toast.LENGTH_LONG);
                handler.postDelayed(refreshAfterPay, 5000);
            } else {
                CommonUtils.showToast(context, "支付失败", Toast.LENGTH_LONG);
            }
        }
    }

    /**
     * Runs on the handler after a payment; payType 1 re-checks VIP state and any other value
     * refreshes postcard and ticket status.
     */
    private final Runnable refreshAfterPay = new Runnable() {
        @Override
        public void run() {
            if (payType == 1) {
                checkVipStatus();
                return;
            }
            fetchUserStatus();
        }
    };

    /**
     * Created and registered in onCreate, before startWechatPay can use it.
     */
    IWXAPI wxApi;
    private boolean wechatInstalled;

    /**
     * Same order request as requestAliOrder, but for WeChat: it stops early without WeChat
     * installed and keeps the returned prepay id, order id and creation time for startWechatPay.
     * It does not turn a total_fee of 0 into 1.
     */
    private void requestWechatOrder(int total_fee, final String money, int payFor) {
        if (!wechatInstalled) {
            boolean record = prefs.getBoolean("vip_no_wechat_record", false);
            // The stored flag limits the no-WeChat event to one report per install, while the
            // toast shows on every attempt.
            if (!record) {
                StatService.onEvent(context, "200370", "noWecahtNoPay", 1);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("vip_no_wechat_record", true);
                editor.commit();
            }
            CommonUtils.showToast(context, "没有安装微信，无法完成支付", Toast.LENGTH_LONG);
            return;
        }

        final String trade_body = "聊天女仆" + money + "会员增值服务";
        Map<String, String> params = new HashMap<String, String>();
        params.put("openid", openId);
        params.put("channelid", "2001");
        params.put("platformid", platformId);
        params.put("total_fee", total_fee + "");
        params.put("trade_body", trade_body);
        params.put("trade_type", "APP");
        params.put("payfor", payFor + "");
        HttpHelper.postForm(context, "https://www.service.example/index.php?mod=maidpayment&act=WxOrder", params,
                new HttpHelper.StringCallback() {
            @Override
            public void onFailure() {
                CommonUtils.showNetworkError(context);
                StatService.onEvent(context, "200382", "failToprePay", 1);
            }

            @Override
            public void onSuccess(String responseInfo) {
                CommonUtils.log("wechat->" + responseInfo);
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo);
                    int retCode = jsonObject.getInt("ret");
                    if (retCode == 0) {
                        prepayId = jsonObject.getString("prepay_id");
                        orderId = jsonObject.getString("orderid");
                        createTime = jsonObject.getLong("createtime");
                        // The prepay and order ids are also stored in prefs, where they last
                        // beyond this activity instance.
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("wechat_prepay_id", prepayId);
                        editor.putString("wechat_order_id", orderId);
                        editor.commit();
                        CommonUtils.showToast(context, "下单成功，开始支付", Toast.LENGTH_SHORT);
                        startWechatPay(prepayId, createTime);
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


    /**
     * Builds and sends the WeChat payment request. The six values in the map must match the PayReq
     * fields exactly, because the sign is computed over the map and the request carries those same
     * values.
     */
    private void startWechatPay(String prepayId, long createTime) {
        String nonceStr = CommonUtils.getNonceStr();
        // The timestamp comes from the server's createtime, not the device clock.
        String timeStamp = CommonUtils.getTimeStamp(createTime);
        // Must be the same app id that onCreate passes to registerApp.
        final String appId = "YOUR_WECHAT_APP_ID";
        final String partnerId = "YOUR_WECHAT_PARTNER_ID";

        Map<String, String> param = new HashMap<String, String>();
        param.put("appid", appId);
        param.put("partnerid", partnerId);
        param.put("prepayid", prepayId);
        param.put("package", "Sign=WXPay");
        param.put("noncestr", nonceStr);
        param.put("timestamp", timeStamp);
        String sign = CommonUtils.getSign(param);

        PayReq req = new PayReq();
        req.appId = appId;
        req.partnerId = partnerId;
        req.prepayId = prepayId;
        req.packageValue = "Sign=WXPay";
        req.nonceStr = nonceStr;
        req.timeStamp = timeStamp;
        req.sign = sign;
        wxApi.sendReq(req);
    }

    /**
     * Holds the activity through a WeakReference, so a message still queued after the activity is
     * gone doesn't keep it in memory and is simply dropped.
     */
    static class ActivityHandler extends Handler {
        WeakReference<Activity> activityRef;

        public ActivityHandler(Activity activity) {
            activityRef = new WeakReference<Activity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            EuropeActivity activity = (EuropeActivity) activityRef.get();
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                case 0:
                    // Message 0 is the only type handled; startAliPay sends it with the raw result
                    // string as obj.
                    activity.handleAliResult(msg.obj.toString());
                    break;
            }
        }
    }

    /**
     * Splits an Alipay result string into parts separated by ";", each written as key={value}, and
     * keeps the resultStatus, result and memo values.
     */
    class PayResult {
        private String resultStatus;
        private String result;
        private String memo;

        public PayResult(String rawResult) {
            // An empty or null input leaves all three fields null.
            if (TextUtils.isEmpty(rawResult)) {
                return;
            }
            String[] resultParams = rawResult.split(";");
            for (String resultParam : resultParams) {
                if (resultParam.startsWith("resultStatus")) {
                    resultStatus = parseField(resultParam, "resultStatus");
                }
                if (resultParam.startsWith("result")) {
                    result = parseField(resultParam, "result");
                }
                if (resultParam.startsWith("memo")) {
                    memo = parseField(resultParam, "memo");
                }
            }
        }

        /**
         * Takes the text after "field={" up to the last "}" in the piece. For "memo={ok}" the key
         * "memo={" is found at 0 with length 6, and the last "}" is at 8, so substring(6, 8)
         * returns "ok".
         */
        private String parseField(String param, String field) {
            String key = field + "={";
            return param.substring(param.indexOf(key) + key.length(), param.lastIndexOf("}"));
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

    /**
     * WeChat availability is checked before super.onCreate, so wechatInstalled is set by the time
     * any dialog reads it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        wechatInstalled = true;
        wxApi = WXAPIFactory.createWXAPI(this, null);
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
        if (!wxApi.isWXAppInstalled()) {
            wechatInstalled = false;
        }

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);

        // Runs after super.onCreate because it uses prefs and the status views.
        loadUserStatus();
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatService.onResume(this);
        // Registers this screen with the application object on every resume.
        GarsatoApplication.getInstance().setActivity(this);

        // -99 means no pending WeChat result. Any other stored value is handled once, because the
        // key is reset to -99 before acting on it, so a later resume won't repeat the refresh.
        int wechat_pay_result = prefs.getInt("wechat_pay_result", -99);
        if (wechat_pay_result == -99) {
            return;
        }

        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("wechat_pay_result", -99);
        editor.commit();

        switch (wechat_pay_result) {
            // 0 refreshes VIP or user status according to payType, like refreshAfterPay; -1 and -2
            // only clear the stored result.
            case 0:
                if (payType == 1) {
                    checkVipStatus();
                    return;
                }
                fetchUserStatus();
                break;
            case -1:
            case -2:
                break;
        }
    }
}
