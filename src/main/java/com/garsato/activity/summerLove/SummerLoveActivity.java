/*
 * Runs a summer dating-game screen. It builds JSON requests with Gson and posts them through
 * ApiClient. Each reply ends in refreshUi, which redraws level, energy and stage, appends chat
 * bubbles, and chooses which lazily inflated stub (choices, lock, mood or restart) is visible.
 * Choice taps and energy-item use both send new requests, so the user and task fields must hold
 * the latest server reply before refreshUi reads them. Alipay results come back to the main thread
 * through PayHandler, WeChat results arrive through shared preferences in onResume, and both end
 * by re-entering the main task.
 */
package com.garsato.activity.summerLove;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alipay.sdk.app.PayTask;
import com.baidu.mobstat.StatService;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.garsato.GarsatoApplication;
import com.garsato.activity.R;
import com.garsato.activity.summerLove.achievement.AchievementDialog;
import com.garsato.bean.love.LoveAnswerReq;
import com.garsato.bean.love.LoveMainTaskInfo;
import com.garsato.bean.love.LoveUsePropReq;
import com.garsato.bean.request.BaseInfoReq;
import com.garsato.util.AvatarLoader;
import com.garsato.util.CommonUtils;
import unnamed.WindowUtils;
import unnamed.WechatPayManager;
import de.hdodenhof.circleimageview.CircleImageView;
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
 * 暑期活动首页
 */
