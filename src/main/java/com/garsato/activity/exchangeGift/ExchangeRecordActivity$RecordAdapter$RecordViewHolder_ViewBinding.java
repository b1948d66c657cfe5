/*
 * Binds the four text views of one exchange record row to its view holder's fields. Each lookup is
 * required, so an item layout that lacks any of these ids fails when the holder is built. unbind
 * sets the fields to null and throws if called twice. No click listeners are set here; the row's
 * look link gets its listener in the holder's bind.
 */
package com.garsato.activity.exchangeGift;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import com.garsato.activity.R;

import butterknife.internal.Utils;

public class ExchangeRecordActivity$RecordAdapter$RecordViewHolder_ViewBinding implements Unbinder {
    private ExchangeRecordActivity.RecordAdapter.RecordViewHolder target;

    /**
     * Runs once for each holder, on the item view passed in rather than on the whole list.
     */
    public ExchangeRecordActivity$RecordAdapter$RecordViewHolder_ViewBinding(ExchangeRecordActivity.RecordAdapter.RecordViewHolder target, View source) {
        this.target = target;

        target.mTxtDate = Utils.findRequiredViewAsType(source, R.id.tv_date, "field 'mTxtDate'", TextView.class);
        target.mTxtContent = Utils.findRequiredViewAsType(source, R.id.tv_content, "field 'mTxtContent'", TextView.class);
        target.mTxtStatus = Utils.findRequiredViewAsType(source, R.id.tv_status, "field 'mTxtStatus'", TextView.class);
        target.mTxtLook = Utils.findRequiredViewAsType(source, R.id.tv_look, "field 'mTxtLook'", TextView.class);
    }

    @Override
    public void unbind() {
        ExchangeRecordActivity.RecordAdapter.RecordViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTxtDate = null;
        target.mTxtContent = null;
        target.mTxtStatus = null;
        target.mTxtLook = null;
    }
}
