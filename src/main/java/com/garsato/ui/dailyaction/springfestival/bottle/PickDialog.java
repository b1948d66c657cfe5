/*
 * Fetches a drift bottle from the server when the dialog opens and shows its sender's avatar,
 * nickname and message. The message and gift buttons store the sender under the social_chat
 * preference keys, switch the main screen to its chat tab, and close both this dialog and its host
 * activity. onViewCreated sets up the context and preferences before sending the request. The
 * buttons do nothing until the response has stored the bottle.
 */
package com.garsato.ui.dailyaction.springfestival.bottle;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.garsato.GarsatoApplication;
import com.garsato.R;
import com.garsato.bean.dailyaction.driftbottle.GetPaperBottleBean;

import de.hdodenhof.circleimageview.CircleImageView;

import org.greenrobot.eventbus.EventBus;

import unnamed.BaseDialogFragment;
import unnamed.BaseEntityObserver;
import unnamed.ApiParams;
import unnamed.EventMessage;
import unnamed.RetrofitFactory;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import com.bumptech.glide.request.RequestOptions;

public class PickDialog extends BaseDialogFragment {
    @BindView(R.id.civ_avatar)
    CircleImageView mImgAvatar;
    @BindView(R.id.tv_nickname)
    TextView mTxtNickname;
    @BindView(R.id.tv_content)
    TextView mTxtContent;

    /**
     * activity, appContext and preferences are set once in initContext. They stay null if the
     * fragment had no activity at that point.
     */
    private Activity activity;
    private Context appContext;
    private SharedPreferences preferences;
    /**
     * Null until the request succeeds. openChat checks it, so a click before then does nothing.
     */
    private GetPaperBottleBean.BottleBean bottle;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.spring_festival_bottle_pick_dialog, container, false);
        ButterKnife.bind(this, root);
        return root;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A recreated dialog closes instead of sending its request a second time.
        if (savedInstanceState != null) {
            dismissAllowingStateLoss();
            return;
        }
        initContext();
        initTextView();
        loadBottle();
    }

    private void initContext() {
        activity = getActivity();
        if (activity != null) {
            appContext = activity.getApplicationContext();
            preferences = activity.getSharedPreferences("social_sp", Context.MODE_PRIVATE);
        }
    }

    private void initTextView() {
        // Lets a long message scroll inside its own text view.
        mTxtContent.setMovementMethod(ScrollingMovementMethod.getInstance());
    }

    private void loadBottle() {
        RetrofitFactory.getInstance()
                .getApi()
                .getPaperBottle(ApiParams.build("springfestival.bottle_get_bottle"))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseEntityObserver<GetPaperBottleBean>() {
                    @Override
                    protected void onSuccess(GetPaperBottleBean response) {
                        bottle = response.getBottle();
                        showBottle();
                        // Posted only after the bottle is shown, and only on success.
                        EventBus.getDefault().post(new EventMessage("getBottleSuccess"));
                    }
                });
    }

    private void showBottle() {
        mTxtContent.setText(bottle.getContent());

        String nick = bottle.getNick();
        // An empty nickname is replaced by a fixed placeholder text.
        mTxtNickname.setText(nick.isEmpty() ? "未知" : nick);

        RequestOptions options = new RequestOptions()
                .placeholder(R.drawable.common_ic_avatar_place_holder);
        Glide.with(appContext)
                .load(bottle.getHeadshow())
                .apply(options)
                .into(mImgAvatar);
    }

    @OnClick
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ib_close:
                dismiss();
                break;
            case R.id.btn_send_msg:
                openChat(false);
                break;
            case R.id.btn_send_gift:
                openChat(true);
                break;
        }
    }

    private void openChat(boolean wantToSendGift) {
        // Before the bottle arrives, both chat buttons do nothing.
        if (bottle == null) {
            return;
        }

        SharedPreferences.Editor editor = preferences.edit();
        // The user id is stored as a string, while the vip flag below is stored as an int.
        editor.putString("social_chat_opuserid", String.valueOf(bottle.getUserid()));
        editor.putString("social_chat_opusernick", bottle.getNick());
        editor.putString("social_chat_opuserremark", "");
        editor.putInt("social_chat_opuseroverhead", 0);
        editor.putString("social_chat_opuserhead", bottle.getHeadshow());

        editor.putInt("social_chat_refresh", 1);
        editor.putInt("last_page", 4);

        editor.putInt("social_chat_opisvip", bottle.getVip());
        // Only true is ever written. A message click writes no send_gift value, so any value
        // stored earlier stays in place.
        if (wantToSendGift) {
            editor.putBoolean("send_gift", true);
        }

        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // later reads after the tab switch already see these values.
        editor.apply();

        // Requires the application class to be GarsatoApplication.
        GarsatoApplication application = (GarsatoApplication) activity.getApplication();
        application.getIndexActivity().selectSocialChatTab();
        dismiss();
        // Closing the host activity after the dialog leaves the main screen on the chat tab that
        // was just selected.
        activity.finish();
    }
}
