/*
 * Runs a timed or untimed quiz round inside a dialog, where each tap on an answer sends that
 * letter to the server and shows the next question returned. The first request, with an empty
 * answer, fetches a question for the chosen type and difficulty. A score of zero in a reply opens
 * a fail panel, from which the user can spend a reset card or end the round. Ending the round, or
 * the countdown running out, shows a finish panel that settles points on the server. Reset cards
 * are bought through Alipay or WeChat, and the purchased count is credited locally once a payment
 * result arrives.
 */
package com.garsato.ui.dailyaction.funanswer;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alipay.sdk.app.PayTask;
import com.baidu.mobstat.StatService;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.garsato.R;
import com.garsato.bean.base.EmptyEntity;
import com.garsato.bean.dailyaction.funanswer.PlayFunAnswerBean;
import com.garsato.widget.PayDialog;

import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.BaseDialogFragment;
import unnamed.BaseEntityObserver;
import unnamed.ApiParams;
import com.garsato.util.CommonUtils;
import unnamed.DeviceUtils;
import unnamed.ErrorLogger;
import unnamed.EventMessage;
import unnamed.GameApi2;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;
import unnamed.RetrofitFactory;
import unnamed.TextHolder;
import unnamed.ToastUtils;
import unnamed.ViewUtils;
import unnamed.WechatPayManager;

public class QuestionDialog extends BaseDialogFragment {

    @BindView(R.id.ib_close)
    ImageButton mBtnClose;
    @BindView(R.id.rl_question)
    RelativeLayout mLayoutQuestion;
    @BindView(R.id.tv_correct_count)
    TextView mTxtCorrectCount;
    @BindView(R.id.tv_countdown)
    TextView mTxtCountDown;
    @BindView(R.id.tv_title)
    TextView mTxtTitle;
    @BindView(R.id.tv_question)
    TextView mTxtQuestion;
    @BindView(R.id.tv_answerA)
    TextView mTxtAnswerA;
    @BindView(R.id.tv_answerB)
    TextView mTxtAnswerB;
    @BindView(R.id.tv_answerC)
    TextView mTxtAnswerC;
    @BindView(R.id.tv_answerD)
    TextView mTxtAnswerD;
    @BindView(R.id.btn_card)
    Button mBtnCard;
    @BindView(R.id.iv_question)
    ImageView mImgQuestion;
    /**
     * Both stubs are inflated only on first use, so the fail and finish panels cost nothing until
     * a round needs them.
     */
    @BindView(R.id.vs_answer_fail)
    ViewStub mVsAnswerFail;
    @BindView(R.id.vs_answer_finish)
    ViewStub mVsAnswerFinish;

    /**
     * These panel views stay null until the matching ViewStub is inflated, so nothing may touch
     * them before showFailLayout or showFinishLayout has run once.
     */
    private RelativeLayout failLayout;
    private Button finishButton;
    private Button resetButton;
    private TextView totalCountText;
    private TextView scoreText;
    private View rootView;

    private int difficulty;
    private int questionType;
    private boolean limitsTime;
    private CountDownTimer countDownTimer;
    /**
     * Integer.MIN_VALUE means "no answer scored yet", so the points == 0 check in showQuestion
     * cannot fire after the first fetch.
     */
    private int points;

    private PlayFunAnswerBean.QuizBean quiz;
    private PlayFunAnswerBean.UserBean user;

    private boolean wechatInstalled;
    private PayDialog payDialog;

    /**
     * Holds the cards the current purchase will add (1, 4 or 7). It is reset to 0 once credited,
     * so a repeated success callback adds nothing.
     */
    private int pendingResetCards;

