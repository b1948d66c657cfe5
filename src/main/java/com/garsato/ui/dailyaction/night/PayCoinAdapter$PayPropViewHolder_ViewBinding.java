/*
 * Looks up the pay option row's image, content text, price text and radio button by id for
 * PayCoinAdapter's view holder. unbind clears those fields and throws if it is called a second
 * time.
 */
package com.garsato.ui.dailyaction.night;

import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.Unbinder;

import com.garsato.R;

import butterknife.internal.Utils;

public class PayCoinAdapter$PayPropViewHolder_ViewBinding implements Unbinder {
    private PayCoinAdapter.PayPropViewHolder target;

    public PayCoinAdapter$PayPropViewHolder_ViewBinding(PayCoinAdapter.PayPropViewHolder target, View source) {
        this.target = target;

        // Each lookup throws if the row layout lacks the id or the view has a different type.
        target.mImgProp = Utils.findRequiredViewAsType(source, R.id.iv_prop, "field 'mImgProp'", ImageView.class);
        target.mTxtContent = Utils.findRequiredViewAsType(source, R.id.tv_content, "field 'mTxtContent'", TextView.class);
        target.mTxtPrice = Utils.findRequiredViewAsType(source, R.id.tv_price, "field 'mTxtPrice'", TextView.class);
        target.mRbChoose = Utils.findRequiredViewAsType(source, R.id.rb_choose, "field 'mRbChoose'", RadioButton.class);
    }

    @Override
    public void unbind() {
        PayCoinAdapter.PayPropViewHolder target = this.target;
        // A null target means unbind has already run.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mImgProp = null;
        target.mTxtContent = null;
        target.mTxtPrice = null;
        target.mRbChoose = null;
    }
}
