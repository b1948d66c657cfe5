package com.garsato.ui.maidmode;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.garsato.R;
import com.garsato.bean.base.EmptyEntity;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.schedulers.Schedulers;

import unnamed.ApiParams;
import unnamed.BaseDialogFragment;
import unnamed.BaseEntityObserver;
import unnamed.RetrofitFactory;
import unnamed.ToastUtils;

/**
 * The reader's remark on what was read: argument "type" 1 = jokes, 2 = stories.
 */
public class RemarkDialog extends BaseDialogFragment implements View.OnClickListener {
    private EditText contentEdit;
    private int type;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.enter_mm_remark_dialog, container, false);
        type = getArguments() == null ? 1 : getArguments().getInt("type", 1);
        contentEdit = (EditText) view.findViewById(R.id.et_remark);
        view.findViewById(R.id.ib_close).setOnClickListener(this);
        view.findViewById(R.id.btn_submit).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.ib_close) {
            dismiss();
            return;
        }
        String content = contentEdit.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            ToastUtils.showToast("请先写下评价哦");
            return;
        }
        final View submitButton = view;
        submitButton.setEnabled(false);
        RetrofitFactory.getInstance().getApi()
                .submitRequest(ApiParams.remark(type, content))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnTerminate(new Action() {
                    @Override
                    public void run() {
                        submitButton.setEnabled(true);
                    }
                })
                .subscribe(new BaseEntityObserver<EmptyEntity>() {
                    @Override
                    protected void onSuccess(EmptyEntity data) {
                        ToastUtils.showToast("感谢主人的评价~");
                        dismiss();
                    }
                });
    }
}
