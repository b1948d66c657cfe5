/*
 * Shows the user's energy for this area, counts down to recovery, and opens the suburb, spa and
 * energy dialogs or the market. onCreate binds the views, and loadUser fetches the main page. Each
 * success stores the user and runs updateViews, which resets the shown energy and restarts the
 * recovery countdown. Between loads the countdown raises the local energy by one per full minute.
 * "updateUs" and "updateEnergyProp" messages trigger a fresh load, leaving posts
 * "updateWinterStory", and onDestroy dismisses open dialogs and stops the timer.
 */
package com.garsato.ui.dailyaction.winterlove.us;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.garsato.R;
import com.garsato.bean.dailyaction.winterlove.UserBean;
import com.garsato.ui.dailyaction.winterlove.EnergyDialog;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;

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

public class UsActivity extends BaseSessionActivity {
    @BindView(R.id.iv_title)
    ImageView mImgTitle;
    @BindView(R.id.pb_energy)
    ProgressBar mPbEnergy;
    @BindView(R.id.ll_power)
    LinearLayout mLayoutPower;
    @BindView(R.id.tv_energy_value)
    TextView mTxtEnergyValue;
    @BindView(R.id.tv_recover_time)
    TextView mTxtRecoverTime;
    @BindView(R.id.ll_recover_time)
    LinearLayout mLayoutRecoverTime;
    @BindView(R.id.ib_market)
    ImageButton mBtnMarket;
    @BindView(R.id.ib_spa)
    ImageButton mBtnSpa;
    @BindView(R.id.ib_suburb)
    ImageButton mBtnSuburb;

    private SuburbDialog suburbDialog;
    private EnergyDialog energyDialog;
    private SpaDialog spaDialog;
    private UserBean user;
    /**
     * Local copy of the energy that the countdown raises; each updateViews overwrites it with the
     * server value.
     */
    private int energy;
    /**
     * At most one countdown runs, because updateViews and onDestroy cancel the old one.
     */
    private CountDownTimer recoverTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.winter_love_us_activity_layout);
        ButterKnife.bind(this);
        initViews();
        loadUser();
    }

    private void initViews() {
        // The power layout stays hidden; nothing in this class shows it again.
        ViewUtils.hide(mLayoutPower);
        mImgTitle.setImageResource(R.drawable.winter_love_us_img_title);
    }

    private void loadUser() {
        RetrofitFactory.getInstance().getApi().getMainPage(ApiParams.build("winterlove.main_page"))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseEntityObserver<UserBean>() {
                    @Override
                    protected void onSuccess(UserBean userBean) {
                        user = userBean;
                        updateViews();
                    }
                });
    }

    private void updateViews() {
        // The server value replaces whatever the countdown had added since the last load.
        energy = user.getEnergy();
        mTxtEnergyValue.setText(String.valueOf(energy));
        mPbEnergy.setProgress(energy);
        int recoverTime = user.getReceverTime();
        // Cancelling first keeps a reload from leaving two timers ticking and adding energy twice.
        if (recoverTimer != null) {
            recoverTimer.cancel();
            recoverTimer = null;
        }
        // A recovery time of zero or less leaves nothing to count, so the countdown row is hidden
        // and no timer starts.
        if (recoverTime <= 0) {
            ViewUtils.hide(mLayoutRecoverTime);
        } else {
            ViewUtils.show(mLayoutRecoverTime);
            startRecoverCountdown(recoverTime);
        }
    }

    private void startRecoverCountdown(long seconds) {
        // Runs for seconds * 1000 ms with a tick every second; for example, 150 s gives 150000 ms.
        recoverTimer = new CountDownTimer(seconds * 1000, 1000) {
            // seconds elapsed in the current minute; one energy point is added per full minute
            int second = (int) ((60 - seconds % 60) % 60);

            @Override
            public void onTick(long millisUntilFinished) {
                // Example: for 150 s, second starts at (60 - 30) % 60 = 30, reaches 60 after 30
                // ticks and adds a point, then adds one every 60 ticks; for 120 s it starts at 0.
                second = second + 1;
                String text = TimeFormatUtils.formatDuration(millisUntilFinished);
                mTxtRecoverTime.setText(text);
                if (second == 60) {
                    energy = energy + 1;
                    // The counter can still grow past 100, but the bar and label stop changing
                    // there.
                    if (energy <= 100) {
                        mPbEnergy.setProgress(energy);
                        mTxtEnergyValue.setText(String.valueOf(energy));
                    }
                    second = 0;
                }
            }

            @Override
            public void onFinish() {
                ViewUtils.hide(mLayoutRecoverTime);
            }
        }.start();
    }

    @OnClick({R.id.ib_back, R.id.ib_add_energy, R.id.ib_suburb, R.id.ib_spa, R.id.ib_market})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ib_back:
                exitWithEvent();
                break;
            case R.id.ib_add_energy:
                showEnergyDialog();
                break;
            case R.id.ib_suburb:
                showSuburbDialog();
                break;
            case R.id.ib_spa:
                showSpaDialog();
                break;
            case R.id.ib_market:
                openMarket();
                break;
            default:
                break;
        }
    }

    private void showSuburbDialog() {
        suburbDialog = new SuburbDialog();
        suburbDialog.show(getSupportFragmentManager(), "SuburbDialog");
    }

    private void showSpaDialog() {
        spaDialog = new SpaDialog();
        spaDialog.show(getSupportFragmentManager(), "LessonDialog");
    }

    private void openMarket() {
        startActivity(new Intent(this, MarketActivity.class));
    }

    private void showEnergyDialog() {
        energyDialog = new EnergyDialog();
        energyDialog.show(getSupportFragmentManager(), "EnergyDialog");
    }

    private void exitWithEvent() {
        // Posted before finish so the screen beneath can refresh its story state.
        EventBus.getDefault().post(new EventMessage("updateWinterStory"));
        finish();
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateEvent(EventMessage eventMessage) {
        final String message = eventMessage.getMessage();
        if ("updateUs".equals(message) ||
                "updateEnergyProp".equals(message)) {
            loadUser();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Reapplied on every focus change, for example after a dialog closes.
        WindowUtils.setupWindow(getApplicationContext(), getWindow());
    }

    @Override
    protected void onDestroy() {
        // dismissAllowingStateLoss avoids the exception that dismiss can throw after the activity
        // state is saved.
        if (suburbDialog != null) {
            suburbDialog.dismissAllowingStateLoss();
        }
        if (energyDialog != null) {
            energyDialog.dismissAllowingStateLoss();
        }
        if (spaDialog != null) {
            spaDialog.dismissAllowingStateLoss();
        }
        // Cancelled so ticks do not keep writing to the views of a destroyed activity.
        if (recoverTimer != null) {
            recoverTimer.cancel();
            recoverTimer = null;
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back goes through exitWithEvent, so it posts the same message and uses the same slide
        // animation as the on-screen back button.
        exitWithEvent();
    }

    @Override
    protected boolean usesEventBus() {
        return true;
    }
}
