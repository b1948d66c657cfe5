/*
 * Lets a newly signed-up user take a random nickname and pick a gender, then posts both with the
 * stored login token and moves on to IndexActivity. onCreate binds the views, reads the intent
 * extra and fills in a random nickname; clicks are routed through onClick to refresh, gender
 * selection, skip or submit. The gender field is shared state: it starts at -1, only selectFemale
 * and selectMale change it, and submit refuses to send while it is still -1.
 */
package com.garsato.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.garsato.R;
import com.garsato.bean.base.EmptyEntity;
import com.garsato.ui.IndexActivity;

import java.util.Random;

import unnamed.BaseSessionActivity;
import unnamed.NicknameData;
import unnamed.BaseEntityObserver;
import unnamed.ApiParams;
import unnamed.RetrofitFactory;
import unnamed.LoginTokenStore;
import unnamed.ToastUtils;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * 编辑昵称，性别
 */
public class EditProfileActivity extends BaseSessionActivity {

    /**
     * These fields are assigned by ButterKnife.bind in onCreate through the binding class, so they
     * are null before that call.
     */
    @BindView(R.id.tv_skip) TextView mTxtSkip;
    @BindView(R.id.ib_refresh) ImageButton mBtnRefresh;
    @BindView(R.id.tv_nickname) TextView mTxtNickname;
    @BindView(R.id.et_nickname) EditText mEdtNickname;
    @BindView(R.id.tv_count) TextView mTxtCount;
    @BindView(R.id.iv_female) ImageView mImgFemale;
    @BindView(R.id.iv_male) ImageView mImgMale;
    @BindView(R.id.iv_female_selected) ImageView mImgFemaleSelected;
    @BindView(R.id.iv_male_selected) ImageView mImgMaleSelected;

    private String username;
    /**
     * -1 means no choice yet, 0 female and 1 male; the value is sent unchanged in the profile
     * request.
     */
    private int gender;

    // Shows the current text length in mTxtCount; not registered with any view
    private TextWatcher countWatcher = new TextWatcher() {
        // Cached in onTextChanged so that afterTextChanged can show the length of the final text.
        private int length;

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            length = s.length();
        }

        @Override
        public void afterTextChanged(Editable s) {
            mTxtCount.setText(String.valueOf(length));
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);
        ButterKnife.bind(this);

        initFields();
        randomNickname();
    }

    private void initFields() {
        Intent data = getIntent();
        username = data.getStringExtra("username");
        gender = -1;
    }

    private void randomNickname() {
        Random r = new Random();
        // Random.nextInt needs a positive bound, so NicknameData.nicknames must hold at least one
        // entry; with 20 names, for example, index falls in 0 to 19.
        int index = r.nextInt(NicknameData.nicknames.length);
        String nickname = NicknameData.nicknames[index];
        mTxtNickname.setText(nickname);
    }

    @OnClick({R.id.tv_skip, R.id.ib_refresh, R.id.iv_female, R.id.iv_male, R.id.btn_confirm})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_skip:
                goToIndex();
                break;
            case R.id.ib_refresh:
                refreshNickname();
                break;
            case R.id.iv_female:
                selectFemale();
                break;
            case R.id.iv_male:
                selectMale();
                break;
            case R.id.btn_confirm:
                submit();
                break;
        }
    }

    private void goToIndex() {
        Intent intent = new Intent(this, IndexActivity.class);
        startActivity(intent);
        finish();
    }

    private void selectFemale() {
        // The early return makes a repeated tap on the option already chosen do nothing.
        if (gender == 0) {
            return;
        }
        gender = 0;
        // Only the two selected overlays are switched, so after any choice exactly one checkmark
        // shows.
        mImgFemaleSelected.setVisibility(View.VISIBLE);
        mImgMaleSelected.setVisibility(View.GONE);
    }

    private void selectMale() {
        if (gender == 1) {
            return;
        }
        gender = 1;
        mImgMaleSelected.setVisibility(View.VISIBLE);
        mImgFemaleSelected.setVisibility(View.GONE);
    }

    private void submit() {
        // The nickname is read from the TextView filled by the random picker, not from
        // mEdtNickname.
        String nickname = mTxtNickname.getText().toString();
        if (TextUtils.isEmpty(nickname)) {
            ToastUtils.showToast("昵称不能为空");
            return;
        }
        if (gender == -1) {
            ToastUtils.showToast("请选择性别");
            return;
        }

        // The request runs on the IO scheduler and the callback on the main thread, so goToIndex
        // starts the next activity from the UI thread.
        RetrofitFactory.getInstance()
                .getApi()
                .submitRequest(ApiParams.editProfileParams(LoginTokenStore.loadToken(), nickname, gender))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseEntityObserver<EmptyEntity>() {
                    @Override
                    protected void onSuccess(EmptyEntity emptyEntity) {
                        goToIndex();
                    }
                });

    }

    private void refreshNickname() {
        Random r = new Random();
        int index = r.nextInt(NicknameData.nicknames.length);
        String nickname = NicknameData.nicknames[index];
        mTxtNickname.setText(nickname);
    }

    /**
     * Back is consumed with no action, so this screen is left through skip or a successful submit.
     */
    @Override
    public void onBackPressed() {

    }
}
