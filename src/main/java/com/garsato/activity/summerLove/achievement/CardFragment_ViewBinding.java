/*
 * Binds CardFragment's root layout, exchange button, star and exchange-value texts, pager and
 * arrow buttons into its fields, and attaches a click listener to each of the three buttons. The
 * three button views are also kept here so unbind can detach their listeners after clearing the
 * target's fields. Binding must finish before the later steps of onViewCreated, which use the
 * pager and the left button. unbind may run only once.
 */
package com.garsato.activity.summerLove.achievement;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;

import com.garsato.activity.R;

import butterknife.internal.Utils;

public class CardFragment_ViewBinding implements Unbinder {
    private CardFragment target;

    private View viewExchange;
    private View viewLeft;
    private View viewRight;

    public CardFragment_ViewBinding(final CardFragment target, View source) {
        this.target = target;

        View view;
        // Views without click handling use findRequiredViewAsType, which looks up and casts in one
        // step. The buttons use findRequiredView and then castView, so the uncast view can carry
        // the listener.
        target.mLayoutRoot = Utils.findRequiredViewAsType(source, R.id.rl_root, "field 'mLayoutRoot'", RelativeLayout.class);
        view = Utils.findRequiredView(source, R.id.btn_exchange, "field 'mBtnExchange' and method 'onClick'");
        target.mBtnExchange = Utils.castView(view, R.id.btn_exchange, "field 'mBtnExchange'", Button.class);
        viewExchange = view;
        // Each button gets its own listener, built from this binding and the fragment.
        view.setOnClickListener(new ExchangeClickListener(this, target));
        target.mTxtStarCount = Utils.findRequiredViewAsType(source, R.id.tv_star_count, "field 'mTxtStarCount'", TextView.class);
        target.mTxtExchangeValue = Utils.findRequiredViewAsType(source, R.id.tv_exchange_value, "field 'mTxtExchangeValue'", TextView.class);
        target.mPagerCard = Utils.findRequiredViewAsType(source, R.id.pager_card, "field 'mPagerCard'", ViewPager.class);
        view = Utils.findRequiredView(source, R.id.ib_left, "field 'mBtnLeft' and method 'onClick'");
        target.mBtnLeft = Utils.castView(view, R.id.ib_left, "field 'mBtnLeft'", ImageButton.class);
        viewLeft = view;
        view.setOnClickListener(new LeftClickListener(this, target));
        view = Utils.findRequiredView(source, R.id.ib_right, "field 'mBtnRight' and method 'onClick'");
        target.mBtnRight = Utils.castView(view, R.id.ib_right, "field 'mBtnRight'", ImageButton.class);
        viewRight = view;
        view.setOnClickListener(new RightClickListener(this, target));
    }

    public void unbind() {
        CardFragment target = this.target;
        // A repeated unbind throws, because the first call already nulled target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mLayoutRoot = null;
        target.mBtnExchange = null;
        target.mTxtStarCount = null;
        target.mTxtExchangeValue = null;
        target.mPagerCard = null;
        target.mBtnLeft = null;
        target.mBtnRight = null;

        viewExchange.setOnClickListener(null);
        viewExchange = null;

        viewLeft.setOnClickListener(null);
        viewLeft = null;

        viewRight.setOnClickListener(null);
        viewRight = null;
    }
}
