/*
 * Lets the user give gifts from per-gift counts, draw new gifts using free or paid counts, and buy
 * more counts. onCreate binds views, prepares preferences and the payment handler, then loads the
 * user record; each successful load rebuilds the counts, labels and grid and may show the
 * mood-change dialog. Tapping a cell sends that gift and the taohuo button asks the server for a
 * draw, each reloading the user on success. Purchases go either to an Alipay order paid on a
 * worker thread and reported through PayResultHandler, or to a WeChat order whose result onResume
 * reads from preferences.
 */
package com.garsato.activity.summerLove;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alipay.sdk.app.PayTask;
import com.baidu.mobstat.StatService;
import com.google.gson.Gson;
import com.garsato.activity.R;
import com.garsato.bean.love.LoveTaohuoBean;
import com.garsato.bean.love.LoveUserInfo;
import com.garsato.bean.request.BaseInfoReq;
import com.garsato.bean.request.SendGiftReq;
import com.garsato.util.CommonUtils;
import unnamed.WindowUtils;
import unnamed.WechatPayManager;
import com.garsato.widget.PayDialog;
import com.tencent.mm.opensdk.modelpay.PayReq;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.garsato.activity.HttpConfig;
import unnamed.ApiCallback;
import unnamed.ApiClient;

/**
 * 送礼物Activity
 */

public class SummerLoveGiftActivity extends Activity {

    /**
     * Display names indexed by server gift id minus one, used by showTaohuoResult to label drawn
     * gifts; for example gift id 2 maps to index 1, the second name.
     */
    private static final String[] giftNames = {"面膜", "玫瑰花", "衣服", "平板", "HelloKitty", "跑车", "恋爱之星"};

    /**
     * Drawables for the grid cells in display order; the array length sets the cell count, and
     * cell position p pairs with entry p of giftCounts and with gift id p + 1 in sendGift.
     */
    private static final int[] giftImages = {R.drawable.summer_love_gift_01, R.drawable.summer_love_gift_02,
            R.drawable.summer_love_gift_03, R.drawable.summer_love_gift_04, R.drawable.summer_love_gift_05,
            R.drawable.summer_love_gift_06};

    /**
     * Digit images for 0 to 9, indexed by a single decimal digit of the mood change in
     * showMoodDialog.
     */
    private static final int[] moodImages = {R.drawable.summer_love_mood_up_0, R.drawable.summer_love_mood_up_1,
            R.drawable.summer_love_mood_up_2, R.drawable.summer_love_mood_up_3, R.drawable.summer_love_mood_up_4,
            R.drawable.summer_love_mood_up_5, R.drawable.summer_love_mood_up_6, R.drawable.summer_love_mood_up_7,
            R.drawable.summer_love_mood_up_8, R.drawable.summer_love_mood_up_9};

    /**
     * Filled by SummerLoveGiftActivity_ViewBinding when ButterKnife.bind runs in onCreate;
     * refreshCountView sets this root visible once user data has arrived.
     */
    @BindView(R.id.cl_root)
    ConstraintLayout mLayoutRoot;
    @BindView(R.id.iv_back)
    ImageView mImgBack;
    @BindView(R.id.btn_taohuo)
    Button mBtnTaohuo;
    @BindView(R.id.tv_free_count)
    TextView mTxtFreeCount;
    @BindView(R.id.tv_paid_count)
    TextView mTxtPaidCount;
    @BindView(R.id.btn_buy)
    Button mBtnBuyCount;
    @BindView(R.id.gv_gift)
    GridView mGridView;

    /**
     * Replaced by initGrid on every successful user-info load, so the grid redraws from the counts
     * of the latest load.
     */
    GiftAdapter2 giftAdapter;

