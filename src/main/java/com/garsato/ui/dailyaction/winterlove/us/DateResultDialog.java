/*
 * Shows the outcome of a date choice. It sends the chosen letter to the server, then fills in the
 * reply text and either an experience reward or an item reward. EventDialog opens it with a
 * "choice" argument. onViewCreated binds the views, reads that argument, blocks the back key and
 * sends the request, in that order, so the request uses the choice already read. It closes through
 * the confirm button, or at once when it finds saved state or no arguments.
 */
package com.garsato.ui.dailyaction.winterlove.us;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.garsato.R;
import com.garsato.bean.dailyaction.winterlove.DateResultBean;
import com.garsato.ui.dailyaction.winterlove.WinterLoveItemNames;

import unnamed.ApiParams;
import unnamed.BaseDialogFragment;
import unnamed.BaseEntityObserver;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;
import unnamed.RetrofitFactory;
import unnamed.ViewUtils;

public class DateResultDialog extends BaseDialogFragment {
    @BindView(R.id.tv_content)
    TextView mTxtContent;
    @BindView(R.id.ll_exp)
    LinearLayout mLayoutExp;
    @BindView(R.id.ll_prop)
    LinearLayout mLayoutProp;
    @BindView(R.id.tv_exp)
    TextView mTxtExp;
    @BindView(R.id.tv_prop)
    TextView mTxtProp;

    /**
     * Letter read from the "choice" argument, A or B when opened from EventDialog. It is sent in
     * the request as is.
     */
    private String choice;
    /**
     * Server response, stored before showResult() reads it.
     */
    private DateResultBean result;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.winter_love_us_date_result_dialog_layout, container, false);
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

        // Arguments must be read before loadResult(), which sends the choice.
        loadArguments();
        setupKeyListener();
        loadResult();
    }

    private void loadArguments() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            choice = arguments.getString("choice");
        } else {
            dismiss();
        }
    }

    /**
     * The listener returns true for the back key, which marks it as handled; every other key falls
     * through to the dialog's default handling.
     */
    private void setupKeyListener() {
        getDialog().setOnKeyListener((dialog, keyCode, event) -> isBackKey(dialog, keyCode, event));
    }

    // Consumes the back key so the dialog can't be closed with it.
    private static boolean isBackKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        return keyCode == KeyEvent.KEYCODE_BACK;
    }

    /**
     * The request runs on an io thread and the answer is delivered on the main thread, so
     * onSuccess may set the views directly. Only the success path is handled here.
     */
    private void loadResult() {
        RetrofitFactory.getInstance().getApi().answerDate(ApiParams.build(choice, "winterlove.answer_date"))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseEntityObserver<DateResultBean>() {
                    @Override
                    protected void onSuccess(DateResultBean result) {
                        DateResultDialog.this.result = result;
                        showResult();
                    }
                });
    }

    private void showResult() {
        mTxtContent.setText(result.getReply());

        DateResultBean.RewardBean reward = result.getReward();
        DateResultBean.RewardBean.ItemBean item = reward.getItem();
        // A reward with no item shows the experience row, e.g. experience 20 gives "+20".
        // Otherwise the item row is shown instead and the experience value is not displayed.
        if (item == null) {
            ViewUtils.show(mLayoutExp);
            mTxtExp.setText("+" + reward.getExperience());
        } else {
            ViewUtils.show(mLayoutProp);
            // The item id indexes the WinterLoveItemNames.names array directly, so it must be a
            // valid index. For example, id 3 with num 2 gives names[3] followed by "×2".
            mTxtProp.setText(WinterLoveItemNames.names[item.getItemid()] + "×" + item.getNum());
        }
    }

    /**
     * Confirm is the only bound click, and it just closes the dialog.
     */
    @OnClick({R.id.btn_confirm})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_confirm:
                dismiss();
                break;
        }
    }
}
