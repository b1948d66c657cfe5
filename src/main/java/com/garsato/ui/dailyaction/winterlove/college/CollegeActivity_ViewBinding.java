package com.garsato.ui.dailyaction.winterlove.college;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;
import com.garsato.R;

/**
 * Binds CollegeActivity's views and routes their clicks to onClick.
 */
public class CollegeActivity_ViewBinding implements Unbinder {
  private CollegeActivity target;

  private View view_ib_add_energy;
  private View view_ib_box;
  private View view_btn_combat;
  private View view_btn_literature;
  private View view_btn_magic;
  private View view_ib_back;

  public CollegeActivity_ViewBinding(final CollegeActivity target, View source) {
    this.target = target;

    View view;
    target.mImgTitle = Utils.findRequiredViewAsType(source, R.id.iv_title, "field 'mImgTitle'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.ib_add_energy, "field 'mBtnAddEnergy' and method 'onClick'");
    target.mBtnAddEnergy = Utils.castView(view, R.id.ib_add_energy, "field 'mBtnAddEnergy'", ImageButton.class);
    view_ib_add_energy = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_combat, "field 'mBtnCombat' and method 'onClick'");
    target.mBtnCombat = Utils.castView(view, R.id.btn_combat, "field 'mBtnCombat'", Button.class);
    view_btn_combat = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_magic, "field 'mBtnMagic' and method 'onClick'");
    target.mBtnMagic = Utils.castView(view, R.id.btn_magic, "field 'mBtnMagic'", Button.class);
    view_btn_magic = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_literature, "field 'mBtnLiterature' and method 'onClick'");
    target.mBtnLiterature = Utils.castView(view, R.id.btn_literature, "field 'mBtnLiterature'", Button.class);
    view_btn_literature = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mImgCombatLevel = Utils.findRequiredViewAsType(source, R.id.iv_combat_level, "field 'mImgCombatLevel'", ImageView.class);
    target.mImgMagicLevel = Utils.findRequiredViewAsType(source, R.id.iv_magic_level, "field 'mImgMagicLevel'", ImageView.class);
    target.mImgLiteratureLevel = Utils.findRequiredViewAsType(source, R.id.iv_literature_level, "field 'mImgLiteratureLevel'", ImageView.class);
    target.mTxtCombatCredit = Utils.findRequiredViewAsType(source, R.id.tv_combat_credit, "field 'mTxtCombatCredit'", TextView.class);
    target.mPbCombatCredit = Utils.findRequiredViewAsType(source, R.id.pb_combat_credit, "field 'mPbCombatCredit'", ProgressBar.class);
    target.mTxtCombatNextCredit = Utils.findRequiredViewAsType(source, R.id.tv_combat_next_credit, "field 'mTxtCombatNextCredit'", TextView.class);
    target.mTxtMagicCredit = Utils.findRequiredViewAsType(source, R.id.tv_magic_credit, "field 'mTxtMagicCredit'", TextView.class);
    target.mPbMagicCredit = Utils.findRequiredViewAsType(source, R.id.pb_magic_credit, "field 'mPbMagicCredit'", ProgressBar.class);
    target.mTxtMagicNextCredit = Utils.findRequiredViewAsType(source, R.id.tv_magic_next_credit, "field 'mTxtMagicNextCredit'", TextView.class);
    target.mTxtLiteratureCredit = Utils.findRequiredViewAsType(source, R.id.tv_literature_credit, "field 'mTxtLiteratureCredit'", TextView.class);
    target.mPbLiteratureCredit = Utils.findRequiredViewAsType(source, R.id.pb_literature_credit, "field 'mPbLiteratureCredit'", ProgressBar.class);
    target.mTxtLiteratureNextCredit = Utils.findRequiredViewAsType(source, R.id.tv_literature_next_credit, "field 'mTxtLiteratureNextCredit'", TextView.class);
    target.mTxtPower = Utils.findRequiredViewAsType(source, R.id.tv_power, "field 'mTxtPower'", TextView.class);
    target.mTxtEnergyValue = Utils.findRequiredViewAsType(source, R.id.tv_energy_value, "field 'mTxtEnergyValue'", TextView.class);
    target.mPbEnergy = Utils.findRequiredViewAsType(source, R.id.pb_energy, "field 'mPbEnergy'", ProgressBar.class);
    target.mTxtRecoverTime = Utils.findRequiredViewAsType(source, R.id.tv_recover_time, "field 'mTxtRecoverTime'", TextView.class);
    target.mLayoutRecoverTime = Utils.findRequiredViewAsType(source, R.id.layout_recover_time, "field 'mLayoutRecoverTime'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.ib_box, "method 'onClick'");
    view_ib_box = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ib_back, "method 'onClick'");
    view_ib_back = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    CollegeActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mImgTitle = null;
    target.mBtnAddEnergy = null;
    target.mBtnCombat = null;
    target.mBtnMagic = null;
    target.mBtnLiterature = null;
    target.mImgCombatLevel = null;
    target.mImgMagicLevel = null;
    target.mImgLiteratureLevel = null;
    target.mTxtCombatCredit = null;
    target.mPbCombatCredit = null;
    target.mTxtCombatNextCredit = null;
    target.mTxtMagicCredit = null;
    target.mPbMagicCredit = null;
    target.mTxtMagicNextCredit = null;
    target.mTxtLiteratureCredit = null;
    target.mPbLiteratureCredit = null;
    target.mTxtLiteratureNextCredit = null;
    target.mTxtPower = null;
    target.mTxtEnergyValue = null;
    target.mPbEnergy = null;
    target.mTxtRecoverTime = null;
    target.mLayoutRecoverTime = null;

    view_ib_add_energy.setOnClickListener(null);
    view_ib_add_energy = null;
    view_ib_box.setOnClickListener(null);
    view_ib_box = null;
    view_btn_combat.setOnClickListener(null);
    view_btn_combat = null;
    view_btn_literature.setOnClickListener(null);
    view_btn_literature = null;
    view_btn_magic.setOnClickListener(null);
    view_btn_magic = null;
    view_ib_back.setOnClickListener(null);
    view_ib_back = null;
  }
}
