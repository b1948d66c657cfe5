/*
 * Asks the server for a date question for a place and an action, shows it with two answer buttons,
 * and passes the chosen answer to DateResultDialog. The caller supplies "place_id" and "action_id"
 * arguments. onViewCreated binds the views, reads these arguments, blocks the back key and sends
 * the request. On success it posts an "updateUs" EventBus message before showing the question.
 * Picking an option opens the result dialog on the activity's fragment manager and then closes
 * this one.
 */
package com.garsato.ui.dailyaction.winterlove.us;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.garsato.R;
import com.garsato.bean.dailyaction.winterlove.EnterDateBean;

import org.greenrobot.eventbus.EventBus;

import unnamed.ApiParams;
import unnamed.BaseDialogFragment;
import unnamed.BaseEntityObserver;
import unnamed.EventMessage;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;
import unnamed.RetrofitFactory;

public class EventDialog extends BaseDialogFragment {
    /**
     * Host activity, captured while the arguments are read. Its fragment manager is used later to
     * open the result dialog.
     */
    private AppCompatActivity mActivity;
    /**
     * Both ids are 0 when the argument is missing, since Bundle.getInt returns 0 for absent keys.
     */
    private int placeId;
    private int actionId;
    /**
     * Question from the server, stored before showQuestion() reads it.
     */
    private EnterDateBean.QuestionBean question;

    @BindView(R.id.tv_content)
    TextView mTxtContent;
    @BindView(R.id.btn_option1)
    Button mBtnOption1;
    @BindView(R.id.btn_option2)
    Button mBtnOption2;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.winter_love_us_event_dialog_layout, container, false);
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

        // Arguments are read before loadEvent() because the request is built from placeId and
        // actionId.
        loadArguments();
        setupKeyListener();
        loadEvent();
    }

    private void loadArguments() {
        Bundle arguments = getArguments();
        if (arguments == null) {
            dismiss();
            return;
        }

        mActivity = (AppCompatActivity) getActivity();
        placeId = arguments.getInt("place_id");
        actionId = arguments.getInt("action_id");
    }

    /**
     * Returning true for the back key consumes it; other keys keep their default handling.
     */
    private void setupKeyListener() {
        getDialog().setOnKeyListener((dialog, keyCode, event) -> isBackKey(dialog, keyCode, event));
    }

    // Consumes the back key so the dialog can't be closed with it.
    private static boolean isBackKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        return keyCode == KeyEvent.KEYCODE_BACK;
    }

    /**
     * The request runs on an io thread and its answer is handled on the main thread, where the
     * views may be set. Only success is handled here.
     */
    private void loadEvent() {
        RetrofitFactory.getInstance().getApi().enterDate(ApiParams.enterDateParams(placeId, actionId))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseEntityObserver<EnterDateBean>() {
                    @Override
                    protected void onSuccess(EnterDateBean result) {
                        // The message is posted on every successful request, whether or not the
                        // user then answers.
                        EventBus.getDefault().post(new EventMessage("updateUs"));
                        question = result.getQuestion();
                        showQuestion();
                    }
                });
    }

    private void showQuestion() {
        mTxtContent.setText(question.getQuestion());

        // Choice A labels the first button and B the second, matching the letters onClick sends.
        EnterDateBean.QuestionBean.ChoicesBean choice = question.getChoices();
        mBtnOption1.setText(choice.getA());
        mBtnOption2.setText(choice.getB());
    }

    /**
     * Both buttons share this handler, and the button id picks letter A or B.
     */
    @OnClick({R.id.btn_option1, R.id.btn_option2})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_option1:
                showDateResult("A");
                break;
            case R.id.btn_option2:
                showDateResult("B");
                break;
        }
        // This dialog closes after either option, and only after the result dialog has been shown.
        dismiss();
    }

    /**
     * Passes the letter as the "choice" argument that DateResultDialog reads in its own
     * loadArguments().
     */
    private void showDateResult(String choice) {
        DateResultDialog dialog = new DateResultDialog();
        Bundle args = new Bundle();
        args.putString("choice", choice);
        dialog.setArguments(args);
        // The result dialog is added to the activity's fragment manager, not this fragment's child
        // manager, so dismissing this dialog right afterwards does not remove it.
        dialog.show(mActivity.getSupportFragmentManager(), "DateResultDialog");
    }
}
