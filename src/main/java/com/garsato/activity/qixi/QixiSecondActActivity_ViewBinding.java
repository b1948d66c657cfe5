/*
 * Binds the activity's views: the constructor finds each required id under the given root view,
 * casts it to the field's type and stores it on the activity. unbind() later sets every one of
 * those fields back to null. A missing id or a view of the wrong type makes the lookup throw, so
 * the layout must contain all eleven views before binding.
 */
package com.garsato.activity.qixi;

import android.support.annotation.CallSuper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import com.garsato.activity.R;

import butterknife.internal.Utils;

public class QixiSecondActActivity_ViewBinding implements Unbinder {
  /**
   * Activity whose fields are bound; it becomes null on unbind and is also the guard that detects
   * a second unbind.
   */
  private QixiSecondActActivity target;

  public QixiSecondActActivity_ViewBinding(QixiSecondActActivity target, View source) {
    this.target = target;

    target.mBtnBack = Utils.findRequiredViewAsType(source, R.id.iv_back, "field 'mBtnBack'", ImageButton.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_msg_list, "field 'mRecyclerView'", RecyclerView.class);
    // Only this view is stored as a plain View with no type check, so any widget with the id
    // v_shield is accepted.
    target.mViewShield = Utils.findRequiredView(source, R.id.v_shield, "field 'mViewShield'");
    target.mTxtGrabFreeCount = Utils.findRequiredViewAsType(source, R.id.tv_grab_free_count, "field 'mTxtGrabFreeCount'", TextView.class);
    target.mTxtGrabCount = Utils.findRequiredViewAsType(source, R.id.tv_grab_count, "field 'mTxtGrabCount'", TextView.class);
    target.mTxtFreeVoiceCount = Utils.findRequiredViewAsType(source, R.id.tv_free_voice_count, "field 'mTxtFreeVoiceCount'", TextView.class);
    target.mTxtVoiceCount = Utils.findRequiredViewAsType(source, R.id.tv_voice_count, "field 'mTxtVoiceCount'", TextView.class);
    target.mBtnBuyGrabCount = Utils.findRequiredViewAsType(source, R.id.iv_buy_grab_count, "field 'mBtnBuyGrabCount'", ImageButton.class);
    target.mBtnSendVoice = Utils.findRequiredViewAsType(source, R.id.btn_send_voice, "field 'mBtnSendVoice'", Button.class);
    target.mBtnBuyVIP = Utils.findRequiredViewAsType(source, R.id.btn_buy_vip, "field 'mBtnBuyVIP'", Button.class);
    target.mBtnBuyVoiceCount = Utils.findRequiredViewAsType(source, R.id.btn_buy_voice_count, "field 'mBtnBuyVoiceCount'", Button.class);
    target.mImgClamp = Utils.findRequiredViewAsType(source, R.id.iv_clamp, "field 'mImgClamp'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    QixiSecondActActivity target = this.target;
    // A second unbind() finds the target already cleared and fails here rather than silently doing
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The field is cleared before the target's fields, so the binding no longer holds the activity
    // after this call.
    this.target = null;

    target.mBtnBack = null;
    target.mRecyclerView = null;
    target.mViewShield = null;
    target.mTxtGrabFreeCount = null;
    target.mTxtGrabCount = null;
    target.mTxtFreeVoiceCount = null;
    target.mTxtVoiceCount = null;
    target.mBtnBuyGrabCount = null;
    target.mBtnSendVoice = null;
    target.mBtnBuyVIP = null;
    target.mBtnBuyVoiceCount = null;
    target.mImgClamp = null;
  }
}
