/*
 * Binds EventDialog's question text and two option buttons, and sends both buttons' clicks to the
 * dialog's onClick(View) through debouncing listeners. unbind() clears the fields and listeners
 * and throws if called again.
 */
package com.garsato.ui.dailyaction.winterlove.us;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;

import com.garsato.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class EventDialog_ViewBinding implements Unbinder {
    /**
     * Dialog being bound. unbind() nulls it so that a repeated call is rejected.
     */
    private EventDialog target;

    /**
     * Kept only so unbind() can detach the listeners of the two option buttons.
     */
    private View btnOption1View;
    private View btnOption2View;

    public EventDialog_ViewBinding(EventDialog target, View source) {
        this.target = target;

        // Throws if the id is missing or the view is not a TextView, and the message names the
        // field.
        target.mTxtContent = Utils.findRequiredViewAsType(source, R.id.tv_content, "field 'mTxtContent'", TextView.class);

        // Each option view is looked up once as a View, cast to Button for the field, and reused
        // as the click target.
        View option1View = Utils.findRequiredView(source, R.id.btn_option1, "field 'mBtnOption1' and method 'onClick'");
        target.mBtnOption1 = Utils.castView(option1View, R.id.btn_option1, "field 'mBtnOption1'", Button.class);
        btnOption1View = option1View;
        // Both listeners call the same onClick, which branches on the view id. The debouncing base
        // drops a rapid repeat click before it reaches onClick.
        btnOption1View.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });

        View option2View = Utils.findRequiredView(source, R.id.btn_option2, "field 'mBtnOption2' and method 'onClick'");
        target.mBtnOption2 = Utils.castView(option2View, R.id.btn_option2, "field 'mBtnOption2'", Button.class);
        btnOption2View = option2View;
        btnOption2View.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });
    }

    @Override
    public void unbind() {
        // Reading and clearing the target first makes any later unbind() throw at the null check.
        EventDialog target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTxtContent = null;
        target.mBtnOption1 = null;
        target.mBtnOption2 = null;

        // Listeners are detached before the references are dropped, so the buttons stop holding
        // the anonymous classes that capture the dialog.
        btnOption1View.setOnClickListener(null);
        btnOption1View = null;
        btnOption2View.setOnClickListener(null);
        btnOption2View = null;
    }
}
