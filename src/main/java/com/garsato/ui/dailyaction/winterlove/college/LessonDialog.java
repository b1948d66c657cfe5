package com.garsato.ui.dailyaction.winterlove.college;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garsato.R;
import com.garsato.bean.dailyaction.winterlove.EnterActionBean;
import com.garsato.ui.dailyaction.winterlove.SuddenDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;
import unnamed.ApiParams;
import unnamed.BaseDialogFragment;
import unnamed.BaseEntityObserver;
import unnamed.EventMessage;
import unnamed.LabelHolder;
import unnamed.RetrofitFactory;

/**
 * One lesson ("lesson_id" 1 combat, 2 magic, 3 literature): the server runs it and answers what
 * happened, the credits and power won. A sudden event on the way opens SuddenDialog; its chosen
 * option is sent and that reply is shown. Each reply makes the college page reload.
 */
public class LessonDialog extends BaseDialogFragment {
    private TextView mTxtContent;
    private TextView mTxtGpa;
    private TextView mTxtPower;
    private SuddenDialog suddenDialog;
    private final CompositeDisposable disposables = new CompositeDisposable();

    @Override
    protected boolean usesEventBus() {
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.winter_love_college_lesson_dialog_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A recreated dialog closes instead of sending its request a second time.
        if (savedInstanceState != null) {
            dismissAllowingStateLoss();
            return;
        }
        mTxtContent = view.findViewById(R.id.tv_content);
        mTxtGpa = view.findViewById(R.id.tv_gpa);
        mTxtPower = view.findViewById(R.id.tv_power);
        view.findViewById(R.id.btn_confirm).setOnClickListener(v -> dismiss());
        enter(RetrofitFactory.getInstance().getApi()
                .enterAction(ApiParams.enterLessonParams(getArguments().getInt("lesson_id"))));
    }

    private void enter(io.reactivex.Observable<com.garsato.bean.BaseEntity<EnterActionBean>> call) {
        call.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposables::add)
                .subscribe(new BaseEntityObserver<EnterActionBean>() {
                    @Override
                    protected void onSuccess(EnterActionBean data) {
                        showResult(data);
                    }

                    @Override
                    protected void onFailWithData(EnterActionBean data, String msg) {
                        super.onFailWithData(data, msg);
                        dismiss();
                    }
                });
    }

    private void showResult(EnterActionBean data) {
        EventBus.getDefault().post(new EventMessage("updateCollege"));
        mTxtContent.setText(data.getContent());
        mTxtGpa.setText("+" + data.getGpa());
        mTxtPower.setText("+" + data.getPower());
        EnterActionBean.SuddenBean sudden = data.getSudden();
        if (sudden != null) {
            suddenDialog = new SuddenDialog();
            Bundle bundle = new Bundle();
            bundle.putString("content", sudden.getContent());
            bundle.putParcelable("prop_info", sudden.getItem());
            suddenDialog.setArguments(bundle);
            suddenDialog.show(getFragmentManager(), "SuddenDialog");
        }
    }

    /** The option chosen in SuddenDialog: "A", "B" or "C" (C after the prop was confirmed). */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSuddenOption(LabelHolder option) {
        enter(RetrofitFactory.getInstance().getApi().enterActionAlt(ApiParams.answerSuddenParams(option.getText())));
    }

    @Override
    public void onDestroy() {
        disposables.clear();
        if (suddenDialog != null) {
            suddenDialog.dismissAllowingStateLoss();
        }
        super.onDestroy();
    }
}
