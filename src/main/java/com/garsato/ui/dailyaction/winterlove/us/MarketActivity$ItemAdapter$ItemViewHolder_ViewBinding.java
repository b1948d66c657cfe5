/*
 * Binds the three views of a market grid cell to the holder's fields by resource id, failing if
 * any view is missing or has the wrong type. unbind clears them again and may run only once: a
 * second call finds the target already null and throws.
 */
package com.garsato.ui.dailyaction.winterlove.us;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import com.garsato.R;

import butterknife.internal.Utils;

public class MarketActivity$ItemAdapter$ItemViewHolder_ViewBinding implements Unbinder {
  private MarketActivity.ItemAdapter.ItemViewHolder target;

  public MarketActivity$ItemAdapter$ItemViewHolder_ViewBinding(
      MarketActivity.ItemAdapter.ItemViewHolder target, View source) {
    this.target = target;

    target.mImgGoods = Utils.findRequiredViewAsType(source, R.id.iv_gift, "field 'mImgGoods'", ImageView.class);
    target.mTxtExp = Utils.findRequiredViewAsType(source, R.id.tv_exp, "field 'mTxtExp'", TextView.class);
    target.mTxtPrice = Utils.findRequiredViewAsType(source, R.id.tv_price, "field 'mTxtPrice'", TextView.class);
  }

  @Override
  public void unbind() {
    MarketActivity.ItemAdapter.ItemViewHolder target = this.target;
    // Nulling the target before the fields makes any later unbind detectable as a repeat.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mImgGoods = null;
    target.mTxtExp = null;
    target.mTxtPrice = null;
  }
}
