/*
 * Looks up the dialog's four image buttons in the inflated view, stores them in
 * AchievementDialog's fields and attaches a click listener to each one. It also keeps the views
 * themselves so unbind can detach the listeners. The constructor must run before the dialog
 * touches any button. unbind clears the target's fields and every listener, and it may be called
 * only once.
 */
package com.garsato.activity.summerLove.achievement;

import android.view.View;
import android.widget.ImageButton;

import butterknife.Unbinder;

import com.garsato.activity.R;

import butterknife.internal.Utils;

public class AchievementDialog_ViewBinding implements Unbinder {
    private AchievementDialog target;

    private View viewClose;
    private View viewBadge;
    private View viewCard;
    private View viewWish;

    public AchievementDialog_ViewBinding(final AchievementDialog target, View source) {
        this.target = target;

        View view;
        // The description string names the field and method that need this id, and it appears in
        // the failure raised when the layout lacks the view; the close button is bound both as a
        // field and for onClick.
        view = Utils.findRequiredView(source, R.id.summer_love_achievement_dialog_ib_close, "field 'mBtnClose' and method 'onClick'");
        target.mBtnClose = Utils.castView(view, R.id.summer_love_achievement_dialog_ib_close, "field 'mBtnClose'", ImageButton.class);
        // The raw view is kept apart from the target field so unbind can remove its listener even
        // after the target's fields are nulled.
        viewClose = view;
        view.setOnClickListener(new CloseClickListener(this, target));
        view = Utils.findRequiredView(source, R.id.summer_love_dialog_achievement_ib_badge, "field 'mBtnBadge' and method 'onClick'");
        target.mBtnBadge = Utils.castView(view, R.id.summer_love_dialog_achievement_ib_badge, "field 'mBtnBadge'", ImageButton.class);
        viewBadge = view;
        view.setOnClickListener(new BadgeClickListener(this, target));
        view = Utils.findRequiredView(source, R.id.summer_love_dialog_achievement_ib_card, "field 'mBtnCard' and method 'onClick'");
        target.mBtnCard = Utils.castView(view, R.id.summer_love_dialog_achievement_ib_card, "field 'mBtnCard'", ImageButton.class);
        viewCard = view;
        view.setOnClickListener(new CardClickListener(this, target));
        view = Utils.findRequiredView(source, R.id.summer_love_dialog_achievement_ib_wish, "field 'mBtnWish' and method 'onClick'");
        target.mBtnWish = Utils.castView(view, R.id.summer_love_dialog_achievement_ib_wish, "field 'mBtnWish'", ImageButton.class);
        viewWish = view;
        view.setOnClickListener(new WishClickListener(this, target));
    }

    public void unbind() {
        AchievementDialog target = this.target;
        // A second unbind finds target already null and throws, so callers must unbind exactly
        // once.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Clearing fields before listeners is harmless here, because listeners are detached
        // through the saved view references rather than through the target.
        target.mBtnClose = null;
        target.mBtnBadge = null;
        target.mBtnCard = null;
        target.mBtnWish = null;

        viewClose.setOnClickListener(null);
        viewClose = null;

        viewBadge.setOnClickListener(null);
        viewBadge = null;

        viewCard.setOnClickListener(null);
        viewCard = null;

        viewWish.setOnClickListener(null);
        viewWish = null;
    }
}
