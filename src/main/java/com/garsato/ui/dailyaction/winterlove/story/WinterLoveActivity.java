/*
 * Runs the story screen: a chat-style list of bubbles, level and energy bars, and choice, mood and
 * lock panels inflated on first use. loadStory fetches either the main page or the result of an
 * answer, stores the answer code, user, question and reply, and hands off to displayStory, which
 * fills the bars, starts the energy countdown, reacts to the answer code and queues bubbles and
 * the next step on delayed Handler posts. Choice clicks feed back into loadStory with "A" or "B",
 * and the events "updateEnergyProp" and "updateWinterStory" reload from scratch. Dialogs and the
 * countdown are released in onDestroy.
 */
package com.garsato.ui.dailyaction.winterlove.story;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.garsato.R;
import com.garsato.bean.dailyaction.winterlove.UserBean;
import com.garsato.bean.dailyaction.winterlove.WinterStoryBean;
import com.garsato.ui.dailyaction.winterlove.EnergyDialog;
import com.garsato.ui.dailyaction.winterlove.RuleDialog;
import com.garsato.ui.dailyaction.winterlove.achivement.AchivementActivity;
import com.garsato.ui.dailyaction.winterlove.college.CollegeActivity;
import com.garsato.ui.dailyaction.winterlove.explore.ExploreActivity;
import com.garsato.ui.dailyaction.winterlove.us.UsActivity;
import com.garsato.widget.LoadingView;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.ApiParams;
import unnamed.BaseEntityObserver;
import unnamed.BaseSessionActivity;
import unnamed.EventMessage;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;
import unnamed.RetrofitFactory;
import unnamed.TimeFormatUtils;
import unnamed.ToastUtils;
import unnamed.ViewUtils;
import unnamed.WindowUtils;

public class WinterLoveActivity extends BaseSessionActivity {
    private RuleDialog ruleDialog;
    private EnergyDialog energyDialog;
    private EndingDialog endingDialog;
    /**
     * Counts down the recovery time from the user data and raises energy on screen as it goes;
     * displayStory, onUpdateEvent and onDestroy cancel it before it is replaced or dropped.
     */
    private CountDownTimer recoverTimer;

    @BindView(R.id.ll_msg)
    LinearLayout mLayoutMsg;
    @BindView(R.id.sv_msg)
    ScrollView mSvMsg;
    @BindView(R.id.loading_view)
    LoadingView mLoadingView;

    @BindView(R.id.tv_chapter)
    TextView mTxtChapter;
    @BindView(R.id.ll_recover_time)
    LinearLayout mLayoutRecoverTime;
    @BindView(R.id.tv_recover_time)
    TextView mTxtRecoverTime;

    @BindView(R.id.tv_level)
    TextView mTxtLevel;
    @BindView(R.id.tv_cur_level_value)
    TextView mTxtCurLevelValue;
    @BindView(R.id.tv_next_level_value)
    TextView mTxtNextLevelValue;

    @BindView(R.id.tv_energy_value)
    TextView mTxtEnergyValue;

    @BindView(R.id.pb_level)
    ProgressBar mPbLevel;
    @BindView(R.id.pb_energy)
    ProgressBar mPbEnergy;

    @BindView(R.id.vs_choices)
    ViewStub mVsChoices;
    /**
     * These stub views stay null until the matching ViewStub is inflated, so each method that uses
     * them inflates first.
     */
    LinearLayout choicesLayout;
    TextView choiceOneText;
    TextView choiceTwoText;

    @BindView(R.id.vs_mood)
    ViewStub mVsMood;
    LinearLayout moodLayout;
    TextView moodCountText;

    @BindView(R.id.vs_locked)
    ViewStub mVsLocked;
    LinearLayout lockLayout;
    TextView tipText;
    Button goButton;

    @BindView(R.id.ib_us)
    ImageButton mBtnUs;
    @BindView(R.id.ib_achievement)
    ImageButton mBtnAchievement;
    @BindView(R.id.ib_college)
    ImageButton mBtnCollege;
    @BindView(R.id.ib_explore)
    ImageButton mBtnExplore;

