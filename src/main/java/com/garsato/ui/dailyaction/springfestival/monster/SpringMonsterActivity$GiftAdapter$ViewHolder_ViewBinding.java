/*
 * Binds the gift row holder's image, score text and receive button to an inflated row by id, and
 * fails if any of them is missing. No click listeners are attached here, because GiftAdapter sets
 * those each time it binds a row. unbind nulls the three fields and may be called only once.
 */
package com.garsato.ui.dailyaction.springfestival.monster;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import butterknife.Unbinder;
import butterknife.internal.Utils;
import com.garsato.R;

/**
 * Binds SpringMonsterActivity.GiftAdapter.ViewHolder's views.
 */
public class SpringMonsterActivity$GiftAdapter$ViewHolder_ViewBinding implements Unbinder {
  private SpringMonsterActivity.GiftAdapter.ViewHolder target;


  public SpringMonsterActivity$GiftAdapter$ViewHolder_ViewBinding(final SpringMonsterActivity.GiftAdapter.ViewHolder target, View source) {
    this.target = target;

    View view;
    target.mImgGift = Utils.findRequiredViewAsType(source, R.id.iv_gift, "field 'mImgGift'", ImageView.class);
    target.mTxtScore = Utils.findRequiredViewAsType(source, R.id.tv_score, "field 'mTxtScore'", TextView.class);
    target.mBtnReceive = Utils.findRequiredViewAsType(source, R.id.btn_receive, "field 'mBtnReceive'", Button.class);
  }

  @Override
  public void unbind() {
    // Clearing target first is what makes a repeated unbind throw.
    SpringMonsterActivity.GiftAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mImgGift = null;
    target.mTxtScore = null;
    target.mBtnReceive = null;

  }
}
