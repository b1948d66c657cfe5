/*
 * Runs a quiz chat screen with paid extras. On creation it shows cached token and card counts and
 * the winners heading, then asks the server for the first question. Each server reply becomes one
 * or more NPC bubbles in a scrolling LinearLayout, with an answer grid under the question. Tapping
 * an answer disables that grid, adds the user's bubble and sends the answer back, and the reply
 * produces the next NPC bubbles. VIP time and answer cards are bought through Alipay, where
 * PayTask runs on a worker thread and reports through PayHandler, or through WeChat, whose result
 * is read from preferences in onResume. The shared payType field decides whether a finished
 * payment rechecks VIP state or reloads the counts.
 */
package com.garsato.activity.answermatch;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.baidu.mobstat.StatService;
import com.garsato.activity.HttpConfig;
import com.garsato.activity.BaseActivity;
import com.garsato.GarsatoApplication;
import com.garsato.activity.R;
import com.garsato.api.AnswerRankingsApi;
import com.garsato.bean.AnswerGetMessageBean;
import com.garsato.bean.AnswerGetTokenBean;
import com.garsato.util.AvatarLoader;
import unnamed.HttpHelper;
import com.garsato.util.CommonUtils;
import com.garsato.widget.CardDialog;
import de.hdodenhof.circleimageview.CircleImageView;
import com.garsato.widget.PayDialog;
import com.squareup.picasso.Picasso;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The quiz, the winners heading and both payment flows live in this one activity, so they share
 * the same preferences, handler and view fields.
 */
