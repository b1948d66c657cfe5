/*
 * Connects EntertainmentSelectActivity to its layout. The constructor looks up each annotated view
 * by ID in the given root, casts it to the field's type and assigns it. It also gives the four
 * clickable views listeners that forward to the activity's onClick. The quoted field and method
 * names appear in the error raised when a required view is missing or has the wrong type. unbind
 * reverses all of this once, and the target reference doubles as the bound flag.
 */
package com.garsato.ui.maidmode;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;

import com.garsato.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class EntertainmentSelectActivity_ViewBinding implements Unbinder {
    /**
     * Non-null exactly while bound; unbind clears it before anything else, so a second call
     * throws.
     */
    private EntertainmentSelectActivity target;

    /**
     * The clickable views are kept so that unbind can detach their listeners.
     */
    private View viewBack;
    private View viewJokes;
    private View viewStrangeNews;
    private View viewRenew;

    public EntertainmentSelectActivity_ViewBinding(EntertainmentSelectActivity target, View source) {
        this.target = target;

        View view;
        view = Utils.findRequiredView(source, R.id.ib_back, "field 'mBtnBack' and method 'onClick'");
        target.mBtnBack = Utils.castView(view, R.id.ib_back, "field 'mBtnBack'", ImageButton.class);
        viewBack = view;
        // The debouncing listener filters out taps that come in quick succession before calling
        // onClick, which then branches on the view ID.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        // Views with no click handler are found and type-checked in a single call.
        target.mTxtMainTitle = Utils.findRequiredViewAsType(source, R.id.tv_main_title, "field 'mTxtMainTitle'", TextView.class);
        target.mTxtSubtitle = Utils.findRequiredViewAsType(source, R.id.tv_subtitle, "field 'mTxtSubtitle'", TextView.class);
        target.mTxtNPCContent = Utils.findRequiredViewAsType(source, R.id.npc_bubble_tv_content, "field 'mTxtNPCContent'", TextView.class);
        view = Utils.findRequiredView(source, R.id.btn_jokes, "field 'mBtnJokes' and method 'onClick'");
        target.mBtnJokes = Utils.castView(view, R.id.btn_jokes, "field 'mBtnJokes'", Button.class);
        viewJokes = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        target.mLayoutExpireTime = Utils.findRequiredViewAsType(source, R.id.ll_expire_time, "field 'mLayoutExpireTime'", LinearLayout.class);
        target.mTxtExpireTime = Utils.findRequiredViewAsType(source, R.id.tv_expire_time, "field 'mTxtExpireTime'", TextView.class);
        view = Utils.findRequiredView(source, R.id.btn_renew, "field 'mBtnRenew' and method 'onClick'");
        target.mBtnRenew = Utils.castView(view, R.id.btn_renew, "field 'mBtnRenew'", Button.class);
        viewRenew = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_strange_news, "field 'mBtnStrangeNews' and method 'onClick'");
        target.mBtnStrangeNews = Utils.castView(view, R.id.btn_strange_news, "field 'mBtnStrangeNews'", Button.class);
        viewStrangeNews = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
    }

    @Override
    public void unbind() {
        EntertainmentSelectActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mBtnBack = null;
        target.mTxtMainTitle = null;
        target.mTxtSubtitle = null;
        target.mTxtNPCContent = null;
        target.mBtnJokes = null;
        target.mLayoutExpireTime = null;
        target.mTxtExpireTime = null;
        target.mBtnRenew = null;
        target.mBtnStrangeNews = null;

        // Listeners are removed as well as the fields cleared, because the views may outlive this
        // binding and would otherwise still call into the activity.
        viewBack.setOnClickListener(null);
        viewBack = null;
        viewJokes.setOnClickListener(null);
        viewJokes = null;
        viewRenew.setOnClickListener(null);
        viewRenew = null;
        viewStrangeNews.setOnClickListener(null);
        viewStrangeNews = null;
    }
}
