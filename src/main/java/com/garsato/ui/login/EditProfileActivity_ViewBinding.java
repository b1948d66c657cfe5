/*
 * Wires EditProfileActivity's views and click handling. The constructor looks each id up in the
 * source view, casts it to the field's type and stores it on the target; for the five clickable
 * ids it also installs a listener that forwards to target.onClick. The clickable views are kept in
 * fields so that unbind can detach their listeners after nulling the target's view fields. The
 * constructor must run before any target field is used, and unbind may run only once, because a
 * second call throws IllegalStateException.
 */
package com.garsato.ui.login;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import com.garsato.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class EditProfileActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, and that null marks the bindings as already released.
   */
  private EditProfileActivity target;

  private View viewSkip;

  private View viewRefresh;

  private View viewFemale;

  private View viewMale;

  /**
   * btn_confirm has no field on the activity, so this reference is the only handle used to remove
   * its listener.
   */
  private View viewConfirm;

  public EditProfileActivity_ViewBinding(final EditProfileActivity target, View source) {
    this.target = target;

    View view;
    // The description string goes into the exception that findRequiredView raises when the id is
    // absent from the layout.
    view = Utils.findRequiredView(source, R.id.tv_skip, "field 'mTxtSkip' and method 'onClick'");
    target.mTxtSkip = Utils.castView(view, R.id.tv_skip, "field 'mTxtSkip'", TextView.class);
    viewSkip = view;
    // The debouncing listener collapses clicks that arrive in quick succession, so a double tap
    // reaches onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ib_refresh, "field 'mBtnRefresh' and method 'onClick'");
    target.mBtnRefresh = Utils.castView(view, R.id.ib_refresh, "field 'mBtnRefresh'", ImageButton.class);
    viewRefresh = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // Views without click handlers are fetched and cast in a single call.
    target.mTxtNickname = Utils.findRequiredViewAsType(source, R.id.tv_nickname, "field 'mTxtNickname'", TextView.class);
    target.mEdtNickname = Utils.findRequiredViewAsType(source, R.id.et_nickname, "field 'mEdtNickname'", EditText.class);
    target.mTxtCount = Utils.findRequiredViewAsType(source, R.id.tv_count, "field 'mTxtCount'", TextView.class);
    view = Utils.findRequiredView(source, R.id.iv_female, "field 'mImgFemale' and method 'onClick'");
    target.mImgFemale = Utils.castView(view, R.id.iv_female, "field 'mImgFemale'", ImageView.class);
    viewFemale = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_male, "field 'mImgMale' and method 'onClick'");
    target.mImgMale = Utils.castView(view, R.id.iv_male, "field 'mImgMale'", ImageView.class);
    viewMale = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.mImgFemaleSelected = Utils.findRequiredViewAsType(source, R.id.iv_female_selected, "field 'mImgFemaleSelected'", ImageView.class);
    target.mImgMaleSelected = Utils.findRequiredViewAsType(source, R.id.iv_male_selected, "field 'mImgMaleSelected'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.btn_confirm, "method 'onClick'");
    viewConfirm = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    // Target is read into a local before the field is cleared, so the lines below can still reach
    // the activity.
    EditProfileActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTxtSkip = null;
    target.mBtnRefresh = null;
    target.mTxtNickname = null;
    target.mEdtNickname = null;
    target.mTxtCount = null;
    target.mImgFemale = null;
    target.mImgMale = null;
    target.mImgFemaleSelected = null;
    target.mImgMaleSelected = null;

    // Removing the listeners means the views no longer hold the anonymous classes that reference
    // the activity.
    viewSkip.setOnClickListener(null);
    viewSkip = null;
    viewRefresh.setOnClickListener(null);
    viewRefresh = null;
    viewFemale.setOnClickListener(null);
    viewFemale = null;
    viewMale.setOnClickListener(null);
    viewMale = null;
    viewConfirm.setOnClickListener(null);
    viewConfirm = null;
  }
}
