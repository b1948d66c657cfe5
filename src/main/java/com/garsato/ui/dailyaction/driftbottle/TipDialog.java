/*
 * Tells the user they have run out of paper notes or bottles and offers to buy more, depending on
 * the int argument type. onViewCreated reads the arguments and then sets the message from the same
 * type. The buy button posts an EventBus message whose name follows that type, then closes the
 * dialog. Both dismiss and onDismiss reset the host window through WindowUtils.
 */
package com.garsato.ui.dailyaction.driftbottle;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.garsato.R;

import org.greenrobot.eventbus.EventBus;

import unnamed.BaseDialogFragment;
import unnamed.EventMessage;
import unnamed.WindowUtils;

public class TipDialog extends BaseDialogFragment {

  @BindView(R.id.tv_tip)
  TextView mTxtTip;

  @BindView(R.id.ib_close)
  ImageButton mBtnClose;

  @BindView(R.id.btn_buy)
  Button mBtnBuy;

  /**
   * Stays 0, the paper case, when there are no arguments; getInt also returns 0 when the key is
   * absent.
   */
  private int type;

  private Activity activity;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.dirft_bottle_paper_tip_dialog, container, false);
    ButterKnife.bind(this, view);
    return view;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Arguments must be read before updateTip, since the message depends on type.
    initArguments();
    updateTip();
  }

  private void initArguments() {
    activity = getActivity();
    Bundle args = getArguments();
    if (null != args) {
      type = args.getInt("type");
    }
  }

  // type 0: out of paper notes, otherwise: out of bottles
  private void updateTip() {
    if (0 == type) {
      mTxtTip.setText("当前纸条数不足，赶紧补货吧");
    } else {

      mTxtTip.setText("当前漂流瓶数不足，赶紧补货吧");
    }
  }

  @OnClick

  public void onClick(View view) {
    switch (view.getId()) {
      case R.id.btn_buy:
        postBuyEvent();
        break;
      case R.id.ib_close:
        dismiss();
        break;
      default:
        break;
    }
  }

  private void postBuyEvent() {
    EventMessage eventMessage;
    // Uses the same rule as updateTip: 0 asks to buy paper, any other value, such as 1, asks to
    // buy bottles.
    if (0 == type) {
      eventMessage = new EventMessage("driftBottleBuyPaper");
    } else {
      eventMessage = new EventMessage("driftBottleBuyBottle");
    }
    EventBus.getDefault()
        .post(eventMessage);
    // The dialog closes right after posting, so the purchase continues in whatever subscribes to
    // the event.
    dismiss();
  }

  @Override
  public void dismiss() {
    super.dismiss();
    WindowUtils.setupWindow(activity.getApplicationContext(), activity.getWindow());
  }

  /**
   * The back key closes the dialog without dismiss, so the window is reset here as well.
   */
  @Override
  public void onDismiss(DialogInterface dialog) {
    super.onDismiss(dialog);
    if (activity != null) {
      WindowUtils.setupWindow(activity.getApplicationContext(), activity.getWindow());
    }
  }
}
