/*
 * Shows a paper bottle fetched from the server in a dialog and lets the user close it, report it,
 * or move to the social chat page with the bottle's sender. onViewCreated runs initContext,
 * setupContent and loadBottle in that order. The request's success handler fills the bottle field,
 * which reportBottle and openChat both need; until then their clicks do nothing. The host
 * activity's window is reset through WindowUtils both in dismiss and in onDismiss, so closing by
 * button and by back key both restore it.
 */
package com.garsato.ui.dailyaction.driftbottle;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.garsato.GarsatoApplication;
import com.garsato.R;
import com.garsato.bean.base.EmptyEntity;
import com.garsato.bean.dailyaction.driftbottle.GetPaperBottleBean;

import de.hdodenhof.circleimageview.CircleImageView;

import org.greenrobot.eventbus.EventBus;

import unnamed.BaseDialogFragment;
import unnamed.EventMessage;
import unnamed.BaseEntityObserver;
import unnamed.ApiParams;
import unnamed.RetrofitFactory;
import unnamed.WindowUtils;
import unnamed.ToastUtils;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import com.bumptech.glide.request.RequestOptions;

public class PickDialog extends BaseDialogFragment {

  @BindView(R.id.ib_close)
  ImageButton mBtnClose;

  @BindView(R.id.tv_report)
  TextView mTxtReport;

  @BindView(R.id.tv_content)
  TextView mTxtContent;

  @BindView(R.id.tv_nickname)
  TextView mTxtNickname;

  @BindView(R.id.civ_avatar)
  CircleImageView mImgAvatar;

  @BindView(R.id.btn_send_gift)
  Button mBtnSendGift;

  @BindView(R.id.btn_send_msg)
  Button mBtnSendMsg;

  /**
   * activity, prefs and context are set together in initContext and stay null if the dialog has no
   * activity at that point.
   */
  private Activity activity;

  private SharedPreferences prefs;

  private Context context;

  /**
   * Set only when the get-bottle request succeeds; report and chat clicks return early while it is
   * null.
   */
  private GetPaperBottleBean.BottleBean bottle;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view =
        inflater.inflate(
            R.layout.drift_bottle_paper_pick_dialog, container, false);
    ButterKnife.bind(this, view);
    return view;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // A recreated dialog closes instead of sending its request a second time.
    if (savedInstanceState != null) {
      dismissAllowingStateLoss();
      return;
    }

