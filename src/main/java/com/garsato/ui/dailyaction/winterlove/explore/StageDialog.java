package com.garsato.ui.dailyaction.winterlove.explore;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garsato.R;
import com.garsato.bean.dailyaction.winterlove.ExploreResultBean;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import unnamed.ApiParams;
import unnamed.BaseDialogFragment;
import unnamed.BaseEntityObserver;
import unnamed.EventMessage;
import unnamed.RetrofitFactory;
import unnamed.ViewUtils;

/**
 * The fight of one stage ("scene_id", "stage_id"). The server fights it; the dialog shows both HP
 * bars before and after the exchange of attacks, then ExploreResultDialog. It closes with that
 * dialog ("closeStageDialog"), or at once when the server refuses the fight.
 */
public class StageDialog extends BaseDialogFragment {
    @BindView(R.id.rl_main) RelativeLayout mLayoutMain;
    @BindView(R.id.tv_stage) TextView mTxtStage;
    @BindView(R.id.rl_user) RelativeLayout mLayoutUser;
    @BindView(R.id.pb_my_hp) ProgressBar mPbMyHP;
    @BindView(R.id.tv_my_hp) TextView mTxtMyHP;
    @BindView(R.id.iv_my_avatar) ImageView mImgMyAvatar;
    @BindView(R.id.rl_boss) RelativeLayout mLayoutBoss;
    @BindView(R.id.pb_boss_hp) ProgressBar mPbBossHP;
    @BindView(R.id.tv_boss_hp) TextView mTxtBossHP;
    @BindView(R.id.iv_boss) ImageView mImgBoss;
    @BindView(R.id.iv_boss_attack) ImageView mImgBossAttack;
    @BindView(R.id.iv_my_attack) ImageView mImgMyAttack;
    @BindView(R.id.tv_tip) TextView mTxtTip;
    @BindView(R.id.v_mask) View mViewMask;

    private final Handler handler = new Handler();
    private Disposable mDisposable;

    @Override
    protected boolean usesEventBus() {
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.winter_love_explore_stage_dialog_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A recreated dialog closes instead of sending its request a second time.
        if (savedInstanceState != null) {
            dismissAllowingStateLoss();
            return;
        }
        ButterKnife.bind(this, view);
        getDialog().setOnKeyListener((dialog, keyCode, event) -> isBackKey(dialog, keyCode, event));
        int sceneId = getArguments().getInt("scene_id");
        int stageId = getArguments().getInt("stage_id");
        mTxtStage.setText(getString(R.string.winter_love_explore_stage, sceneId, stageId));
        ViewUtils.hide(mImgMyAttack);
        ViewUtils.hide(mImgBossAttack);
        ViewUtils.show(mViewMask);
        RetrofitFactory.getInstance().getApi()
                .fetchExploreResult(ApiParams.fightParams(sceneId, stageId))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(d -> mDisposable = d)
                .subscribe(new BaseEntityObserver<ExploreResultBean>() {
                    @Override
                    protected void onSuccess(ExploreResultBean result) {
                        fight(result);
                    }

                    @Override
                    protected void onFailWithData(ExploreResultBean data, String msg) {
                        super.onFailWithData(data, msg);
                        dismiss();
                    }
                });
    }

    private void fight(ExploreResultBean result) {
        showHp(mPbMyHP, mTxtMyHP, result.getHp(), result.getHp());
        showHp(mPbBossHP, mTxtBossHP, result.getBossHp(), result.getBossHp());
        ViewUtils.show(mImgMyAttack);
        ViewUtils.show(mImgBossAttack);
        handler.postDelayed(() -> {
            ViewUtils.hide(mImgMyAttack);
            ViewUtils.hide(mImgBossAttack);
            ViewUtils.hide(mViewMask);
            showHp(mPbMyHP, mTxtMyHP, result.getHp(), result.getRemainHp());
            showHp(mPbBossHP, mTxtBossHP, result.getBossHp(), result.getBossRemainHp());
            ExploreResultDialog dialog = new ExploreResultDialog();
            Bundle bundle = new Bundle();
            bundle.putString("content", result.getContent());
            bundle.putInt("exp", result.getExperience());
            bundle.putInt("star", result.getStar());
            dialog.setArguments(bundle);
            dialog.show(getFragmentManager(), "ExploreResultDialog");
        }, 1000);
    }

    private static void showHp(ProgressBar bar, TextView text, int max, int hp) {
        bar.setMax(max);
        bar.setProgress(hp);
        text.setText(hp + "/" + max);
    }

    private static boolean isBackKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        return keyCode == KeyEvent.KEYCODE_BACK;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCloseEvent(EventMessage msg) {
        if ("closeStageDialog".equals(msg.getMessage())) {
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void onDestroyView() {
        if (mDisposable != null) {
            mDisposable.dispose();
        }
        handler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }
}
