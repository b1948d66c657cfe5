/*
 * Shows one floor of a quiz challenge with three checkpoints. Each checkpoint unlocks when the
 * user's total points reach that floor's score limit, and starting one opens a question dialog and
 * spends a quiz card. The "type" intent extra picks the floor and its limits in setupCheckpoints,
 * while loadUserData fetches the user from the server and hands it to refreshViews. When no cards
 * are left, a pay dialog starts an Alipay or WeChat order. Alipay results come back from a worker
 * thread through PayHandler, and WeChat results are read in onResume from shared preferences.
 * Score settle events and successful payments both reload the user data.
 */
package com.garsato.ui.dailyaction.funanswer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alipay.sdk.app.PayTask;
import com.baidu.mobstat.StatService;
import com.bumptech.glide.Glide;
import com.garsato.R;
import com.garsato.bean.dailyaction.funanswer.FunAnswerPageBean;
import com.garsato.ui.vip.VipActivity;
import com.garsato.widget.PayDialog;

import de.hdodenhof.circleimageview.CircleImageView;

import java.lang.ref.WeakReference;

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
import unnamed.ToastUtils;
import unnamed.WechatPayManager;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class CheckpointActivity extends BaseSessionActivity {
    private Context appContext;
    private SharedPreferences prefs;

    /**
     * Both dialogs are kept in fields so onDestroy can dismiss the most recently created one; each
     * new show replaces the previous reference.
     */
    private QuestionDialog questionDialog;
    private PayDialog buyCardDialog;

    /************ cache ***************/
    private FunAnswerPageBean.UserBean user;    //用户
    /**
     * Holds the result of WechatPayManager.isWxInstalled() from initFields and is passed to the
     * pay dialog through setWechatAvailable.
     */
    private boolean wechatInstalled;
    /**
     * Created in initFields on the main thread, so handleMessage and the delayed reloads posted in
     * handlePayResult run on the main thread.
     */
    private PayHandler handler;

    /**
     * 不同层关卡（1~3层）
     */
    private int checkpointType;

    /**
     * 各个关卡积分要求
     */
    private int scoreLimit1;
    private int scoreLimit2;
    private int scoreLimit3;

    /************ view ***************/
    @BindView(R.id.v_divider_line)
    View mViewLine;
    @BindView(R.id.iv_title)
    ImageView mImgTitle;
    @BindView(R.id.btn_card)
    Button mBtnCard;
    @BindView(R.id.btn_vip)
    Button mBtnVip;
    @BindView(R.id.btn_checkpoint1)
    Button mBtnCheckpoint1;
    @BindView(R.id.btn_checkpoint2)
    Button mBtnCheckpoint2;
    @BindView(R.id.btn_checkpoint3)
    Button mBtnCheckpoint3;
    @BindView(R.id.tv_limit_score1)
    TextView mTxtLimitScore1;
    @BindView(R.id.tv_limit_score2)
    TextView mTxtLimitScore2;
    @BindView(R.id.tv_limit_score3)
    TextView mTxtLimitScore3;
    @BindView(R.id.civ_avatar)
    CircleImageView mImgAvatar;
    @BindView(R.id.tv_limits_time_score)
    TextView mTxtLimitsTimeScore;
    @BindView(R.id.tv_total_score)
    TextView mTxtTotalScore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters here. Views must be bound before setupCheckpoints uses them.
        // checkpointType must be read in initFields before setupCheckpoints switches on it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fun_answer_checkpoint_activity_layout);
        ButterKnife.bind(this);
        initFields();
        setupCheckpoints();
        loadUserData();
    }

    private void initFields() {
        appContext = getApplicationContext();
        prefs = getSharedPreferences("robot_talk", Context.MODE_PRIVATE);
        wechatInstalled = WechatPayManager.getInstance(this).isWxInstalled();
        handler = new PayHandler(this);
        // Defaults to 0 when the extra is missing; only 1, 2 and 3 match a case in
        // setupCheckpoints.
        checkpointType = getIntent().getIntExtra("type",0);
    }

    private void setupCheckpoints(){
        mViewLine.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        // A type outside 1 to 3, including the default 0, matches no case, so the title image is
        // not set and all three limits keep their default of 0, which later unlocks every
        // checkpoint.
        switch (checkpointType){
            //1层
            case 1:
                mImgTitle.setImageResource(R.drawable.fun_answer_checkpoint_title1);
                scoreLimit1 = 0;
                scoreLimit2 = 100;
                scoreLimit3 = 300;
                break;
            //2层
            case 2:
                mImgTitle.setImageResource(R.drawable.fun_answer_checkpoint_title2);
                scoreLimit1 = 600;
                scoreLimit2 = 800;
                scoreLimit3 = 1000;
                break;
            //3层
            case 3:
                mImgTitle.setImageResource(R.drawable.fun_answer_checkpoint_title3);
                scoreLimit1 = 1400;
                scoreLimit2 = 1900;
                scoreLimit3 = 2500;
                break;
            default:break;
        }

        mTxtLimitScore1.setText(String.valueOf(scoreLimit1));
        mTxtLimitScore2.setText(String.valueOf(scoreLimit2));
        mTxtLimitScore3.setText(String.valueOf(scoreLimit3));
    }

    /**
     * The request runs on the io scheduler and onSuccess is delivered on the main thread, so
     * refreshViews can touch views directly. It is called at startup, after a settle event, after
     * a WeChat result of 0 and after the Alipay delays.
     */
    private void loadUserData() {
        RetrofitFactory.getInstance().getApi().getFunQuizMainPage(ApiParams.build("fun_quiz.main_page"))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseEntityObserver<FunAnswerPageBean>() {
                    @Override
                    protected void onSuccess(FunAnswerPageBean data) {
                        // Replacing user with the server copy also discards any local card
                        // decrement made in startCheckpoint.
                        user = data.getUser();
                        refreshViews();
                    }
                });
    }

    /**
     * Reads user without a null check; in this class it is only called from onSuccess, after user
     * has been assigned.
     */
    private void refreshViews() {
        mBtnCard.setText(String.valueOf(user.getQuizCard()));

        Glide.with(getApplicationContext())
                .load(user.getHeadshow())
                .into(mImgAvatar);

        FunAnswerPageBean.UserBean.ChallengeBean challenge = user.getChallenge();
        // Picks the challenge score for the current floor: type 1 uses get_$1, type 2 uses get_$2,
        // and any other value falls through to get_$3.
        if(checkpointType == 1)
            mTxtLimitsTimeScore.setText(String.valueOf(challenge.get_$1()));
        else if(checkpointType == 2)
            mTxtLimitsTimeScore.setText(String.valueOf(challenge.get_$2()));
        else
            mTxtLimitsTimeScore.setText(String.valueOf(challenge.get_$3()));

        int allScore = user.getTotalPoints();
        mTxtTotalScore.setText(String.valueOf(allScore));

        // A checkpoint is enabled when the total is at least its limit. For example, on floor 2
        // with 700 points, 700 >= 600 enables checkpoint 1, while 700 < 800 and 700 < 1000 leave
        // checkpoints 2 and 3 disabled.
        if(allScore>=scoreLimit1){
            mBtnCheckpoint1.setEnabled(true);
            mBtnCheckpoint1.setText("挑战");
        } else {
            mBtnCheckpoint1.setEnabled(false);
            mBtnCheckpoint1.setText("未开启");
        }

        if(allScore>=scoreLimit2){
            mBtnCheckpoint2.setEnabled(true);
            mBtnCheckpoint2.setText("挑战");
        } else {
            mBtnCheckpoint2.setEnabled(false);
            mBtnCheckpoint2.setText("未开启");
        }

        if(allScore>=scoreLimit3){
            mBtnCheckpoint3.setEnabled(true);
            mBtnCheckpoint3.setText("挑战");
        } else {
            mBtnCheckpoint3.setEnabled(false);
            mBtnCheckpoint3.setText("未开启");
        }
    }

    @OnClick(value = {
            R.id.btn_card,
            R.id.btn_vip,
            R.id.btn_checkpoint1,
            R.id.btn_checkpoint2,
            R.id.btn_checkpoint3,
            R.id.btn_limits_time,
            R.id.ib_back
    })
    public void onClick(View btn) {
        // The three checkpoint buttons pass difficulty 1 to 3 in normal mode, and the limits-time
        // button passes 4 with limitsTimeMode true.
        switch (btn.getId()) {
            case R.id.ib_back:
                finish();
                break;
            case R.id.btn_card:
                showBuyCardDialog();
                break;
            case R.id.btn_vip:
                startActivity(new Intent(this,VipActivity.class));
                break;
            case R.id.btn_checkpoint1:
                startCheckpoint(false,1);
                break;
            case R.id.btn_checkpoint2:
                startCheckpoint(false,2);
                break;
            case R.id.btn_checkpoint3:
                startCheckpoint(false,3);
                break;
            case R.id.btn_limits_time:
                startCheckpoint(true,4);
                break;
        }
    }

    /**
     * 开启关卡，每次消耗一张答题卡
     * limitsTimeMode true：限时模式，需先开启所有关卡
     */
    private void startCheckpoint(boolean limitsTimeMode, int diff){

        if(limitsTimeMode){
            // This uses the enabled states set by refreshViews as the unlock record, so the
            // limits-time gate follows the same score rule as the buttons.
            if(!mBtnCheckpoint1.isEnabled()||!mBtnCheckpoint2.isEnabled()||!mBtnCheckpoint3.isEnabled()){
                ToastUtils.showToast("需开启所有关卡");
                return;
            }
        }

        int quizCard = user.getQuizCard();
        // With zero or fewer cards, no question dialog opens and no card is spent; the buy dialog
        // is shown instead.
        if (quizCard <= 0) {
            //若答题卡不足则弹出购卡对话框
            showBuyCardDialog();
            return;
        }

        // The floor, difficulty and mode are passed to QuestionDialog as fragment arguments.
        Bundle bundle = new Bundle();
        bundle.putInt("type",checkpointType);
        bundle.putInt("difficulty",diff);
        bundle.putBoolean("limitsTimeMode",limitsTimeMode);

        questionDialog = new QuestionDialog();
        questionDialog.setArguments(bundle);
        questionDialog.show(getSupportFragmentManager(), "QuestionDialog");

        //消耗一张答题卡
        user.setQuizCard(--quizCard);
        mBtnCard.setText(String.valueOf(quizCard));
    }

    private void showBuyCardDialog() {
        // A new dialog is built on every call, and the WeChat option is configured from the
        // install check cached in initFields.
        buyCardDialog = new PayDialog.PayDialogBuilder(this,this)
                .setWechatAvailable(wechatInstalled)
                .setTitle("购买答题卡")
                .setConfigs("[{\"id\":1,\"time\":\"购6送2\",\"discount\":1,\"tag\":2,\"end\":\"\",\"normalMoney\":\"5.0\",\"discountMoney\":\"5.0\",\"tip\":\"\"},{\"id\":2,\"time\":\"购4送1\",\"discount\":1,\"tag\":0,\"end\":\"\",\"normalMoney\":3.5,\"discountMoney\":\"3.5\",\"tip\":\"\"},{\"id\":3,\"time\":\"1张次数卡\",\"discount\":0,\"tag\":0,\"end\":\"\",\"normalMoney\":1.0,\"discountMoney\":\"1.0\",\"tip\":\"\"}]")
                .setPayListener(new PayDialog.PayListener() {
                    @Override
                    public void onPayRequested(View view, int cardId, String cardInfo, int payWay) {
                        // A payWay of 0 goes to Alipay and any other value goes to WeChat, both
                        // with order type "16". The dialog is dismissed right away, while the
                        // order request continues asynchronously.
                        if(payWay==0){
                            requestAlipayOrder(cardId,cardInfo,"16");
                        }else {
                            requestWechatPrepay(cardId,cardInfo,"16");
                        }
                        buyCardDialog.dismiss();
                    }
                })
                .create();
        buyCardDialog.show();
    }

    //结算积分后刷新界面
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSettleScoreEvent(EventMessage eventMessage) {
        String type = eventMessage.getMessage();
        // Only the "FunAnswerSettleScore" message reloads the data; any other event message is
        // ignored.
        if ("FunAnswerSettleScore".equals(type)) {
            loadUserData();
        }
    }

    @Override
    protected boolean usesEventBus() {
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // -99 is both the default for a missing key and the value written back after reading, so
        // each stored result is handled once per resume. Only 0 triggers a reload; any other value
        // is cleared without further action.
        int prepayResult = prefs.getInt("wechat_pay_result", -99);
        if (prepayResult == -99)
            return;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("wechat_pay_result", -99);
        editor.apply();
        switch (prepayResult) {
            case 0:
                loadUserData();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        if(questionDialog!=null)
            questionDialog.dismissAllowingStateLoss();

        if(buyCardDialog!=null)
            buyCardDialog.dismiss();

        super.onDestroy();
    }

    private void requestAlipayOrder(int cardId, String cardName, String type) {
        // A card id of 0 is sent as goods id 1, and every other id is sent unchanged; for example,
        // 0 becomes 1 and 3 stays 3.
        int goodsid = cardId == 0 ? 1 : cardId;
        String goodsName = "聊天女仆" + cardName + "增值服务";
        String payType = type;
        // The shown calls pass 0 in this Alipay path and 1 in requestWechatPrepay.
        GameApi2.getPayOrder("", goodsid, goodsName, payType, 0, new GameApi2.PayOrderCallback() {
            @Override
            public void onFailure6() {
                CommonUtils.showNetworkError(appContext);
            }

            @Override
            public void onSuccess6(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Only ret 0 proceeds to payment. A missing key or malformed body throws
                    // JSONException and is reported as a network error.
                    if (jsonObject.getInt("ret") == 0) {
                        String alipay_orderinfo = jsonObject.getString("orderInfo");
                        CommonUtils.showToast(appContext, "下单成功，开始支付", Toast.LENGTH_SHORT);
                        startAlipayPay(alipay_orderinfo);
                    } else {
                        CommonUtils.showToast(appContext, "连接失败，暂时无法支付", Toast.LENGTH_SHORT);
                    }
                } catch (JSONException e) {
                    ErrorLogger.log(e);
                    CommonUtils.showNetworkError(appContext);
                }
            }
        });
    }

    private void startAlipayPay(final String info) {
        // PayTask.pay blocks until the payment flow ends, so it runs on a new thread instead of
        // the main thread.
        final Runnable runnable = () -> payWithAlipay(info);
        new Thread(runnable).start();
    }

    private void payWithAlipay(final String info) {
        PayTask alipay = new PayTask(this);
        String result = alipay.pay(info, true);
        Message msg = new Message();
        msg.what = 0;
        msg.obj = result;
        // The result string is handed to the main thread with what 0, the only code PayHandler
        // acts on.
        handler.sendMessage(msg);
    }

    private void requestWechatPrepay(int giftType, String giftPrice, String type) {
        // Checks the install state again at call time instead of using the cached wechatInstalled
        // field.
        if (!WechatPayManager.getInstance(this).isWxInstalled()) {
            // The preference flag makes this stat event fire only the first time, since it is
            // never reset in this class.
            if (!prefs.getBoolean("vip_no_wechat_record", false)) {
                StatService.onEvent(appContext, "200370", "noWecahtNoPay", 1);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("vip_no_wechat_record", true);
                editor.apply();
            }
            CommonUtils.showToast(appContext, "没有安装微信，无法完成支付", Toast.LENGTH_LONG);
            return;
        }

        String goodsName = "聊天女仆" + giftPrice + "会员增值服务";
        String payType = type;
        GameApi2.getPayOrder("", giftType, goodsName, payType, 1, new GameApi2.PayOrderCallback() {
            @Override
            public void onFailure6() {
                CommonUtils.showNetworkError(appContext);
                StatService.onEvent(appContext, "200382", "failToprePay", 1);
            }

            @Override
            public void onSuccess6(String result) {
                CommonUtils.log("wechat->" + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getInt("ret") == 0) {
                        String prepayid = jsonObject.getString("prepay_id");
                        String orderid = jsonObject.getString("orderid");
                        Long createtime = jsonObject.getLong("createtime");
                        // The prepay and order ids are saved to preferences before pay is called,
                        // and createtime is passed along to the pay request.
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("wechat_prepay_id", prepayid);
                        editor.putString("wechat_order_id", orderid);
                        editor.apply();

                        CommonUtils.showToast(appContext, "下单成功，开始支付", Toast.LENGTH_SHORT);
                        WechatPayManager.getInstance(appContext).pay(prepayid, createtime);
                    } else {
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

    private void handlePayResult(String resultInfo) {
        PayResult payResult = new PayResult(resultInfo);
        String resultStatus = payResult.getResultStatus();
        // "9000" shows a success toast and reloads after 3000 ms, "8000" reloads after 5000 ms,
        // and any other status shows a failure toast with no reload.
        if (resultStatus.equals("9000")) {
            CommonUtils.showToast(appContext, "支付成功，请耐心等待处理结果", Toast.LENGTH_LONG);
            handler.postDelayed(() -> loadUserData(), 3000);
        } else if (resultStatus.equals("8000")) {
            CommonUtils.showToast(appContext, "支付结果确认中，请耐心等待处理结果", Toast.LENGTH_LONG);
            handler.postDelayed(() -> loadUserData(), 5000);
        } else {
            CommonUtils.showToast(appContext, "支付失败", Toast.LENGTH_LONG);
        }
    }

    /**
     * Parses a result string made of ";"-separated parts of the form key={value}. For example,
     * "resultStatus={9000};memo={};result={ok}" yields resultStatus "9000", memo "" and result
     * "ok". An empty input leaves all three fields null.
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
                    resultStatus = extractValue(resultParam, "resultStatus");
                }
                // The checks are not exclusive: a part starting with "resultStatus" also passes
                // this check, so result ends up with the value from the last part that starts with
                // "result".
                if (resultParam.startsWith("result")) {
                    result = extractValue(resultParam, "result");
                }
                if (resultParam.startsWith("memo")) {
                    memo = extractValue(resultParam, "memo");
                }
            }
        }

        @Override
        public String toString() {
            return "resultStatus={" + resultStatus + "};memo={" + memo
                    + "};result={" + result + "}";
        }

        /**
         * Returns the text between the end of key={ and the last "}" in the part; for example,
         * "memo={ok}" with key "memo" gives "ok".
         */
        private String extractValue(String content, String key) {
            String prefix = key + "={";
            return content.substring(content.indexOf(prefix) + prefix.length(),
                    content.lastIndexOf("}"));
        }

        public String getResultStatus() {
            return resultStatus;
        }
    }

    /**
     * Static and holding only a weak reference, so queued messages do not keep a finished activity
     * reachable. If the activity has been collected, the message is dropped.
     */
    static class PayHandler extends Handler {
        WeakReference<Activity> activity;

        public PayHandler(Activity activity) {
            this.activity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            CheckpointActivity activity = (CheckpointActivity) this.activity.get();
            if (activity == null)
                return;
            switch (msg.what) {
                case 0:
                    // Calls toString on obj, so a message with what 0 must carry a non-null
                    // result.
                    activity.handlePayResult(msg.obj.toString());
                    break;
            }
        }
    }

}
