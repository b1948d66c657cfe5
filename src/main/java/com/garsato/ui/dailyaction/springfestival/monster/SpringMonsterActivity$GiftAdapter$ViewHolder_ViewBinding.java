package com.garsato.ui.dailyaction.springfestival.monster;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import com.garsato.R;

import unnamed.ViewFinder;

/**
 * Binds a gift row's image, score text and receive button. Row clicks are set in bindGift, not
 * here.
 */
public class SpringMonsterActivity$GiftAdapter$ViewHolder_ViewBinding implements Unbinder {
  private SpringMonsterActivity.GiftAdapter.ViewHolder target;

  public SpringMonsterActivity$GiftAdapter$ViewHolder_ViewBinding(
      SpringMonsterActivity.GiftAdapter.ViewHolder target, View source) {
    this.target = target;

    // The ids must match the @BindView ids on ViewHolder, because the holder's constructor binds
    // through this class.
    target.mImgGift = ViewFinder.findRequiredViewAsType(source, R.id.iv_gift, "field 'mImgGift'", ImageView.class);
    target.mTxtScore = ViewFinder.findRequiredViewAsType(source, R.id.tv_score, "field 'mTxtScore'", TextView.class);
    target.mBtnReceive = ViewFinder.findRequiredViewAsType(source, R.id.btn_receive, "field 'mBtnReceive'", Button.class);
  }

  @Override
  public void unbind() {
    SpringMonsterActivity.GiftAdapter.ViewHolder target = this.target;
    // A second unbind throws, so each holder's binding must be cleared only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mImgGift = null;
    target.mTxtScore = null;
    target.mBtnReceive = null;
  }
}