    /**
     * Last story response; displayStory and the click handlers read these, so they must be set
     * before any of those run.
     */
    private WinterStoryBean.QuestionBean question;
    private WinterStoryBean.ReplyBean reply;
    private UserBean user;
    /**
     * Server code that picks the branch in displayStory and, when 1, also keeps the choices hidden
     * in showChoices.
     */
    private int answerCode;
    /**
     * Local copy of the user's energy; the countdown raises it by one a minute without a new
     * request, and showNextStep gates answering on it.
     */
    private int energy;

    @Override
    protected boolean usesEventBus() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.winter_love_activity_layout);
        ButterKnife.bind(this);

        initViews();
        // An empty answer asks for the main page rather than an answer result.
        loadStory("");
    }

    private void initViews() {
        showLoading();
    }

    private void loadStory(String answer) {
        // The request form rests on TextUtils.isEmpty, so both null and an empty answer fetch the
        // main page; any other answer is sent along with the answer action.
        RetrofitFactory.getInstance().getApi()
                .getWinterStory(TextUtils.isEmpty(answer) ? ApiParams.build("winterlove.story_main_page")
                        : ApiParams.build(answer, "winterlove.story_answer_story"))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseEntityObserver<WinterStoryBean>() {
                    @Override
                    protected void onSuccess(WinterStoryBean winterStoryBean) {
                        // All four fields are replaced before displayStory runs, since it reads
                        // them instead of the response.
                        answerCode = winterStoryBean.getAnswerCode();
                        user = winterStoryBean.getUser();
                        question = winterStoryBean.getQuestion();
                        reply = winterStoryBean.getReply();
                        displayStory(answer);
                    }
                });
    }

    /**
     * answer is the one just sent, or empty for a fresh load; it decides which bubbles appear and
     * how long the next step waits.
     */
    private void displayStory(String answer) {
        hideLoading();
        ViewUtils.show(mTxtChapter);
        //显示标题
        mTxtChapter.setText(question.getChapter());
        //等级
        mTxtLevel.setText("Lv." + user.getLevel());
        //经验
        int experience = user.getExperience();
        int levelThreshold = user.getLevelThreshold();
        mTxtCurLevelValue.setText(String.valueOf(experience));
        mTxtNextLevelValue.setText("/" + levelThreshold);
        mPbLevel.setMax(levelThreshold);
        mPbLevel.setProgress(experience);
        //体力
        energy = user.getEnergy();
        mTxtEnergyValue.setText(String.valueOf(energy));
        mPbEnergy.setProgress(energy);
        //恢复体力
        if (energy > 10) {
            // Worked case: energy 11 hides the countdown, while energy 10 shows it and still
            // allows answering in showNextStep, which needs at least 10.
            ViewUtils.hide(mLayoutRecoverTime);
        } else {
            // Cancel first so a reload never leaves two timers raising energy at once.
            if (recoverTimer != null) {
                recoverTimer.cancel();
                recoverTimer = null;
            }
            ViewUtils.show(mLayoutRecoverTime);
            startRecoverTimer(user.getReceverTime());
        }

        // The delayed posts in cases 2 and 3 run after this method returns, and neither stops
        // showNextStep from also being posted below.
        switch (answerCode) {
            case 1:
                //好感不足, 显示去探险
                showLockView(false);
                break;
            case 2:
                //剧情已经玩完
                new Handler().postDelayed(() -> showEndingDialog(), 2000);
                break;
            case 3:
                //新的章节将解锁
                com.hjq.toast.ToastUtils.show("新的剧情即将开启");
                //自动选择A答案进入新的章节
                new Handler().postDelayed(() -> chooseAnswerA(), 2000);
                break;
        }
        //气泡部分
        if (TextUtils.isEmpty(answer)) {
            //没有回答时只显示问题
            addBubble(BubbleType.ASIDE, question.getQuestion());
        } else {
            // After an answer the reply, the narration and the next question are queued in that
            // order; addBubble posts the NPC one after one second and asides after two once the
            // list is not empty.
            String replyText = reply.getReply();
            if (!TextUtils.isEmpty(replyText)) {
                addBubble(BubbleType.NPC, replyText);
            }
            String narrator = reply.getNarrator();
            if (!TextUtils.isEmpty(narrator)) {
                addBubble(BubbleType.ASIDE, narrator);
            }
            addBubble(BubbleType.ASIDE, question.getQuestion());
            showMoodCount();
        }
        // With too little liking the lock view is already up, so no choices are scheduled.
        if (answerCode == 1) {
            return;
        }
        //根据是否有回答, 选择延时4秒显示选项框, 或者直接显示
        int delayMills = 0;
        // Example: after an answer the choices wait 4000 ms, past the 1000 ms reply and 2000 ms
        // aside bubbles; a fresh load shows them at once.
        if (!TextUtils.isEmpty(answer)) {
            delayMills = 4000;
        }
        new Handler().postDelayed(() -> showNextStep(), delayMills);
    }

    private void chooseAnswerA() {
        loadStory("A");
    }

    private void showNextStep() {
        // At least 10 energy is needed to answer. Below that, the lock view shows with lackEnergy
        // true.
        if (energy >= 10) {
            // showChoices may still hide the panel when there are no usable choices.
            showChoices(question.getChoices());
        } else {
            //显示锁定页面
            showLockView(true);
        }
        // Posting the scroll 300 ms later lets the newly shown panel be laid out before scrolling
        // to the bottom.
        new Handler().postDelayed(() -> scrollMsgToBottom(), 300);
    }

    /**
     * 将消息框滚动到底部
     */
    private void scrollMsgToBottom() {
        mSvMsg.fullScroll(ScrollView.FOCUS_DOWN);
    }

    /**
     * 显示锁定页面
     *
     * @param lackEnergy 体力不足时为 true, 好感不足时为 false
     */
    private void showLockView(boolean lackEnergy) {
        // A ViewStub has a parent only until it is inflated, so this inflates and fetches the
        // views on the first call only.
        if (mVsLocked.getParent() != null) {
            mVsLocked.inflate();
            lockLayout = findViewById(R.id.ll_lock);
            tipText = findViewById(R.id.tv_tip);
            goButton = findViewById(R.id.btn_go);
        }
        // With lackEnergy true, the texts from the layout are kept as they are.
        if (!lackEnergy) {
            tipText.setText(R.string.winter_love_activity_txt_locked_lack_liking);
            goButton.setText("去探险");
        }
        // The listener is reset on each call so it captures the current lackEnergy.
        goButton.setOnClickListener((clickedView) -> onLockButtonClick(lackEnergy, clickedView));
        ViewUtils.hide(choicesLayout);
        ViewUtils.show(lockLayout);
    }

    private void onLockButtonClick(boolean lackEnergy, View clickedView) {
        // true opens the energy dialog, false opens the explore screen.
        if (lackEnergy) {
            showEnergyDialog();
        } else {
            openExplore();
        }
    }

    private void showChoices(WinterStoryBean.QuestionBean.ChoicesBean choices) {
        // Same one-time inflation guard as in showLockView.
        if (mVsChoices.getParent() != null) {
            mVsChoices.inflate();
            choicesLayout = findViewById(R.id.ll_choices);
            choiceOneText = findViewById(R.id.tv_choice_one);
            choiceTwoText = findViewById(R.id.tv_choice_two);
        }
        // Hidden when liking is short, no choices came back, or option A has no text; option B is
        // read only in the else branch.
        if (answerCode == 1 || choices == null || TextUtils.isEmpty(choices.getA().getText())) {
            ViewUtils.hide(choicesLayout);
        } else {
            choiceOneText.setText(choices.getA().getText());
            choiceTwoText.setText(choices.getB().getText());
            choiceOneText.setOnClickListener((clickedView) -> onChoiceOneClick(clickedView));
            choiceTwoText.setOnClickListener((clickedView) -> onChoiceTwoClick(clickedView));
            ViewUtils.hide(lockLayout);
            ViewUtils.show(choicesLayout);
        }
    }

    private void onChoiceOneClick(View clickedView) {
        // The tapped text is echoed as the user's own bubble before the request, and the panel is
        // hidden so it cannot be tapped again while the answer loads.
        String answerText = choiceOneText.getText().toString();
        addBubble(BubbleType.SELF, answerText);
        loadStory("A");
        ViewUtils.hide(choicesLayout);
    }


    private void onChoiceTwoClick(View clickedView) {
        String answerText = choiceTwoText.getText().toString();
        addBubble(BubbleType.SELF, answerText);
        loadStory("B");
        ViewUtils.hide(choicesLayout);
    }

    private void showMoodCount() {
        if (mVsMood.getParent() != null) {
            mVsMood.inflate();
            moodLayout = findViewById(R.id.ll_mood);
            moodCountText = findViewById(R.id.tv_mood_count);
        }
        // Shows the experience gained from the reply for two seconds, after which hideMood hides
        // it.
        moodCountText.setText(String.valueOf(reply.getExperience()));
        ViewUtils.show(moodLayout);
        new Handler().postDelayed(() -> hideMood(), 2000);
    }

    private void hideMood() {
        ViewUtils.hide(moodLayout);
    }

    private void startRecoverTimer(long time) {
        // time is in seconds; CountDownTimer works in milliseconds and ticks every 1000 ms here.
        long countDownMills = time * 1000;
        //每分钟恢复1点体力, 首次按剩余秒数对齐
        recoverTimer = new CountDownTimer(countDownMills, 1000) {
            // Aligns the per-minute gain with whole minutes of remaining time. Example: time 150
            // gives (60 - 30) % 60 = 30, so the counter hits 60 after 30 ticks, near 120 s left;
            // time 120 gives 0 and the first gain comes after 60 ticks.
            int secondCounter = (int) ((60 - time % 60) % 60);

            @Override
            public void onTick(long millisUntilFinished) {
                secondCounter++;
                String contentText = TimeFormatUtils.formatDuration(millisUntilFinished);
                mTxtRecoverTime.setText(contentText);
                if (secondCounter == 60) {
                    energy += 1;
                    // Energy keeps counting past 100, but the bar and text stop updating there.
                    if (energy <= 100) {
                        mPbEnergy.setProgress(energy);
                        //展示体力
                        mTxtEnergyValue.setText(String.valueOf(energy));
                    }
                    // Reset so the next point comes a full 60 ticks later.
                    secondCounter = 0;
                }
            }

            @Override
            public void onFinish() {
                ToastUtils.showToast("体力恢复完成");
                ViewUtils.hide(mLayoutRecoverTime);
            }
        }.start();
    }

    private enum BubbleType {
        NPC, SELF, ASIDE
    }

    /**
     * 添加气泡
     */
    private void addBubble(BubbleType type, String content) {
        // Empty text adds nothing, and neither does text equal to the last bubble in the list, so
        // a repeated line never shows twice in a row; each bubble layout must hold a tv_msg
        // TextView for the cast below.
        if (TextUtils.isEmpty(content)) {
            return;
        }
        int count = mLayoutMsg.getChildCount();
        //检查最后一个text与要显示的是否一样
        if (count > 0) {
            // Only bubbles already added are compared; ones still waiting in a delayed post are
            // not children yet.
            String lastText = ((TextView) mLayoutMsg.getChildAt(count - 1).findViewById(R.id.tv_msg)).getText().toString();
            if (content.contentEquals(lastText)) {
                return;
            }
        }
        LayoutInflater inflater = LayoutInflater.from(this);
        View child;
        switch (type) {
            case SELF:
                // The user's own bubble is added at once, so it appears ahead of the delayed
                // reply.
                child = inflater.inflate(R.layout.winter_love_bubble_self, mLayoutMsg, false);
                ((TextView) child.findViewById(R.id.tv_msg)).setText(content);
                mLayoutMsg.addView(child);
                break;
            case NPC:
                child = inflater.inflate(R.layout.winter_love_bubble_npc, mLayoutMsg, false);
                ((TextView) child.findViewById(R.id.tv_msg)).setText(content);
                new Handler().postDelayed(() -> appendNpcBubble(child), 1000);
                break;
            case ASIDE:
                child = inflater.inflate(R.layout.winter_love_bubble_aside, mLayoutMsg, false);
                ((TextView) child.findViewById(R.id.tv_msg)).setText(content);
                //超过10条删除
                int delCount = count - 10;
                // Trims the oldest children before queuing. Example: with 13 bubbles, 3 are
                // removed from index 0, leaving 10 before this one is added.
                if (delCount > 0) {
                    for (int i = 0; i < delCount; i++) {
                        mLayoutMsg.removeViewAt(0);
                    }
                }
                int delayMills = 0;
                // An empty list gets the first aside at once; later ones wait two seconds, judged
                // by the count taken before trimming.
                if (count != 0) {
                    delayMills = 2000;
                }
                new Handler().postDelayed(() -> appendAsideBubble(child), delayMills);
                break;
        }
    }

    /**
     * The scroll is posted 300 ms after the add rather than run directly, giving the list a layout
     * pass with the new child first.
     */
    private void appendNpcBubble(View child) {
        mLayoutMsg.addView(child);
        new Handler().postDelayed(() -> scrollMsgToBottomAfterBubble(), 300);
    }

    private void scrollMsgToBottomAfterBubble() {
        mSvMsg.fullScroll(ScrollView.FOCUS_DOWN);
    }

    private void appendAsideBubble(View child) {
        mLayoutMsg.addView(child);
        new Handler().postDelayed(() -> scrollMsgToBottomAfterAdd(), 300);
    }

    private void scrollMsgToBottomAfterAdd() {
        mSvMsg.fullScroll(ScrollView.FOCUS_DOWN);
    }

    /**
     * All header and bottom buttons share this handler; the view id selects the action.
     */
    @OnClick({R.id.ib_back, R.id.tv_rule, R.id.ib_us, R.id.ib_achievement, R.id.ib_college, R.id.ib_explore, R.id.ib_add_energy})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_back:
                finish();
                break;
            case R.id.tv_rule:
                showRuleDialog();
                break;
            case R.id.ib_us:
                openUs();
                break;
            case R.id.ib_achievement:
                openAchievement();
                break;
            case R.id.ib_college:
                openCollege();
                break;
            case R.id.ib_explore:
                openExplore();
                break;
            case R.id.ib_add_energy:
                showEnergyDialog();
                break;
            default:
                break;
        }
    }

    private void showRuleDialog() {
        // A new dialog is built on each call with the rule text under the "rule" argument; the
        // field keeps only the last one, for onDestroy.
        ruleDialog = new RuleDialog();
        Bundle bundle = new Bundle();
        bundle.putString("rule", getString(R.string.winter_love_story_rule));
        ruleDialog.setArguments(bundle);
        ruleDialog.show(getSupportFragmentManager(), "RuleDialog");
    }

    private void openAchievement() {
        startActivity(new Intent(this, AchivementActivity.class));
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
    }

    private void openUs() {
        startActivity(new Intent(this, UsActivity.class));
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
    }

    private void openCollege() {
        startActivity(new Intent(this, CollegeActivity.class));
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
    }

    private void openExplore() {
        startActivity(new Intent(this, ExploreActivity.class));
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
    }

    private void showEnergyDialog() {
        energyDialog = new EnergyDialog();
        energyDialog.show(getSupportFragmentManager(), "EnergyDialog");
    }

    private void showEndingDialog() {
        endingDialog = new EndingDialog();
        endingDialog.show(getSupportFragmentManager(), "EndingDialog");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateEvent(final EventMessage event) {
        // Both events mean the server state changed, so the timer is dropped and the main page
        // reloaded; displayStory alone would not cancel the old timer when energy is above 10.
        if ("updateEnergyProp".equals(event.getMessage())
                || "updateWinterStory".equals(event.getMessage())) {
            //重置
            if (recoverTimer != null) {
                recoverTimer.cancel();
                recoverTimer = null;
            }
            loadStory("");
        }
    }

    private void showLoading() {
        ViewUtils.show(mLoadingView);
        mLoadingView.start();
    }

    private void hideLoading() {
        ViewUtils.hide(mLoadingView);
        mLoadingView.stop();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Re-applied on every focus change, whether focus is gained or lost.
        WindowUtils.setupWindow(getApplicationContext(), getWindow());
    }

    @Override
    protected void onDestroy() {
        // dismissAllowingStateLoss avoids the exception a plain dismiss can throw once state is
        // saved; the timer is cancelled so its ticks stop touching this activity's views.
        if (ruleDialog != null) {
            ruleDialog.dismissAllowingStateLoss();
        }
        if (energyDialog != null) {
            energyDialog.dismissAllowingStateLoss();
        }
        if (endingDialog != null) {
            endingDialog.dismissAllowingStateLoss();
        }
        if (recoverTimer != null) {
            recoverTimer.cancel();
            recoverTimer = null;
        }
        super.onDestroy();
    }
}
