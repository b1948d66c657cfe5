package com.garsato.ui.maidmode;

import android.view.View;
import android.view.ViewStub;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;

import com.garsato.R;

import unnamed.ClickListener;
import unnamed.ViewFinder;

/**
 * Binds the activity's views; only ib_back gets a click listener, routed to onClick, so it alone
 * is kept in clickTarget for unbind.
 */
public class EntertainmentReadingActivity_ViewBinding implements Unbinder {
  private EntertainmentReadingActivity target;
  private View clickTarget;

  public EntertainmentReadingActivity_ViewBinding(EntertainmentReadingActivity target,
      View source) {
    this.target = target;

    View view;
    view = ViewFinder.findRequiredView(source, R.id.ib_back, "field 'mBtnBack' and method 'onClick'");
    target.mBtnBack = ViewFinder.castView(view, R.id.ib_back, "field 'mBtnBack'", ImageButton.class);
    clickTarget = view;
    view.setOnClickListener(new ClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    // The remaining views are bound by id and type with no listeners, including the two ViewStubs
    // that are inflated later.
    target.mTxtMainTitle = ViewFinder.findRequiredViewAsType(source, R.id.tv_main_title, "field 'mTxtMainTitle'", TextView.class);
    target.mTxtSubtitle = ViewFinder.findRequiredViewAsType(source, R.id.tv_subtitle, "field 'mTxtSubtitle'", TextView.class);
    target.mTxtTip = ViewFinder.findRequiredViewAsType(source, R.id.tv_tip, "field 'mTxtTip'", TextView.class);
    target.mSvMsg = ViewFinder.findRequiredViewAsType(source, R.id.sv_msg, "field 'mSvMsg'", ScrollView.class);
    target.mLayoutMsg = ViewFinder.findRequiredViewAsType(source, R.id.ll_msg, "field 'mLayoutMsg'", LinearLayout.class);
    target.mVsJokeChoices = ViewFinder.findRequiredViewAsType(source, R.id.vs_joke_choices, "field 'mVsJokeChoices'", ViewStub.class);
    target.mVsStoryBottom = ViewFinder.findRequiredViewAsType(source, R.id.vs_story_bottom, "field 'mVsStoryBottom'", ViewStub.class);
    target.mClickArea = ViewFinder.findRequiredView(source, R.id.v_click_area, "field 'mClickArea'");
  }

  @Override
  public void unbind() {
    EntertainmentReadingActivity target = this.target;
    // A second unbind throws; afterwards the activity holds no references to these views.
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

    // Detaches the back button listener so it can no longer call into the activity.
    clickTarget.setOnClickListener(null);
    clickTarget = null;
  }
}