public class AnswerMatchActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    /**
     * Chooses the bubble addMessageView builds: NPC renders a server bean, and SELF renders the
     * user's chosen answer text with no bean.
     */
    private enum VIEW_MODE {
        NPC,
        SELF
    }

    /**
     * Created in initData. It forwards Alipay results from the payment thread to
     * handleAlipayResult.
     */
    private PayHandler payHandler;
    private TextView winnersText;
    private TextView tokenCountView;
    private TextView freeCardView;
    private TextView payCardView;
    private LinearLayout answerContainer;
    private ScrollView scrollView;

    /**
     * Equals 1 only until the first askQuestion call. It goes to the server with that request and
     * then drops to 0 for every later request. It also tells a failed request whether a user
     * bubble needs removing.
     */
    private int firstQuery = 1;

    private Context context;
    private Activity activity;
    private LayoutInflater inflater;
    private SharedPreferences prefs;
    private String openId;
    private String platformId;

    /**
     * Set from preferences in initData and refreshed by checkVip. showBuyVipDialog passes it as
     * the renewal flag.
     */
    private boolean isVip;
    /**
     * Held in fields so the pay listeners can dismiss the dialog that invoked them.
     */
    private PayDialog vipDialog;
    private CardDialog cardDialog;
    private boolean wxAvailable;
    IWXAPI wxApi;
    /**
     * Heading text for winnersText. A failed or empty winners load appends a suffix to this field
     * itself, not just to the displayed text.
     */
    private String dateTitle;
    /**
     * True only on the two dates tested in initData. On those days the winners list is never
     * appended and only the heading is shown.
     */
    private boolean isSpecialDay;
    /**
     * Eight-digit year-month-day string compared with the cached winners date in loadCachedData.
     */
    private String todayDate;
    /**
     * Avatar bitmaps cached after the first successful load, so later bubbles reuse them instead
     * of loading again.
     */
    private Bitmap selfHeadBitmap;
    private Bitmap npcHeadBitmap;
    private Handler handler;
    /**
     * The grid whose listener onItemClick removed. The failure paths in askQuestion restore its
     * listener so the user can answer again.
     */
    private AdapterView<?> answeringGrid;

    /**
     * WeChat order data from the order response. createTime feeds the signed timestamp in
     * sendWechatPayRequest.
     */
    private String prepayId;
    private String orderId;
    private long createTime;

    /**
     * 1 after the VIP dialog opens, 2 after the card dialog opens. It is set when a dialog is
     * shown, not when payment happens, so it reflects the last dialog opened even if that one was
     * cancelled.
     */
    private int payType;

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_answermatch);
    }

    @Override
    protected void initData() {
        context = this;
        activity = this;
        inflater = LayoutInflater.from(context);
        payHandler = new PayHandler(this);
        // Every cached value this activity reads and writes lives in this one preferences file.
        prefs = context.getSharedPreferences("robot_talk", Context.MODE_PRIVATE);
        openId = HttpConfig.getOpenid(context);
        // An empty default is still sent as the platform id to every payment request.
        platformId = prefs.getString("account_qq_openid", "");

        // VIP flag and expiry, in seconds, as written by checkVip under the same keys.
        boolean v = prefs.getBoolean("sdpovkstmwtm", false);
        long validityTime = prefs.getLong("jsfaiukaekq", 0);

        // 判断会员是否已过期
        long nowTime = System.currentTimeMillis() / 1000;
        // Both values must agree: the flag alone does not count if the stored expiry is at or
        // before the current second.
        if (v && validityTime > nowTime) {
            isVip = true;
        } else {
            isVip = false;
        }

        // The pattern has no zero padding, so single-digit months and days format exactly like the
        // literals compared below.
        SimpleDateFormat sdf = new SimpleDateFormat("M月d日");
        Date today = new Date();
        String dateStr = sdf.format(today);

        String title;
        // On these two days the heading comes from a different string resource, and the date is
        // not prefixed.
        if (("7月3日".equals(dateStr) || "7月4日".equals(dateStr))) {
            isSpecialDay = true;
            title = getString(R.string.dragon_first_remind);
        } else {
            isSpecialDay = false;
            title = dateStr + getString(R.string.dragon_winner_remind);
        }
        dateTitle = title;

        // Reuses the same formatter with a new pattern, so todayDate and the heading describe the
        // same instant.
        sdf.applyPattern("yyyyMMdd");
        todayDate = sdf.format(today);

        // Bound to the main looper so scroll and post-payment refresh runnables touch views on the
        // UI thread.
        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Only the fixed buttons are wired here. Retry buttons are created per bubble in
     * addMessageView and wired there.
     */
    @Override
    protected void initViews() {
        findViewById(R.id.answer_match_activity_iv_back).setOnClickListener(this);
        findViewById(R.id.dragon_btn_buyvip).setOnClickListener(this);
        findViewById(R.id.dragon_btn_buycard).setOnClickListener(this);
        winnersText = (TextView) findViewById(R.id.answer_match_activity_tv_list);
        tokenCountView = (TextView) findViewById(R.id.dragon_tv_count);
        freeCardView = (TextView) findViewById(R.id.dragon_tv_title_2);
        payCardView = (TextView) findViewById(R.id.dragon_tv_title_3);
        answerContainer = (LinearLayout) findViewById(R.id.dragon_ll_answer);
        scrollView = (ScrollView) findViewById(R.id.dragon_sv_answer);
    }

    /**
     * Clicks arrive here for the three fixed buttons and for retry buttons, all of which use this
     * activity as their listener.
     */
    @Override
    protected void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.answer_match_activity_iv_back:
                finish();
                break;
            case R.id.dragon_btn_buyvip:
                StatService.onEvent(context, "527014", "zongzi_buyvip", 1);
                showBuyVipDialog();
                break;
            case R.id.dragon_btn_buycard:
                StatService.onEvent(context, "527015", "zongzi_buycard", 1);
                showBuyCardDialog();
                break;
            // This case expects the clicked view's tag to hold the AnswerGetMessageBean copy
            // attached in addMessageView. With no cards of either kind it opens the card shop
            // instead of re-showing the question. Re-showing uses the copy, whose isError is 0 and
            // lastTimeIsError is true, so the question appears without the error bubble and its
            // answers carry the card-use tag.
            case R.id.vs_dragon_btn_retry:
                // 获取数据
                AnswerGetMessageBean bean = (AnswerGetMessageBean) view.getTag();

                // 没有次数卡时先购买
                if (bean.freeCard == 0 && bean.payCard == 0) {
                    showBuyCardDialog();
                    return;
                }

                // 重新显示题目
                addMessageView(VIEW_MODE.NPC, bean, "");
                break;
        }
    }

    /**
     * The dialog reports payMethod 0 for Alipay and any other value for WeChat. VIP purchases send
     * payFor 1 to the order server.
     */
    public void showBuyVipDialog() {
        vipDialog = new PayDialog.PayDialogBuilder(context, activity)
                .setWechatAvailable(wxAvailable)
                .setRenewal(isVip)
                .setPayListener(new PayDialog.PayListener() {
                    @Override
                    public void onPayRequested(View v, int amount, String productName, int payMethod) {
                        if (payMethod == 0) {
                            payByAlipay(amount, productName, 1);
                        } else {
                            payByWechat(amount, productName, 1);
                        }

                        vipDialog.dismiss();
                    }
                })
                .create();
        vipDialog.show();
        // Set after show() so that a later successful payment refreshes VIP state rather than the
        // counts.
        payType = 1;
    }

    /**
     * Same flow as showBuyVipDialog, but card purchases send payFor 5 and set payType to 2.
     */
    public void showBuyCardDialog() {
        cardDialog = new CardDialog.Builder(context, activity)
                .setWechatInstalled(wxAvailable)
                .setOnPayItemClickListener(new CardDialog.OnPayItemClickListener() {
                    @Override
                    public void onPayItemClick(View v, int amount, String productName, int payMethod) {
                        if (payMethod == 0) {
                            payByAlipay(amount, productName, 5);
                        } else {
                            payByWechat(amount, productName, 5);
                        }

                        cardDialog.dismiss();
                    }
                })
                .create();
        cardDialog.show();
        payType = 2;
    }

    /**
     * Computes an explicit height for a two-column answer grid so it can sit fully expanded inside
     * the scroll view. Items are measured in pairs, each row takes the taller of its two cells,
     * and those per-cell heights go back to the adapter so both cells in a row match. Example with
     * natural heights 40, 60 and 50: the first row records 60 twice, the odd last item records 50,
     * and the total is 110 plus 24dp.
     */
    public void adjustGridHeight(GridView gridView) {
        AnswerGridAdapter adapter = (AnswerGridAdapter) gridView.getAdapter();
        if (adapter == null) {
            return;
        }

        // Ends up with one entry per item, in position order, which getView indexes by position.
        List<Integer> list = new ArrayList<>();
        int totalHeight = 0;
        int prev = 0;
        View view;
        // i is 1-based so i % 2 == 0 marks the second cell of a row, and prev holds the first
        // cell's height.
        for (int i = 1; i <= adapter.getCount(); i++) {
            view = adapter.getView(i - 1, null, gridView);
            // A measure spec of 0 is unspecified mode, so each cell reports its natural size. The
            // heights list is still all zeros here, so getView sets no fixed size.
            view.measure(0, 0);

            if (i % 2 == 0) {
                if (prev < view.getMeasuredHeight()) {
                    totalHeight += view.getMeasuredHeight();
                    list.add(view.getMeasuredHeight());
                    list.add(view.getMeasuredHeight());
                } else {
                    totalHeight += prev;
                    list.add(prev);
                    list.add(prev);
                }
            } else {
                prev = view.getMeasuredHeight();
            }
        }

        // An odd count leaves a final single-cell row whose height is still in prev.
        if (adapter.getCount() % 2 == 1) {
            totalHeight += prev;
            list.add(prev);
        }

        // Must come before the grid lays out its real cells, which read these heights in getView.
        adapter.setHeights(list);

        // A fixed 3 × 8dp is added on top of the summed row heights.
        totalHeight += CommonUtils.dpToPx(context, 8) * 3;

        ViewGroup.LayoutParams params = gridView.getLayoutParams();
        params.height = totalHeight;
        gridView.setLayoutParams(params);
    }

    /**
     * Taking the listener off makes further taps on this grid do nothing while the answer is in
     * flight. A successful reply builds a new grid with its own listener and leaves this one
     * disabled. The error and failure paths put the listener back.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // 释放监听事件
        parent.setOnItemClickListener(null);
        answeringGrid = parent;

        TextView contentText = (TextView) view.findViewById(R.id.gi_d_tv_content);
        String answer = contentText.getText().toString();

        // The adapter tags the text with 1 only for a question re-shown after an error, so only
        // those taps show the card-use toast. A tag of another type fails the cast and is only
        // logged.
        Object tag = contentText.getTag();
        if (tag != null) {
            try {
                int type = (Integer) tag;
                if (type == 1) {
                    CommonUtils.showToast(context, "消耗1张次数卡", Toast.LENGTH_LONG);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // 用户选择了答案，显示用户选择的选项
        addMessageView(VIEW_MODE.SELF, null, answer);

        // 问答
        askQuestion(answer);
    }

    /**
     * Signs the WeChat parameters and hands a PayReq to the WeChat app. The map fed to getSign
     * must hold exactly the values placed in the request below, so any field changed in one place
     * must change in the other.
     */
    private void sendWechatPayRequest(String prepayId, long createTime) {
        // 获取随机串
        String noncestr = CommonUtils.getNonceStr();
        // 获取时间字符串，注意必须与创建订单创建的相同
        String timestamp = CommonUtils.getTimeStamp(createTime);

        // 获取签名
        Map<String, String> params = new HashMap<>();
        params.put("appid", "YOUR_WECHAT_APP_ID");
        params.put("partnerid", "YOUR_WECHAT_PARTNER_ID");
        params.put("prepayid", prepayId);
        params.put("package", "Sign=WXPay");
        params.put("noncestr", noncestr);
        params.put("timestamp", timestamp);
        // The signature covers the six keys in the map, and the nonce and timestamp are generated
        // once so the request carries the same values that were signed.
        String sign = CommonUtils.getSign(params);

        PayReq req = new PayReq();
        req.appId = "YOUR_WECHAT_APP_ID";
        req.partnerId = "YOUR_WECHAT_PARTNER_ID";
        req.prepayId = prepayId;
        req.packageValue = "Sign=WXPay";
        req.nonceStr = noncestr;
        req.timeStamp = timestamp;
        req.sign = sign;
        wxApi.sendReq(req);
    }

    /**
     * Sends one answer, or an empty string for the opening request, and renders the reply as NPC
     * bubbles.
     */
    private void askQuestion(final String send) {
        // Captured before firstQuery is flipped below. The flip runs right after the request is
        // issued, so callbacks must rely on this copy.
        final boolean clearContent = firstQuery == 1;
        AnswerRankingsApi.getAnswerMessage(firstQuery, send, context, new AnswerRankingsApi.MessageCallback() {
            @Override
            public void onFailure() {
                CommonUtils.showNetworkError(context);
                // answeringGrid is still null before any answer is tapped, so the first request
                // has no grid to re-enable.
                if (answeringGrid != null) {
                    answeringGrid.setOnItemClickListener(AnswerMatchActivity.this);
                }

                // On later requests the last child is the user bubble onItemClick just added. It
                // is removed so that a retry does not leave a duplicate answer in the chat.
                if (!clearContent) {
                    answerContainer.removeViewAt(answerContainer.getChildCount() - 1);
                }
            }

            @Override
            public void onSuccess(AnswerGetMessageBean bean) {
                // A positive ret is a server-side refusal. The grid is re-enabled, but the user
                // bubble stays and no NPC bubble is added.
                if (bean.ret > 0) {
                    // 显示错误信息
                    CommonUtils.showToast(context, bean.msg, Toast.LENGTH_SHORT);
                    if (answeringGrid != null) {
                        answeringGrid.setOnItemClickListener(AnswerMatchActivity.this);
                    }
                    return;
                }

                // Correct answers show the reward as a toast before the next bubbles are added.
                if (bean.tokenAdd > 0) {
                    CommonUtils.showToast(context, "恭喜答对了，获得" + bean.tokenAdd + "积分奖励", Toast.LENGTH_LONG);
                }

                addMessageView(VIEW_MODE.NPC, bean, "");
            }
        });

        if (firstQuery == 1) {
            firstQuery = 0;
        }
    }

    /**
     * Appends chat bubbles for a server bean (NPC) or a user answer (SELF), trims the chat to ten
     * children and schedules a scroll to the bottom. NPC mode needs a non-null bean. One NPC call
     * can add up to three bubbles: a message, a question text and a question image.
     */
    private void addMessageView(VIEW_MODE type, AnswerGetMessageBean bean, String answer) {
        CommonUtils.log("AnswerMatchActivity->addAnswerView");

        // Counters refresh from every bean, including error beans, before any bubble is built.
        if (bean != null) {
            tokenCountView.setText("：" + bean.tokenCount);
            freeCardView.setText("免费次数卡：" + bean.freeCard);
            payCardView.setText("次数卡：" + bean.payCard);
        }

        View bubbleView;

        if (type == VIEW_MODE.NPC) {
            // Error replies that carry a message show only that message plus a retry button. If
            // the message is empty, the question is rendered with no separate error bubble.
            if (bean.isError == 1) {
                if (bean.message != null && bean.message.length() > 0) {
                    bubbleView = inflater.inflate(R.layout.bubble_dragon_npc, answerContainer, false);
                    setNpcHead(bubbleView);

                    TextView contentText = (TextView) bubbleView.findViewById(R.id.bd_npc_tv_content);
                    contentText.setText(bean.message);

                    // 准备重试数据
                    AnswerGetMessageBean retryBean = new AnswerGetMessageBean();
                    // The copy keeps the counts, question and answers but clears the error and
                    // message, so re-showing it takes the non-error branch. lastTimeIsError marks
                    // its answers as costing a card.
                    retryBean.tokenCount = bean.tokenCount;
                    retryBean.freeCard = bean.freeCard;
                    retryBean.payCard = bean.payCard;
                    retryBean.payCard = bean.payCard;
                    retryBean.isError = 0;
                    retryBean.message = "";
                    retryBean.query = bean.query;
                    retryBean.ref = bean.ref;
                    retryBean.answerList = bean.answerList;
                    retryBean.lastTimeIsError = true;

                    // Each freshly inflated bubble has its own stub, which can be inflated only
                    // once, so the retry button and an answer grid never share a bubble.
                    ViewStub viewStub = (ViewStub) bubbleView.findViewById(R.id.bd_npc_vs_other);
                    viewStub.setLayoutResource(R.layout.vs_answer_retry);
                    // The casts assume the stub's layout root is a Button and that it sits in a
                    // RelativeLayout, which is what lets CENTER_HORIZONTAL apply.
                    Button btn = (Button) viewStub.inflate();
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) btn.getLayoutParams();
                    layoutParams.width = CommonUtils.dpToPx(context, 85);
                    layoutParams.height = CommonUtils.dpToPx(context, 35);
                    layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                    btn.setLayoutParams(layoutParams);
                    btn.setTag(retryBean);
                    btn.setOnClickListener(this);
                } else if (bean.query != null && bean.query.length() > 0 && (bean.ref == null || bean.ref.length() <= 0)) {
                    bubbleView = inflater.inflate(R.layout.bubble_dragon_npc, answerContainer, false);

                    setNpcHead(bubbleView);

                    TextView contentText = (TextView) bubbleView.findViewById(R.id.bd_npc_tv_content);
                    contentText.setWidth(CommonUtils.dpToPx(context, 250));
                    contentText.setText(bean.query);
                    addAnswerGrid(bubbleView, bean.answerList, R.id.bd_npc_tv_content, bean.lastTimeIsError);
                } else if (bean.ref != null && bean.ref.length() > 0 && (bean.query == null || bean.query.length() <= 0)) {
                    bubbleView = inflater.inflate(R.layout.bubble_dragon_npc_image, answerContainer, false);

                    setNpcHead(bubbleView);

                    ImageView contentImage = (ImageView) bubbleView.findViewById(R.id.bd_npc_iv_content);
                    Picasso.with(context).load(bean.ref).into(contentImage);

                    addAnswerGrid(bubbleView, bean.answerList, R.id.bd_npc_iv_content, bean.lastTimeIsError);
                } else if (bean.ref != null && bean.ref.length() > 0 && bean.query != null && bean.query.length() > 0) {
                    // 先添加文字
                    bubbleView = inflater.inflate(R.layout.bubble_dragon_npc, answerContainer, false);

                    setNpcHead(bubbleView);

                    TextView contentText = (TextView) bubbleView.findViewById(R.id.bd_npc_tv_content);
                    contentText.setText(bean.query);

                    answerContainer.addView(bubbleView);

                    // 再显示图片
                    bubbleView = inflater.inflate(R.layout.bubble_dragon_npc_image, answerContainer, false);

                    setNpcHead(bubbleView);

                    ImageView contentImage = (ImageView) bubbleView.findViewById(R.id.bd_npc_iv_content);
                    Picasso.with(context).load(bean.ref).into(contentImage);

                    addAnswerGrid(bubbleView, bean.answerList, R.id.bd_npc_iv_content, bean.lastTimeIsError);
                } else {
                    // 没有题目可显示
                    bubbleView = null;
                }
            } else {
                // Outside the error case, a non-empty message is added as its own bubble first,
                // and the question bubbles follow it.
                if (bean.message != null && bean.message.length() > 0) {
                    bubbleView = inflater.inflate(R.layout.bubble_dragon_npc, answerContainer, false);

                    setNpcHead(bubbleView);

                    TextView contentText = (TextView) bubbleView.findViewById(R.id.bd_npc_tv_content);
                    contentText.setText(bean.message);

                    answerContainer.addView(bubbleView);
                }

                // Same three question layouts as in the error branch. If neither text nor image is
                // present, only the message bubble, if any, appears.
                if (bean.query != null && bean.query.length() > 0 && (bean.ref == null || bean.ref.length() <= 0)) {
                    bubbleView = inflater.inflate(R.layout.bubble_dragon_npc, answerContainer, false);

                    setNpcHead(bubbleView);

                    TextView contentText = (TextView) bubbleView.findViewById(R.id.bd_npc_tv_content);
                    contentText.setWidth(CommonUtils.dpToPx(context, 250));
                    contentText.setText(bean.query);
                    addAnswerGrid(bubbleView, bean.answerList, R.id.bd_npc_tv_content, bean.lastTimeIsError);
                } else if (bean.ref != null && bean.ref.length() > 0 && (bean.query == null || bean.query.length() <= 0)) {
                    bubbleView = inflater.inflate(R.layout.bubble_dragon_npc_image, answerContainer, false);

                    setNpcHead(bubbleView);

                    ImageView contentImage = (ImageView) bubbleView.findViewById(R.id.bd_npc_iv_content);
                    Picasso.with(context).load(bean.ref).into(contentImage);

                    addAnswerGrid(bubbleView, bean.answerList, R.id.bd_npc_iv_content, bean.lastTimeIsError);
                } else if (bean.ref != null && bean.ref.length() > 0 && bean.query != null && bean.query.length() > 0) {
                    // 先添加文字
                    bubbleView = inflater.inflate(R.layout.bubble_dragon_npc, answerContainer, false);

                    setNpcHead(bubbleView);

                    TextView contentText = (TextView) bubbleView.findViewById(R.id.bd_npc_tv_content);
                    contentText.setText(bean.query);

                    answerContainer.addView(bubbleView);

                    // 再显示图片
                    bubbleView = inflater.inflate(R.layout.bubble_dragon_npc_image, answerContainer, false);

                    setNpcHead(bubbleView);

                    ImageView contentImage = (ImageView) bubbleView.findViewById(R.id.bd_npc_iv_content);
                    Picasso.with(context).load(bean.ref).into(contentImage);

                    addAnswerGrid(bubbleView, bean.answerList, R.id.bd_npc_iv_content, bean.lastTimeIsError);
                } else {
                    // 没有题目可显示
                    bubbleView = null;
                }
            }
        } else {
            // SELF bubble shows the chosen answer text with the user's avatar.
            bubbleView = inflater.inflate(R.layout.bubble_dragon_self, answerContainer, false);
            CircleImageView headImage = (CircleImageView) bubbleView.findViewById(R.id.bd_self_iv_head);

            // The first SELF bubble loads the avatar, and later ones reuse the returned bitmap. A
            // null result means the next bubble tries loading again.
            if (selfHeadBitmap == null) {
                selfHeadBitmap = AvatarLoader.load(bubbleView, headImage, "self", 60);
            } else {
                headImage.setImageDrawable(new BitmapDrawable(context.getResources(), selfHeadBitmap));
            }

            TextView answerText = (TextView) bubbleView.findViewById(R.id.bd_self_tv_answer);
            answerText.setText(answer);
        }

        // bubbleView is null when an NPC reply had no question to show. Text-and-image and message
        // bubbles were already added inside the branches.
        if (bubbleView != null) {
            answerContainer.addView(bubbleView);
        }

        // 最多保留10条，移除最早的消息
        int over = answerContainer.getChildCount() - 10;
        // Keeps at most ten children, removing the oldest first: with twelve children, over is 2,
        // and indexes 0 and 1 are removed in turn.
        if (over > 0) {
            for (int i = 0; i < over; i++) {
                answerContainer.removeViewAt(0);
            }
        }

        // 滑动到底部，NPC消息延时500毫秒后再滑动
        if (type == VIEW_MODE.SELF) {
            // Posting defers the scroll until after the current message, so the new bubble is
            // already in the container when fullScroll measures it.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                }
            });
        } else {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                }
            }, 500);
        }
    }

    /**
     * Inflates the answer grid into the bubble's stub, places it relative to the question view,
     * and sizes it with adjustGridHeight. Text targets align the grid's right edge with the text;
     * image targets use a fixed 45dp left and 5dp top margin instead. Either way the grid sits
     * below the target.
     */
    private void addAnswerGrid(View parentView, List<String> answerList, int targetId, boolean lastTimeIsError) {
        ViewStub viewStub = (ViewStub) parentView.findViewById(R.id.bd_npc_vs_other);
        viewStub.setLayoutResource(R.layout.vs_answers_layout);
        GridView gridView = (GridView) viewStub.inflate();
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) gridView.getLayoutParams();
        layoutParams.width = CommonUtils.dpToPx(context, 240);
        if (targetId == R.id.bd_npc_tv_content) {
            layoutParams.addRule(RelativeLayout.ALIGN_RIGHT, targetId);
        } else {
            layoutParams.setMargins(CommonUtils.dpToPx(context, 45), CommonUtils.dpToPx(context, 5), 0, 0);
        }
        layoutParams.addRule(RelativeLayout.BELOW, targetId);
        gridView.setLayoutParams(layoutParams);
        // lastTimeIsError becomes the adapter's card mode, which tags each answer so onItemClick
        // can report card use.
        gridView.setAdapter(new AnswerGridAdapter(answerList, lastTimeIsError));
        gridView.setOnItemClickListener(this);
        // Must run after setAdapter because it reads the adapter to measure cells.
        adjustGridHeight(gridView);
    }

    /**
     * Shows cached counts and winners where possible and falls back to the server for whatever is
     * missing. Both halves run independently, so cached counts can appear alongside freshly
     * fetched winners.
     */
    private void loadCachedData() {
        CommonUtils.log("AnswerMatchActivity->useCacheData");

        // An empty string, invalid JSON or any missing key triggers fetchUserToken instead of
        // showing the cache.
        String db_user_info = prefs.getString("db_user_info", "");
        if (!db_user_info.isEmpty()) {
            try {
                JSONObject json = new JSONObject(db_user_info);
                int tokenCount = json.getInt("dumplings");
                int freeCard = json.getInt("free_card");
                int payCard = json.getInt("pay_card");

                tokenCountView.setText("：" + tokenCount);
                freeCardView.setText("免费次数卡：" + freeCard);
                payCardView.setText("次数卡：" + payCard);
            } catch (JSONException e) {
                e.printStackTrace();
                fetchUserToken();
            }
        } else {
            fetchUserToken();
        }

        String db_vip_winners_get_date = prefs.getString("db_vip_winners_get_date", "");
        // Cached winners are used only if they were stored for today. A different date or a parse
        // failure falls through to fetchVipWinners.
        if (db_vip_winners_get_date.equals(todayDate)) {
            String db_vip_winners = prefs.getString("db_vip_winners", "");

            try {
                JSONArray jsonArray = new JSONArray(db_vip_winners);

                List<String> list = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    list.add(jsonArray.getString(i));
                }

                // On the special days the cached list is parsed but ignored, and only the
                // highlighted heading is shown.
                if (isSpecialDay) {
                    int pinkColor = Color.parseColor("#FC6594");
                    int firstRemindIndex = dateTitle.toString().indexOf("幸运儿");
                    int winnerRemindIndex = dateTitle.toString().indexOf("中奖名单如下");
                    SpannableString ss = new SpannableString(dateTitle);
                    // Highlights the three characters of the first phrase and, if the heading
                    // contains it, the six characters of the second. The same block repeats
                    // wherever the heading is rendered.
                    ss.setSpan(new ForegroundColorSpan(pinkColor), firstRemindIndex, firstRemindIndex + 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    if (winnerRemindIndex != -1) {
                        ss.setSpan(new ForegroundColorSpan(pinkColor), winnerRemindIndex, winnerRemindIndex + 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    winnersText.setText(ss);
                } else {
                    showWinners(list);
                }

                // Returning here skips the network fetch after the heading has been shown from the
                // cache.
                return;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        fetchVipWinners();
    }

    /**
     * Reloads the token and card counts from the server. It runs when the cache is unusable and
     * after a card payment.
     */
    private void fetchUserToken() {
        CommonUtils.log("AnswerMatchActivity->getUserToken");
        AnswerRankingsApi.getUserToken(context, new AnswerRankingsApi.TokenCallback() {
            @Override
            public void onFailure() {
                CommonUtils.showNetworkError(context);
            }

            @Override
            public void onSuccess(AnswerGetTokenBean bean) {
                // 更新tokenCount
                tokenCountView.setText("：" + bean.token);
                // Only the labels are updated; the cached user info in preferences is left as it
                // was.
                freeCardView.setText("免费次数卡：" + bean.freeCard);
                payCardView.setText("次数卡：" + bean.payCard);
            }
        });
    }

    /**
     * Loads today's winners from the server and renders the heading and names. On failure outside
     * the special days it shows the heading with a no-data suffix.
     */
    private void fetchVipWinners() {
        CommonUtils.log("AnswerMatchActivity->getVipWinners");
        AnswerRankingsApi.getVipWinners(context, new AnswerRankingsApi.WinnersCallback() {
            @Override
            public void onFailure() {
                int pinkColor = Color.parseColor("#FC6594");

                int firstRemindIndex = dateTitle.toString().indexOf("幸运儿");
                int winnerRemindIndex = dateTitle.toString().indexOf("中奖名单如下");
                SpannableString ss;
                if (isSpecialDay) {
                    ss = new SpannableString(dateTitle);
                    ss.setSpan(new ForegroundColorSpan(pinkColor), firstRemindIndex, firstRemindIndex + 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    if (winnerRemindIndex != -1) {
                        ss.setSpan(new ForegroundColorSpan(pinkColor), winnerRemindIndex, winnerRemindIndex + 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                } else {
                    // Appending to the field means a later render starts from the suffixed
                    // heading. The highlight indexes were taken before the append, so they still
                    // point at the original phrases.
                    dateTitle += "暂无数据";
                    ss = new SpannableString(dateTitle);
                    ss.setSpan(new ForegroundColorSpan(pinkColor), firstRemindIndex, firstRemindIndex + 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    if (winnerRemindIndex != -1) {
                        ss.setSpan(new ForegroundColorSpan(pinkColor), winnerRemindIndex, winnerRemindIndex + 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
                winnersText.setText(ss);
            }

            @Override
            public void onSuccess(List<String> topWinners) {
                // A successful load on a special day ignores the names and shows only the
                // highlighted heading, matching loadCachedData.
                if (isSpecialDay) {
                    int pinkColor = Color.parseColor("#FC6594");
                    int firstRemindIndex = dateTitle.toString().indexOf("幸运儿");
                    int winnerRemindIndex = dateTitle.toString().indexOf("中奖名单如下");
                    SpannableString ss = new SpannableString(dateTitle);
                    ss.setSpan(new ForegroundColorSpan(pinkColor), firstRemindIndex, firstRemindIndex + 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    if (winnerRemindIndex != -1) {
                        ss.setSpan(new ForegroundColorSpan(pinkColor), winnerRemindIndex, winnerRemindIndex + 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    winnersText.setText(ss);
                } else {
                    showWinners(topWinners);
                }
            }
        });
    }

    /**
     * Renders the heading followed by the names, or the heading with a no-data suffix when the
     * list is empty. Highlight indexes come from the heading before anything is appended, and
     * names only go after it, so the spans stay on the heading phrases.
     */
    private void showWinners(List<String> list) {
        SpannableString ss;

        int pinkColor = Color.parseColor("#FC6594");
        int firstRemindIndex = dateTitle.toString().indexOf("幸运儿");
        int winnerRemindIndex = dateTitle.toString().indexOf("中奖名单如下");

        // An empty list appends the no-data suffix to the dateTitle field itself.
        if (list.size() == 0) {
            dateTitle += "暂无数据";
            ss = new SpannableString(dateTitle);
            ss.setSpan(new ForegroundColorSpan(pinkColor), firstRemindIndex, firstRemindIndex + 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (winnerRemindIndex != -1) {
                ss.setSpan(new ForegroundColorSpan(pinkColor), winnerRemindIndex, winnerRemindIndex + 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        } else {
            // 按昵称长度升序排列
            Collections.sort(list, new Comparator() {
                // Sorts the caller's list in place by name length, shortest first. The raw
                // Comparator casts every element to String.
                public int compareByLength(String o1, String o2) {
                    return o1.length() - o2.length();
                }

                @Override
                public int compare(Object lhs, Object rhs) {
                    return compareByLength((String) lhs, (String) rhs);
                }
            });

            // Names are appended with no separator. A line break follows the 4th and 7th names, so
            // nine names fill lines of 4, 3 and 2, with the first four on the heading line.
            StringBuilder winners = new StringBuilder(dateTitle);
            for (int i = 0; i < list.size(); i++) {
                winners.append(list.get(i));
                if (i == 3 || i == 6) {
                    winners.append("\n");
                }
            }
            ss = new SpannableString(winners.toString());
            ss.setSpan(new ForegroundColorSpan(pinkColor), firstRemindIndex, firstRemindIndex + 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(new ForegroundColorSpan(pinkColor), winnerRemindIndex, winnerRemindIndex + 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        winnersText.setText(ss);
    }

    /**
     * Puts the NPC avatar into a bubble, loading it once through AvatarLoader and reusing the
     * returned bitmap afterward. A null result leaves the cache empty, so the next bubble loads
     * again.
     */
    private void setNpcHead(View bubbleView) {
        CircleImageView headImage = (CircleImageView) bubbleView.findViewById(R.id.bd_npc_iv_head);
        if (npcHeadBitmap == null) {
            npcHeadBitmap = AvatarLoader.load(bubbleView, headImage, "npc", 60);
        } else {
            headImage.setImageDrawable(new BitmapDrawable(context.getResources(), npcHeadBitmap));
        }
    }

    /**
     * Checks for WeChat and sets fullscreen before super.onCreate. The cached data load and the
     * opening question come after it, because they need the preferences and views prepared in
     * initData and initViews.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 检测是否已安装微信
        wxAvailable = true;
        // wxAvailable later disables WeChat in the pay dialogs and blocks payByWechat.
        wxApi = WXAPIFactory.createWXAPI(this, null);
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
        if (!wxApi.isWXAppInstalled()) {
            wxAvailable = false;
        }

        // 全屏显示
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // The fullscreen flag is already on the window when the base class sets up content.
        super.onCreate(savedInstanceState);

        loadCachedData();

        // The empty answer goes out with firstQuery still 1, which fetches the opening question.
        askQuestion("");
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
    }

    /**
     * Picks up a pending WeChat payment result from preferences, where -99 means nothing is
     * pending.
     */
    @Override
    protected void onResume() {
        super.onResume();
        StatService.onResume(this);
        GarsatoApplication.getInstance().setActivity(this);

        // 处理微信支付结果
        int wechatPayResult = prefs.getInt("wechat_pay_result", -99);
        if (wechatPayResult != -99) {
            SharedPreferences.Editor editor = prefs.edit();
            // The key is reset before it is acted on, so each result is handled once even if
            // onResume runs again.
            editor.putInt("wechat_pay_result", -99);
            editor.commit();

            // Only result 0 triggers a refresh; any other value is discarded silently. payType
            // chooses a VIP recheck or a count reload.
            if (wechatPayResult == 0) {
                if (payType == 1) {
                    checkVip();
                } else {
                    fetchUserToken();
                }
            }
        }
    }

    /**
     * Creates an Alipay order on the payment server and, when ret is 0, starts PayTask with the
     * returned orderInfo. An amount of 0 is raised to 1 before it is sent as total_fee. A non-zero
     * ret shows a toast, and unparsable JSON is reported as a network error.
     */
    private void payByAlipay(int amount, String productName, int payFor) {
        if (amount == 0) {
            amount = 1;
        }

        String body = "聊天女仆" + productName + "会员增值服务";

        // The same seven form fields go to both order endpoints; only payfor differs between VIP
        // (1) and cards (5).
        Map<String, String> params = new HashMap<>();
        params.put("openid", openId);
        params.put("channelid", "2001");
        params.put("platformid", platformId);
        params.put("total_fee", amount + "");
        params.put("trade_body", body);
        params.put("trade_type", "APP");
        params.put("payfor", payFor + "");

        HttpHelper.postForm(context, "https://www.payment-server.example/index.php?mod=maidpayment&act=AliOrder", params, new HttpHelper.StringCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    int ret = json.getInt("ret");
                    if (ret == 0) {
                        final String orderInfo = json.getString("orderInfo");

                        CommonUtils.showToast(context, "下单成功，开始支付", Toast.LENGTH_SHORT);

                        startAlipay(orderInfo);
                    } else {
                        CommonUtils.showToast(context, "连接失败，暂时无法支付", Toast.LENGTH_SHORT);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    CommonUtils.showNetworkError(context);
                }
            }

            @Override
            public void onFailure() {
                CommonUtils.showNetworkError(context);
            }
        });
    }

    /**
     * Creates a WeChat order and launches the WeChat app with a signed request. Without WeChat
     * installed it only shows a toast, and it sends the stats event the first time per install,
     * tracked by a preferences flag.
     */
    private void payByWechat(int amount, String productName, int payFor) {
        if (!wxAvailable) {
            boolean noWechatRecord = prefs.getBoolean("vip_no_wechat_record", false);
            if (!noWechatRecord) {
                StatService.onEvent(context, "200370", "noWecahtNoPay", 1);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("vip_no_wechat_record", true);
                editor.commit();
            }
            CommonUtils.showToast(context, "没有安装微信，无法完成支付", Toast.LENGTH_LONG);
            return;
        }

        String body = "聊天女仆" + productName + "会员增值服务";

        Map<String, String> params = new HashMap<>();
        params.put("openid", openId);
        params.put("channelid", "2001");
        params.put("platformid", platformId);
        params.put("total_fee", amount + "");
        params.put("trade_body", body);
        params.put("trade_type", "APP");
        params.put("payfor", payFor + "");

        HttpHelper.postForm(context, "https://www.payment-server.example/index.php?mod=maidpayment&act=WxOrder", params, new HttpHelper.StringCallback() {
            @Override
            public void onSuccess(String result) {
                CommonUtils.log("wechat->" + result);
                try {
                    JSONObject json = new JSONObject(result);
                    int ret = json.getInt("ret");
                    if (ret == 0) {
                        // Missing fields throw a JSONException and take the same failure path as a
                        // non-zero ret.
                        prepayId = json.getString("prepay_id");
                        orderId = json.getString("orderid");
                        createTime = json.getLong("createtime");

                        // The prepay and order ids are written to preferences before the app is
                        // launched.
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("wechat_prepay_id", prepayId);
                        editor.putString("wechat_order_id", orderId);
                        editor.commit();

                        CommonUtils.showToast(context, "下单成功，开始支付", Toast.LENGTH_SHORT);

                        sendWechatPayRequest(prepayId, createTime);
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

            @Override
            public void onFailure() {
                CommonUtils.showNetworkError(context);
                StatService.onEvent(context, "200382", "failToprePay", 1);
            }
        });
    }

    /**
     * PayTask.pay blocks until the Alipay flow ends, so it runs on a new thread, and the result
     * string returns through payHandler to the thread that created it.
     */
    private void startAlipay(final String orderInfo) {
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                // 构造PayTask 对象
                PayTask alipay = new PayTask(activity);
                // 调用支付接口
                String result = alipay.pay(orderInfo, true);

                // what = 0 is the only code PayHandler handles.
                Message msg = new Message();
                msg.what = 0;
                msg.obj = result;
                payHandler.sendMessage(msg);
            }
        };

        // 在子线程中调用支付
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Parses the Alipay result string and either schedules a refresh or shows a failure toast.
     * Only the two status codes named below lead to refreshAfterPay; any other status changes
     * neither counts nor VIP state.
     */
    private void handleAlipayResult(String result) {
        PayResult payResult = new PayResult(result);
        // 判断resultStatus 为9000则代表支付成功
        String resultStatus = payResult.getStatus();
        if (resultStatus.equals("9000")) {
            CommonUtils.showToast(context, "支付成功，请耐心等待处理结果", Toast.LENGTH_LONG);
            refreshAfterPay(3000);
        } else {
            // “8000”代表支付结果确认中
            if (resultStatus.equals("8000")) {
                CommonUtils.showToast(context, "支付结果确认中，请耐心等待处理结果", Toast.LENGTH_LONG);
                refreshAfterPay(5000);
            } else {
                // 其他值为支付失败
                CommonUtils.showToast(context, "支付失败", Toast.LENGTH_LONG);
            }
        }
    }

    /**
     * Waits delayMillis on the main handler, then rechecks VIP or reloads the counts according to
     * payType.
     */
    private void refreshAfterPay(long delayMillis) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (payType == 1) {
                    checkVip();
                } else {
                    fetchUserToken();
                }
            }
        }, delayMillis);
    }

    /**
     * Asks the payment server for VIP info and stores it under the same preference keys initData
     * reads. A live membership sets isVip and returns early. An expired one clears the stored flag
     * and times. Either expiry or a non-zero ret clears the VIP state flag and isVip. Parse errors
     * show a network error and leave the state unchanged.
     */
    private void checkVip() {
        Map<String, String> params = new HashMap<>();
        params.put("platformid", platformId);
        params.put("openid", openId);
        params.put("channelid", "2001");
        HttpHelper.postForm(context, "http://www.payment-server.example/index.php?mod=maidpayment&act=getVIPInfo", params,
                new HttpHelper.StringCallback() {
            @Override
            public void onSuccess(String result) {
                CommonUtils.log("checkVIP->" + result);
                try {
                    JSONObject json = new JSONObject(result);
                    int ret = json.getInt("ret");
                    if (ret == 0) {
                        long startTime = json.getLong("starttime");
                        long endTime = json.getLong("endtime");
                        long nowTime = json.getLong("servertime");
                        int rechargeRate = json.getInt("recharge_gift");
                        int moneyCount = json.getInt("fee");

                        // Expiry is checked against the server's clock from the response, not the
                        // device clock used in initData.
                        if (endTime > nowTime) {
                            // 保存会员信息
                            CommonUtils.setVipState(context, true);
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putBoolean("sdpovkstmwtm", true);
                            editor.putLong("jsfaiukaekq", endTime);
                            editor.putLong("dasdasdfda", startTime);
                            editor.putInt("vip_recharge", rechargeRate);
                            editor.putInt("feeafedfeaddf", moneyCount);
                            editor.commit();

                            isVip = true;

                            return;
                        } else {
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putBoolean("sdpovkstmwtm", false);
                            editor.putLong("jsfaiukaekq", 0);
                            editor.putLong("dasdasdfda", 0);
                            editor.commit();
                        }
                    }

                    // Also reached when ret is non-zero; in that case the stored preference values
                    // are left untouched.
                    CommonUtils.setVipState(context, false);
                    isVip = false;
                } catch (JSONException e) {
                    e.printStackTrace();
                    CommonUtils.showNetworkError(context);
                }
            }

            @Override
            public void onFailure() {
                CommonUtils.showNetworkError(context);
            }
        });
    }

    /**
     * Static, with only a weak reference, so a queued result does not keep the activity alive. If
     * the activity is already collected, the result is dropped.
     */
    static class PayHandler extends Handler {
        WeakReference<Activity> activityWeakReference;

        public PayHandler(Activity activity) {
            activityWeakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // The cast assumes the stored activity is an AnswerMatchActivity, which is how
            // initData constructs it.
            AnswerMatchActivity matchActivity = (AnswerMatchActivity) activityWeakReference.get();
            if (matchActivity != null) {
                switch (msg.what) {
                    case 0:
                        matchActivity.handleAlipayResult(msg.obj.toString());
                        break;
                }
            }
        }
    }

    /**
     * Splits an Alipay result of the form key={value};key={value} into its status, result and memo
     * fields. An empty input leaves all three null.
     */
    class PayResult {
        private String result;
        private String status;
        private String memo;

        public PayResult(String rawResult) {
            if (TextUtils.isEmpty(rawResult))
                return;

            String[] resultParams = rawResult.split(";");
            for (String resultParam : resultParams) {
                // Each segment is checked against all three prefixes independently, not as
                // exclusive alternatives.
                if (resultParam.startsWith("resultStatus")) {
                    status = extractValue(resultParam, "resultStatus");
                }
                if (resultParam.startsWith("result")) {
                    result = extractValue(resultParam, "result");
                }
                if (resultParam.startsWith("memo")) {
                    memo = extractValue(resultParam, "memo");
                }
            }
        }

        /**
         * Takes the text between key={ and the segment's last closing brace. For the segment
         * memo={abc} the prefix has 6 characters, so the result is abc.
         */
        private String extractValue(String content, String key) {
            String prefix = key + "={";
            return content.substring(content.indexOf(prefix) + prefix.length(), content.lastIndexOf("}"));
        }

        public String getStatus() {
            return status;
        }

        @Override
        public String toString() {
            return "resultStatus={" + status + "};memo={" + memo + "};result={" + result + "}";
        }
    }

    /**
     * View holder stored in each grid cell's tag, so reused cells skip findViewById.
     */
    public final class GridItemHolder {
        public TextView content;
    }

    /**
     * Supplies answer cells for a two-column grid. Heights start at zero, meaning natural size,
     * until adjustGridHeight installs measured row heights. Card mode marks every cell so a tap
     * reports card use.
     */
    class AnswerGridAdapter extends BaseAdapter {
        private List<String> answers;
        private List<Integer> heights;
        private boolean payCardMode;

        public AnswerGridAdapter(List<String> answers, boolean payCardMode) {
            this.answers = answers;
            this.payCardMode = payCardMode;
            // One zero per answer keeps heights.get(position) in range before setHeights runs.
            heights = new ArrayList<>();
            for (int i = 0; i < answers.size(); i++) {
                heights.add(0);
            }
        }

        /**
         * The list replaces the zeros and must hold one entry per answer, which adjustGridHeight
         * produces.
         */
        public void setHeights(List<Integer> heightList) {
            heights = heightList;
        }

        @Override
        public int getCount() {
            return answers.size();
        }

        @Override
        public Object getItem(int item) {
            return answers.get(item);
        }

        @Override
        public long getItemId(int id) {
            return id;
        }

        //创建View方法
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            GridItemHolder holder;
            if (convertView == null) {
                // Inflated with no parent, so the layout's own size params are dropped, and sizing
                // comes from the explicit params set below.
                convertView = LayoutInflater.from(context).inflate(R.layout.griditem_dragon_answer, null);
                holder = new GridItemHolder();
                holder.content = (TextView) convertView.findViewById(R.id.gi_d_tv_content);
                convertView.setTag(holder);
            } else {
                holder = (GridItemHolder) convertView.getTag();
            }

            holder.content.setText(answers.get(position));
            // Only set in card mode. One adapter never changes mode, so recycled cells do not mix
            // tagged and untagged text.
            if (payCardMode) {
                holder.content.setTag(1);
            }

            int height = heights.get(position);
            if (height > 0) {
                // A fixed 106dp width with the row's shared height, so both cells in a row line
                // up.
                convertView.setLayoutParams(new ViewGroup.LayoutParams(CommonUtils.dpToPx(context, 106), height));
            }
            return convertView;
        }
    }
}
