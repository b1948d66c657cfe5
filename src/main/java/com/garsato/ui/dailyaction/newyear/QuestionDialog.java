/*
 * Shows a four-choice quiz question in a dialog, sends the chosen letter to the server, and passes
 * the server's prize result on to a RewardDialog. onViewCreated binds the views, reads the
 * question text and a choices object from the fragment arguments, then fills the views or
 * dismisses at once if either is missing. A click on one of the four answer views becomes a letter
 * from A to D and starts a request on the io scheduler, with the result delivered on the main
 * thread. The success callback shows a right or wrong toast, packs the prize fields into a Bundle
 * for RewardDialog, shows it and closes this dialog.
 */
package com.garsato.ui.dailyaction.newyear;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.garsato.R;
import com.garsato.bean.dailyaction.newyear.BreakEggBean;

import unnamed.BaseDialogFragment;
import unnamed.BaseEntityObserver;
import unnamed.ApiParams;
import unnamed.RetrofitFactory;
import unnamed.ToastUtils;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class QuestionDialog extends BaseDialogFragment {
    /**
     * Host activity, kept so the network callback can reach its support fragment manager and show
     * the reward dialog.
     */
    private AppCompatActivity activity;
    private String question;
    private BreakEggBean.QuizBean.ChoicesBean choice;

    @BindView(R.id.rl_question) RelativeLayout mLayoutQuestion;
    @BindView(R.id.tv_question) TextView mTxtQuestion;
    @BindView(R.id.tv_answerA) TextView mTxtAnswerA;
    @BindView(R.id.tv_answerB) TextView mTxtAnswerB;
    @BindView(R.id.tv_answerC) TextView mTxtAnswerC;
    @BindView(R.id.tv_answerD) TextView mTxtAnswerD;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.egg_park_question_dialog, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding must come before showQuestion writes into the text views, and initArguments must
        // run before showQuestion because showQuestion reads question and choice.
        ButterKnife.bind(this, view);
        initArguments();
        showQuestion();
    }

    private void initArguments() {
        // The cast throws ClassCastException if the host is not an AppCompatActivity.
        activity = (AppCompatActivity) getActivity();
        Bundle args = getArguments();
        // Without arguments, question and choice stay null, so showQuestion dismisses the dialog.
        if (args != null) {
            question = args.getString("question");
            choice = args.getParcelable("choices");
        }
    }

    private void showQuestion() {
        // A null or empty question, or missing choices, closes the dialog before any answer can be
        // sent.
        if (TextUtils.isEmpty(question) || choice == null) {
            dismiss();
            return;
        }
        mTxtQuestion.setText(question);
        mTxtAnswerA.setText(choice.getA());
        mTxtAnswerB.setText(choice.getB());
        mTxtAnswerC.setText(choice.getC());
        mTxtAnswerD.setText(choice.getD());
    }

    /**
     * The binding class attaches this handler to the four answer views, so the view id alone picks
     * the letter; any other id does nothing.
     */
    @OnClick
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_answerA:
                submitAnswer("A");
                break;
            case R.id.tv_answerB:
                submitAnswer("B");
                break;
            case R.id.tv_answerC:
                submitAnswer("C");
                break;
            case R.id.tv_answerD:
                submitAnswer("D");
                break;
            default:
                break;
        }
    }

    /**
     * select is one of "A" to "D" and is turned into request parameters by
     * ApiParams.createAnswerParams.
     */
    private void submitAnswer(String select) {
        RetrofitFactory.getInstance().getApi()
                .requestBreakEgg(ApiParams.createAnswerParams(select))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseEntityObserver<BreakEggBean>() {
                    @Override
                    protected void onSuccess(BreakEggBean rewardBean) {
                        // Only is_right == 1 counts as correct; any other value shows the
                        // wrong-answer toast.
                        if (rewardBean.getIs_right() == 1) {
                            ToastUtils.showToast("恭喜你，答对了");
                        } else {
                            ToastUtils.showToast("抱歉，答错了~");
                        }
                        // These keys must match what RewardDialog.initArguments reads.
                        // "break_user_egg" is not set, so RewardDialog sees false and shows these
                        // fields instead of fetching a prize.
                        Bundle args = new Bundle();
                        args.putInt("id", rewardBean.getId());
                        args.putString("name", rewardBean.getName());
                        args.putInt("NORMAL_VALUE", rewardBean.getValue());
                        args.putInt("is_right", rewardBean.getIs_right());
                        RewardDialog dialog = new RewardDialog();
                        dialog.setArguments(args);
                        dialog.show(activity.getSupportFragmentManager(), "RewardDialog");
                        // dismissAllowingStateLoss does not throw if the fragment state was
                        // already saved, which can happen when the response arrives after the
                        // activity has stopped.
                        dismissAllowingStateLoss();
                    }
                });
    }
}
