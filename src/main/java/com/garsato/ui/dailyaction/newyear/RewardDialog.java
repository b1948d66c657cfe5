/*
 * Shows the prize from an egg break or a quiz answer. A physical prize gets an image and a button
 * that leads to entering postal details; a virtual prize gets its name and count. The arguments
 * choose the source: when "break_user_egg" is true, the prize is fetched from the server and shown
 * when the response arrives; otherwise it is rebuilt from the id, name, value and is_right values
 * passed by QuestionDialog and shown right away. Showing a virtual prize posts an EventBus event
 * so other screens can refresh. Either bound button closes the dialog, and the real-prize button
 * first opens PostInfoDialog.
 */
package com.garsato.ui.dailyaction.newyear;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.garsato.R;
import com.garsato.bean.dailyaction.newyear.BreakEggBean;
import com.garsato.ui.social.exchangegift.PostInfoDialog;

import org.greenrobot.eventbus.EventBus;

import unnamed.BaseDialogFragment;
import unnamed.EventMessage;
import unnamed.RefreshEvent;
import unnamed.BaseEntityObserver;
import unnamed.ApiParams;
import unnamed.RetrofitFactory;
import unnamed.ViewUtils;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class RewardDialog extends BaseDialogFragment {
    /**
     * Images for physical prizes, indexed by id % 10. Ids 100 to 104 map to slots 0 to 4; for
     * example, id 103 shows egg_park_reward_04.
     */
    private static final int[] rewardImages = new int[] {
            R.drawable.egg_park_reward_01,
            R.drawable.egg_park_reward_02,
            R.drawable.egg_park_reward_03,
            R.drawable.egg_park_reward_04,
            R.drawable.egg_park_reward_05};
    private AppCompatActivity activity;
    /**
     * Starts as an empty bean so there is an object to read before any data arrives. The fetch
     * path replaces it with the server's bean.
     */
    private BreakEggBean reward;
    /**
     * True means the prize is fetched from the server. False means it comes from the arguments,
     * and only in that case can the consolation title apply.
     */
    private boolean isBreakUserEgg;

    @BindView(R.id.v_divider_line) View mViewLine;
    @BindView(R.id.tv_empty) TextView mTxtEmpty;
    @BindView(R.id.ll_virtual_reward) LinearLayout mLayoutVirtualReward;
    @BindView(R.id.ll_real_reward) LinearLayout mLayoutRealReward;
    @BindView(R.id.tv_virtual_title) TextView mTxtVirtualTitle;
    @BindView(R.id.tv_real_title) TextView mTxtRealTitle;
    @BindView(R.id.tv_virtual_reward) TextView mTxtVirtualReward;
    @BindView(R.id.iv_real_reward) ImageView mImgRealReward;
    @BindView(R.id.btn_real) Button mBtnReal;
    @BindView(R.id.ib_close) ImageButton mBtnClose;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.new_year_reward_dialog, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);
        initArguments();
        setupView();
    }

    private void initArguments() {
        activity = (AppCompatActivity) getActivity();
        reward = new BreakEggBean();
        Bundle args = getArguments();
        // With no arguments, reward stays empty and isBreakUserEgg stays false, so setupView still
        // calls showReward on the empty bean.
        if (args == null) { return; }
        isBreakUserEgg = args.getBoolean("break_user_egg");
        if (isBreakUserEgg) {
            // The prize reaches the views only through the fetch callback. setupView skips
            // showReward in this case so nothing is shown before the data arrives.
            fetchBreakEgg();
        } else {
            reward.setId(args.getInt("id"));
            reward.setName(args.getString("name"));
            reward.setIs_right(args.getInt("is_right"));
            reward.setValue(args.getInt("NORMAL_VALUE"));
        }
    }

    private void setupView() {
        mViewLine.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        if (!isBreakUserEgg) { showReward(); }
    }

    private void fetchBreakEgg() {
        RetrofitFactory.getInstance().getApi()
                .requestBreakEgg(ApiParams.build("break_eggs.get_break_egg"))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new BaseEntityObserver<BreakEggBean>() {
            @Override
            protected void onSuccess(BreakEggBean rewardBean) {
                reward = rewardBean;
                showReward();
            }
        });
    }

    private void showReward() {
        ViewUtils.hide(mTxtEmpty);
        int rewardId = reward.getId();
        // ids 100 to 104 are physical rewards, each with its own image
        if (rewardId >= 100 && rewardId <= 104) {
            ViewUtils.show(mLayoutRealReward);
            // For physical prizes the close button is hidden, so the dialog is left through
            // btn_real, which also opens the postal form.
            ViewUtils.hide(mBtnClose);
            // Example: id 102 gives 102 % 10 = 2, which is egg_park_reward_03.
            mImgRealReward.setImageResource(rewardImages[rewardId % 10]);
            mTxtRealTitle.setText(reward.getName());
        } else {
            ViewUtils.show(mLayoutVirtualReward);
            // Ids 13 to 16 get the limited-gift title; every other virtual id gets the generic
            // congratulation title.
            if (rewardId >= 13 && rewardId <= 16) {
                mTxtVirtualTitle.setText("获得新年限定礼物(虚拟)");
            } else {
                mTxtVirtualTitle.setText("恭喜，获得了");
            }
            mTxtVirtualReward.setText(reward.getName() + " ×" + reward.getValue());
            // On the quiz path, is_right == 0 replaces the title set above with the consolation
            // title, even for ids 13 to 16. This must therefore come after that choice.
            if (!isBreakUserEgg) {
                if (reward.getIs_right() == 0) {
                    mTxtVirtualTitle.setText("获得阳光普照奖");
                }
            }
            // Id 6 posts the "updateGoodValue" message, and every other virtual id posts
            // RefreshEvent(2). Physical prizes post nothing.
            if (rewardId == 6) {
                EventBus.getDefault().post(new EventMessage("updateGoodValue"));
            } else {
                EventBus.getDefault().post(new RefreshEvent(2));
            }
        }
    }

    /**
     * The binding class attaches this handler to ib_close and btn_real, so both paths end in
     * dismiss.
     */
    @OnClick
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_real:
                PostInfoDialog dialog = new PostInfoDialog();
                Bundle args = new Bundle();
                // The prize id goes to the postal form so it knows which prize the details belong
                // to.
                args.putInt("reward_id", reward.getId());
                dialog.setArguments(args);
                dialog.show(activity.getSupportFragmentManager(), "PostInfoDialog");
                break;
            default:
                break;
        }
        // Runs for both buttons, after PostInfoDialog has been shown through the activity's
        // fragment manager, so closing this dialog does not close the new one.
        dismiss();
    }
}
