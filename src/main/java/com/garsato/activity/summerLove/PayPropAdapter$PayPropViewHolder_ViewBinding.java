/*
 * Binds the four child views of a pay-prop list row to the holder's fields by resource id, and
 * clears those fields again on unbind. Each lookup throws if the id is absent from the row or the
 * view is not of the requested type, naming the field in the message. The constructor keeps the
 * holder so that unbind can null its fields later.
 */
package com.garsato.activity.summerLove;

import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.Unbinder;

import com.garsato.activity.R;

import butterknife.internal.Utils;

public class PayPropAdapter$PayPropViewHolder_ViewBinding implements Unbinder {

    private PayPropAdapter.PayPropViewHolder target;

    public PayPropAdapter$PayPropViewHolder_ViewBinding(PayPropAdapter.PayPropViewHolder holder, View view) {
        this.target = holder;
        holder.mImgProp = Utils.findRequiredViewAsType(view, R.id.iv_prop, "field 'mImgProp'", ImageView.class);
        holder.mTxtContent = Utils.findRequiredViewAsType(view, R.id.tv_content, "field 'mTxtContent'",
                TextView.class);
        holder.mTxtPrice = Utils.findRequiredViewAsType(view, R.id.tv_price, "field 'mTxtPrice'",
                TextView.class);
        holder.mRbChoose = Utils.findRequiredViewAsType(view, R.id.rb_choose, "field 'mRbChoose'",
                RadioButton.class);
    }

    @Override
    public void unbind() {
        PayPropAdapter.PayPropViewHolder target = this.target;
        // Nulling target first makes unbind single-use: a second call finds null and throws
        // instead of clearing again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mImgProp = null;
        target.mTxtContent = null;
        target.mTxtPrice = null;
        target.mRbChoose = null;
    }

}