public class SummerLoveActivity extends Activity {
    /**
     * Indexed by user phase minus one: phase 1 gives index 0 and phase 4 gives index 3. Phase 5
     * and every phase of 6 or more use index 4, so phases are expected to be at least 1.
     */
    private static final int[] LOVE_STATE_IMAGES = {R.drawable.summer_love_activity_iv_love_state_xy,
            R.drawable.summer_love_activity_iv_love_state_xs,
            R.drawable.summer_love_activity_iv_love_state_xz,
            R.drawable.summer_love_activity_iv_love_state_xl,
            R.drawable.summer_love_activity_iv_love_state_xa};
    /**
     * One image per decimal digit 0 to 9, indexed by the digit itself. showMoodChange splits a
     * two-digit gain into a tens image and a units image.
     */
    private static final int[] MOOD_NUMBER_IMAGES = {R.drawable.summer_love_mood_up_0,
            R.drawable.summer_love_mood_up_1,
            R.drawable.summer_love_mood_up_2,
            R.drawable.summer_love_mood_up_3,
            R.drawable.summer_love_mood_up_4,
            R.drawable.summer_love_mood_up_5,
            R.drawable.summer_love_mood_up_6,
            R.drawable.summer_love_mood_up_7,
            R.drawable.summer_love_mood_up_8,
            R.drawable.summer_love_mood_up_9};
    @BindView(R.id.summer_love_activity_iv_love_state)
    ImageView mImgLoveState;
    @BindView(R.id.summer_love_activity_tv_exp)
    TextView mTxtLevelValue;
    @BindView(R.id.summer_love_activity_pb_level)
    ProgressBar mProgressLevel;
    @BindView(R.id.summer_love_activity_tv_recover_time)
    TextView mTxtRecoverTime;
    @BindView(R.id.summer_love_activity_tv_energy)
    TextView mTxtEnergyValue;
    @BindView(R.id.summer_love_activity_pb_energy)
    ProgressBar mProgressEnergy;
    @BindView(R.id.summer_love_activity_tv_level)
    TextView mTxtLevel;
    @BindView(R.id.summer_love_activity_ll_answer)
    LinearLayout mLayoutAnswer;
    @BindView(R.id.summer_love_activity_sv)
    ScrollView mScrollView;
    @BindView(R.id.summer_love_activity_ib_gift)
    ImageButton mBtnGift;
    @BindView(R.id.summer_love_activity_ib_achievement)
    ImageButton mBtnAchievement;
    @BindView(R.id.summer_love_activity_ib_energy_add)
    ImageButton mImgAdd;
    @BindView(R.id.iv_gift_new)
    ImageView mImgNew;
    @BindView(R.id.vs_choices)
    ViewStub mVsChoices;
    @BindView(R.id.vs_locked)
    ViewStub mVsLocked;
    @BindView(R.id.vs_mood_change)
    ViewStub mVsMood;
    /**
     * The views from here to moodSymbolImage stay null until their ViewStub is inflated. After
     * inflation the stub's getParent() returns null, and the code checks that before touching
     * these fields.
     */
    LinearLayout choicesLayout;
    TextView choiceOneText;
    TextView choiceTwoText;
    TextView choiceThreeText;
    LinearLayout lockLayout;
    TextView lockTipText;
    Button lockGoButton;
    Button restartButton;
    ConstraintLayout moodLayout;
    ImageView moodImage;
    ImageView moodCountOneImage;
    ImageView moodCountTwoImage;
    ImageView moodSymbolImage;
    /**
     * When true, the next refreshUi with no reply skips adding the question bubble and clears the
     * flag. It is set after a payment triggers a re-entry of the main task.
     */
    boolean needRefresh;
    EnergyDialog propDialog;
    @BindView(R.id.vs_restart)
    ViewStub mVsRestart;
    /**
     * Latest server state that refreshUi, addBubble, loadSelfAvatar and onClick read. task may be
     * null, and each task use is guarded, but user is read without a check.
     */
    LoveMainTaskInfo.ResultBean.UserBean user;
    LoveMainTaskInfo.ResultBean.TaskBean task;
    CountDownTimer recoverTimer;
    /**
     * Copy of the user's energy taken in refreshUi. onAddEnergyEvent compares it with 100 to
     * decide whether an item may be used.
     */
    int energy;
    Context context;
    ResultCallback callback;
    SharedPreferences prefs;
    /**
     * Local item counts filled by loadCakeAndChocolate and handed to BuyEnergyDialog. Each use in
     * onAddEnergyEvent decrements one right after sending the request.
     */
    int cake;
    int chocolate;
    BuyEnergyDialog energyAddDialog;
    private String openId;
    private Handler uiHandler;
    /**
     * Created in initFields, which runs in onCreate on the main thread, so Alipay results posted
     * to it are handled on the main thread.
     */
    private PayHandler payHandler;
    private EndingDialog endingDialog;
    /**
     * Avatar bitmaps are cached after the first AvatarLoader call so later bubbles reuse them.
     * onDestroy recycles them and sets them to null.
     */
    private Bitmap selfAvatarBitmap;
    private Bitmap npcAvatarBitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_summer_love);
        // Binding must come before updateGiftBadge, which reads mImgNew. initFields must come
        // before both, because it sets prefs and the handlers.
        ButterKnife.bind(this);
        EventBus.getDefault().register(this);
        initFields();
        updateGiftBadge();
        // Enters the main task: methodId 0 without restart builds the summerlove.enter_main_task
        // request.
        requestMainTask(0, false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters from EventBus so onAddEnergyEvent is no longer delivered to a destroyed
        // activity. The dialogs are then dismissed so none stays attached to the finished window.
        EventBus.getDefault().unregister(this);
        // 关闭对话框，回收头像图片并置空
        if (energyAddDialog != null) {
            energyAddDialog.dismiss();
        }
        if (propDialog != null) {
            propDialog.dismiss();
        }
        if (selfAvatarBitmap != null) {
            selfAvatarBitmap.recycle();
            selfAvatarBitmap = null;
        }
        if (npcAvatarBitmap != null) {
            npcAvatarBitmap.recycle();
            npcAvatarBitmap = null;
        }
        // Only dismissed when the fragment is added. The state-loss variant is used because this
        // activity saves no instance state.
        if (endingDialog != null && endingDialog.isAdded()) {
            endingDialog.dismissAllowingStateLoss();
        }
    }

    /**
     * 不保存实例状态
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    @Override
    protected void onResume() {
        // Marks this activity as the current one in the application object and reports resume
        // statistics.
        super.onResume();
        StatService.onResume(this);
        GarsatoApplication.getInstance().setActivity(this);
        // A WeChat payment result is handed over through preferences, with -99 meaning no result
        // is pending. The value is reset and committed before it is handled, so each result is
        // acted on once. Only 0 re-enters the main task; -1 and -2 are read and ignored.
        int state = prefs.getInt("wechat_pay_result", -99);
        if (state != -99) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("wechat_pay_result", -99);
            editor.commit();
            switch (state) {
                case 0:
                    requestMainTask(0, false);
                    needRefresh = true;
                    break;
                case -2:
                case -1:
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
    }

    private void initFields() {
        needRefresh = false;
        uiHandler = new Handler(Looper.getMainLooper());
        context = this;
        // The same preference file holds the QQ openid, the WeChat pay result, preStage, the gift
        // badge flag and the no-WeChat statistic flag.
        prefs = getSharedPreferences("robot_talk", Context.MODE_PRIVATE);
        openId = prefs.getString("account_qq_openid", "");
        payHandler = new PayHandler(this);
    }

    /**
     * 请求成功后刷新界面
     */
    @SuppressLint("StringFormatMatches")
    final void refreshUi(int bitmojiResId, int methodId) {
        // A nonzero bitmojiResId marks a reply to a choice and adds an NPC bubble. methodId
        // selects the follow-up after the redraw: 1000, 2000, 6000 and 7000 each have their own
        // branch, and any other value runs the stage-up check. The level text, bar and maximum all
        // come from user experience fields.
        mTxtLevel.setText(getString(R.string.summer_love_activity_txt_level, user.getLevel()));
        int exp = user.getExperience();
        int maxExp = user.getNext_level_experience();
        mTxtLevelValue.setText(getString(R.string
                .summer_love_dialog_txt_level_value, exp, maxExp));
        mProgressLevel.setMax(maxExp);
        mProgressLevel.setProgress(exp);

        int stage = user.getPhase();
        // Example: phase 3 shows LOVE_STATE_IMAGES[2], and phase 7 shows LOVE_STATE_IMAGES[4].
        mImgLoveState.setImageResource(stage >= 6 ? LOVE_STATE_IMAGES[4] :
                LOVE_STATE_IMAGES[stage - 1]);
        energy = user.getEnergy();
        mTxtEnergyValue.setText(getString(R.string.summer_love_txt_energy_value, energy));
        mProgressEnergy.setProgress(energy);
        // Above 10 the countdown text is hidden. At 10 or below, any running timer is cancelled
        // before a new one starts, so only one countdown writes mTxtRecoverTime. recover_time is
        // multiplied by 1000, so 90 becomes 90000 ms.
        if (energy > 10) {
            mTxtRecoverTime.setVisibility(View.GONE);
        } else {
            if (recoverTimer != null) {
                recoverTimer.cancel();
                recoverTimer = null;
            }
            startRecoverTimer(user.getRecover_time() * 1000);
        }
        // 有选择回复时，添加角色气泡
        if (bitmojiResId != 0) {
            addBubble(MSG_MODE.NPC, "");
            new Handler().postDelayed(new NpcBubbleRunnable(this), 200);
            if (task != null) {
                showMoodChange();
            }
        } else if (!needRefresh) {
            addBubble(MSG_MODE.ASIDE, "");
        } else {
            needRefresh = false;
        }

        // 有能量时显示选项
        if (energy >= 10) {
            if (task == null) {
                if (mVsChoices.getParent() == null) {
                    choicesLayout.setVisibility(View.GONE);
                }
            } else {
                LoveMainTaskInfo.ResultBean.TaskBean.ChoicesBean choices = task.getChoices();
                if ("".equals(choices.getA())) {
                    if (mVsChoices.getParent() == null) {
                        choicesLayout.setVisibility(View.GONE);
                    }
                    requestMainTask(1, false);
                } else {
                    showChoices(choices);
                }
            }
            // 无能量时显示被锁定区域
        } else {
            showLockedView(true);
        }

        // These codes only pick an action here. 1000 shows the lock without payment, 2000 requests
        // choice 1, 6000 posts DelayedResultRunnable after 2 s, and 7000 shows the restart button.
        if (methodId == 1000) {
            showLockedView(false);
        } else if (methodId == 2000) {
            requestMainTask(1, false);
        } else if (methodId == 6000) {
            new Handler().postDelayed(new DelayedResultRunnable(this), 2000);
        } else if (methodId == 7000) {
            showRestart();
        } else {
            // 处理升级逻辑
            int lastStage = prefs.getInt("preStage", 0);
            SharedPreferences.Editor editor = prefs.edit();
            if (lastStage != 0) {
                if (stage > lastStage) {
                    showLevelUpDialog();
                } else {
                    return;
                }
            }
            editor.putInt("preStage", stage).apply();
        }

    }

    private void showLevelUpDialog() {

        // Tapping outside does not close this dialog. The 3-second post both requests choice 1 and
        // dismisses the dialog.
        AlertDialog.Builder builder = new
                AlertDialog.Builder(SummerLoveActivity.this, R.style
                .CommonDialogStyle);
        View view = View.inflate(this, R.layout.dialog_summer_love_level_up, null);
        builder.setView(view);
        final AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        new Handler().postDelayed(() -> {
            requestMainTask(1, false);
            dialog.dismiss();
        }, 3000);
    }

    private void showRuleDialog() {
        AlertDialog.Builder builder = new
                AlertDialog.Builder(SummerLoveActivity.this, R.style
                .CommonDialogStyle);
        View view = View.inflate(this, R.layout.dialog_summer_love_rule, null);
        // The rule text is set at 12 sp. WindowUtils resizes the dialog after show() has attached
        // its window.
        ImageButton imgClose = view.findViewById(R.id.summer_love_rule_dialog_ib_close);
        TextView txtTip = view.findViewById(R.id.summer_love_dialog_tv_content);
        txtTip.setText(getResources().getText(R.string.summer_love_dialog_txt_rule));
        txtTip.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        builder.setView(view);
        final AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        imgClose.setOnClickListener((close) -> dialog.dismiss());
        dialog.show();
        // 限定dialog宽高尺寸
        WindowUtils.setDialogSize(this, dialog);
    }

    private void showAchievementDialog() {
        // Logs the statistics event, then shows the achievement fragment under the tag
        // "achievementDialog".
        StatService.onEvent(context, "824004", "OnAchievementButtonClick");
        new AchievementDialog().show(getFragmentManager(), "achievementDialog");
    }

    /**
     * 构建主任务请求的入参
     *
     * @param methodId 选项，0 为进入或重置主任务
     * @param restart  是否重置
     * @return json格式的入参
     */
    private String buildRequestJson(int methodId, boolean restart) {
        // This local openId comes from HttpConfig, not from the QQ openid field. methodId 0 builds
        // an enter or reset request depending on restart. Any other value is sent as the answer
        // choice, so showChoices' 1 to 3 reach the server unchanged.
        String openId = HttpConfig.getOpenid(this);
        if (methodId == 0) {
            BaseInfoReq baseInfoReq = new BaseInfoReq();
            BaseInfoReq.ParamsBean paramsBean = new BaseInfoReq.ParamsBean();
            paramsBean.setOpenid(openId);
            paramsBean.setChannelid("2001");
            baseInfoReq.setMethod(restart ? "summerlove.reset_user" : "summerlove" +
                    ".enter_main_task");
            baseInfoReq.setParams(paramsBean);
            Gson gson = new Gson();
            return gson.toJson(baseInfoReq);
        } else {
            LoveAnswerReq answerReq = new LoveAnswerReq();
            LoveAnswerReq.ParamsBean paramsBean = new LoveAnswerReq.ParamsBean();
            paramsBean.setOpenid(openId);
            paramsBean.setChannelid("2001");
            paramsBean.setChoice(methodId);
            answerReq.setMethod("summerlove.answer_main");
            answerReq.setParams(paramsBean);
            Gson gson = new Gson();
            return gson.toJson(answerReq);
        }
    }

    /**
     * 开始能量恢复计时，每秒更新一次
     */
    private void startRecoverTimer(long ms) {
        // The countdown ticks every 1000 ms. The reference is kept so refreshUi can cancel it
        // before starting another.
        mTxtRecoverTime.setVisibility(View.VISIBLE);
        recoverTimer = new RecoverCountDownTimer(this, ms, 1000).start();
    }

    /**
     * 更新礼物标签小红点
     */
    private void updateGiftBadge() {
        // A stored true means the badge has been seen. This method only hides the badge and never
        // shows it, so an unread badge relies on the layout's initial visibility.
        boolean isBadgeRead = prefs.getBoolean("GIFT_NEW_STATUS", false);
        if (isBadgeRead) {
            mImgNew.setVisibility(View.GONE);
        }
    }

    /**
     * 加回复框气泡
     *
     * @param mode   气泡模式
     * @param answer 回复内容
     */
    final void addBubble(MSG_MODE mode, String answer) {
        // NPC and aside bubbles read their text from task and are added only when task is
        // non-null; the answer argument is used only for self bubbles. Avatars are loaded for NPC
        // and self bubbles, and those reuse the cached bitmaps.
        LayoutInflater inflater = LayoutInflater.from(this);
        if (mode == MSG_MODE.NPC) {
            View spbel = inflater.inflate(R.layout.bubble_summer_love_npc, mLayoutAnswer, false);
            loadNpcAvatar(spbel);
            TextView txtContent = spbel.findViewById(R.id.bd_npc_tv_content);
            if (task != null) {
                String reply = task.getReply();
                txtContent.setText(reply);
                mLayoutAnswer.addView(spbel);
            }
        } else if (mode == MSG_MODE.ASIDE) {
            View spbel = inflater.inflate(R.layout.bubble_summer_love_aside, mLayoutAnswer, false);
            TextView txtContent;

            txtContent = spbel.findViewById(R.id.bd_aside_tv_content);
            if (task != null) {
                String question = task.getQuestion();
                txtContent.setText(question);
                mLayoutAnswer.addView(spbel);
            }
        } else {
            View spbel = inflater.inflate(R.layout.bubble_summer_love_self, mLayoutAnswer, false);
            loadSelfAvatar(spbel);
            TextView txtContent;

            txtContent = spbel.findViewById(R.id.bd_self_tv_answer);
            txtContent.setText(answer);
            mLayoutAnswer.addView(spbel);
        }
        // 保证屏幕只显示十条消息
        int overCount = mLayoutAnswer.getChildCount() - 10;
        if (overCount > 0) {
            for (int i = 0; i < overCount; i++) {
                mLayoutAnswer.removeViewAt(i);
            }
        }
        // A self bubble scrolls at once. NPC and aside bubbles scroll after 500 ms.
        if (mode == MSG_MODE.SELF) {
            uiHandler.post(new ScrollRunnable(this));
        } else {
            uiHandler.postDelayed(new DelayedScrollRunnable(this), 500);
        }
    }

    /**
     * 显示用户回复区域
     *
     * @param choices 回复选项
     */
    private void showChoices(LoveMainTaskInfo.ResultBean.TaskBean.ChoicesBean choices) {
        // The stub is inflated on the first call only, and its views are looked up once. The
        // listeners are set again on every call, and each one adds the tapped text as a self
        // bubble before sending choice 1, 2 or 3.
        if (mVsChoices.getParent() != null) {
            mVsChoices.inflate();
            choicesLayout = findViewById(R.id.ll_choices);
            choiceOneText = findViewById(R.id.summer_love_activity_tv_choice_one);
            choiceTwoText = findViewById(R.id.summer_love_activity_tv_choice_two);
            choiceThreeText = findViewById(R.id.summer_love_activity_tv_choice_three);
        }
        choiceOneText.setText(choices.getA());
        choiceTwoText.setText(choices.getB());
        choiceThreeText.setText(choices.getC());
        choiceOneText.setOnClickListener(view -> {
            String answer = choiceOneText.getText().toString();
            addBubble(MSG_MODE.SELF, answer);
            requestMainTask(1, false);
        });
        choiceTwoText.setOnClickListener(view -> {
            String answer = choiceTwoText.getText().toString();
            addBubble(MSG_MODE.SELF, answer);
            requestMainTask(2, false);
        });
        choiceThreeText.setOnClickListener(view -> {
            String answer = choiceThreeText.getText().toString();
            addBubble(MSG_MODE.SELF, answer);
            requestMainTask(3, false);
        });
        // 若被锁定区域ViewStab已经加载，则隐藏父布局
        if (mVsLocked.getParent() == null) {
            lockLayout.setVisibility(View.GONE);
        }
        // 状态切换为正常时，恢复ViewStab
        if (mVsChoices.getVisibility() != View.VISIBLE) {
            mVsChoices.setVisibility(View.VISIBLE);
        }

    }

    /**
     * 显示被锁定区域
     *
     * @param allowPay 是否可以付费
     */
    private void showLockedView(boolean allowPay) {
        // With allowPay true, the go button opens the energy purchase dialog. With false, the tip
        // and label are replaced and the button opens the appointment selection screen.
        if (mVsLocked.getParent() != null) {
            mVsLocked.inflate();
            lockLayout = findViewById(R.id.ll_lock);
            lockTipText = findViewById(R.id.summer_love_ativity_locked_tv_tip);
            lockGoButton = findViewById(R.id.summer_love_ativity_locked_btn_go);
        }
        if (!allowPay) {
            lockTipText.setText(R.string.summer_love_activity_txt_locked_lack_rank);
            lockGoButton.setText("去约会");
        }
        lockGoButton.setOnClickListener(view -> {
            if (allowPay) {
                showEnergyAddDialog();
            } else {
                startActivity(new Intent(context, AppointmentSelectActivity.class));
            }
        });
        // 若选择区域ViewStab已经加载，则隐藏父布局
        if (mVsChoices.getParent() == null) {
            choicesLayout.setVisibility(View.GONE);
        }
        // 状态切换为正常时，恢复ViewStab
        if (lockLayout.getVisibility() != View.VISIBLE) {
            lockLayout.setVisibility(View.VISIBLE);
        }

    }

    /**
     * 请求主任务，并把结果回调给UI
     *
     * @param methodId 选项，0 为进入或重置主任务
     * @param restart  是否发送重置请求
     */
    final void requestMainTask(int methodId, boolean restart) {
        // MainTaskCallback receives the activity, the restart flag and methodId along with the
        // reply.
        String json = buildRequestJson(methodId, restart);
        ApiClient.post(this, json, new MainTaskCallback(this, restart, methodId));
    }

    /**
     * 发送道具使用请求
     *
     * @param useCake      使用的蛋糕数量
     * @param useChocolate 使用的巧克力数量
     */
    private void useEnergyItems(int useCake, int useChocolate) {
        // Requests use of the given cake and chocolate counts, with unlock fixed at 1 and channel
        // fixed at 2001. UsePropCallback handles the reply.
        LoveUsePropReq loveUsePropReq = new LoveUsePropReq();
        LoveUsePropReq.ParamsBean paramsBean = new LoveUsePropReq.ParamsBean();
        paramsBean.setCake(useCake);
        paramsBean.setChocolate(useChocolate);
        paramsBean.setOpenid(HttpConfig.getOpenid(this));
        paramsBean.setChannelid("2001");
        paramsBean.setUnlock(1);
        loveUsePropReq.setMethod("summerlove" +
                ".use_energy_items");
        loveUsePropReq.setParams(paramsBean);
        Gson gson = new Gson();
        String json = gson.toJson(loveUsePropReq);
        ApiClient.post(this, json, new UsePropCallback(this));
    }

    /**
     * 加载self气泡的头像
     *
     * @param rootView 气泡根布局
     */
    private void loadSelfAvatar(View rootView) {
        CircleImageView imgAvatar = rootView.findViewById(R.id.bd_self_iv_head);
        // A non-empty server header URL is loaded with Glide and bypasses the cache. An empty one
        // uses a 60-size local avatar from AvatarLoader the first time, then reuses the cached
        // bitmap.
        String iconUrl = user.getHeader();
        // 如果服务端未返回头像，则使用本地默认头像
        if (!"".equals(iconUrl)) {
            Glide.with(this).load(iconUrl).into(imgAvatar);
            return;
        }
        if (selfAvatarBitmap == null) {
            selfAvatarBitmap = AvatarLoader.load(rootView, imgAvatar, "self",
                    60);
            return;
        }
        imgAvatar.setImageDrawable(new BitmapDrawable(getResources(), selfAvatarBitmap));
    }

    /**
     * 加载NPC气泡的头像
     *
     * @param rootView 气泡根布局
     */
    private void loadNpcAvatar(View rootView) {
        CircleImageView imgAvatar = rootView.findViewById(R.id.bd_npc_iv_head);
        // The NPC avatar always comes from AvatarLoader with size 60 and is cached after the first
        // call.
        if (npcAvatarBitmap == null) {
            npcAvatarBitmap = AvatarLoader.load(rootView, imgAvatar, "npc", 60);
            return;
        }
        imgAvatar.setImageDrawable(new BitmapDrawable(getResources(), npcAvatarBitmap));
    }

    private void handleAlipayResult(String resultInfo) {
        // 9000 waits 3 s and 8000 waits 5 s before re-entering the main task with needRefresh set.
        // Any other status only shows a failure toast.
        PayResult payResult = new PayResult(resultInfo);
        String resultStatus = payResult.getResultStatus();
        long delay;
        if (resultStatus.equals("9000")) {
            CommonUtils.showToast(this, "支付成功，请耐心等待处理结果", Toast.LENGTH_LONG);
            delay = 3000;
            // “8000”表示支付结果确认中
        } else if (resultStatus.equals("8000")) {
            CommonUtils.showToast(this, "支付结果确认中，请耐心等待处理结果", Toast.LENGTH_LONG);
            delay = 5000;
        } else {
            CommonUtils.showToast(this, "支付失败", Toast.LENGTH_LONG);
            return;
        }
        uiHandler.postDelayed(() -> {
            requestMainTask(0, false);
            needRefresh = true;
        }, delay);
    }

    /**
     * 通过微信支付app
     *
     * @param isFirstRecharge 支付类型
     * @param serviceName     商品名
     * @param serviceDesc     商品详情
     */
    final void payWithWechat(int isFirstRecharge, String serviceName, String serviceDesc) {
        // Without WeChat installed, a statistics event is sent once per install, guarded by a
        // preference flag, and the payment stops with a toast.
        if (!WechatPayManager.getInstance(this).isWxInstalled()) {
            // 统计未安装微信的人
            if (!prefs.getBoolean("vip_no_wechat_record", false)) {
                StatService.onEvent(this, "200370", "noWecahtNoPay", 1);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("vip_no_wechat_record", true);
                editor.commit();
            }
            CommonUtils.showToast(this, "没有安装微信，无法完成支付", Toast.LENGTH_LONG);
            return;
        }
        String productName = "聊天女仆" + serviceName + "服务";
        // The order carries 1 as its last argument, while requestServicePay passes 0.
        // WechatOrderCallback handles the reply.
        ApiClient.createOrder(this, isFirstRecharge, openId, productName, serviceDesc, 1,
                new WechatOrderCallback(this));
    }

    /**
     * 请求支付订单
     *
     * @param isFirstRecharge 支付类型，0 时按 1 处理
     * @param serviceName     商品名
     * @param serviceDesc     商品详情
     */
    final void requestServicePay(int isFirstRecharge, String serviceName, String serviceDesc) {
        // Example: isFirstRecharge 0 sends 1, and 2 sends 2.
        int payType = isFirstRecharge == 0 ? 1 : isFirstRecharge;
        String productName = "聊天女仆" + serviceName + "服务";
        ApiClient.createOrder(this, payType, openId
                , productName, serviceDesc, 0, new ServicePayCallback(this));
    }

    /**
     * 启动支付宝的支付操作
     */
    final void startAlipay(String resultInfo) {
        final String orderInfo = resultInfo;   // 订单信息
        // PayTask.pay blocks until the user finishes, so it runs on a new thread. The result
        // string reaches payHandler with what 0 and is parsed on the main thread.
        Runnable payRunnable = () -> {
            PayTask alipay = new PayTask(SummerLoveActivity.this);
            String result = alipay.pay(orderInfo, true);
            Message msg = new Message();
            msg.what = 0;
            msg.obj = result;
            payHandler.sendMessage(msg);
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    final void startWechatPay(String prepayId, long serverTs) {
        // The same six values go into the signed map and into PayReq, so the signature matches the
        // request fields. The timestamp is derived from the server time passed in.
        String nonceStr = CommonUtils.getNonceStr();
        String timestamp = CommonUtils.getTimeStamp(serverTs);
        Map<String, String> signParams = new HashMap<>();
        signParams.put("appid", "YOUR_WECHAT_APP_ID");
        signParams.put("partnerid", "YOUR_WECHAT_PARTNER_ID");
        signParams.put("prepayid", prepayId);
        signParams.put("package", "Sign=WXPay");
        signParams.put("noncestr", nonceStr);
        signParams.put("timestamp", timestamp);
        String sign = CommonUtils.getSign(signParams);
        PayReq request = new PayReq();
        request.appId = "YOUR_WECHAT_APP_ID";
        request.partnerId = "YOUR_WECHAT_PARTNER_ID";
        request.prepayId = prepayId;
        request.packageValue = "Sign=WXPay";
        request.nonceStr = nonceStr;
        request.timeStamp = timestamp;
        request.sign = sign;
        WechatPayManager.getInstance(this).getApi().sendReq(request);
    }

    /**
     * 显示能量提示弹窗
     *
     * @param isLackEnergy 为true时显示能量不足弹窗，为false时显示能量已满弹窗
     */
    private void showEnergyDialog(boolean isLackEnergy) {
        // The same layout serves two messages, and the boolean picks between the lack-energy and
        // full-energy text.
        AlertDialog.Builder builder = new
                AlertDialog.Builder(SummerLoveActivity.this, R.style.CommonDialogStyle);

        View view = View.inflate(this, R.layout.summer_love_common_dialog, null);
        ImageButton imgClose = view.findViewById(R.id.summer_love_common_dialog_ib_close);
        TextView txtTip = view.findViewById(R.id.summer_love_common_dialog_tv_content);
        txtTip.setText(isLackEnergy ? R.string.summer_love_dialog_txt_lack_energy : R.string
                .summer_love_dialog_txt_full_energy);

        builder.setView(view);
        final AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        imgClose.setOnClickListener((close) -> {
            dialog.dismiss();
        });
        dialog.show();
        // 限定dialog宽高尺寸
        WindowUtils.setDialogSize(this, dialog);
    }

    final void loadCakeAndChocolate(){
        // Copies the user's item counts into the local fields that the purchase dialog and item
        // use rely on.
        cake = user.getCake();
        chocolate = user.getChocolate();
    }

    /**
     * 展示Dialog
     */
    final void showEndingDialog() {
        // The reference is kept so onDestroy can dismiss the dialog if it is still added.
        endingDialog = new EndingDialog();
        endingDialog.show(getFragmentManager(), "endingDialog");
    }

    /**
     * 显示能量补充对话框
     */
    private void showEnergyAddDialog() {
        // Built with the local counts, so a count decremented after use is what the next dialog
        // shows.
        energyAddDialog = new BuyEnergyDialog
                .Builder(SummerLoveActivity.this)
                .setPropCount(cake,chocolate).create();
        energyAddDialog.show();
    }

    @OnClick({R.id.summer_love_activity_ib_energy_add, R.id.summer_love_activity_ib_gift, R.id
            .summer_love_activity_ib_appointment, R.id.summer_love_activity_ib_achievement,
            R.id.summer_love_activity_iv_back, R.id.summer_love_activity_ib_rule})
    public void onClick(View v) {
        // The gift and appointment buttons both finish this activity after starting the next
        // screen. The energy button shows the full-energy dialog at 100 or more and the purchase
        // dialog otherwise.
        switch (v.getId()) {
            case R.id.summer_love_activity_iv_back:
                finish();
                break;
            case R.id.summer_love_activity_ib_gift:
                onGiftClick();
                break;
            case R.id.summer_love_activity_ib_appointment:
                StatService.onEvent(context, "824003", "OnAppointmentButtonClick");
                startActivity(new Intent(SummerLoveActivity.this, AppointmentSelectActivity.class));
                finish();
                break;
            case R.id.summer_love_activity_ib_energy_add:
                if (user.getEnergy() >= 100) {
                    showEnergyDialog(false);
                } else {
                    showEnergyAddDialog();
                }
                break;
            case R.id.summer_love_activity_ib_rule:
                showRuleDialog();
                break;
            case R.id.summer_love_activity_ib_achievement:
                showAchievementDialog();
                break;
        }
    }

    /**
     * 点击礼物，记录数据并跳转到礼物活动
     */
    private void onGiftClick() {
        StatService.onEvent(context, "824002", "OnGiftButtonClick");
        // 记录NEW状态已读
        if (!prefs.getBoolean("GIFT_NEW_STATUS", false)) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("GIFT_NEW_STATUS", true);
            editor.apply();
        }
        // 记录已读后跳转礼物页面
        startActivity(new Intent(SummerLoveActivity.this, SummerLoveGiftActivity.class));
        finish();
    }

    /**
     * 显示心情变化
     */
    private void showMoodChange() {
        // The stub is inflated once. The icons always show an increase. Example: 7 shows one digit
        // and hides the second image, while 23 shows the digits 2 and 3. MoodChangeRunnable is
        // posted 2 s later.
        if (mVsMood.getParent() != null) {
            mVsMood.inflate();
            moodLayout = findViewById(R.id.cl_mood);
            moodImage = findViewById(R.id.iv_mood);
            moodSymbolImage = findViewById(R.id.iv_mood_change_symbol);
            moodCountOneImage = findViewById(R.id.iv_mood_change_count1);
            moodCountTwoImage = findViewById(R.id.iv_mood_change_count2);
        }
        // 根据变化数值显示图片
        int exeprience = task.getExperience();
        moodImage.setImageResource(R.drawable.summer_love_mood_up);
        moodSymbolImage.setImageResource(R.drawable.summer_love_mood_change_symbol_up);
        if (exeprience < 10) {
            moodCountOneImage.setImageResource(MOOD_NUMBER_IMAGES[exeprience]);
            moodCountTwoImage.setVisibility(View.GONE);
        } else {
            int firstNum = exeprience / 10;
            int lastNum = exeprience % 10;
            moodCountTwoImage.setVisibility(View.VISIBLE);
            moodCountOneImage.setImageResource(MOOD_NUMBER_IMAGES[firstNum]);
            moodCountTwoImage.setImageResource(MOOD_NUMBER_IMAGES[lastNum]);
        }
        moodLayout.setVisibility(View.VISIBLE);
        new Handler().postDelayed(new MoodChangeRunnable(this), 2000);
    }

    /**
     * 清空气泡，显示重新开始按钮
     */
    final void showRestart() {
        // Removes every bubble. The button sends methodId 0 with restart true, which builds the
        // summerlove.reset_user request.
        mLayoutAnswer.removeAllViews();
        if (mVsRestart.getParent() != null) {
            mVsRestart.inflate();
            restartButton = findViewById(R.id.btn_restart);
        }
        restartButton.setOnClickListener(v -> {
            // 重开记录清零
            requestMainTask(0, true);
        });

    }

    /**
     * 接收购买道具 event
     *
     * @param event EnergyEvent 事件类型
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAddEnergyEvent(EnergyEvent event) {
        // goodsType 0 means cake and any other value means chocolate. A recharge closes the
        // purchase dialog and opens EnergyDialog type 3 for cake or 4 for chocolate. Otherwise one
        // item is used while energy is below 100, and at 100 or more the full-energy dialog is
        // shown.
        int goodsType = event.getGoodsType();
        boolean isRecharge = event.isRecharge();
        if (goodsType == 0) {
            if (isRecharge) {
                energyAddDialog.dismiss();
                boolean isUsedWX = WechatPayManager.getInstance(this).isWxInstalled();
                EnergyDialog.Builder builder = new EnergyDialog.Builder(SummerLoveActivity.this);
                builder.setWechatInstalled(isUsedWX);
                builder.setOnPayListener(new CakePayListener(this));
                propDialog = builder.create(3);
                propDialog.show();
            } else {
                if (energy < 100) {
                    useEnergyItems(1, 0);
                    cake--;
                } else {
                    energyAddDialog.dismiss();
                    // 满体力弹窗
                    showEnergyDialog(false);
                }
            }
        } else {
            if (isRecharge) {
                energyAddDialog.dismiss();
                boolean isUsedWX = WechatPayManager.getInstance(this).isWxInstalled();
                EnergyDialog.Builder builder = new EnergyDialog.Builder(SummerLoveActivity.this);
                builder.setWechatInstalled(isUsedWX);
                builder.setOnPayListener(new ChocolatePayListener(this));
                propDialog = builder.create(4);
                propDialog.show();
            } else {
                if (energy < 100) {
                    useEnergyItems(0, 1);
                    chocolate--;
                } else {
                    energyAddDialog.dismiss();
                    // 满体力弹窗
                    showEnergyDialog(false);
                }
            }
        }
    }

    public void setCallback(ResultCallback callback) {
        this.callback = callback;
    }

    /**
     * Selects the bubble layout in addBubble: NPC reply, the user's own answer, or the aside
     * question.
     */
    enum MSG_MODE {
        NPC,
        SELF,
        ASIDE
    }

    /**
     * 支付宝的支付结果返回值
     */
    class PayResult {
        /**
         * Parses a string of semicolon-separated key={value} pairs. An empty input leaves all
         * three fields null.
         */
        private String resultStatus;
        private String result;
        private String memo;

        public PayResult(String rawResult) {

            if (TextUtils.isEmpty(rawResult))
                return;

            String[] resultParams = rawResult.split(";");
            for (String resultParam : resultParams) {
                if (resultParam.startsWith("resultStatus")) {
                    resultStatus = extractValue(resultParam, "resultStatus");
                }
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
         * Returns the text between "key={" and the last '}'. Example: "memo={ok}" with key "memo"
         * gives "ok".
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
     * 弱引用handler
     */
    static class PayHandler extends Handler {
        /**
         * Holds the activity weakly so a queued message does not keep a destroyed activity alive.
         * A cleared reference makes the handler ignore the message.
         */
        WeakReference<Activity> activityRef;

        public PayHandler(Activity activity) {
            this.activityRef = new WeakReference<Activity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            SummerLoveActivity activity = (SummerLoveActivity) activityRef.get();
            if (activity == null) {
                return;
            }
            // Only what 0, sent by startAlipay, is handled. Other values are ignored.
            switch (msg.what) {
                case 0: {
                    activity.handleAlipayResult(msg.obj.toString());
                    break;
                }
            }
        }
    }

}
