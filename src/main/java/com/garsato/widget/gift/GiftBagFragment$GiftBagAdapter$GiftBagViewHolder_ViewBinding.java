/*
 * Fills the image, name and price fields of a gift-bag cell holder from that cell's view, and
 * clears them again on unbind. The constructor runs when the holder binds itself to a newly
 * inflated cell.
 */
package com.garsato.widget.gift;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import com.garsato.activity.R;

import butterknife.internal.Utils;

public class GiftBagFragment$GiftBagAdapter$GiftBagViewHolder_ViewBinding implements
                                                                          Unbinder
{
  private GiftBagFragment.GiftBagAdapter.GiftBagViewHolder target;
  
  public GiftBagFragment$GiftBagAdapter$GiftBagViewHolder_ViewBinding(GiftBagFragment.GiftBagAdapter.GiftBagViewHolder target, View source)
  {
    this.target = target;
    // Each lookup finds the view by its id and casts it to the given type; if the id is missing
    // from the layout, it throws an exception that names the quoted field.
    target.mImgGiftBag = Utils.findRequiredViewAsType(source, R.id.iv_giftbag, "field 'mImgGiftBag'", ImageView.class);
    target.mTxtName = Utils.findRequiredViewAsType(source, R.id.tv_bag_name, "field 'mTxtName'", TextView.class);
    target.mTxtPrice = Utils.findRequiredViewAsType(source, R.id.tv_price, "field 'mTxtPrice'", TextView.class);
  }
  
  public void unbind()
  {
    GiftBagFragment.GiftBagAdapter.GiftBagViewHolder holder = this.target;
    // target also marks whether the binding is live, so a second unbind finds it null and throws.
    if (holder == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;
    holder.mImgGiftBag = null;
    holder.mTxtName = null;
    holder.mTxtPrice = null;
  }
}
