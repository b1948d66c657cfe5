/*
 * Binds the voice dialog's nine view fields and attaches click listeners to five of them: the
 * voice area, the report text and the gift, message and close controls. Each of these listeners
 * forwards the clicked view to the dialog's onClick, which tells them apart by id. References to
 * those five views are kept so unbind() can remove their listeners after nulling every bound
 * field.
 */
package com.garsato.activity.qixi;

import android.support.annotation.CallSuper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;

import com.garsato.activity.R;
import de.hdodenhof.circleimageview.CircleImageView;

import butterknife.internal.Utils;

public class SecondActLuckyDialog_ViewBinding implements Unbinder {
  private SecondActLuckyDialog target;

  /**
   * The five clickable views, kept only so unbind() can remove their listeners.
   */
  private View layoutVoiceView;
  private View txtReportView;
  private View sendGiftView;
  private View sendMsgView;
  private View closeView;

  public SecondActLuckyDialog_ViewBinding(final SecondActLuckyDialog target, View source) {
    this.target = target;

    View view;
    // Views that need a listener are looked up once as a plain View, then cast for the field and
    // reused for the listener.
    view = Utils.findRequiredView(source, R.id.rl_voice, "field 'mLayoutVoice' and method 'onClick'");
    target.mLayoutVoice = Utils.castView(view, R.id.rl_voice, "field 'mLayoutVoice'", RelativeLayout.class);
    layoutVoiceView = view;
    // The clicked view is passed on unchanged, so the dialog's onClick can switch on its id.
    view.setOnClickListener(new View.OnClickListener(){

      @Override
      public void onClick(View clicker) {
         target.onClick(clicker);
      }

  });
    // These three views only fill fields and get no listener.
    target.mImgVoiceBg = Utils.findRequiredViewAsType(source, R.id.iv_voice_bg, "field 'mImgVoiceBg'", ImageView.class);
    target.mImgAvatar = Utils.findRequiredViewAsType(source, R.id.iv_avatar, "field 'mImgAvatar'", CircleImageView.class);
    target.mTxtDuration = Utils.findRequiredViewAsType(source, R.id.tv_voice_duration, "field 'mTxtDuration'", TextView.class);
    // The report text is bound the same way as the voice area, and its clicks reach the report
    // branch of onClick.
    view = Utils.findRequiredView(source, R.id.tv_report, "field 'mTxtReport' and method 'onClick'");
    target.mTxtReport = Utils.castView(view, R.id.tv_report, "field 'mTxtReport'", TextView.class);
    txtReportView = view;
    view.setOnClickListener(new View.OnClickListener(){

      @Override
      public void onClick(View clicker) {
         target.onClick(clicker);
      }

  });
    target.mImgVoiceAudio = Utils.findRequiredViewAsType(source, R.id.iv_voice_audio, "field 'mImgVoiceAudio'", ImageView.class);
    // The gift and message buttons both go through the same onClick, which opens the chat with or
    // without the gift flag.
    view = Utils.findRequiredView(source, R.id.btn_send_gift, "field 'mBtnSendGift' and method 'onClick'");
    target.mBtnSendGift = Utils.castView(view, R.id.btn_send_gift, "field 'mBtnSendGift'", Button.class);
    sendGiftView = view;
    view.setOnClickListener(new View.OnClickListener(){

      @Override
      public void onClick(View clicker) {
         target.onClick(clicker);
      }

  });
    view = Utils.findRequiredView(source, R.id.btn_send_msg, "field 'mBtnSendMsg' and method 'onClick'");
    target.mBtnSendMsg = Utils.castView(view, R.id.btn_send_msg, "field 'mBtnSendMsg'", Button.class);
    sendMsgView = view;
    view.setOnClickListener(new View.OnClickListener(){

      @Override
      public void onClick(View clicker) {
         target.onClick(clicker);
      }

  });
    // The close image forwards to the branch that releases the player and dismisses the dialog.
    view = Utils.findRequiredView(source, R.id.iv_close, "field 'mImgClose' and method 'onClick'");
    target.mImgClose = Utils.castView(view, R.id.iv_close, "field 'mImgClose'", ImageView.class);
    closeView = view;
    view.setOnClickListener(new View.OnClickListener(){

      @Override
      public void onClick(View clicker) {
         target.onClick(clicker);
      }

  });
  }

  @Override
  @CallSuper
  public void unbind() {
    SecondActLuckyDialog target = this.target;
    // A second unbind() fails here because the target was cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mLayoutVoice = null;
    target.mImgVoiceBg = null;
    target.mImgAvatar = null;
    target.mTxtDuration = null;
    target.mTxtReport = null;
    target.mImgVoiceAudio = null;
    target.mBtnSendGift = null;
    target.mBtnSendMsg = null;
    target.mImgClose = null;

    // Removing each listener drops its reference to the dialog; the view fields are then nulled so
    // the binding holds no views.
    layoutVoiceView.setOnClickListener(null);
    layoutVoiceView = null;
    txtReportView.setOnClickListener(null);
    txtReportView = null;
    sendGiftView.setOnClickListener(null);
    sendGiftView = null;
    sendMsgView.setOnClickListener(null);
    sendMsgView = null;
    closeView.setOnClickListener(null);
    closeView = null;
  }
}
