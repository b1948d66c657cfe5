/*
 * Connects a PickDialog to its inflated view. Seven views are looked up by id and stored into the
 * dialog's fields, and four of them, close, report, send gift and send message, forward debounced
 * clicks to the dialog's onClick. References to those four are kept privately so unbind can detach
 * their listeners. unbind clears fields and listeners and may run only once; a second call throws.
 */
package com.garsato.ui.dailyaction.driftbottle;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;

import com.garsato.R;

import de.hdodenhof.circleimageview.CircleImageView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class PickDialog_ViewBinding implements Unbinder {
  private PickDialog target;

  private View viewClose;

  private View viewReport;

  private View viewSendGift;

  private View viewSendMsg;

  /**
   * Every click listener calls the same onClick, so a clickable view added here also needs an id
   * case in the dialog's switch, or its clicks fall to the default branch and do nothing.
   */
  public PickDialog_ViewBinding(final PickDialog target, View source) {
    this.target = target;

    View view;
    // findRequiredView and castView throw IllegalStateException when the id is missing or the view
    // has another type, naming the field in the message.
    view = Utils.findRequiredView(source, R.id.ib_close, "field 'mBtnClose' and method 'onClick'");
    target.mBtnClose = Utils.castView(view, R.id.ib_close, "field 'mBtnClose'", ImageButton.class);
    viewClose = view;
    // Debouncing drops further clicks until the main thread has handled this one, so a quick
    // double tap reaches onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_report, "field 'mTxtReport' and method 'onClick'");
    target.mTxtReport = Utils.castView(view, R.id.tv_report, "field 'mTxtReport'", TextView.class);
    viewReport = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // These three views only display bottle data, so they are stored without listeners.
    target.mTxtContent = Utils.findRequiredViewAsType(source, R.id.tv_content, "field 'mTxtContent'", TextView.class);
    target.mTxtNickname = Utils.findRequiredViewAsType(source, R.id.tv_nickname, "field 'mTxtNickname'", TextView.class);
    target.mImgAvatar = Utils.findRequiredViewAsType(source, R.id.civ_avatar, "field 'mImgAvatar'", CircleImageView.class);
    view = Utils.findRequiredView(source, R.id.btn_send_gift, "field 'mBtnSendGift' and method 'onClick'");
    target.mBtnSendGift = Utils.castView(view, R.id.btn_send_gift, "field 'mBtnSendGift'", Button.class);
    viewSendGift = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_send_msg, "field 'mBtnSendMsg' and method 'onClick'");
    target.mBtnSendMsg = Utils.castView(view, R.id.btn_send_msg, "field 'mBtnSendMsg'", Button.class);
    viewSendMsg = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    PickDialog target = this.target;
    // Unbinding twice throws because the target was cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBtnClose = null;
    target.mTxtReport = null;
    target.mTxtContent = null;
    target.mTxtNickname = null;
    target.mImgAvatar = null;
    target.mBtnSendGift = null;
    target.mBtnSendMsg = null;

    // Removing the listeners drops the anonymous listener objects, which hold the dialog as
    // target, from the views.
    viewClose.setOnClickListener(null);
    viewClose = null;
    viewReport.setOnClickListener(null);
    viewReport = null;
    viewSendGift.setOnClickListener(null);
    viewSendGift = null;
    viewSendMsg.setOnClickListener(null);
    viewSendMsg = null;
  }
}
