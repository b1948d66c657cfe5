/*
 * Wires the scene activity's fixed views and two click targets from its content view. Fields are
 * resolved by id and type, and the Go button and close icon each get a listener object holding
 * this binding and the activity. unbind reverses all of it. The two stub fields are stored as
 * ViewStubs; the views they later inflate are looked up by the activity itself. Each instance
 * supports a single unbind.
 */
package com.garsato.activity.summerLove;

import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;

import com.garsato.activity.R;

import butterknife.internal.Utils;

public class AppointmentSceneActivity_ViewBinding implements Unbinder {
  private AppointmentSceneActivity target;

  /**
   * Kept so unbind can detach the listeners; the close icon has no field on the activity, so this
   * is its only reference.
   */
  private View viewBtnGo;

  private View viewClose;

  public AppointmentSceneActivity_ViewBinding(final AppointmentSceneActivity target,
      View source) {
    this.target = target;

    View view;
    target.mImgBg = Utils.findRequiredViewAsType(source, R.id.iv_bg, "field 'mImgBg'", ImageView.class);
    target.mLayoutAnswerRoot = Utils.findRequiredViewAsType(source, R.id.rl_answer_root, "field 'mLayoutAnswerRoot'", RelativeLayout.class);
    target.mTxtName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'mTxtName'", TextView.class);
    target.mSvAnswer = Utils.findRequiredViewAsType(source, R.id.sv_answer, "field 'mSvAnswer'", ScrollView.class);
    target.mLayoutAnswer = Utils.findRequiredViewAsType(source, R.id.ll_answer, "field 'mLayoutAnswer'", LinearLayout.class);
    // The lookup and the cast are split so the same view can both fill mBtnGo and receive a
    // listener; the description names both uses for the error message.
    view = Utils.findRequiredView(source, R.id.btn_go, "field 'mBtnGo' and method 'onClick'");
    target.mBtnGo = Utils.castView(view, R.id.btn_go, "field 'mBtnGo'", Button.class);
    viewBtnGo = view;
    view.setOnClickListener(new GoClickListener(this, target));
    target.mVsMood = Utils.findRequiredViewAsType(source, R.id.summer_love_viewstub_mood, "field 'mVsMood'", ViewStub.class);
    target.mVsChoices = Utils.findRequiredViewAsType(source, R.id.summer_love_viewstub_choices, "field 'mVsChoices'", ViewStub.class);
    view = Utils.findRequiredView(source, R.id.iv_close, "method 'onClick'");
    viewClose = view;
    view.setOnClickListener(new CloseClickListener(this, target));
  }

  @Override
  public void unbind() {
    AppointmentSceneActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mImgBg = null;
    target.mLayoutAnswerRoot = null;
    target.mTxtName = null;
    target.mSvAnswer = null;
    target.mLayoutAnswer = null;
    target.mBtnGo = null;
    target.mVsMood = null;
    target.mVsChoices = null;

    // Removing the listeners drops the references to the activity that the views held through
    // them.
    viewBtnGo.setOnClickListener(null);
    viewBtnGo = null;
    viewClose.setOnClickListener(null);
    viewClose = null;
  }
}
