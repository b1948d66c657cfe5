/*
 * Shows the exploration hub of the winter-love event: it fetches the player's stats and the scene
 * states from the server, shows power, energy and a recovery countdown, and locks or unlocks scene
 * buttons by the status stored in each button's tag. loadExplorePage is the only data path. Its
 * success callback fills user and adventures and calls refreshViews, which must run before a click
 * on scenes 2 to 6 can pass the lock check. While a recovery time remains, a CountDownTimer raises
 * the local energy count once per minute without asking the server. Event-bus messages trigger a
 * reload, and leaving the page posts an update message before finishing.
 */
package com.garsato.ui.dailyaction.winterlove.explore;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.hjq.toast.ToastUtils;
import com.garsato.R;
import com.garsato.bean.dailyaction.winterlove.ExplorePageBean;
import com.garsato.bean.dailyaction.winterlove.UserBean;
import com.garsato.ui.dailyaction.winterlove.EnergyDialog;
import com.garsato.ui.dailyaction.winterlove.PropBoxDialog;
import com.garsato.ui.dailyaction.winterlove.RuleDialog;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.BaseEntityObserver;
import unnamed.BaseSessionActivity;
import unnamed.EventMessage;
import unnamed.ApiParams;
import unnamed.RetrofitFactory;
import unnamed.WindowUtils;
import unnamed.TimeFormatUtils;
import unnamed.ViewUtils;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * 冬恋物语探险页面
 */

public class ExploreActivity extends BaseSessionActivity {
    @BindView(R.id.iv_title)
    ImageView mImgTitle;

    @BindView(R.id.tv_power)
    TextView mTxtPower;

    @BindView(R.id.pb_energy)
    ProgressBar mPbEnergy;

    @BindView(R.id.tv_energy_value)
    TextView mTxtEnergyValue;

    @BindView(R.id.tv_recover_time)
    TextView mTxtRecoverTime;

    @BindView(R.id.ll_recover_time)
    LinearLayout mLayoutRecoverTime;

    @BindView(R.id.btn_scene1)
    Button mBtnScene1;

    @BindView(R.id.btn_scene2)
    Button mBtnScene2;

    @BindView(R.id.btn_scene3)
    Button mBtnScene3;

    @BindView(R.id.btn_scene4)
    Button mBtnScene4;

    @BindView(R.id.btn_scene5)
    Button mBtnScene5;

    @BindView(R.id.btn_scene6)
    Button mBtnScene6;

    @BindView(R.id.tv_intro)
    TextView mTxtIntro;

    /**
     * Set only in loadExplorePage's success callback, so it is null until the first response
     * arrives.
     */
    private UserBean user;
    /**
     * Scene states in scene order: index 0 is scene 1, which is never locked, so only indexes 1 to
     * 5 are read.
     */
    private List<ExplorePageBean.AdventureBean> adventures;

    private RuleDialog ruleDialog;
    private EnergyDialog energyDialog;
    private PropBoxDialog propBoxDialog;

    /**
     * Local copy of the energy value. refreshViews seeds it from the server and the countdown
     * increments it between reloads.
     */
    private int energy;
    /**
     * At most one countdown runs at a time: refreshViews and onDestroy cancel the current one
     * before replacing or dropping it.
     */
    private CountDownTimer recoverTimer;