    /**
     * Per-gift counts in gift order A to F, where index p pairs with grid cell p. The list stays
     * empty until the first user-info load fills it, which is also the point at which the grid
     * first gets an adapter.
     */
    private List<Integer> giftCounts;
    Context context;
    /**
     * The "robot_talk" preferences, which hold the stored open id, the one-time no-WeChat stat
     * flag and the WeChat pay result that onResume reads.
     */
    SharedPreferences prefs;
    // 支付宝
    private String openId;
    /**
     * Handler created on the main thread; it receives the Alipay result from the payment thread
     * and schedules the delayed reload.
     */
    private PayResultHandler payHandler;
    // 微信
    private boolean wxInstalled;

    // 用户信息
    LoveUserInfo.ResultBean.UserBean userInfo;
    /**
     * Dialogs are kept in fields so each show method can skip opening a second copy while one is
     * showing, and so onDestroy can dismiss them.
     */
    private AlertDialog resultDialog;
    private AlertDialog noGiftDialog;
    private AlertDialog moodDialog;

    PayDialog payChoiceDialog;

    /**
     * Views must be bound before initData and initListeners use them, and giftCounts must exist
     * before the load callback fills it, hence this order.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.summer_love_gift_activity);
        ButterKnife.bind(this);
        initData();
        initListeners();
        loadUserInfo(false);
    }

    /**
     * Dismisses any dialog still showing as the activity goes away.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (resultDialog != null) {
            resultDialog.dismiss();
        }
        if (noGiftDialog != null) {
            noGiftDialog.dismiss();
        }
        if (moodDialog != null) {
            moodDialog.dismiss();
        }

        if (payChoiceDialog != null) {
            payChoiceDialog.dismiss();
        }
    }

    /**
     * The back key does nothing here; leaving the screen goes through the back image in onClick,
     * which starts SummerLoveActivity and finishes this one.
     */
    @Override
    public void onBackPressed() {
    }

