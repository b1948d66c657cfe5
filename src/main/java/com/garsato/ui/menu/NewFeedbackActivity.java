/*
 * A feedback form with a type choice, a content field with a live character counter, and a QQ
 * contact field. submit checks, in this order, for blank content, content over 500 characters and
 * a QQ entry over 15 characters. Each failed check shows the shared FeedbackDialog with
 * interact_type 1, 2 or 3. Otherwise it sends the feedback through Retrofit on an IO thread and
 * handles the result on the main thread. The loading view runs until a result arrives, and success
 * shows the same dialog with interact_type 4. The dialog and its argument bundle are created once
 * and reused on every submit.
 */
package com.garsato.ui.menu;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.garsato.R;
import com.garsato.bean.base.EmptyEntity;
import com.garsato.ui.social.FeedbackDialog;
import com.garsato.widget.LoadingView;

import com.garsato.activity.HttpConfig;
import unnamed.ApiParams;
import unnamed.BaseEntityObserver;
import unnamed.BaseSessionActivity;
import io.reactivex.schedulers.Schedulers;
import unnamed.KeyboardUtil;
import io.reactivex.android.schedulers.AndroidSchedulers;
import unnamed.RetrofitFactory;

public class NewFeedbackActivity extends BaseSessionActivity {

    @BindView(R.id.social_v_hf_feedgroup)
    RadioGroup feedbackGroup;

    @BindView(R.id.hf_et_content)
    EditText mFeedbackContent;

    @BindView(R.id.hf_count)
    TextView mFeedbackCount;

    @BindView(R.id.social_v_hf_contact_qqnumber)
    EditText mFeedbackQQ;

    @BindView(R.id.loading_view)
    LoadingView mLoadingView;

    FeedbackDialog feedbackDialog;
    Bundle dialogArgs;

    String content;
    /**
     * Replaced on each submit by the QQ field's text, so it is an empty string, not null, when the
     * user leaves the field blank.
     */
    String qq = null;
    /**
     * Stays 1 (advice) if the user never touches the radio group.
     */
    int feedbackType = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_social_feedback);
        ButterKnife.bind(this);
        initFields();
        initListeners();
    }

    private void initFields() {
        feedbackDialog = new FeedbackDialog();
        dialogArgs = new Bundle();
    }


    private void initListeners() {
        // The lambda only forwards to onFeedbackTypeChanged, which maps the checked radio id to
        // feedbackType.
        feedbackGroup.setOnCheckedChangeListener((radioGroup, i) -> NewFeedbackActivity.this.onFeedbackTypeChanged(radioGroup, i));
        mFeedbackContent.addTextChangedListener(contentWatcher);
        mFeedbackContent.setFocusable(true);
        mFeedbackContent.setFocusableInTouchMode(true);
        mFeedbackContent.requestFocus();
    }

    private void onFeedbackTypeChanged(RadioGroup radioGroup, int checkedId) {
        // The switch has no default, so any other checked id leaves feedbackType at its previous
        // value.
        switch (checkedId) {
            case R.id.social_v_hf_feedgroup_advice:
                feedbackType = 1;
                break;
            case R.id.social_v_hf_feedgroup_issue:
                feedbackType = 2;
                break;
        }
    }

    /**
     * onTextChanged records the full length and afterTextChanged displays it. The counter
     * therefore shows the raw length, whitespace included: typing "ab " shows 3.
     */
    private TextWatcher contentWatcher = new TextWatcher() {
        private int textLength;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            textLength = s.length();
        }

        @Override
        public void afterTextChanged(Editable s) {
            mFeedbackCount.setText(String.valueOf(textLength));
        }
    };

    @Override
    public void onPause() {
        super.onPause();
        // The content field requests focus when the screen opens, so the keyboard is hidden here
        // rather than left open over the next screen.
        KeyboardUtil.hideKeyboard(this);
    }

    private void submit() {

        content = mFeedbackContent.getText().toString();
        qq = mFeedbackQQ.getText().toString();
        feedbackDialog.setArguments(dialogArgs);
        // Blankness is judged on trimmed text, but the next length check uses the untrimmed text.
        // For example, 498 letters plus 5 trailing spaces is 503 characters and gets interact_type
        // 2.
        if (content.trim().isEmpty()) {
            dialogArgs.putInt("interact_type", 1);
            feedbackDialog.show(getSupportFragmentManager(), "FeedbackDialog");

        } else if (content.length() > 500) {
            dialogArgs.putInt("interact_type", 2);
            feedbackDialog.show(getSupportFragmentManager(), "FeedbackDialog");

        } else if (qq.length() > 15) {
            // Only the length of the QQ entry is checked. An empty entry passes, and 16 characters
            // of any kind trigger interact_type 3.
            dialogArgs.putInt("interact_type", 3);
            feedbackDialog.show(getSupportFragmentManager(), "FeedbackDialog");

        } else {
            // Started before the request and stopped in each of the three result callbacks, so
            // every outcome clears it.
            mLoadingView.start();
            // parseInt("2001") always yields the int 2001. subscribeOn moves the request onto the
            // IO scheduler, and observeOn brings the callbacks back to the main thread, where they
            // touch views and show the dialog.
            RetrofitFactory.getInstance().getApi().
                    sendFeedback(ApiParams.build(feedbackType, content, qq, HttpConfig.getOpenid(this), Integer.parseInt("2001")))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new BaseEntityObserver<EmptyEntity>() {
                        @Override

                        protected void onSuccess(EmptyEntity data) {
                            mLoadingView.stop();

                            // Success does not finish the activity; the form stays open behind the
                            // dialog.
                            dialogArgs.putInt("interact_type", 4);
                            feedbackDialog.show(getSupportFragmentManager(), "FeedbackDialog");

                        }

                        @Override
                        protected void onFailWithData(EmptyEntity data, String msg) {
                            // Base failure handling runs first, then the loading view is stopped;
                            // no dialog is shown on this path.
                            super.onFailWithData(data, msg);
                            mLoadingView.stop();
                        }

                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                            mLoadingView.stop();
                        }
                    });
        }

    }


    /**
     * Clicks reach this method through listeners that NewFeedbackActivity_ViewBinding attaches for
     * these two ids.
     */
    @OnClick({R.id.ib_back, R.id.hf_btn_submit})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.hf_btn_submit:
                submit();
                break;
            case R.id.ib_back:
                finish();
                break;
        }
    }
}