    /**
     * Opts this activity into the base class's event-bus support, which the subscriber
     * onUpdateEvent needs.
     */
    @Override
    protected boolean usesEventBus() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.winter_love_explore_activity_layout);
        // Views must be bound before initTitle touches mImgTitle and mTxtIntro.
        ButterKnife.bind(this);

        initTitle();
        loadExplorePage();
    }

    // 设置标题图片，并将简介末尾四个字标红加下划线
    private void initTitle() {
            // Both spans cover the last four characters, so the intro string must have at least
            // four characters or setSpan gets a negative start.
            mImgTitle.setImageResource(R.drawable.winter_love_explore_img_title);
            final String intro = getString(R.string.winter_love_explore_intro);
            SpannableString spannableString = new SpannableString(intro);
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(0xffff0000);
            spannableString.setSpan(foregroundColorSpan, spannableString.length() - 4, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            UnderlineSpan underlineSpan = new UnderlineSpan();
            spannableString.setSpan(underlineSpan, spannableString.length() - 4, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            mTxtIntro.setText(spannableString);
    }

    /**
     * The request runs on an IO thread and its result arrives on the main thread, so onSuccess can
     * touch views directly. Errors are handled by BaseEntityObserver, and nothing here changes on
     * failure, so the views keep their previous state.
     */
    private void loadExplorePage() {
        RetrofitFactory.getInstance()
                .getApi()
                .getAdventureMainPage(ApiParams.build("winterlove.adventure_main_page"))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseEntityObserver<ExplorePageBean>() {
                    @Override
                    protected void onSuccess(ExplorePageBean explorePageBean) {
                        user = explorePageBean.getUser();
                        adventures = explorePageBean.getAdventure();
                        refreshViews();
                    }
                });

    }

    /**
     * Expects user and adventures to be non-null, which is why only the success callback calls it.
     * Power and energy are overwritten with the server values, which drops any energy the local
     * countdown had added.
     */
    private void refreshViews() {
        //更新体力值
        mTxtPower.setText(String.valueOf(user.getPower()));
        //更新精力值
        energy = user.getEnergy();
        mTxtEnergyValue.setText(String.valueOf(energy));
        mPbEnergy.setProgress(energy);
        //倒计时显示
        int recoverTime = user.getReceverTime();
        // Cancel the old timer first. Otherwise a reload would leave two timers running, and each
        // would increment energy.
        if (recoverTimer != null) {
            recoverTimer.cancel();
            recoverTimer = null;
        }
        // A recovery time of zero or less means nothing is recovering, so the countdown row is
        // hidden and no timer starts.
        if (recoverTime <= 0) {
            ViewUtils.hide(mLayoutRecoverTime);
        } else {
            ViewUtils.show(mLayoutRecoverTime);
            startRecoverCountdown(recoverTime);
        }
        //场景状态刷新
        if (adventures.size() < 2) {
            return;
        }
        ExplorePageBean.AdventureBean adventureBean = adventures.get(1);
        // The tag holds the status for onClick to check. A status of 1 also swaps in the unlocked
        // artwork.
        mBtnScene2.setTag(adventureBean.getStatus());
        if (adventureBean.getStatus() == 1) {
            mBtnScene2.setBackgroundResource(R.drawable.winter_love_explore_scene2_normal);
        }
        if (adventures.size() < 3) {
            return;
        }
        adventureBean = adventures.get(2);
        mBtnScene3.setTag(adventureBean.getStatus());
        if (adventureBean.getStatus() == 1) {
            mBtnScene3.setBackgroundResource(R.drawable.winter_love_explore_scene3_normal);
        }
        if (adventures.size() < 4) {
            return;
        }
        adventureBean = adventures.get(3);
        mBtnScene4.setTag(adventureBean.getStatus());
        if (adventureBean.getStatus() == 1) {
            mBtnScene4.setBackgroundResource(R.drawable.winter_love_explore_scene4_normal);
        }
        if (adventures.size() < 5) {
            return;
        }
        adventureBean = adventures.get(4);
        mBtnScene5.setTag(adventureBean.getStatus());
        if (adventureBean.getStatus() == 1) {
            mBtnScene5.setBackgroundResource(R.drawable.winter_love_explore_scene5_normal);
        }
        if (adventures.size() < 6) {
            return;
        }
        adventureBean = adventures.get(5);
        mBtnScene6.setTag(adventureBean.getStatus());
        if (adventureBean.getStatus() == 1) {
            mBtnScene6.setBackgroundResource(R.drawable.winter_love_explore_scene6_normal);
        }
    }

    @OnClick({
            R.id.ib_back,
            R.id.ib_add_energy,
            R.id.ib_box,
            R.id.btn_scene1,
            R.id.btn_scene2,
            R.id.btn_scene3,
            R.id.btn_scene4,
            R.id.btn_scene5,
            R.id.btn_scene6,
            R.id.v_detail,
    })
    public void onClick(View view) {
        // Scene 1 opens without a check. Scenes 2 to 6 open only when their tag holds a non-zero
        // status.
        switch (view.getId()) {
            case R.id.ib_back:
                exitPage();
                break;
            case R.id.ib_add_energy:
                showEnergyDialog();
                break;
            case R.id.ib_box:
                showPropBoxDialog();
                break;
            case R.id.btn_scene1:
                openStage(1);
                break;
            case R.id.btn_scene2:
                // A null tag means refreshViews has not tagged this button (no response yet, or a
                // short list), and 0 means locked. Both cases show the toast and return instead of
                // breaking.
                if (mBtnScene2.getTag() == null || (int) mBtnScene2.getTag() == 0) {
                    ToastUtils.show("前一关卡至少集满28颗星星才可进入");
                    return;
                } else {
                    openStage(2);
                    break;
                }
            case R.id.btn_scene3:
                if (mBtnScene3.getTag() == null || (int) mBtnScene3.getTag() == 0) {
                    ToastUtils.show("前一关卡至少集满28颗星星才可进入");
                    return;
                } else {
                    openStage(3);
                    break;
                }
            case R.id.btn_scene4:
                if (mBtnScene4.getTag() == null || (int) mBtnScene4.getTag() == 0) {
                    ToastUtils.show("前一关卡至少集满28颗星星才可进入");
                    return;
                } else {
                    openStage(4);
                    break;
                }
            case R.id.btn_scene5:
                if (mBtnScene5.getTag() == null || (int) mBtnScene5.getTag() == 0) {
                    ToastUtils.show("前一关卡至少集满28颗星星才可进入");
                    return;
                } else {
                    openStage(5);
                    break;
                }
            case R.id.btn_scene6:
                if (mBtnScene6.getTag() == null || (int) mBtnScene6.getTag() == 0) {
                    ToastUtils.show("前一关卡至少集满28颗星星才可进入");
                    return;
                } else {
                    openStage(6);
                    break;
                }
            case R.id.v_detail:
                showRuleDialog();
                break;
        }
    }

    private void showRuleDialog() {
        // A new dialog is created on every tap. The field keeps only the latest one, and that is
        // the one onDestroy dismisses.
        ruleDialog = new RuleDialog();
        Bundle bundle = new Bundle();
        bundle.putString("rule", getString(R.string.winter_love_explore_rule));
        ruleDialog.setArguments(bundle);
        ruleDialog.show(getSupportFragmentManager(), "RuleDialog");
    }

    /**
     * The timer runs for receverTime seconds and calls onTick once per second. The multiplication
     * is done in long, so large values don't overflow.
     */
    private void startRecoverCountdown(long receverTime) {
        // tick is seeded so it reaches 60 when the remaining seconds hit a multiple of 60. For 130
        // seconds, 130 % 60 = 10, so tick starts at 50 and the tenth onTick brings it to 60 and
        // adds one energy. For 120, (60 - 0) % 60 = 0, so a full 60 ticks pass first.
        recoverTimer = new CountDownTimer(receverTime * 1000, 1000) {
            // 每满60秒恢复一点精力
            private int tick = (int) ((60 - receverTime % 60) % 60);

            @Override
            public void onTick(long millisUntilFinished) {
                // Every call moves tick forward by one and shows the remaining time.
                tick++;
                String timeStr = TimeFormatUtils.formatDuration(millisUntilFinished);
                mTxtRecoverTime.setText(timeStr);
                if (tick == 60) {
                    energy++;
                    // energy keeps counting past 100, but the bar and the label stop updating
                    // above that value.
                    if (energy <= 100) {
                        mPbEnergy.setProgress(energy);
                        mTxtEnergyValue.setText(String.valueOf(energy));
                    }
                    // Reset so the next increment comes after another 60 ticks.
                    tick = 0;
                }
            }

            @Override
            public void onFinish() {
                // Only the row is hidden. Nothing is reloaded here, so the energy shown stays at
                // the last local increment until the next reload.
                ViewUtils.hide(mLayoutRecoverTime);
            }
        }.start();
    }

    /**
     * The stage number, 1 to 6, goes to StageActivity as the scene_id extra.
     */
    private void openStage(int stage) {
        Intent intent = new Intent(this, StageActivity.class);
        intent.putExtra("scene_id", stage);
        startActivity(intent);
    }

    private void showEnergyDialog() {
        energyDialog = new EnergyDialog();
        energyDialog.show(getSupportFragmentManager(), "EnergyDialog");
    }

    private void showPropBoxDialog() {
        propBoxDialog = new PropBoxDialog();
        propBoxDialog.show(getSupportFragmentManager(), "PropBoxDialog");
    }

    /**
     * Back press also comes here, so both ways out post updateWinterStory and use the same slide
     * animation.
     */
    private void exitPage() {
        EventBus.getDefault().post(new EventMessage("updateWinterStory"));
        finish();
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Reapplies the window setup on every focus change, including when a dialog closes and
        // focus comes back.
        WindowUtils.setupWindow(getApplicationContext(), getWindow());
    }

    @Override
    public void onBackPressed() {
        exitPage();
    }

    @Override
    protected void onDestroy() {
        // The state-loss-tolerant dismiss is used because onDestroy can run after the activity
        // state has been saved, when a plain dismiss may throw.
        if (ruleDialog != null) {
            ruleDialog.dismissAllowingStateLoss();
        }
        if (propBoxDialog != null) {
            propBoxDialog.dismissAllowingStateLoss();
        }
        if (energyDialog != null) {
            energyDialog.dismissAllowingStateLoss();
        }
        // Cancel the countdown so its callbacks stop writing to the views of a destroyed activity.
        if (recoverTimer != null) {
            recoverTimer.cancel();
            recoverTimer = null;
        }
        super.onDestroy();
    }

    /**
     * Runs on the main thread. Either message reloads the page, and refreshViews then resets
     * energy and the countdown.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateEvent(EventMessage msg) {
        if ("updateExplore".equals(msg.getMessage()) ||
                "updateEnergyProp".equals(msg.getMessage())) {
            loadExplorePage();
        }
    }
}
