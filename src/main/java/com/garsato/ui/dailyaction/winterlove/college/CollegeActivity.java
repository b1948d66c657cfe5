/*
 * Shows the college page: power, energy with a recovery countdown, and three lessons, each with a
 * level icon, a credit progress bar and an enable state. loadCollegePage fetches the page data,
 * and updateView writes it into the views and restarts the countdown. While the countdown runs,
 * the local energy value goes up by one each minute. The lesson buttons check that value against a
 * cost before opening a LessonDialog. Event-bus messages about the college or energy props trigger
 * a full reload. Leaving the page posts an update message before the activity closes.
 */
package com.garsato.ui.dailyaction.winterlove.college;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.hjq.toast.ToastUtils;
import com.garsato.R;
import com.garsato.bean.dailyaction.winterlove.CollegePageBean;
import com.garsato.bean.dailyaction.winterlove.UserBean;
import com.garsato.ui.dailyaction.winterlove.EnergyDialog;
import com.garsato.ui.dailyaction.winterlove.PropBoxDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.BaseSessionActivity;
import unnamed.EventMessage;
import unnamed.BaseEntityObserver;
import unnamed.ApiParams;
import unnamed.RetrofitFactory;
import unnamed.WindowUtils;
import unnamed.TimeFormatUtils;
import unnamed.ViewUtils;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class CollegeActivity extends BaseSessionActivity {

    private EnergyDialog energyDialog;
    private PropBoxDialog propBoxDialog;
    private LessonDialog lessonDialog;

    @BindView(R.id.iv_title)
    ImageView mImgTitle;
    @BindView(R.id.ib_add_energy)
    ImageButton mBtnAddEnergy;
    @BindView(R.id.btn_combat)
    Button mBtnCombat;
    @BindView(R.id.btn_magic)
    Button mBtnMagic;
    @BindView(R.id.btn_literature)
    Button mBtnLiterature;
    @BindView(R.id.iv_combat_level)
    ImageView mImgCombatLevel;
    @BindView(R.id.iv_magic_level)
    ImageView mImgMagicLevel;
    @BindView(R.id.iv_literature_level)
    ImageView mImgLiteratureLevel;
    @BindView(R.id.tv_combat_credit)
    TextView mTxtCombatCredit;
    @BindView(R.id.pb_combat_credit)
    ProgressBar mPbCombatCredit;
    @BindView(R.id.tv_combat_next_credit)
    TextView mTxtCombatNextCredit;
    @BindView(R.id.tv_magic_credit)
    TextView mTxtMagicCredit;
    @BindView(R.id.pb_magic_credit)
    ProgressBar mPbMagicCredit;
    @BindView(R.id.tv_magic_next_credit)
    TextView mTxtMagicNextCredit;
    @BindView(R.id.tv_literature_credit)
    TextView mTxtLiteratureCredit;
    @BindView(R.id.pb_literature_credit)
    ProgressBar mPbLiteratureCredit;
    @BindView(R.id.tv_literature_next_credit)
    TextView mTxtLiteratureNextCredit;
    @BindView(R.id.tv_power)
    TextView mTxtPower;
    @BindView(R.id.tv_energy_value)
    TextView mTxtEnergyValue;
    @BindView(R.id.pb_energy)
    ProgressBar mPbEnergy;
    @BindView(R.id.tv_recover_time)
    TextView mTxtRecoverTime;
    @BindView(R.id.layout_recover_time)
    LinearLayout mLayoutRecoverTime;

    /**
     * Only one timer exists at a time. updateView cancels the old one before starting a new one,
     * and onDestroy cancels it at the end.
     */
    private CountDownTimer countDownTimer;

    /**
     * Indexed by a lesson's gpa_phase. Phases 0 to 4 map to the D, C, B, A and S icons. A phase
     * outside 0 to 4 throws ArrayIndexOutOfBoundsException.
     */
    private static final int[] levelIcons = {R.drawable.winter_love_college_class_ic_level_d, R.drawable.winter_love_college_class_ic_level_c,
            R.drawable.winter_love_college_class_ic_level_b, R.drawable.winter_love_college_class_ic_level_a, R.drawable.winter_love_college_class_ic_level_s};

    private UserBean user;
    private CollegePageBean.LessonInfoBean lessonInfo;
    /**
     * A local copy of the user's energy. The countdown raises it, and onClick compares it with the
     * lesson costs, so it can run ahead of the last server value.
     */
    private int energy;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.winter_love_college_activity_layout);

        ButterKnife.bind(this);

        initTitle();
        loadCollegePage();
    }

    private void initTitle() {
        mImgTitle.setImageResource(R.drawable.winter_love_college_img_title);
    }

    private void loadCollegePage() {
        RetrofitFactory
                .getInstance().getApi()
                .getLessonMainPage(ApiParams.build("winterlove.lesson_main_page"))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseEntityObserver<CollegePageBean>() {
                    @Override
                    protected void onSuccess(CollegePageBean data) {
                        lessonInfo = data.getLesson_info();
                        user = data.getUser();
                        updateView();
                    }
                });
    }

    private void updateView() {
        mTxtPower.setText(String.valueOf(user.getPower()));

        energy = user.getEnergy();
        mTxtEnergyValue.setText(String.valueOf(energy));
        mPbEnergy.setProgress(energy);

        int recoverTime = user.getReceverTime();
        // A reload calls updateView again. Without this cancel, two timers would both raise energy
        // and write the countdown text.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        // recoverTime is in seconds because startRecoverCountdown multiplies it by 1000. A value
        // of zero or below hides the recovery row and starts no timer.
        if (recoverTime <= 0) {
            ViewUtils.hide(mLayoutRecoverTime);
        } else {
            ViewUtils.show(mLayoutRecoverTime);
            startRecoverCountdown(recoverTime);
        }

        CollegePageBean.LessonInfoBean.Lesson1Bean lesson1Bean = lessonInfo.getLesson_1();
        mImgCombatLevel.setImageResource(levelIcons[lesson1Bean.getGpa_phase()]);
        // The button is clickable only when is_lock equals 1.
        mBtnCombat.setEnabled(lesson1Bean.getIs_lock() == 1);
        int combatGpa = lesson1Bean.getGpa();
        mTxtCombatCredit.setText(String.valueOf(combatGpa));
        mPbCombatCredit.setProgress(combatGpa);
        int combatNext = lesson1Bean.getNext_gpa();
        // The credit shows as "gpa" and "/next". For example, gpa 40 and next_gpa 120 display "40"
        // and "/120", and 120 becomes the bar maximum.
        mTxtCombatNextCredit.setText("/" + combatNext);
        mPbCombatCredit.setMax(combatNext);

        CollegePageBean.LessonInfoBean.Lesson2Bean lesson2Bean = lessonInfo.getLesson_2();
        mImgMagicLevel.setImageResource(levelIcons[lesson2Bean.getGpa_phase()]);
        mBtnMagic.setEnabled(lesson2Bean.getIs_lock() == 1);
        int magicGpa = lesson2Bean.getGpa();
        mTxtMagicCredit.setText(String.valueOf(magicGpa));
        mPbMagicCredit.setProgress(magicGpa);
        int magicNext = lesson2Bean.getNext_gpa();
        mTxtMagicNextCredit.setText("/" + magicNext);
        mPbMagicCredit.setMax(magicNext);

        CollegePageBean.LessonInfoBean.Lesson3Bean lesson3Bean = lessonInfo.getLesson_3();
        mImgLiteratureLevel.setImageResource(levelIcons[lesson3Bean.getGpa_phase()]);
        mBtnLiterature.setEnabled(lesson3Bean.getIs_lock() == 1);
        int literatureGpa = lesson3Bean.getGpa();
        mTxtLiteratureCredit.setText(String.valueOf(literatureGpa));
        mPbLiteratureCredit.setProgress(literatureGpa);
        int literatureNext = lesson3Bean.getNext_gpa();
        mTxtLiteratureNextCredit.setText("/" + literatureNext);
        mPbLiteratureCredit.setMax(literatureNext);
    }

    /**
     * The timer ticks once per second for recoverTime seconds. For example, with 150 seconds the
     * counter starts at 30, so the 30th tick brings it to 60, adds one energy and resets the
     * counter. With 120 seconds it starts at 0 and needs 60 ticks.
     */
    private void startRecoverCountdown(long recoverTime) {
        countDownTimer = new CountDownTimer(recoverTime * 1000,
                1000) {

            // Seconds into the current minute; one energy point is recovered per full minute
            int secondsCounter = (int) ((60 - (recoverTime % 60)) % 60);

            @Override
            public void onTick(long millisUntilFinished) {
                secondsCounter++;
                String formatTime = TimeFormatUtils.formatDuration(millisUntilFinished);
                mTxtRecoverTime.setText(formatTime);
                if (secondsCounter == 60) {
                    energy++;
                    // energy keeps counting past 100, but the bar and the text stop updating at
                    // 100.
                    if (energy <= 100) {
                        mPbEnergy.setProgress(energy);
                        mTxtEnergyValue.setText(String.valueOf(energy));
                    }
                    secondsCounter = 0;
                }
            }

            // The energy value is left alone here. Only the recovery row is hidden when the
            // countdown ends.
            @Override
            public void onFinish() {
                ViewUtils.hide(mLayoutRecoverTime);
            }
        };
        countDownTimer.start();
    }

    /**
     * Each lesson has an energy cost that must be met before its dialog opens: combat needs 3 and
     * opens lesson 1, magic needs 5 and opens lesson 2, and literature needs 8 and opens lesson 3.
     * If energy is lower, a toast appears instead.
     */
    @OnClick({R.id.ib_add_energy, R.id.ib_box, R.id.btn_combat, R.id.btn_literature, R.id.btn_magic, R.id.ib_back})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_back:
                exitPage();
                break;
            case R.id.btn_combat:
                if (energy < 3) {
                    ToastUtils.show("当前体力值不足，快去补充体力吧~");
                } else {
                    openLessonDialog(1);
                }
                break;
            case R.id.btn_magic:
                if (energy < 5) {
                    ToastUtils.show("当前体力值不足，快去补充体力吧~");
                } else {
                    openLessonDialog(2);
                }
                break;
            case R.id.btn_literature:
                if (energy < 8) {
                    ToastUtils.show("当前体力值不足，快去补充体力吧~");
                } else {
                    openLessonDialog(3);
                }
                break;
            case R.id.ib_add_energy:
                openEnergyDialog();
                break;
            case R.id.ib_box:
                openPropBox();
                break;
            default:
                break;
        }
    }

    private void exitPage() {
        // The message is posted before finish so that a subscriber listening for
        // "updateWinterStory" can refresh while this page closes.
        EventBus.getDefault().post(new EventMessage("updateWinterStory"));
        finish();
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
    }

    /**
     * A new dialog is made each time and replaces the field, so onDestroy can dismiss only the
     * most recently opened lesson dialog.
     */
    private void openLessonDialog(int lessonId) {
        lessonDialog = new LessonDialog();
        Bundle bundle = new Bundle();
        bundle.putInt("lesson_id", lessonId);
        lessonDialog.setArguments(bundle);
        lessonDialog.show(getSupportFragmentManager(), "LessonDialog");
    }

    private void openEnergyDialog() {
        energyDialog = new EnergyDialog();
        energyDialog.show(getSupportFragmentManager(), "EnergyDialog");
    }

    private void openPropBox() {
        propBoxDialog = new PropBoxDialog();
        propBoxDialog.show(getSupportFragmentManager(), "PropBoxDialog");
    }

    @Override
    protected boolean usesEventBus() {
        return true;
    }

    /**
     * Either message leads to a full reload, which resets energy, the credits and the countdown
     * from the server data.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateEvent(EventMessage message) {
        if ("updateCollege".equals(message.getMessage())
                || "updateEnergyProp".equals(message.getMessage())) {
            loadCollegePage();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        WindowUtils.setupWindow(getApplicationContext(), getWindow());
    }

    /**
     * dismissAllowingStateLoss works even after the activity state has been saved. The timer is
     * cancelled here so that no tick writes to the views after destruction.
     */
    @Override
    protected void onDestroy() {
        if (propBoxDialog != null) {
            propBoxDialog.dismissAllowingStateLoss();
        }
        if (energyDialog != null) {
            energyDialog.dismissAllowingStateLoss();
        }
        if (lessonDialog != null) {
            lessonDialog.dismissAllowingStateLoss();
        }
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        super.onDestroy();
    }

    /**
     * Back is sent through exitPage so that it also posts the update message and plays the same
     * slide animation.
     */
    @Override
    public void onBackPressed() {
        exitPage();
    }
}
