/*
 * Connects a CustomGiftView to its six layout views by id and clears them again on unbind. Each
 * lookup is required, so a missing id or a view of the wrong type fails the bind with the quoted
 * field name in the message.
 */
package com.garsato.widget.gift;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewStub;
import android.widget.LinearLayout;

import butterknife.Unbinder;

import com.garsato.R;

import butterknife.internal.Utils;

public class CustomGiftView_ViewBinding implements Unbinder {
    private CustomGiftView target;

    public CustomGiftView_ViewBinding(CustomGiftView target, View source) {
        this.target = target;

        target.mViewPager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'mViewPager'", ViewPager.class);
        target.mTabLayout = Utils.findRequiredViewAsType(source, R.id.tab_layout, "field 'mTabLayout'", TabLayout.class);
        target.mLayoutGiftList = Utils.findRequiredViewAsType(source, R.id.ll_gift_list, "field 'mLayoutGiftList'", LinearLayout.class);
        target.mVsGiftSelect = Utils.findRequiredViewAsType(source, R.id.vs_gift_select, "field 'mVsGiftSelect'", ViewStub.class);
        target.mVsGiftViewHeader = Utils.findRequiredViewAsType(source, R.id.custom_gift_view_vs_header, "field 'mVsGiftViewHeader'", ViewStub.class);
        target.mLayoutRoot = Utils.findRequiredViewAsType(source, R.id.custom_gift_view_ll_root, "field 'mLayoutRoot'", LinearLayout.class);
    }

    @Override
    public void unbind() {
        CustomGiftView target = this.target;
        // Nulling the target on the first call makes a second unbind throw instead of clearing
        // twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Clearing the fields drops the view references that the custom view holds.
        target.mViewPager = null;
        target.mTabLayout = null;
        target.mLayoutGiftList = null;
        target.mVsGiftSelect = null;
        target.mVsGiftViewHeader = null;
        target.mLayoutRoot = null;
    }
}
