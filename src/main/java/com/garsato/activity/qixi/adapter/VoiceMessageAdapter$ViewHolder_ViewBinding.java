/*
 * Binds the four views of one voice-list row into the adapter's ViewHolder by id and type, and
 * unbind() sets them back to null. A missing or wrongly typed view makes the constructor throw.
 * Clearing the target first makes a second unbind() throw rather than run again.
 */
package com.garsato.activity.qixi.adapter;

import android.support.annotation.CallSuper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import com.garsato.activity.R;

import butterknife.internal.Utils;

public class VoiceMessageAdapter$ViewHolder_ViewBinding implements Unbinder {
  /**
   * Holder whose fields are bound; it is set to null on unbind.
   */
  private VoiceMessageAdapter.ViewHolder target;

  public VoiceMessageAdapter$ViewHolder_ViewBinding(VoiceMessageAdapter.ViewHolder target, View source) {
    this.target = target;

    target.mImgAvatar = Utils.findRequiredViewAsType(source, R.id.iv_avatar, "field 'mImgAvatar'", ImageView.class);
    target.mImgMsgBg = Utils.findRequiredViewAsType(source, R.id.iv_msg_bg, "field 'mImgMsgBg'", ImageView.class);
    target.mImgVoiceAudio = Utils.findRequiredViewAsType(source, R.id.iv_voice_audio, "field 'mImgVoiceAudio'", ImageView.class);
    target.mTxtDuration = Utils.findRequiredViewAsType(source, R.id.tv_voice_duration, "field 'mTxtDuration'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    VoiceMessageAdapter.ViewHolder target = this.target;
    // Guards against unbinding the same holder twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mImgAvatar = null;
    target.mImgMsgBg = null;
    target.mImgVoiceAudio = null;
    target.mTxtDuration = null;
  }
}
