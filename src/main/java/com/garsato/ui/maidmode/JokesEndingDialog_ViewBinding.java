/*
 * Binds the three buttons of JokesEndingDialog from its inflated view. Each button is found by ID,
 * cast to its field type, stored in the dialog's field, and given a debouncing listener that calls
 * the dialog's single onClick. unbind can run only once: it clears the target first so a repeat
 * throws, then nulls the fields and detaches the listeners from the three stored views.
 */
package com.garsato.ui.maidmode;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import butterknife.Unbinder;

import com.garsato.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class JokesEndingDialog_ViewBinding implements Unbinder {
    private JokesEndingDialog target;

    /**
     * Held only so that unbind can remove the click listeners.
     */
    private View viewClose;
    private View viewReread;
    private View viewReward;

    public JokesEndingDialog_ViewBinding(JokesEndingDialog target, View source) {
        this.target = target;

        View view;
        view = Utils.findRequiredView(source, R.id.ib_close, "field 'mBtnClose' and method 'onClick'");
        target.mBtnClose = Utils.castView(view, R.id.ib_close, "field 'mBtnClose'", ImageButton.class);
        viewClose = view;
        // Rapid repeat taps are filtered out before reaching onClick, so a double tap on reward
        // does not stack two reward dialogs.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_reread, "field 'mBtnReread' and method 'onClick'");
        target.mBtnReread = Utils.castView(view, R.id.btn_reread, "field 'mBtnReread'", Button.class);
        viewReread = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_reward, "field 'mBtnReward' and method 'onClick'");
        target.mBtnReward = Utils.castView(view, R.id.btn_reward, "field 'mBtnReward'", Button.class);
        viewReward = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
    }

    @Override
    public void unbind() {
        JokesEndingDialog target = this.target;
        // A null target means unbind already ran; throwing makes a second call visible instead of
        // letting it pass silently.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mBtnClose = null;
        target.mBtnReread = null;
        target.mBtnReward = null;

        viewClose.setOnClickListener(null);
        viewClose = null;
        viewReread.setOnClickListener(null);
        viewReread = null;
        viewReward.setOnClickListener(null);
        viewReward = null;
    }
}