    @OnClick({R.id.iv_back, R.id.btn_taohuo, R.id.btn_buy})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                // 返回
                startActivity(new Intent(SummerLoveGiftActivity.this, SummerLoveActivity.class));
                // Applied right after startActivity so that transition slides in from the left.
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                finish();
                break;
            case R.id.btn_taohuo:
                // 淘货
                onTaohuoClick();
                break;
            case R.id.btn_buy:
                // 购买
                showPayChoiceDialog();
                break;
        }
    }

    // 获取用户信息
    private void loadUserInfo(boolean showMoodChange) {
        // showMoodChange is false for the first load in onCreate and true after a send, a draw or
        // a payment, so the mood dialog appears only for changes the user just caused.
        ApiClient.post(SummerLoveGiftActivity.this, buildRequestJson("summerlove.user_info"), new ApiCallback() {
            @Override
            public void onFailure(String message) {
                CommonUtils.showToast(context, "获取数据失败", Toast.LENGTH_LONG);
            }

            @Override
            public void onSuccess(String response) {
                // An empty body leaves the screen unchanged. A non-empty body replaces userInfo,
                // then rebuilds counts, labels and grid in that order, since the new adapter reads
                // giftCounts.
                if (!TextUtils.isEmpty(response)) {
                    final LoveUserInfo loveUserInfo = new Gson().fromJson(response, LoveUserInfo.class);
                    userInfo = loveUserInfo.getResult().getUser();
                    fillGiftCounts();
                    refreshCountView();
                    initGrid();
                    // A zero change shows nothing; otherwise the value is cast to int before
                    // showMoodDialog splits it into digits.
                    if (showMoodChange && loveUserInfo.getResult().getMood_change() != 0) {
                        showMoodDialog((int) loveUserInfo.getResult().getMood_change());
                    }
                }
            }
        });
    }

    // 构建请求体
    private String buildRequestJson(String method) {
        // Wraps the method name, the current open id and the fixed channel id in a BaseInfoReq and
        // serializes it with Gson; the user-info and draw requests both go through here.
        String openId = HttpConfig.getOpenid(SummerLoveGiftActivity.this);
        BaseInfoReq req = new BaseInfoReq();
        BaseInfoReq.ParamsBean paramsBean = new BaseInfoReq.ParamsBean();
        paramsBean.setOpenid(openId);
        paramsBean.setChannelid("2001");
        req.setMethod(method);
        req.setParams(paramsBean);
        return new Gson().toJson(req);
    }


    // 显示好感度变化
    private void showMoodDialog(int moodChangeCount) {
        // Returns early while a mood dialog is already showing, so a change that arrives during
        // that time is not displayed.
        if (moodDialog != null && moodDialog.isShowing()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.CommonDialogStyle);
        View view = View.inflate(this, R.layout.summer_love_dialog_send_gift, null);
        ImageButton ibClose = (ImageButton) view.findViewById(R.id.ib_close);
        ImageView ivMoodChangeCount1 = (ImageView) view.findViewById(R.id.iv_mood_change_count1);
        ImageView ivMoodChangeCount2 = (ImageView) view.findViewById(R.id.iv_mood_change_count2);
        // Values below 10 use one digit image and hide the second. Larger values are split into
        // tens and units; for example 23 gives shi 2 and ge 3, shown as two images.
        if (moodChangeCount < 10) {
            ivMoodChangeCount1.setImageResource(moodImages[moodChangeCount]);
            ivMoodChangeCount2.setVisibility(View.GONE);
        } else {
            int shi = moodChangeCount / 10;
            int ge = moodChangeCount % 10;
            ivMoodChangeCount2.setVisibility(View.VISIBLE);
            ivMoodChangeCount1.setImageResource(moodImages[shi]);
            ivMoodChangeCount2.setImageResource(moodImages[ge]);
        }
        builder.setView(view);
        moodDialog = builder.create();
        // Outside taps don't close the dialog; the close button dismisses it.
        moodDialog.setCanceledOnTouchOutside(false);
        ibClose.setOnClickListener(v -> moodDialog.dismiss());
        moodDialog.show();
        WindowUtils.setDialogSize(this, moodDialog);

    }

    /**
     * context points at this activity and is used for toasts inside callbacks. The openId field
     * comes from the stored QQ open id preference (default empty) and is used only for order
     * creation, while the gift and info requests take HttpConfig.getOpenid instead.
     */
    private void initData() {
        context = this;
        prefs = getSharedPreferences("robot_talk", Context.MODE_PRIVATE);
        wxInstalled = WechatPayManager.getInstance(this).isWxInstalled();
        openId = prefs.getString("account_qq_openid", "");
        payHandler = new PayResultHandler(this);
        wxInstalled = WechatPayManager.getInstance(this).isWxInstalled();
        giftCounts = new ArrayList<>();
    }

    private void initListeners() {
        // A tap on cell position p gives gift id p + 1 through sendGift.
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                sendGift(position);
            }
        });
    }


    /**
     * Rebuilds giftCounts in place from fields A to F, so index 0 holds A and lines up with the
     * first grid image and gift id 1.
     */
    final void fillGiftCounts() {
        giftCounts.clear();
        LoveUserInfo.ResultBean.UserBean.GiftBean gift = userInfo.getGift();
        giftCounts.add(gift.getA());
        giftCounts.add(gift.getB());
        giftCounts.add(gift.getC());
        giftCounts.add(gift.getD());
        giftCounts.add(gift.getE());
        giftCounts.add(gift.getF());
    }

    /**
     * Writes the free and paid counts that onTaohuoClick checks before drawing.
     */
    final void refreshCountView() {
        mLayoutRoot.setVisibility(View.VISIBLE);
        mTxtFreeCount.setText(String.valueOf(userInfo.getFree_gift()));
        mTxtPaidCount.setText(String.valueOf(userInfo.getPaid_gift()));
    }

    /**
     * A new adapter on each call makes the grid redraw every cell from the refreshed giftCounts.
     */
    final void initGrid() {
        giftAdapter = new GiftAdapter2();
        mGridView.setAdapter(giftAdapter);
    }


    /**
     * A zero count for the tapped cell opens the no-gift dialog and sends no request. Otherwise
     * the server is asked to give gift id position + 1; for example the third cell sends giftid 3.
     */
    private void sendGift(int posotion) {
        if (giftCounts.get(posotion) == 0) {
            showNoGiftDialog();
            return;
        }

        String openId = HttpConfig.getOpenid(SummerLoveGiftActivity.this);
        SendGiftReq req = new SendGiftReq();
        SendGiftReq.ParamsBean paramsBean = new SendGiftReq.ParamsBean();
        paramsBean.setOpenid(openId);
        paramsBean.setChannelid("2001");
        paramsBean.setGiftid(posotion + 1);
        req.setMethod("summerlove.giving_gift");
        req.setParams(paramsBean);

        ApiClient.post(SummerLoveGiftActivity.this, new Gson().toJson(req), new ApiCallback() {
            @Override
            public void onFailure(String message) {
                CommonUtils.showToast(context, "赠送失败", Toast.LENGTH_LONG);
            }

            @Override
            public void onSuccess(String response) {
                // Only errno 0 counts as success and triggers a reload with the mood dialog.
                // optInt reads a missing errno as 0. Any other errno, unparsable JSON or an empty
                // body shows the failure toast.
                if (!TextUtils.isEmpty(response)) {
                    try {
                        JSONObject object = new JSONObject(response);
                        int errno = object.optInt("errno");
                        if (errno == 0) {
                            loadUserInfo(true);
                        } else {
                            CommonUtils.showToast(context, "赠送失败", Toast.LENGTH_LONG);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        CommonUtils.showToast(context, "赠送失败", Toast.LENGTH_LONG);
                    }
                } else {
                    CommonUtils.showToast(context, "赠送失败", Toast.LENGTH_LONG);
                }
            }
        });

    }

    /**
     * Joins each drawn gift as name, "×" and amount, with two spaces between entries, then cuts
     * the trailing two spaces. For example, ids 2 and 1 with amounts 1 and 3 give "玫瑰花 ×1  面膜 ×3".
     */
    private void showTaohuoResult(List<LoveTaohuoBean.ResultBean.GiftBean> gifts) {
        if (resultDialog != null && resultDialog.isShowing()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.CommonDialogStyle);
        View view = View.inflate(this, R.layout.summer_love_tao_huo_result, null);
        ImageButton ibClose = (ImageButton) view.findViewById(R.id.ib_close);
        TextView tvContent = (TextView) view.findViewById(R.id.tv_content);
        String result = "";
        for (int i = 0; i < gifts.size(); i++) {
            LoveTaohuoBean.ResultBean.GiftBean giftBean = gifts.get(i);
            // Server gift ids start at 1, hence the minus one when indexing giftNames.
            String s = giftNames[giftBean.getGiftid() - 1] + " ×" + giftBean.getAmount();
            result += s + "  ";
        }
        tvContent.setText(result.substring(0, result.length() - 2));
        builder.setView(view);
        resultDialog = builder.create();
        resultDialog.setCanceledOnTouchOutside(false);
        ibClose.setOnClickListener(v -> resultDialog.dismiss());
        resultDialog.show();
        WindowUtils.setDialogSize(this, resultDialog);
    }

    /**
     * Shared by sendGift for an empty cell and by onTaohuoClick for server error "203"; only one
     * copy is shown at a time.
     */
    private void showNoGiftDialog() {
        if (noGiftDialog != null && noGiftDialog.isShowing()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.CommonDialogStyle);
        View view = View.inflate(this, R.layout.summer_love_common_dialog, null);
        ImageButton ibClose = (ImageButton) view.findViewById(R.id.summer_love_common_dialog_ib_close);
        TextView tvContent = (TextView) view.findViewById(R.id.summer_love_common_dialog_tv_content);
        tvContent.setText(R.string.summer_love_no_gift);
        builder.setView(view);
        noGiftDialog = builder.create();
        noGiftDialog.setCanceledOnTouchOutside(false);
        ibClose.setOnClickListener(v -> noGiftDialog.dismiss());
        noGiftDialog.show();
        WindowUtils.setDialogSize(this, noGiftDialog);

    }

    private void onTaohuoClick() {
        // 百度统计
        StatService.onEvent(context, "824005", "OnTaohuoButtonClick");

        // With neither free nor paid counts left, the purchase dialog opens instead of a draw
        // request.
        if (userInfo.getFree_gift() <= 0 && userInfo.getPaid_gift() <= 0) {
            showPayChoiceDialog();
            return;
        }
        ApiClient.post(SummerLoveGiftActivity.this, buildRequestJson("summerlove.getting_gift"), new ApiCallback() {
            @Override
            public void onFailure(String message) {
                CommonUtils.showToast(context, "获取数据失败", Toast.LENGTH_LONG);
            }

            @Override
            public void onSuccess(String response) {
                if (!TextUtils.isEmpty(response)) {
                    final LoveTaohuoBean loveTaohuoBean = new Gson().fromJson(response, LoveTaohuoBean.class);
                    // On error "0" the drawn gifts are shown and the user is reloaded with mood
                    // display, so the result and mood dialogs can both appear; "203" opens the
                    // no-gift dialog.
                    if (loveTaohuoBean.getResult().getError().equals("0")) {
                        // 淘货成功
                        List<LoveTaohuoBean.ResultBean.GiftBean> gifts = loveTaohuoBean.getResult().getGift();
                        showTaohuoResult(gifts);
                        loadUserInfo(true);

                    } else if (loveTaohuoBean.getResult().getError().equals("203")) {
                        showNoGiftDialog();
                    }
                }
            }
        });
    }


    /**
     * 微信支付
     *
     * @param prepayId  微信后台返回的 预付单号
     * @param timeStamp 检验签名时间戳
     */
    final void startWechatPay(String prepayId, long timeStamp) {
        // The nonce and timestamp strings are computed once because the same values must appear
        // both in the signed map and in the PayReq.
        String nonceStr = CommonUtils.getNonceStr();
        String timeStampStr = CommonUtils.getTimeStamp(timeStamp);
        Map<String, String> map = new HashMap<>();
        map.put("appid", "YOUR_WECHAT_APP_ID");
        map.put("partnerid", "YOUR_WECHAT_PARTNER_ID");
        map.put("prepayid", prepayId);
        map.put("package", "Sign=WXPay");
        map.put("noncestr", nonceStr);
        map.put("timestamp", timeStampStr);
        // The map uses the lowercase parameter names for signing, and PayReq carries the same
        // values under its own field names before the request is sent through the WeChat API.
        String sign = CommonUtils.getSign(map);

        PayReq req = new PayReq();
        req.appId = "YOUR_WECHAT_APP_ID";
        req.partnerId = "YOUR_WECHAT_PARTNER_ID";
        req.prepayId = prepayId;
        req.packageValue = "Sign=WXPay";
        req.nonceStr = nonceStr;
        req.timeStamp = timeStampStr;
        req.sign = sign;
        WechatPayManager.getInstance(this).getApi().sendReq(req);
    }

    /**
     * 从后台获取订单信息
     * 支付宝
     *
     * @param amount 金额
     * @param title  订单标题
     */
    final void buyChatValueService(int amount, String title, String wish) {
        // A zero amount from the price dialog is raised to 1 before the order is created.
        if (amount == 0) {
            amount = 1;
        }
        final String finalTitle = "聊天女仆" + title + "增值服务";
        // Pay type 0 requests an Alipay order; on errno 0 the alipay_order_info string is passed
        // to payWithAlipay. getInt and getJSONObject throw JSONException on a missing key, which
        // is caught and logged.
        ApiClient.createOrder(this, amount, openId, finalTitle, wish, 0, new ApiCallback() {
            @Override
            public void onFailure(String message) {
                CommonUtils.showToast(context, "数据获取失败", Toast.LENGTH_LONG);
            }

            @Override
            public void onSuccess(String response) {
                if (!TextUtils.isEmpty(response)) {
                    try {
                        JSONObject objects = new JSONObject(response);
                        int errno = objects.getInt("errno");
                        if (errno == 0) {
                            JSONObject result = objects.getJSONObject("result");
                            String orderInfo = result.getString("alipay_order_info");
                            payWithAlipay(orderInfo);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

    }


    /**
     * 从后台获取订单信息
     * 微信
     *
     * @param amount 金额
     * @param title  订单标题
     */
    final void buyMembershipService(int amount, String title, String wish) {
        // 还没有安装微信
        if (!WechatPayManager.getInstance(this).isWxInstalled()) {
            // 记录一下数据
            if (!prefs.getBoolean("vip_no_wechat_record", false)) {
                // The stat event is recorded only once while the vip_no_wechat_record flag stays
                // set; commit writes the flag synchronously.
                StatService.onEvent(context, "200370", "noWecahtNoPay", 1);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("vip_no_wechat_record", true);
                editor.commit();
            }
            CommonUtils.showToast(context, "没有安装微信，无法完成支付", Toast.LENGTH_LONG);
            return;
        }
        String titleValue = "聊天女仆" + title + "会员增值服务";
        // Pay type 1 requests a WeChat order. On errno 0 the prepay id and server timestamp go to
        // startWechatPay and the method returns early, while an empty body, another errno or a
        // parse error all fall through to the failure toast.
        ApiClient.createOrder(this, amount, openId, titleValue, wish, 1, new ApiCallback() {
            @Override
            public void onFailure(String message) {
                CommonUtils.showToast(context, "数据获取失败", Toast.LENGTH_LONG);
            }

            @Override
            public void onSuccess(String response) {
                if (!TextUtils.isEmpty(response)) {

                    try {
                        JSONObject obj = new JSONObject(response);
                        int errno = obj.getInt("errno");
                        if (errno == 0) {
                            JSONObject result = obj.getJSONObject("result");
                            String prepayId = result.getString("wx_prepay_id");
                            long timeStamp = result.getLong("timestamp");
                            startWechatPay(prepayId, timeStamp);
                            return;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                CommonUtils.showToast(context, "数据获取失败", Toast.LENGTH_LONG);
            }
        });
    }

    final void payWithAlipay(final String orderInfo) {
        // PayTask.pay blocks until the payment ends, so it runs on a new thread. The raw result
        // string is posted as message 0 to payHandler, which calls handleAlipayResult on the main
        // thread.
        Thread thread = new Thread(() -> {
            PayTask alipay = new PayTask(this);
            String result = alipay.pay(orderInfo, true);
            Message msg = new Message();
            msg.what = 0;
            msg.obj = result;
            payHandler.sendMessage(msg);
        });
        thread.start();
    }


    private void handleAlipayResult(String rawResult) {
        PayResult payResult = new PayResult(rawResult);
        String resultStatus = payResult.getResultStatus();
        long time;
        // Status "9000" shows the success toast and reloads after 3000 ms, and "8000" shows the
        // pending toast and reloads after 5000 ms. Any other status shows the failure toast and
        // returns without a reload.
        if (resultStatus.equals("9000")) {
            CommonUtils.showToast(context, "支付成功，请耐心等待处理结果", Toast.LENGTH_LONG);
            time = 3000;
        } else if (resultStatus.equals("8000")) {
            CommonUtils.showToast(context, "支付结果确认中，请耐心等待处理结果", Toast.LENGTH_LONG);
            time = 5000;
        } else {
            CommonUtils.showToast(context, "支付失败", Toast.LENGTH_LONG);
            return;
        }
        // The delayed reload runs through payHandler and shows any mood change.
        payHandler.postDelayed(() -> loadUserInfo(true), time);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // -99 marks "no pending WeChat result". The stored value is reset before it is acted on,
        // so each result is handled once; only 0 triggers a reload, while -1 and -2 are consumed
        // without action.
        int data = prefs.getInt("wechat_pay_result", -99);
        if (data != -99) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("wechat_pay_result", -99);
            editor.commit();
            switch (data) {
                case -2:
                    break;
                case -1:
                    break;
                case 0:
                    loadUserInfo(true);
                    break;
            }
        }
    }

    private void showPayChoiceDialog() {
        if (payChoiceDialog != null && payChoiceDialog.isShowing()) {
            return;
        }
        // 价格列表  设置给对话框
        String priceList = "[{\"id\":1,\"time\":\"买5送2\",\"discount\":1,\"tag\":2,\"end\":\"\",\"normalMoney\":\"2.5\",\"discountMoney\":\"2.5\",\"tip\":\"\"}," +
                "{\"id\":2,\"time\":\"买3送1\",\"discount\":1,\"tag\":0,\"end\":\"\",\"normalMoney\":1.5,\"discountMoney\":\"1.5\",\"tip\":\"\"}," +
                "{\"id\":3,\"time\":\"1张次数卡\",\"discount\":0,\"tag\":0,\"end\":\"\",\"normalMoney\":0.5,\"discountMoney\":\"0.5\",\"tip\":\"\"}]";
        // The JSON price list is passed to PayDialog as its configuration. wxInstalled decides
        // whether WeChat is offered, and the listener's money and time values become the order
        // amount and title.
        payChoiceDialog = new PayDialog.PayDialogBuilder(this, this)
                .setWechatAvailable(wxInstalled)
                .setConfigs(priceList)
                .setPayListener((view, money, time, payWay) -> {
                    // Pay way 0 goes through Alipay, the other through the WeChat path.
                    if (payWay == 0) {
                        buyChatValueService(money, "送礼次数", "");
                    } else {
                        buyMembershipService(money, time, "");
                    }
                })
                .create();
        payChoiceDialog.show();
    }

    /**
     * Holds one grid cell's count text and image; the constructor binds them through the generated
     * holder binding class.
     */
    class GiftViewHolder {
        @BindView(R.id.tv_count)
        TextView mTxtCount;
        @BindView(R.id.iv_gift)
        ImageView mImgGift;

        public GiftViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

    /**
     * Grid adapter with one cell per entry of giftImages. getView inflates a new cell or reuses
     * one, keeping its holder as the view tag, then fills the image and count for the position.
     */
    class GiftAdapter2 extends BaseAdapter {
        /**
         * Set by getView just before bindView reads it, so bindView only sees the holder of the
         * cell currently being built.
         */
        private GiftViewHolder holder;

        @Override
        public int getCount() {
            return giftImages.length;
        }

        @Override
        public Object getItem(int position) {
            // Returns the drawable resource id for the cell.
            return giftImages[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getBaseContext()).inflate(R.layout.summer_love_gift_gv_item_layout, null);
                holder = new GiftViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (GiftViewHolder) convertView.getTag();
            }
            bindView(position);
            return convertView;
        }

        private void bindView(int position) {
            holder.mImgGift.setImageResource(giftImages[position]);
            // The count comes from giftCounts at the same position.
            holder.mTxtCount.setText(String.valueOf(giftCounts.get(position)));
        }
    }


    /**
     * Parses the Alipay result string by splitting it on ";" and reading each piece's value
     * between its key's "={" and the piece's last "}". For example, "resultStatus={9000}" yields
     * 9000. An empty input leaves every field null.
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
            return "resultStatus={" + resultStatus + "};memo={"
                    + memo + "};result={" + result + "}";
        }

        /**
         * Starts after the first "key={" and ends before the last "}" of the piece.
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

    /**
     * Static, and it holds the activity only through a weak reference, so a pending message does
     * not keep the activity alive; a message is dropped once the reference is cleared.
     */
    static class PayResultHandler extends Handler {

        WeakReference<Activity> activityRef;

        public PayResultHandler(Activity activity) {
            activityRef = new WeakReference<Activity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            SummerLoveGiftActivity activiy = (SummerLoveGiftActivity) activityRef.get();
            if (activiy == null) {
                return;
            }
            switch (msg.what) {
                // Message 0 carries the Alipay result string posted by payWithAlipay.
                case 0:
                    // 处理
                    activiy.handleAlipayResult(msg.obj.toString());
                    break;
                default:
                    break;
            }
        }
    }

}
