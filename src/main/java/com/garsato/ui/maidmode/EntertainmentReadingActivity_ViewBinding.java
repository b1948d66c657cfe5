/*
 * Binds the reading activity's fields to views found in its layout and routes debounced clicks on
 * the back button to onClick; unbind clears every field and that listener, and may run only once.
 */
package com.garsato.ui.maidmode;

import android.view.View;
import android.view.ViewStub;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;

import com.garsato.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class EntertainmentReadingActivity_ViewBinding implements Unbinder {
  private EntertainmentReadingActivity target;
  private View clickTarget;

  public EntertainmentReadingActivity_ViewBinding(EntertainmentReadingActivity target,
      View source) {
    this.target = target;

    View view;
    // findRequiredView fails when the id is absent, and the description string names the field and
    // method in that failure message.
    view = Utils.findRequiredView(source, R.id.ib_back, "field 'mBtnBack' and method 'onClick'");
    target.mBtnBack = Utils.castView(view, R.id.ib_back, "field 'mBtnBack'", ImageButton.class);
    clickTarget = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    // The remaining views are bound as fields only and get no listener, so clickTarget refers only
    // to the back button.
    target.mTxtMainTitle = Utils.findRequiredViewAsType(source, R.id.tv_main_title, "field 'mTxtMainTitle'", TextView.class);
    target.mTxtSubtitle = Utils.findRequiredViewAsType(source, R.id.tv_subtitle, "field 'mTxtSubtitle'", TextView.class);
    target.mTxtTip = Utils.findRequiredViewAsType(source, R.id.tv_tip, "field 'mTxtTip'", TextView.class);
    target.mSvMsg = Utils.findRequiredViewAsType(source, R.id.sv_msg, "field 'mSvMsg'", ScrollView.class);
    target.mLayoutMsg = Utils.findRequiredViewAsType(source, R.id.ll_msg, "field 'mLayoutMsg'", LinearLayout.class);
    target.mVsJokeChoices = Utils.findRequiredViewAsType(source, R.id.vs_joke_choices, "field 'mVsJokeChoices'", ViewStub.class);
    target.mVsStoryBottom = Utils.findRequiredViewAsType(source, R.id.vs_story_bottom, "field 'mVsStoryBottom'", ViewStub.class);
    // mClickArea is kept as a plain View, since the activity uses only its clicks and
    // clickability.
    target.mClickArea = Utils.findRequiredView(source, R.id.v_click_area, "field 'mClickArea'");
  }

  @Override
  public void unbind() {
    EntertainmentReadingActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBtnBack = null;
    target.mTxtMainTitle = null;
    target.mTxtSubtitle = null;
    target.mTxtTip = null;
    target.mSvMsg = null;
    target.mLayoutMsg = null;
    target.mVsJokeChoices = null;
    target.mVsStoryBottom = null;
    target.mClickArea = null;

    // Removing the listener stops a later tap from calling onClick on an activity whose fields are
    // already null.
    clickTarget.setOnClickListener(null);
    clickTarget = null;
  }
}