    private Activity activity;
    private SharedPreferences prefs;
    /**
     * This handler carries the Alipay result from the worker thread back to the thread that
     * created it.
     */
    private PayResultHandler handler;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fun_answer_question_dialog, container, false);
        ButterKnife.bind(this, rootView);
        EventBus.getDefault().register(this);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A recreated dialog closes instead of sending its request a second time.
        if (savedInstanceState != null) {
            dismissAllowingStateLoss();
            return;
        }

        // initData must come first, because updateQuestionViews reads limitsTime and questionType.
        // The empty answer then makes loadQuestion ask for a fresh question rather than submit
        // one.
        initData();
        updateQuestionViews();
        loadQuestion("");
    }

    /**
     * 初始化数据
     */
    private void initData() {
        Bundle args = getArguments();
        if (args != null) {
            limitsTime = args.getBoolean("limitsTimeMode");
            difficulty = args.getInt("difficulty");
            questionType = args.getInt("type");
        }
        // This sentinel keeps the first, unanswered response from being read as a zero score.
        points = Integer.MIN_VALUE;
        activity = getActivity();
        if (activity != null) {
            prefs = activity.getSharedPreferences("robot_talk", Context.MODE_PRIVATE);
        }
        // Read once here for the pay dialog's WeChat option; requestWechatOrder checks again at
        // payment time.
        wechatInstalled = WechatPayManager.getInstance(activity).isWxInstalled();
        // Created from onViewCreated on the main thread, so the Handler binds to the main looper
        // and handleMessage runs there.
        handler = new PayResultHandler(this);
    }

    /**
     * 根据题目类型更新 UI
     */
    private void updateQuestionViews() {
        // In timed mode the countdown replaces the reset-card button; in untimed mode the button
        // shows and the countdown is hidden.
        if (limitsTime) {
            ViewUtils.show(mTxtCountDown);
            ViewUtils.makeInvisible(mBtnCard);
        } else {
            ViewUtils.show(mBtnCard);
            ViewUtils.makeInvisible(mTxtCountDown);
        }
        // Types 1 and 2 show text questions. Any other value, including the 0 that getInt returns
        // when "type" is absent, falls to the picture mode.
        if (questionType == 1) {
            mTxtTitle.setText("知识题");
            ViewUtils.show(mTxtQuestion);
        } else if (questionType == 2) {
            ViewUtils.show(mTxtQuestion);
            mTxtTitle.setText("脑洞题");
        } else {
            ViewUtils.show(mImgQuestion);
            mTxtTitle.setText("看图猜谜语");
        }
    }

    /**
     * 获取问题
     */
    private void loadQuestion(final String answer) {
        // An empty answer builds quiz parameters from type and difficulty; otherwise only the
        // chosen letter is sent. Each tap sends its own request.
        RetrofitFactory.getInstance().getApi()
                .playFunAnswer(answer.isEmpty() ? ApiParams.ofQuiz(questionType, difficulty) : ApiParams.ofAnswer(answer))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseEntityObserver<PlayFunAnswerBean>() {

                    @Override
                    protected void onSuccess(PlayFunAnswerBean data) {
                        // The null check starts the timer only on the first successful reply, so
                        // later answers do not restart the 60-second round.
                        if (countDownTimer == null && limitsTime) {
                            startCountDown();
                        }
                        // Points are taken only from replies to an answer. The initial fetch
                        // leaves the sentinel in place.
                        if (!answer.isEmpty()) {
                            points = data.getPoints();
                        }
                        quiz = data.getQuiz();
                        user = data.getUser();
                        showQuestion();
                    }
                });
    }

    /**
     * 获取问题成功，显示问题
     */
    private void showQuestion() {
        // The correct count and the reset-card count are refreshed from the user data of every
        // reply.
        mTxtCorrectCount.setText(String.valueOf(user.getCurrentRoundRight()));
        mBtnCard.setText(DeviceUtils.formatCount(user.getResetCard()));
        // For type 3 the question is an image, and the choices are written only after Glide
        // reports the image ready, so text and picture appear together.
        if (questionType == 3) {
            Glide.with(activity.getApplicationContext())
                    .load(quiz.getPic())
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            PlayFunAnswerBean.QuizBean.ChoicesBean choices = quiz.getChoices();
                            mTxtAnswerA.setText("A." + choices.getA());
                            mTxtAnswerB.setText("B." + choices.getB());
                            mTxtAnswerC.setText("C." + choices.getC());
                            mTxtAnswerD.setText("D." + choices.getD());
                            return false;
                        }

                        // Returning false lets Glide handle the failure itself. The answer texts
                        // are not updated here, so they keep the previous question's choices.
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            return false;
                        }
                    })
                    .into(mImgQuestion);
        } else {
            mTxtQuestion.setText(quiz.getQuestion());
            PlayFunAnswerBean.QuizBean.ChoicesBean choices = quiz.getChoices();
            mTxtAnswerA.setText("A." + choices.getA());
            mTxtAnswerB.setText("B." + choices.getB());
            mTxtAnswerC.setText("C." + choices.getC());
            mTxtAnswerD.setText("D." + choices.getD());
        }
        // A reply scoring 0 hides the question area and opens the fail panel. useResetCard is what
        // makes the question area visible again.
        if (points == 0) {
            mLayoutQuestion.setVisibility(View.GONE);
            showFailLayout();
        }
    }

    /**
     * 开始倒计时
     */
    private void startCountDown() {
        // The extra 200 ms makes the first tick read 60. For example, onTick(60200) gives
        // 60200/1000 = 60, so "60s" is shown, and the next tick near 59200 shows "59s".
        countDownTimer = new CountDownTimer(60200, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division truncates, so 59999 ms still shows "59s".
                int countDown = (int) (millisUntilFinished / 1000);
                mTxtCountDown.setText(countDown + "s");
            }

            @Override
            public void onFinish() {
                // Running out of time goes straight to the finish panel, even if the fail panel
                // was never shown.
                showFinishLayout();
            }
        }.start();
    }

    /**
     * 显示失败页面
     */
    private void showFailLayout() {
        // A ViewStub has a parent only until it is inflated, so this branch runs once. Later calls
        // just make the existing panel visible again.
        if (mVsAnswerFail.getParent() != null) {
            mVsAnswerFail.inflate();
            failLayout = rootView.findViewById(R.id.rl_fail);
            finishButton = rootView.findViewById(R.id.btn_finish);
            resetButton = rootView.findViewById(R.id.btn_reset);
            finishButton.setOnClickListener(v -> onFinishFailClick(v));
            resetButton.setOnClickListener(v -> onResetCardClick(v));
        } else {
            failLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 点击失败页面的结束
     */
    private void onFinishFailClick(View view) {
        failLayout.setVisibility(View.GONE);
        showFinishLayout();
    }

    /**
     * 点击失败页面的重置卡
     */
    private void onResetCardClick(View view) {
        // With cards left, one is spent at once; with none, the purchase dialog opens instead.
        if (user.getResetCard() > 0) {
            useResetCard();
        } else {
            showBuyResetCardDialog();
        }
    }

    /**
     * 显示结束界面
     */
    private void showFinishLayout() {
        // The same one-time inflation rule as the fail panel applies. The totals below are
        // rewritten on every call.
        if (mVsAnswerFinish.getParent() != null) {
            mVsAnswerFinish.inflate();
            totalCountText = rootView.findViewById(R.id.tv_total_count);
            scoreText = rootView.findViewById(R.id.tv_score);
            Button confirmButton = rootView.findViewById(R.id.btn_confirm);
            confirmButton.setOnClickListener(v -> onConfirmClick(v));
        }
        // Both numbers come from the latest reply's user data, not from values counted locally.
        totalCountText.setText(String.valueOf(user.getCurrentRoundRight()));
        scoreText.setText(String.valueOf(user.getCurrentPoints()));
    }

    /**
     * 点击结束界面的完成
     */
    private void onConfirmClick(View view) {
        settlePoints();
    }

    private void settlePoints() {
        RetrofitFactory.getInstance().getApi()
                .callMethod(ApiParams.build("fun_quiz.settle_points"))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseEntityObserver<EmptyEntity>() {
                    @Override
                    protected void onSuccess(EmptyEntity data) {
                        // The settle event is posted only when the round had at least one correct
                        // answer. The dialog closes either way once the server accepts.
                        if (user.getCurrentRoundRight() > 0) {
                            EventBus.getDefault().post(new EventMessage("FunAnswerSettleScore"));
                        }
                        dismiss();
                    }
                });
    }

    private void useResetCard() {
        RetrofitFactory.getInstance().getApi()
                .callMethod(ApiParams.build("fun_quiz.use_reset_card"))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseEntityObserver<EmptyEntity>() {
                    @Override
                    protected void onSuccess(EmptyEntity data) {
                        ToastUtils.showToast("消耗一张重置卡");
                        // The local count is decremented only after the server confirms, keeping
                        // the button in step with the server-side spend.
                        int resetCard = user.getResetCard() - 1;
                        user.setResetCard(resetCard);
                        mBtnCard.setText(String.valueOf(resetCard));
                        // Hiding the fail panel and restoring the question area lets the user
                        // answer the current question again.
                        failLayout.setVisibility(View.GONE);
                        mLayoutQuestion.setVisibility(View.VISIBLE);
                    }
                });
    }

    @OnClick({R.id.ib_close, R.id.btn_card, R.id.tv_answerA, R.id.tv_answerB, R.id.tv_answerC, R.id.tv_answerD})
    public void onClick(View view) {
        // Each answer letter submits immediately through loadQuestion, and the card button always
        // opens the purchase dialog, whatever the current count.
        switch (view.getId()) {
            case R.id.ib_close:
                dismiss();
                break;
            case R.id.tv_answerA:
                loadQuestion("A");
                break;
            case R.id.tv_answerB:
                loadQuestion("B");
                break;
            case R.id.tv_answerC:
                loadQuestion("C");
                break;
            case R.id.tv_answerD:
                loadQuestion("D");
                break;
            case R.id.btn_card:
                showBuyResetCardDialog();
                break;
        }
    }

    private void showBuyResetCardDialog() {
        // The config JSON fixes the three purchase options shown. The listener below turns the
        // chosen option into a card count and an order request.
        payDialog = new PayDialog.PayDialogBuilder(activity, getActivity())
                .setWechatAvailable(wechatInstalled)
                .setTitle("购买重置卡")
                .setConfigs("[{\"id\":1,\"time\":\"购5送2\",\"discount\":1,\"tag\":2,\"end\":\"\",\"normalMoney\":\"4.0\",\"discountMoney\":\"4.0\",\"tip\":\"\"},"
                        + "{\"id\":2,\"time\":\"购3送1\",\"discount\":1,\"tag\":0,\"end\":\"\",\"normalMoney\":2.4,\"discountMoney\":\"2.4\",\"tip\":\"\"},"
                        + "{\"id\":3,\"time\":\"1张重置卡\",\"discount\":0,\"tag\":0,\"end\":\"\",\"normalMoney\":0.8,\"discountMoney\":\"0.8\",\"tip\":\"\"}]")
                .setPayListener(new PayDialog.PayListener() {
                    @Override
                    public void onPayRequested(View view, int value, String text, int payType) {
                        // The values map to cards as 80 to 1, 240 to 4 and 400 to 7. Any other
                        // value leaves pendingResetCards as it was.
                        switch (value) {
                            case 80:
                                pendingResetCards = 1;
                                break;
                            case 240:
                                pendingResetCards = 4;
                                break;
                            case 400:
                                pendingResetCards = 7;
                                break;
                        }
                        // Pay type 0 goes to Alipay and every other value goes to WeChat. Both
                        // pass the value, the option text and the channel "16".
                        if (payType == 0) {
                            requestAlipayOrder(value, text, "16");
                        } else {
                            requestWechatOrder(value, text, "16");
                        }
                        // The pay dialog is dismissed right after the order request starts, since
                        // the request completes asynchronously.
                        payDialog.dismiss();
                    }
                })
                .create();
        payDialog.show();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void wepaySuccess(TextHolder holder) {
        // Only this exact text credits cards. Other TextHolder events delivered to this subscriber
        // are ignored.
        if ("wepay success".equals(holder.getText())) {
            user.setResetCard(user.getResetCard() + pendingResetCards);
            pendingResetCards = 0;
            mBtnCard.setText(String.valueOf(user.getResetCard()));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling the timer keeps onFinish from touching views after destruction. Unregistering
        // matches the register call in onCreateView.
        if (payDialog != null) {
            payDialog.dismiss();
        }
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        EventBus.getDefault().unregister(this);
    }

    /**
     * 请求支付宝订单并开始支付
     */
    private void requestAlipayOrder(int money, String number, String channel) {
        // A value of 0 is sent as 1 for Alipay orders. WeChat orders pass money unchanged.
        int count = money == 0 ? 1 : money;
        GameApi2.getPayOrder("", count, "聊天女仆" + number + "增值服务", channel, 0, new GameApi2.PayOrderCallback() {

            @Override
            public void onFailure6() {
                CommonUtils.showNetworkError(activity);
            }

            @Override
            public void onSuccess6(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    // Only ret == 0 carries an orderInfo to pay with. A reply that is not valid
                    // JSON, or that lacks these keys, lands in the JSONException branch.
                    if (json.getInt("ret") == 0) {
                        String orderInfo = json.getString("orderInfo");
                        CommonUtils.showToast(activity, "下单成功，开始支付", Toast.LENGTH_SHORT);
                        startAlipayPay(orderInfo);
                    } else {
                        CommonUtils.showToast(activity, "连接失败，暂时无法支付", Toast.LENGTH_SHORT);
                    }
                } catch (JSONException e) {
                    ErrorLogger.log(e);
                    CommonUtils.showNetworkError(activity);
                }
            }
        });
    }

    /**
     * 开始支付宝支付
     *
     * @param orderInfo 支付宝订单信息
     */
    private void startAlipayPay(final String orderInfo) {
        // PayTask.pay blocks until the payment finishes, so it runs on its own thread instead of
        // the UI thread.
        new Thread(() -> payWithAlipay(orderInfo)).start();
    }

    /**
     * 使用支付宝支付
     *
     * @param orderInfo 支付宝订单信息
     */
    private void payWithAlipay(String orderInfo) {
        PayTask task = new PayTask(activity);
        String payResultString = task.pay(orderInfo, true);
        Message message = new Message();
        message.what = 0;
        message.obj = payResultString;
        // The result string travels as message type 0, which PayResultHandler routes to
        // onPayResult.
        handler.sendMessage(message);
    }

    /**
     * 请求微信订单并开始支付
     */
    private void requestWechatOrder(int money, String number, String channel) {
        // WeChat presence is rechecked here, so an install or uninstall after the dialog opened is
        // still caught.
        if (!WechatPayManager.getInstance(activity).isWxInstalled()) {
            // The preference flag limits this stat event to the first time WeChat is found
            // missing.
            if (!prefs.getBoolean("vip_no_wechat_record", false)) {
                StatService.onEvent(activity, "200370", "noWecahtNoPay", 1);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("vip_no_wechat_record", true);
                editor.apply();
            }
            CommonUtils.showToast(activity, "没有安装微信，无法完成支付", Toast.LENGTH_LONG);
            return;
        }
        GameApi2.getPayOrder("", money, "聊天女仆" + number + "会员增值服务", channel, 1, new GameApi2.PayOrderCallback() {

            @Override
            public void onFailure6() {
                CommonUtils.showNetworkError(activity);
                StatService.onEvent(activity, "200382", "failToprePay", 1);
            }

            @Override
            public void onSuccess6(String result) {
                CommonUtils.log("wechat->" + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getInt("ret") == 0) {
                        String prepayId = jsonObject.getString("prepay_id");
                        String orderId = jsonObject.getString("orderid");
                        // The prepay and order ids are kept in preferences before paying. The
                        // createtime value is passed on to the WeChat pay call.
                        Long createTime = jsonObject.getLong("createtime");
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("wechat_prepay_id", prepayId);
                        editor.putString("wechat_order_id", orderId);
                        editor.apply();
                        CommonUtils.showToast(activity, "下单成功，开始支付", Toast.LENGTH_SHORT);
                        WechatPayManager.getInstance(getContext()).pay(prepayId, createTime);
                    } else {
                        CommonUtils.showToast(activity, "连接失败，暂时无法支付", Toast.LENGTH_SHORT);
                        StatService.onEvent(activity, "200382", "failToprePay", 1);
                    }
                } catch (JSONException e) {
                    ErrorLogger.log(e);
                    CommonUtils.showNetworkError(activity);
                    StatService.onEvent(activity, "200382", "failToprePay", 1);
                }
            }
        });
    }

    /**
     * Static with a weak reference, so a pending message does not keep a destroyed dialog alive.
     * If the dialog has been collected, the message is dropped.
     */
    static class PayResultHandler extends Handler {

        WeakReference<QuestionDialog> dialogRef;

        public PayResultHandler(QuestionDialog dialog) {
            this.dialogRef = new WeakReference<>(dialog);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A null reference means the dialog is gone, so the result is discarded and no cards
            // are credited.
            QuestionDialog mAnswerDialog = dialogRef.get();
            if (mAnswerDialog == null) {
                return;
            }
            switch (msg.what) {
                case 0:
                    // 阿里支付
                    mAnswerDialog.onPayResult(msg.obj.toString());
                    break;
            }
        }
    }

    /**
     * 支付结果
     */
    private void onPayResult(String result) {
        // An empty or null result leaves resultStatus null, which matches neither code and so
        // takes the failure branch.
        PayResultParser parser = new PayResultParser(result);
        String resultStatus = parser.getResultStatus();
        // Status 9000 and status 8000 each show their own toast. Both then add the pending cards
        // to the local count and clear the pending amount.
        if (TextUtils.equals(resultStatus, "9000")) {
            CommonUtils.showToast(activity, "支付成功，请耐心等待处理结果", Toast.LENGTH_LONG);
            activity.runOnUiThread(this::grantPaidResetCards);
        } else if (TextUtils.equals(resultStatus, "8000")) {
            CommonUtils.showToast(activity, "支付结果确认中，请耐心等待处理结果", Toast.LENGTH_LONG);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    user.setResetCard(user.getResetCard() + pendingResetCards);
                    pendingResetCards = 0;
                    mBtnCard.setText(String.valueOf(user.getResetCard()));
                }
            });
        } else {
            CommonUtils.showToast(activity, "支付失败", Toast.LENGTH_LONG);
        }
    }

    /**
     * 发放付费的重置卡
     */
    private void grantPaidResetCards() {
        // The pending amount is zeroed after crediting, so this runs at most once per purchase in
        // effect.
        user.setResetCard(user.getResetCard() + pendingResetCards);
        pendingResetCards = 0;
        mBtnCard.setText(String.valueOf(user.getResetCard()));
    }

    /**
     * Parses a string of the form key={value} joined by ';'. For example,
     * "resultStatus={9000};memo={}" gives resultStatus "9000" and memo "".
     */
    class PayResultParser {
        /**
         * 处理状态码
         */
        private String resultStatus;

        /**
         * 处理成功或者失败的描述信息
         */
        private String result;

        /**
         * 其他信息描述
         */
        private String memo;

        public PayResultParser(String resultString) {
            if (TextUtils.isEmpty(resultString)) {
                return;
            }
            // Each ';'-separated segment is matched by its key prefix and its value extracted
            // independently.
            String[] strings = resultString.split(";");
            for (String str : strings) {
                if (str.startsWith("resultStatus")) {
                    resultStatus = extractValue(str, "resultStatus");
                }
                if (str.startsWith("result")) {
                    result = extractValue(str, "result");
                }
                if (str.startsWith("memo")) {
                    memo = extractValue(str, "memo");
                }
            }
        }

        @Override
        public String toString() {
            // Rebuilds the parsed fields in the same key={value} form, with null shown for fields
            // that were absent.
            return "resultStatus={" + resultStatus + "};memo=" + "{" + memo + "};result={" + result + "}";
        }

        private String extractValue(String result, String tag) {
            String key = tag + "={";
            // The value is the text between "key={" and the last '}' of the segment. For
            // "memo={ok}", that is index 6 up to 8, giving "ok".
            return result.substring(result.indexOf(key) + key.length(), result.lastIndexOf("}"));
        }

        public String getResultStatus() {
            return resultStatus;
        }
    }

}
