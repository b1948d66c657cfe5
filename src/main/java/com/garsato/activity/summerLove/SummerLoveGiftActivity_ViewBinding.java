/*
 * Binds the gift screen's views and click handlers to the activity. The constructor looks up the
 * root layout, count labels, grid and three tappable views, and stores each one in the activity's
 * fields. The back, taohuo and buy views each get a listener that forwards the click to the
 * activity's single onClick, which switches on the view id. The tappable views are also kept here
 * so unbind can detach their listeners after clearing the activity fields.
 */
package com.garsato.activity.summerLove;

import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import com.garsato.activity.R;

import butterknife.internal.Utils;

public class SummerLoveGiftActivity_ViewBinding implements Unbinder {
    private SummerLoveGiftActivity target;

    private View viewBack;
    private View viewTaohuo;
    private View viewBuy;

    public SummerLoveGiftActivity_ViewBinding(SummerLoveGiftActivity target, View source) {
        this.target = target;

        View view;
        // Required lookups fail at bind time when the id is missing or has another view type,
        // rather than leaving a null field.
        target.mLayoutRoot = Utils.findRequiredViewAsType(source, R.id.cl_root, "field 'mLayoutRoot'", ConstraintLayout.class);
        // Each tappable view is looked up once as a plain View, so the same instance serves the
        // typed field cast and the stored reference that unbind uses to remove the listener.
        view = Utils.findRequiredView(source, R.id.iv_back, "field 'mImgBack' and method 'onClick'");
        target.mImgBack = Utils.castView(view, R.id.iv_back, "field 'mImgBack'", ImageView.class);
        viewBack = view;
        view.setOnClickListener(new BackClickListener(target));
        view = Utils.findRequiredView(source, R.id.btn_taohuo, "field 'mBtnTaohuo' and method 'onClick'");
        target.mBtnTaohuo = Utils.castView(view, R.id.btn_taohuo, "field 'mBtnTaohuo'", Button.class);
        viewTaohuo = view;
        view.setOnClickListener(new TaohuoClickListener(target));
        target.mTxtFreeCount = Utils.findRequiredViewAsType(source, R.id.tv_free_count, "field 'mTxtFreeCount'", TextView.class);
        target.mTxtPaidCount = Utils.findRequiredViewAsType(source, R.id.tv_paid_count, "field 'mTxtPaidCount'", TextView.class);
        view = Utils.findRequiredView(source, R.id.btn_buy, "field 'mBtnBuyCount' and method 'onClick'");
        target.mBtnBuyCount = Utils.castView(view, R.id.btn_buy, "field 'mBtnBuyCount'", Button.class);
        viewBuy = view;
        view.setOnClickListener(new BuyClickListener(target));
        target.mGridView = Utils.findRequiredViewAsType(source, R.id.gv_gift, "field 'mGridView'", GridView.class);
    }

    @Override
    public void unbind() {
        SummerLoveGiftActivity target = this.target;
        // A null target means the bindings were already cleared, so a repeat call throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mLayoutRoot = null;
        target.mImgBack = null;
        target.mBtnTaohuo = null;
        target.mTxtFreeCount = null;
        target.mTxtPaidCount = null;
        target.mBtnBuyCount = null;
        target.mGridView = null;

        // The listeners hold the activity, so they are removed from the stored views to stop those
        // views from reaching it.
        viewBack.setOnClickListener(null);
        viewBack = null;
        viewTaohuo.setOnClickListener(null);
        viewTaohuo = null;
        viewBuy.setOnClickListener(null);
        viewBuy = null;
    }

    /**
     * Each listener passes the tapped view through unchanged, so onClick can tell the three
     * sources apart by id.
     */
    private static class BackClickListener implements View.OnClickListener {

        private final SummerLoveGiftActivity target;

        public BackClickListener(SummerLoveGiftActivity target) {
            this.target = target;
        }

        @Override
        public void onClick(View p0) {
            this.target.onClick(p0);
        }

    }

    private static class TaohuoClickListener implements View.OnClickListener {

        private final SummerLoveGiftActivity target;

        public TaohuoClickListener(SummerLoveGiftActivity target) {
            this.target = target;
        }

        @Override
        public void onClick(View p0) {
            this.target.onClick(p0);
        }

    }

    private static class BuyClickListener implements View.OnClickListener {

        private final SummerLoveGiftActivity target;

        public BuyClickListener(SummerLoveGiftActivity target) {
            this.target = target;
        }

        @Override
        public void onClick(View p0) {
            this.target.onClick(p0);
        }

    }
}
