/*
 * Lets the user edit one nickname, either the NPC's or the user's own, chosen by the "type" extra.
 * Both nicknames arrive as intent extras, and initViews puts the selected one into the text box.
 * Saving reads the text back into the matching field and checks its length. It then sends both
 * nicknames to the server and, on success, returns the edited one to the caller under "nick" with
 * RESULT_OK.
 */
package com.garsato.ui.social;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.baidu.mobstat.StatService;
import com.garsato.GarsatoApplication;
import com.garsato.R;
import com.garsato.bean.base.EmptyEntity;

import unnamed.RetrofitFactory;
import unnamed.BaseEntityObserver;
import unnamed.ApiParams;
import com.garsato.activity.BaseActivity;
import io.reactivex.android.schedulers.AndroidSchedulers;
import unnamed.ToastUtils;
import io.reactivex.schedulers.Schedulers;

public class NickSettingActivity extends BaseActivity {

    /**
     * 0 selects the NPC nickname and any other value selects the user's. It is read once from the
     * intent in initData, then used by initViews, saveNick and its success callback.
     */
    private int type = 0;

    private String npcNick;
    private String userNick;

    private EditText nickEditText;

    @Override
    protected void onResume(){
        super.onResume();
        StatService.onResume(this);
        ((GarsatoApplication)getApplication()).setActivity(this);
    }

    @Override
    protected void onPause(){
        super.onPause();
        StatService.onPause(this);
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_nick_setting);
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        npcNick = intent.getStringExtra("npcNick");
        userNick = intent.getStringExtra("userNick");
        type = intent.getIntExtra("type", 0);
    }

    @Override
    protected void initViews() {
        nickEditText = (EditText) findViewById(R.id.nick_et);
        if (type == 0) {
            nickEditText.setText(npcNick);
        } else {
            nickEditText.setText(userNick);
        }

        findViewById(R.id.button_back).setOnClickListener(this);
        findViewById(R.id.button_save).setOnClickListener(this);
    }

    @Override
    protected void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.button_save:
                saveNick();
                break;

            case R.id.button_back:
                finish();
                break;
        }
    }

    /**
     * Only the field chosen by type is overwritten, so the other nickname stays as received from
     * the intent, and both go into the update request.
     */
    private void saveNick() {

        if (type == 0) {
            npcNick = nickEditText.getText().toString();
        } else {
            userNick = nickEditText.getText().toString();
        }

        // The limit is checked before any request: 10 characters pass, while 11 show a toast and
        // return with nothing sent.
        if ((type == 0 ? npcNick : userNick).length() > 10) {
            ToastUtils.showToast("昵称长度不能超过10个字");
            return;
        }

        // The request runs on the IO scheduler and its result is delivered on the main thread,
        // where the success callback sets the activity result and finishes.
        RetrofitFactory.getInstance().getApi()
                .submitRequest(ApiParams.updateNickRequest(userNick, npcNick))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseEntityObserver<EmptyEntity>() {
                    @Override
                    protected void onSuccess(EmptyEntity data) {
                        Intent intent = new Intent();
                        if(type == 0) {
                            intent.putExtra("nick", npcNick);
                        } else {
                            intent.putExtra("nick", userNick);
                        }

                        ToastUtils.showToast("昵称修改成功");

                        setResult(RESULT_OK, intent);
                        finish();
                    }
                });

    }
}
