/*
 * Connects SpringBottleActivity to its layout. It finds the recycler view, the four buttons and
 * the shield view and assigns them to the activity's fields. It wires the four buttons and the
 * back button to the activity's onClick through debouncing listeners. unbind reverses all of this
 * and may be called only once.
 */
package com.garsato.ui.dailyaction.springfestival.bottle;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;

import com.garsato.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

/**
 * The five clickable views are kept in their own fields so that unbind can clear their listeners
 * after the activity's fields are nulled.
 */
public class SpringBottleActivity_ViewBinding implements Unbinder {
    private SpringBottleActivity target;

    private View viewBtnPick;
    private View viewBtnWrite;
    private View viewBtnWriteProp;
    private View viewBtnPickProp;
    private View viewBtnBack;

    /**
     * Each findRequired call fails with the given description if the view is absent or has the
     * wrong type. The back button is bound only to the click method and gets no field.
     */
    public SpringBottleActivity_ViewBinding(final SpringBottleActivity target, View source) {
        this.target = target;

        View view;
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
        view = Utils.findRequiredView(source, R.id.btn_write, "field 'mBtnWrite' and method 'onClick'");
        target.mBtnWrite = Utils.castView(view, R.id.btn_write, "field 'mBtnWrite'", Button.class);
        viewBtnWrite = view;
        // DebouncingOnClickListener drops rapid repeat clicks, so a double tap does not open two
        // dialogs.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_pick, "field 'mBtnPick' and method 'onClick'");
        target.mBtnPick = Utils.castView(view, R.id.btn_pick, "field 'mBtnPick'", Button.class);
        viewBtnPick = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_write_prop, "field 'mBtnWriteProp' and method 'onClick'");
        target.mBtnWriteProp = Utils.castView(view, R.id.btn_write_prop, "field 'mBtnWriteProp'", Button.class);
        viewBtnWriteProp = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_pick_prop, "field 'mBtnPickProp' and method 'onClick'");
        target.mBtnPickProp = Utils.castView(view, R.id.btn_pick_prop, "field 'mBtnPickProp'", Button.class);
        viewBtnPickProp = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });
        target.mViewShield = Utils.findRequiredView(source, R.id.v_shield, "field 'mViewShield'");
        view = Utils.findRequiredView(source, R.id.ib_back, "method 'onClick'");
        viewBtnBack = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });
    }

    @Override
    public void unbind() {
        SpringBottleActivity target = this.target;
        // A second unbind throws an exception, because target is cleared on the first call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mRecyclerView = null;
        target.mBtnWrite = null;
        target.mBtnPick = null;
        target.mBtnWriteProp = null;
        target.mBtnPickProp = null;
        target.mViewShield = null;

        viewBtnWrite.setOnClickListener(null);
        viewBtnWrite = null;
        viewBtnPick.setOnClickListener(null);
        viewBtnPick = null;
        viewBtnWriteProp.setOnClickListener(null);
        viewBtnWriteProp = null;
        viewBtnPickProp.setOnClickListener(null);
        viewBtnPickProp = null;
        viewBtnBack.setOnClickListener(null);
        viewBtnBack = null;
    }
}
