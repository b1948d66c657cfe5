/*
 * Binds JokesListDialog's root layout, content layout, pager and tab strip from its view. Only the
 * root layout gets a click listener, which forwards through debouncing to the dialog's onClick and
 * so dismisses it. unbind may run only once: it nulls the target first so a repeat throws, then
 * clears the four fields and detaches the root listener.
 */
package com.garsato.ui.maidmode;

import android.support.constraint.ConstraintLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;

import com.garsato.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class JokesListDialog_ViewBinding implements Unbinder {
    private JokesListDialog target;

    /**
     * Kept so that unbind can take the listener off the root view.
     */
    private View viewRoot;

    public JokesListDialog_ViewBinding(JokesListDialog target, View source) {
        this.target = target;

        View view;
        view = Utils.findRequiredView(source, R.id.cl_root, "field 'mLayoutRoot' and method 'onClick'");
        target.mLayoutRoot = Utils.castView(view, R.id.cl_root, "field 'mLayoutRoot'", ConstraintLayout.class);
        viewRoot = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        // These three views have no click handler and are only looked up and type-checked.
        target.mLayoutMain = Utils.findRequiredViewAsType(source, R.id.ll_main, "field 'mLayoutMain'", LinearLayout.class);
        target.mViewPager = Utils.findRequiredViewAsType(source, R.id.viewPager, "field 'mViewPager'", ViewPager.class);
        target.mTabLayout = Utils.findRequiredViewAsType(source, R.id.tabLayout, "field 'mTabLayout'", TabLayout.class);
    }

    @Override
    public void unbind() {
        JokesListDialog target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mLayoutRoot = null;
        target.mLayoutMain = null;
        target.mViewPager = null;
        target.mTabLayout = null;

        viewRoot.setOnClickListener(null);
        viewRoot = null;
    }
}
