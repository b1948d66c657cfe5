/*
 * Looks up the views of a VoiceBottleActivity by id and stores them into its eleven fields,
 * casting each to the type its field expects. No listeners are attached here, so unbind only nulls
 * the fields. unbind may run once; a second call throws IllegalStateException because the target
 * is cleared on the first.
 */
package com.garsato.ui.dailyaction.driftbottle;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;

import com.garsato.R;

import butterknife.internal.Utils;

public class VoiceBottleActivity_ViewBinding implements Unbinder {
  /**
   * Null after unbind; the check there relies on it.
   */
  private VoiceBottleActivity target;

  public VoiceBottleActivity_ViewBinding(VoiceBottleActivity target, View source) {
    this.target = target;

    // A missing id or a view of the wrong type throws while binding, so a layout change shows up
    // here instead of as a later null field.
    target.mLayoutMain = Utils.findRequiredViewAsType(source, R.id.rl_main, "field 'mLayoutMain'", RelativeLayout.class);
    target.mPbLoading = Utils.findRequiredViewAsType(source, R.id.pb_loading, "field 'mPbLoading'", ProgressBar.class);
    target.mBtnBack = Utils.findRequiredViewAsType(source, R.id.ib_back, "field 'mBtnBack'", ImageButton.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.rv_voice, "field 'mRecyclerView'", RecyclerView.class);
    // The shield is kept as a plain View, so findRequiredView is used without a cast.
    target.mViewShield = Utils.findRequiredView(source, R.id.v_shield, "field 'mViewShield'");
    target.mTxtGrabCount = Utils.findRequiredViewAsType(source, R.id.tv_grab_count, "field 'mTxtGrabCount'", TextView.class);
    target.mTxtVoiceCount = Utils.findRequiredViewAsType(source, R.id.tv_voice_count, "field 'mTxtVoiceCount'", TextView.class);
    target.mBtnBuyGrabCount = Utils.findRequiredViewAsType(source, R.id.ib_buy_grab_count, "field 'mBtnBuyGrabCount'", ImageButton.class);
    target.mBtnSendVoice = Utils.findRequiredViewAsType(source, R.id.btn_send_voice, "field 'mBtnSendVoice'", Button.class);
    target.mBtnBuyVoiceCount = Utils.findRequiredViewAsType(source, R.id.ib_buy_voice_count, "field 'mBtnBuyVoiceCount'", ImageButton.class);
    target.mImgClamp = Utils.findRequiredViewAsType(source, R.id.iv_clamp, "field 'mImgClamp'", ImageView.class);
  }

  @Override
  public void unbind() {
    VoiceBottleActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the target before the fields makes any later unbind hit the check above.
    this.target = null;

    // Nulling the fields lets the activity drop its references to the views after unbinding.
    target.mLayoutMain = null;
    target.mPbLoading = null;
    target.mBtnBack = null;
    target.mRecyclerView = null;
    target.mViewShield = null;
    target.mTxtGrabCount = null;
    target.mTxtVoiceCount = null;
    target.mBtnBuyGrabCount = null;
    target.mBtnSendVoice = null;
    target.mBtnBuyVoiceCount = null;
    target.mImgClamp = null;
  }
}
