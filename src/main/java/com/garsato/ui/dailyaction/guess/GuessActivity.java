/*
 * Runs a two-picture guessing game and the purchase of the guess cards that each pick spends.
 * onCreate binds the views, builds shared state in initFields and calls loadGuess(null) to enter
 * the game. Each server response replaces mUser and mGuess. showResult then either shows the new
 * question with blurred pictures or, after a pick, fades in the clear pictures and marks the pick
 * right or wrong, leaving the next question in mGuess for nextRound. With no cards left,
 * showBuyCardDialog offers packs paid through Alipay or WeChat. Alipay results come back through
 * ResultHandler on the main thread and WeChat results through the "wechat_pay_result" preference
 * read in onResume; a success in either calls loadGuess(null) again to refresh the counts.
 */
package com.garsato.ui.dailyaction.guess;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.NestedScrollView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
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
import com.bumptech.glide.Glide;
import com.garsato.R;
import com.garsato.bean.dailyaction.guess.PlayGuessBean;
import com.garsato.ui.vip.VipActivity;
import com.garsato.widget.PayDialog;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.BaseEntityObserver;
import unnamed.BaseSessionActivity;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import unnamed.BlurUtil;
import unnamed.ApiParams;
import com.garsato.util.CommonUtils;
import unnamed.ErrorLogger;
import unnamed.GameApi2;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;
import unnamed.RetrofitFactory;
import unnamed.ToastUtils;
import com.bumptech.glide.request.transition.Transition;
import unnamed.WechatPayManager;

public class GuessActivity extends BaseSessionActivity {

    /**
     * Application context set in initFields; the toasts, blur calls and payment callbacks use it
     * instead of the activity.
     */
    private Context mContext;
    /**
     * Spinner shown until the first question's second picture has loaded; loadPictures then hides
     * it and reveals mSvMain.
     */
    @BindView(R.id.pb_loading)
    ProgressBar mPbLoading;
    @BindView(R.id.sv_main)
    NestedScrollView mSvMain;
    @BindView(R.id.ib_back)
    ImageButton mBtnBack;
    @BindView(R.id.tv_free_card)
    TextView mTxtFreeCard;
    @BindView(R.id.btn_buy_vip)
    Button mBtnBuyVip;
    @BindView(R.id.tv_card)
    TextView mTxtCard;

    @BindView(R.id.tv_question)
    TextView mTxtQuestion;
    @BindView(R.id.iv_pic_1)
    ImageView mImgPic1;
    @BindView(R.id.iv_pic_2)
    ImageView mImgPic2;
    /**
     * Blurred copies of the two choice pictures; they stay under mImgPic1 and mImgPic2, which
     * start at alpha 0 and fade in only after a pick.
     */
    @BindView(R.id.iv_blur_pic_1)
    ImageView mImgBlurPic1;
    @BindView(R.id.iv_blur_pic_2)
    ImageView mImgBlurPic2;
    /**
     * Right or wrong mark laid over the picked picture once the reveal animation ends; nextRound
     * hides both again.
     */
    @BindView(R.id.iv_first_result)
    ImageView mImgFirstResult;
    @BindView(R.id.iv_second_result)
    ImageView mImgSecondResult;
    @BindView(R.id.btn_select_first)
    Button mBtnFirst;
    @BindView(R.id.btn_select_second)
    Button mBtnSecond;
    /**
     * Shown in place of the pick buttons once a result is revealed; clicking it starts the next
     * round.
     */
    @BindView(R.id.btn_continue)
    Button mBtnContinue;

    @BindView(R.id.tv_score)
    TextView mTxtScore;

    /**
     * Starts as an empty bean from initFields and is replaced by every server response.
     * showResult reads its card counts and score.
     */
    private PlayGuessBean.UserBean mUser;
    /**
     * Current question and its two picture URLs; after an answer response it already holds the
     * next question, which nextRound shows.
     */
    private PlayGuessBean.GuessBean mGuess;
    /**
     * The pick last sent ("A" or "B") and the server's answer for it; only answer responses set
     * them, and they are compared when the reveal animation ends.
     */
    private String mSelectedChoice;
    private String mCorrectAnswer;