    // initContext has to run before loadBottle, because the success path loads the avatar with the
    // context set there.
    initContext();
    setupContent();
    loadBottle();
  }

  private void initContext() {
    activity = getActivity();
    if (activity != null) {
      context = activity.getApplicationContext();
      // This is the same social_sp preferences file that openChat writes the chosen user into for
      // the chat page.
      prefs = activity.getSharedPreferences("social_sp", Activity.MODE_PRIVATE);
    }
  }

  private void setupContent() {

    // Lets long bottle text be scrolled inside the TextView.
    mTxtContent.setMovementMethod(ScrollingMovementMethod.getInstance());
  }

  private void loadBottle() {
    // The request runs on the IO scheduler and its callbacks on the main thread, which the view
    // updates in bindBottle require.
    RetrofitFactory.getInstance()
        .getApi()
        .getPaperBottle(ApiParams.buildParams("bottle.get_bottle", 1))
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(
            new BaseEntityObserver<GetPaperBottleBean>() {

              @Override
              protected void onSuccess(GetPaperBottleBean result) {
                // The bottle is stored before bindBottle reads it; getPaperBottleSuccess is posted
                // on the default EventBus only after the views are filled.
                bottle = result.getBottle();
                bindBottle();
                EventBus.getDefault()
                    .post(new EventMessage("getPaperBottleSuccess"));
              }

              @Override
              protected void onFailWithData(GetPaperBottleBean bean, String message) {
                // After the base failure handling the dialog closes, since there is no bottle to
                // show.
                super.onFailWithData(bean, message);
                dismiss();
              }
            });
  }

  private void reportBottle() {
    // Nothing to report until the fetch has succeeded.
    if (null == bottle) {
      return;
    }

    RetrofitFactory.getInstance()
        .getApi()
        .reportBottle(ApiParams.reportParams(bottle.getId(), 1))
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(
            new BaseEntityObserver<EmptyEntity>() {

              @Override
              protected void onSuccess(EmptyEntity result) {
                // On success the report label turns grey, changes its text and is disabled, so the
                // same bottle cannot be reported again from this dialog.
                ToastUtils.showToast("举报成功！");
                mTxtReport.setTextColor(Color.parseColor("#666666"));
                mTxtReport.setText("已举报");
                mTxtReport.setEnabled(false);
              }
            });
  }

  /**
   * Fills content, nickname and avatar from bottle; an empty nickname shows a fixed fallback
   * label, and the avatar shows the placeholder drawable while Glide loads the headshow URL.
   */
  private void bindBottle() {

    mTxtContent.setText(bottle.getContent());

    String nick = bottle.getNick();
    mTxtNickname.setText(nick.isEmpty() ? "未知" : nick);

    RequestOptions options =
        new RequestOptions().placeholder(R.drawable.common_ic_avatar_place_holder);
    Glide.with(context)
        .load(bottle.getHeadshow())
        .apply(options)
        .into(mImgAvatar);
  }

  /**
   * All four clickable views share this handler, which picks the action from the view id; send
   * message and send gift differ only in the flag passed to openChat.
   */
  @OnClick({R.id.ib_close, R.id.tv_report, R.id.btn_send_msg, R.id.btn_send_gift})

  public void onClick(View view) {
    switch (view.getId()) {
      case R.id.ib_close:
        dismiss();
        break;
      case R.id.tv_report:
        reportBottle();
        break;

      case R.id.btn_send_msg:
        openChat(false);
        break;
      case R.id.btn_send_gift:
        openChat(true);
        break;
      default:
        break;
    }
  }

  // Hands the bottle's sender over to the social chat page, then leaves this screen.
  private void openChat(boolean sendGift) {
    if (null == bottle) {
      return;
    }

    // The chat page is handed the other user through these keys: id, nick, avatar and VIP value
    // come from the bottle, while remark and the overhead value are reset to empty and 0.
    SharedPreferences.Editor editor = prefs.edit();
    editor.putString("social_chat_opuserid", String.valueOf(bottle.getUserid()));
    editor.putString("social_chat_opusernick", bottle.getNick());
    editor.putString("social_chat_opuserremark", "");
    editor.putInt("social_chat_opuseroverhead", 0);
    editor.putString("social_chat_opuserhead", bottle.getHeadshow());
    editor.putInt("social_chat_refresh", 1);
    editor.putInt("last_page", 4);
    editor.putInt("social_chat_opisvip", bottle.getVip());
    // send_gift is written only for the gift button, so the chat page can tell the two entry paths
    // apart.
    if (sendGift) {
      editor.putBoolean("send_gift", true);
    }
    // apply writes to disk in the background but updates the in-memory preferences at once, so the
    // chat tab selected next already sees the new values.
    editor.apply();

    ((GarsatoApplication) activity.getApplication()).getIndexActivity().selectSocialChatTab();

    // After the index activity switches to its chat tab, the dialog closes and the hosting
    // activity finishes.
    dismiss();
    activity.finish();
  }

  @Override
  public void dismiss() {
    super.dismiss();
    // Restores the host window after the dialog closes; close, failed fetch and openChat all end
    // up here.
    WindowUtils.setupWindow(context, activity.getWindow());
  }

  /**
   * The back key closes the dialog without dismiss, so the window is reset here as well.
   */
  @Override
  public void onDismiss(DialogInterface dialog) {
    super.onDismiss(dialog);
    if (activity != null) {
      WindowUtils.setupWindow(context, activity.getWindow());
    }
  }
}
