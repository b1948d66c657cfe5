package com.garsato.ui.social;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.garsato.bean.social.UsersIntimacyBean;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import unnamed.ApiParams;
import unnamed.BaseDialogFragment;
import unnamed.BaseEntityObserver;
import unnamed.RetrofitFactory;

/**
 * Lists the intimacy the user has with each followed user (social.users_intimacy), one line per
 * user: nick and intimacy.
 */
public class UsersIntimacyDialog extends BaseDialogFragment {

    private LinearLayout listLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ScrollView scrollView = new ScrollView(inflater.getContext());
        scrollView.setBackgroundColor(0xFFFFFFFF);
        listLayout = new LinearLayout(inflater.getContext());
        listLayout.setOrientation(LinearLayout.VERTICAL);
        listLayout.setPadding(30, 30, 30, 30);
        addLine("亲密度");
        scrollView.addView(listLayout);
        scrollView.setOnClickListener(v -> dismiss());
        loadIntimacy();
        return scrollView;
    }

    private void addLine(String text) {
        TextView line = new TextView(listLayout.getContext());
        line.setText(text);
        line.setPadding(0, 10, 0, 10);
        listLayout.addView(line);
    }

    private void loadIntimacy() {
        RetrofitFactory.getInstance().getApi().fetchUsersIntimacy(ApiParams.build("social.users_intimacy"))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseEntityObserver<UsersIntimacyBean>() {
                    @Override
                    protected void onSuccess(UsersIntimacyBean data) {
                        if (listLayout == null || data.getFollow_intimacy() == null) {
                            return;
                        }
                        for (UsersIntimacyBean.FollowIntimacyBean bean : data.getFollow_intimacy()) {
                            addLine(bean.getNick() + "    " + bean.getIntimacy());
                        }
                    }
                });
    }
}