    /**
     * Latest purchase dialog, kept so the pay listener and onDestroy can dismiss it.
     */
    private PayDialog mPurchaseDialog;

    // 微信支付
    private SharedPreferences mPrefs;
    /**
     * Install check taken once in initFields and used only to tell the dialog whether to offer
     * WeChat; payByWechat checks again at pay time.
     */
    private boolean mWxInstalled;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.guess_activity);
        // Views must be bound before loadGuess, since its response callbacks write to them.
        ButterKnife.bind(this);

        initFields();

        loadGuess(null);
    }

    /**
     * Only initialises fields.
     */
    private void initFields() {
        mContext = this.getApplicationContext();
        mPrefs = getSharedPreferences("robot_talk", MODE_PRIVATE);

        mWxInstalled = WechatPayManager.getInstance(this).isWxInstalled();

        // Created here on the main thread, so ResultHandler's messages and the reloads posted in
        // handlePayResult run there.
        mHandler = new ResultHandler(this);

        // Empty beans keep mUser and mGuess non-null if a pick or nextRound happens before the
        // first response arrives.
        mUser = new PlayGuessBean.UserBean();
        mGuess = new PlayGuessBean.GuessBean();
    }

    /**
     * A null answer enters the game and gets the first question. "A" or "B" submits that pick, and
     * the same response carries the verdict and the next question.
     */
    private void loadGuess(String answer) {
        // The request runs on the io scheduler and the observer on the main thread, so every
        // callback below may touch views directly.
        RetrofitFactory.getInstance()
                .getApi()
                .playGuess(answer == null ?
                        ApiParams.build("fun_guess.enter_guess") :
                        ApiParams.buildWithAnswer(answer))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseEntityObserver<PlayGuessBean>() {
                    @Override
                    protected void onSuccess(PlayGuessBean data) {
                        // Entry responses leave the last pick untouched; only an answer response
                        // records the pick and the verdict.
                        if (answer != null) {
                            mSelectedChoice = answer;
                            mCorrectAnswer = data.getAnswer();
                        }

                        // Replaced on every response, so the counters and the question used by
                        // nextRound always come from the latest reply.
                        mUser = data.getUser();
                        mGuess = data.getGuess();

                        showResult(answer);
                    }

                    @Override
                    protected void onFailWithData(PlayGuessBean data, String msg) {
                        // Each failure path calls restorePicks, so the buttons locked by
                        // selectFirst or selectSecond come back.
                        super.onFailWithData(data, msg);
                        restorePicks(answer);
                    }

                    @Override
                    protected void onFailWithCode(int statusCode, String msg) {
                        super.onFailWithCode(statusCode, msg);
                        restorePicks(answer);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        restorePicks(answer);
                    }
                });
    }

    /**
     * A failed answer request re-enables both pick buttons, so the pick can be made again.
     */
    private void restorePicks(String answer) {
        if (answer != null) {
            mBtnFirst.setText("选择TA");
            mBtnFirst.setEnabled(true);
            mBtnSecond.setText("选择TA");
            mBtnSecond.setEnabled(true);
        }
    }

    private void showResult(String answer) {
        // Counters are refreshed for entry and answer responses alike.
        mTxtCard.setText(String.valueOf(mUser.getGuessCard()));
        mTxtFreeCard.setText(String.valueOf(mUser.getFreeGuessCard()));
        mTxtScore.setText(String.valueOf(mUser.getTotalPoints()));

        // Entry shows the question and loads new pictures; an answer keeps the current pictures
        // and reveals them.
        if (answer == null) {
            mTxtQuestion.setText(mGuess.getQuestion());
            loadPictures();
        } else {
            // Alpha runs from 0 to 1 over 1200 ms; at 600 ms the default easing gives 0.5, so both
            // clear pictures are half opaque over their blurred copies.
            ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
            animator.setDuration(1200);
            animator.addUpdateListener(GuessActivity.this::updateImageAlpha);
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // The pick buttons stay hidden until nextRound, so the continue button is the
                    // only way forward.
                    mBtnFirst.setVisibility(View.GONE);
                    mBtnSecond.setVisibility(View.GONE);
                    mBtnContinue.setVisibility(View.VISIBLE);

                    // Any choice other than "A" marks the second picture.
                    if ("A".equals(mSelectedChoice)) {

                        mImgFirstResult.setVisibility(View.VISIBLE);

                        // A pick is right only when it equals the server's answer string exactly;
                        // a null answer counts as wrong.
                        if (mSelectedChoice.equals(mCorrectAnswer)) {
                            ToastUtils.showToast("恭喜你，选对啦~");
                            mImgFirstResult.setImageResource(R.drawable.guess_ic_correct);
                        } else {
                            ToastUtils.showToast("很遗憾，选错啦~");
                            mImgFirstResult.setImageResource(R.drawable.guess_ic_error);
                        }
                    } else {

                        mImgSecondResult.setVisibility(View.VISIBLE);

                        if (mSelectedChoice.equals(mCorrectAnswer)) {
                            ToastUtils.showToast("恭喜你，选对啦~");
                            mImgSecondResult.setImageResource(R.drawable.guess_ic_correct);
                        } else {
                            ToastUtils.showToast("很遗憾，选错啦~");
                            mImgSecondResult.setImageResource(R.drawable.guess_ic_error);
                        }
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            animator.start();

        }
    }

    /**
     * Applies the animator's current value, 0 to 1, to both clear pictures so they fade in
     * together.
     */
    private void updateImageAlpha(ValueAnimator valueAnimator) {
        mImgPic1.setAlpha((Float) valueAnimator.getAnimatedValue());
        mImgPic2.setAlpha((Float) valueAnimator.getAnimatedValue());
    }

    private void loadPictures() {
        // The two pictures load independently; each callback fills its blurred copy and hides its
        // clear picture, so a round starts blurred until the next reveal.
        PlayGuessBean.GuessBean.ChoicesBean choices = mGuess.getChoices();
        Glide.with(this)
                .asBitmap()
                .load(choices.getA())
                .into(new BitmapImageViewTarget(mImgPic1) {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap>
                            transition) {
                        super.onResourceReady(resource, transition);
                        Bitmap blur = BlurUtil.blur(mContext, resource, 14, 0.125f);
                        mImgBlurPic1.setImageBitmap(blur);
                        // The clear bitmap is set after super has shown it and then given alpha 0,
                        // leaving only the blurred copy visible.
                        mImgPic1.setImageBitmap(resource);
                        mImgPic1.setAlpha(0f);
                    }
                });

        Glide.with(this)
                .asBitmap()
                .load(choices.getB())
                .into(new BitmapImageViewTarget(mImgPic2) {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap>
                            transition) {
                        super.onResourceReady(resource, transition);
                        Bitmap blur = BlurUtil.blur(mContext, resource, 14, 0.125f);
                        mImgBlurPic2.setImageBitmap(blur);
                        mImgPic2.setImageBitmap(resource);
                        mImgPic2.setAlpha(0f);

                        // Only the second picture's callback ends the loading state, and only
                        // while mSvMain is still invisible, which is the first load; later rounds
                        // skip this.
                        if (mSvMain.getVisibility() == View.INVISIBLE) {
                            mPbLoading.setVisibility(View.GONE);
                            mSvMain.setVisibility(View.VISIBLE);
                        }
                    }
                });
    }

    @OnClick({R.id.ib_back, R.id.btn_buy_vip, R.id.btn_select_first, R.id.btn_continue, R.id.btn_select_second,
            R.id.ib_buy_card})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ib_back:
                finish();
                break;
            case R.id.btn_buy_vip:
                openVip();
                break;
            case R.id.btn_select_first:
                selectFirst();
                break;
            case R.id.btn_continue:
                nextRound();
                break;
            case R.id.btn_select_second:
                selectSecond();
                break;
            case R.id.ib_buy_card:
                showBuyCardDialog();
                break;
        }
    }

    private void selectFirst() {
        // The card count comes from the last response and is not lowered here; with 0 or fewer
        // cards no request is sent and the purchase dialog opens instead.
        if (mUser.getGuessCard() <= 0) {
            ToastUtils.showToast("选择卡不够了，快去购买吧~");
            showBuyCardDialog();
            return;
        }
        // Both buttons stay disabled until nextRound, or a failed answer request, re-enables them.
        mBtnFirst.setText("已选择");
        mBtnFirst.setEnabled(false);
        mBtnSecond.setEnabled(false);
        loadGuess("A");
    }

    private void selectSecond() {
        // Same guard and button locking as selectFirst, with "B" as the pick.
        if (mUser.getGuessCard() <= 0) {
            ToastUtils.showToast("选择卡不够了，快去购买吧~");
            showBuyCardDialog();
            return;
        }

        mBtnSecond.setText("已选择");
        mBtnFirst.setEnabled(false);
        mBtnSecond.setEnabled(false);
        loadGuess("B");
    }


    private void nextRound() {
        // mGuess already holds the question from the answer response, so no request is made here;
        // only the pictures are reloaded.
        mTxtQuestion.setText(mGuess.getQuestion());
        mBtnContinue.setVisibility(View.GONE);
        mBtnFirst.setText("选择TA");
        mBtnFirst.setEnabled(true);
        mBtnFirst.setVisibility(View.VISIBLE);
        mBtnSecond.setText("选择TA");
        mBtnSecond.setEnabled(true);
        mBtnSecond.setVisibility(View.VISIBLE);

        mImgFirstResult.setVisibility(View.GONE);
        mImgSecondResult.setVisibility(View.GONE);
        loadPictures();
    }

    private void openVip() {
        Intent intent = new Intent(this, VipActivity.class);
        startActivity(intent);
    }

    private void showBuyCardDialog() {
        // A new dialog is built on each call; the field keeps only the latest one.
        mPurchaseDialog = new PayDialog.PayDialogBuilder(this, this)
                .setWechatAvailable(mWxInstalled)
                .setTitle("购买选择卡")
                .setConfigs("[{\"id\":1,\"time\":\"6张选择卡（8折）\",\"discount\":1,\"tag\":2,\"end\":\"\"," +
                        "\"normalMoney\":\"4.0\",\"discountMoney\":\"4.0\",\"tip\":\"\"},{\"id\":2,\"time\":\"3张选择卡（9折）\"," +
                        "\"discount\":1,\"tag\":0,\"end\":\"\",\"normalMoney\":2.0,\"discountMoney\":\"2.0\",\"tip\":\"\"}," +
                        "{\"id\":3,\"time\":\"1张选择卡\",\"discount\":0,\"tag\":0,\"end\":\"\",\"normalMoney\":0.8," +
                        "\"discountMoney\":\"0.8\",\"tip\":\"\"}]")
                .setPayListener((payView, goodsId, goodsName, payMethod) -> {
                    // Method 0 goes to Alipay and any other value to WeChat; both receive the
                    // offer's id and name and the same price string "15".
                    if (payMethod == 0) {
                        // Alipay
                        payByAlipay(goodsId, goodsName, "15");
                    } else {
                        // Wechat
                        payByWechat(goodsId, goodsName, "15");
                    }
                    // The dialog closes as soon as the order request starts, before any payment
                    // result exists.
                    mPurchaseDialog.dismiss();
                })
                .create();
        mPurchaseDialog.show();
    }

    @Override
    public void onResume() {
        super.onResume();
        // -99 means no result is waiting; any other value is handled below.
        int payResultStatus = mPrefs.getInt("wechat_pay_result", -99);
        if (payResultStatus != -99) {
            // Reset to -99 before acting, so a result is handled once and not again on the next
            // resume.
            SharedPreferences.Editor editor = mPrefs.edit();
            editor.putInt("wechat_pay_result", -99);
            editor.apply();

            // Only status 0 re-enters the game; any other status is cleared and dropped.
            switch (payResultStatus) {
                case 0:
                    // pay_success
                    loadGuess(null);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes a dialog that is still showing when the activity goes away.
        if (mPurchaseDialog != null) {
            mPurchaseDialog.dismiss();
        }
    }

    // -------------------------------------Payment Methods----------------------------------------------------
    // Alipay
    static class ResultHandler extends Handler {
        /**
         * Weak, so a queued pay message does not keep the activity from being collected; when it
         * is gone the message is dropped.
         */
        WeakReference<Activity> mActivityRef;

        ResultHandler(Activity host) {
            mActivityRef = new WeakReference<>(host);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The cast holds because initFields is the only place a ResultHandler is built, with
            // this activity as host.
            GuessActivity host = (GuessActivity) mActivityRef.get();

            if (host != null) {
                switch (msg.what) {
                    case SDK_PAY_FLAG: {
                        // msg.obj is the raw result string from requestAlipayPay.
                        host.handlePayResult(msg.obj.toString());
                        break;
                    }
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Delivers Alipay results and the delayed reloads from handlePayResult on the main thread.
     */
    private ResultHandler mHandler;
    /**
     * Tag set on the result message in requestAlipayPay and matched in ResultHandler.
     */
    private static final int SDK_PAY_FLAG = 0;

    private void payByAlipay(int vipId, String vipTitle, String vipPrice) {

        // The order subject is a fixed prefix and suffix around the offer name.
        String subject = "聊天女仆" + vipTitle + "增值服务";
        int payChannel = 0;       // 1：微信支付，0：支付宝支付
        int payId;

        // An id of 0 falls back to 1; any other id is sent as is.
        if (vipId != 0) {
            payId = vipId;
        } else {
            payId = 1;
        }

        // Requests an order on channel 0; ret 0 starts payment with the reply's orderInfo, while
        // other ret values or unparsable JSON end with a toast.
        GameApi2.getPayOrder("", payId,
                subject, vipPrice, payChannel, new GameApi2.PayOrderCallback() {

                    @Override
                    public void onFailure6() {
                        CommonUtils.showNetworkError(mContext);

                    }

                    @Override
                    public void onSuccess6(String response) {
                        try {
                            JSONObject mainObject = new JSONObject(response);
                            int ret = mainObject.getInt("ret");
                            if (ret == 0) {
                                String orderInfo = mainObject.getString("orderInfo");
                                CommonUtils.showToast(mContext, "下单成功，开始支付", Toast.LENGTH_SHORT);
                                startAlipayPay(orderInfo);
                            } else {
                                CommonUtils.showToast(mContext, "连接失败，暂时无法支付", Toast.LENGTH_SHORT);
                            }
                        } catch (JSONException e) {
                            ErrorLogger.log(e);
                            CommonUtils.showNetworkError(mContext);
                        }
                    }
                });
    }

    private void startAlipayPay(String payInfo) {
        Runnable payRunnable = () -> requestAlipayPay(payInfo);

        // PayTask.pay waits for the payment to finish, so it runs on its own thread and hands its
        // result back through mHandler.
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    private void requestAlipayPay(String orderInfo) {
        PayTask alipay = new PayTask(this);
        // Blocks this worker thread until the payment ends, then returns the result string.
        String result = alipay.pay(orderInfo, true);

        Message msg = new Message();
        msg.what = SDK_PAY_FLAG;
        msg.obj = result;
        // Moves the result to the main thread, where handlePayResult parses it.
        mHandler.sendMessage(msg);
    }

    /**
     * Wechat Pay
     */
    private void payByWechat(int vipId, String vipTitle, String vipPrice) {
        // Checked again at pay time rather than reusing mWxInstalled.
        boolean isWxInstalled = WechatPayManager.getInstance(this).isWxInstalled();

        if (isWxInstalled) {
            // Unlike payByAlipay, an id of 0 is sent unchanged.
            int payId = vipId;
            String subject = "聊天女仆" + vipTitle + "增值服务";

            // 获得微信统一支付入口
            GameApi2.getPayOrder("", payId, subject, vipPrice,
                    1, new GameApi2.PayOrderCallback() {
                        @Override
                        public void onFailure6() {
                            CommonUtils.showNetworkError(mContext);
                            // 统计：请求预支付失败
                            StatService.onEvent(mContext, "200382", "failToprePay", 1);
                        }

                        @Override
                        public void onSuccess6(String response) {
                            CommonUtils.log("wechat->" + response);

                            try {
                                JSONObject mainObject = new JSONObject(response);
                                int ret = mainObject.getInt("ret");

                                if (ret == 0) {
                                    // 获得服务端高速自己的数据
                                    String prepayId = mainObject.getString("prepay_id");
                                    String orderId = mainObject.getString("orderid");
                                    Long createTime = mainObject.getLong("createtime");

                                    // The prepay and order ids are saved to the shared preferences
                                    // before paying; the outcome arrives later as
                                    // "wechat_pay_result", read in onResume.
                                    SharedPreferences.Editor editor = mPrefs.edit();
                                    editor.putString("wechat_prepay_id", prepayId);
                                    editor.putString("wechat_order_id", orderId);
                                    editor.apply();

                                    CommonUtils.showToast(mContext, "下单成功，开始支付", Toast.LENGTH_SHORT);
                                    // Wechat SDK 发起支付
                                    WechatPayManager.getInstance(mContext).pay(prepayId, createTime);
                                } else {
                                    CommonUtils.showToast(mContext, "连接失败，暂时无法支付", Toast.LENGTH_SHORT);
                                    // 统计：请求预支付失败
                                    StatService.onEvent(mContext, "200382", "failToprePay", 1);
                                }
                            } catch (JSONException e) {
                                ErrorLogger.log(e);
                                CommonUtils.showNetworkError(mContext);
                                // 统计：请求预支付失败
                                StatService.onEvent(mContext, "200382", "failToprePay", 1);
                            }
                        }
                    });

        } else {
            // 当没有安装微信，进行特别的提示
            boolean hasRecordNoWxPay = mPrefs.getBoolean("vip_no_wechat_record", false);
            if (!hasRecordNoWxPay) {
                // 写入记录，只在没有的时候统计，后面就覆盖掉了
                StatService.onEvent(mContext, "200370", "noWecahtNoPay", 1);

                SharedPreferences.Editor editor = mPrefs.edit();
                editor.putBoolean("vip_no_wechat_record", true);
                editor.apply();
            }

            // Shown on every attempt without WeChat, whether or not the event was recorded.
            CommonUtils.showToast(mContext, "没有安装微信，无法完成支付", Toast.LENGTH_LONG);
        }
    }

    /**
     * Parses the Alipay result string, made of key={value} parts joined by ';', into status,
     * result and memo; as an inner class, each instance holds a reference to the activity.
     */
    @SuppressWarnings("WeakerAccess")
    class PayResult {
        private String resultStatus;
        private String result;
        private String memo;

        public String getResultStatus() {
            return resultStatus;
        }

        public PayResult(String rawResult) {
            // Null or empty input leaves every field null, which handlePayResult treats as a
            // failure.
            if (TextUtils.isEmpty(rawResult)) {
                return;
            }

            // Example: "resultStatus={9000};memo={ok}" splits into two parts; the first sets
            // resultStatus to "9000" and the second sets memo to "ok".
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
            // Rebuilds the key={value} layout in the order status, memo, result.
            return "resultStatus={" + resultStatus + "};memo={" + memo
                    + "};result={" + result + "}";
        }

        private String gatValue(String content, String key) {
            // Takes the text after key={ up to the last }; for "memo={ok}" with key memo, the
            // start is 0 + 6 and the end is 8, giving "ok".
            String prefix = key + "={";
            return content.substring(content.indexOf(prefix) + prefix.length(),
                    content.lastIndexOf("}"));
        }
    }

    private void handlePayResult(String payResult) {
        PayResult result = new PayResult(payResult);
        String resultStatus = result.getResultStatus();

        // "9000" and "8000" both schedule loadGuess(null) on mHandler, after 3000 and 5000 ms, to
        // refresh the card counts; any other status, null included, only shows the failure toast.
        if ("9000".equals(resultStatus)) {
            CommonUtils.showToast(mContext, "支付成功，请耐心等待处理结果", Toast.LENGTH_LONG);
            mHandler.postDelayed(() -> loadGuess(null), 3000);

        } else {
            if ("8000".equals(resultStatus)) {
                CommonUtils.showToast(mContext, "支付结果确认中，请耐心等待处理结果", Toast.LENGTH_LONG);
                mHandler.postDelayed(() -> loadGuess(null), 5000);
            } else {
                CommonUtils.showToast(mContext, "支付失败", Toast.LENGTH_LONG);
            }
        }
    }
}
