/*
 * Shows a three-tab achievement dialog whose badge, card and wish pages are child fragments
 * swapped inside one container. After the view is created and the buttons are bound, initFragments
 * builds the three pages in a fixed order and adds only the first. selectTab later hides the
 * current page and either shows the chosen one or adds it the first time, all through the child
 * fragment manager. currentTab and the fragments list are shared by both methods, so initFragments
 * must run before any tab click. The close button dismisses the dialog captured in initDialog.
 */
package com.garsato.activity.summerLove.achievement;

import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.garsato.activity.R;
import com.garsato.base.BaseDialogFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Dialog：成就界面【暑假恋爱功能】
 */

public class AchievementDialog extends BaseDialogFragment {

    // Dialog
    private Dialog dialog;

    // Fragments
    private List<Fragment> fragments;
    // 当前展示的Fragment，0-徽章，1-集卡，2-愿望
    private int currentTab;
    // 用于显示Fragment的FragmentManager
    private FragmentManager fragmentManager;

    // 三个展示页的切换按钮
    @BindView(R.id.summer_love_dialog_achievement_ib_badge)
    ImageButton mBtnBadge;
    @BindView(R.id.summer_love_dialog_achievement_ib_card)
    ImageButton mBtnCard;
    @BindView(R.id.summer_love_dialog_achievement_ib_wish)
    ImageButton mBtnWish;
    // 关闭按钮
    @BindView(R.id.summer_love_achievement_dialog_ib_close)
    ImageButton mBtnClose;

    public AchievementDialog() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_summer_love_achievement, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding must happen before initFragments and any selectTab call, since selectTab changes
        // the backgrounds of the three tab buttons.
        ButterKnife.bind(this, view);
        // Captures the hosting dialog once so the close button can dismiss it later.
        initDialog();
        initFragments();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * 初始化Dialog
     */
    private void initDialog() {
        this.dialog = getDialog();
    }

    /**
     * 初始化要展示的Fragment，默认展示徽章Fragment
     */
    private void initFragments() {
        // Starts on the badge page, matching the single fragment added below; selectTab compares
        // against this value, so clicking the badge tab first does nothing.
        currentTab = 0;

        fragments = new ArrayList<>();
        Fragment budgeFragment = new BudgeFragment();
        Fragment cardFragment = new CardFragment();
        Fragment wishFragment = new WishFragment();
        // Insertion order fixes the index that selectTab and onClick use: 0 badge, 1 card, 2 wish.
        fragments.add(budgeFragment);
        fragments.add(cardFragment);
        fragments.add(wishFragment);

        // The child fragment manager keeps the pages tied to this dialog's lifecycle and is reused
        // by every selectTab call.
        fragmentManager = this.getChildFragmentManager();
        // Only the badge page is added now; the card and wish pages are added on first selection,
        // so their views are created only when first opened.
        fragmentManager.beginTransaction()
                .add(R.id.fl_container, budgeFragment)
                .show(budgeFragment)
                .commit();
    }

    /**
     * 显示某个Fragment
     * @param tabNum 三页Fragment的index
     */
    private void selectTab(int tabNum) {
        // Re-selecting the visible tab returns early, skipping the background changes and an empty
        // transaction.
        if (currentTab == tabNum) {
            return;
        }

        // Backgrounds are set by hand for each index; a tabNum outside 0..2 skips this switch, and
        // fragments.get below would then throw IndexOutOfBoundsException.
        switch (tabNum) {
            case 0:
                mBtnBadge.setBackgroundResource(R.drawable.summer_love_achievement_dialog_btn_checked_bg);
                mBtnCard.setBackgroundResource(R.drawable.summer_love_achievement_dialog_btn_unchecked_bg_shape);
                mBtnWish.setBackgroundResource(R.drawable.summer_love_achievement_dialog_btn_unchecked_bg_shape);
                break;
            case 1:
                mBtnBadge.setBackgroundResource(R.drawable.summer_love_achievement_dialog_btn_unchecked_bg_shape);
                mBtnCard.setBackgroundResource(R.drawable.summer_love_achievement_dialog_btn_checked_bg);
                mBtnWish.setBackgroundResource(R.drawable.summer_love_achievement_dialog_btn_unchecked_bg_shape);
                break;
            case 2:
                mBtnBadge.setBackgroundResource(R.drawable.summer_love_achievement_dialog_btn_unchecked_bg_shape);
                mBtnCard.setBackgroundResource(R.drawable.summer_love_achievement_dialog_btn_unchecked_bg_shape);
                mBtnWish.setBackgroundResource(R.drawable.summer_love_achievement_dialog_btn_checked_bg);
                break;
        }

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // The hide uses the old currentTab, so currentTab may only be updated after this
        // transaction is built.
        transaction.hide(fragments.get(currentTab));

        Fragment targetFragment = fragments.get(tabNum);
        // Pages that were added once are kept and only hidden, so their views and loaded data
        // survive switching; e.g. badge→card→badge adds the card page once, then shows the
        // existing badge page again.
        if (targetFragment.isAdded()) {
            transaction.show(targetFragment);
        } else {
            transaction.add(R.id.fl_container, targetFragment).show(targetFragment);
        }
        transaction.commit();

        // Updated last, so it always names the page this transaction made visible.
        currentTab = tabNum;
    }

    @OnClick({R.id.summer_love_dialog_achievement_ib_badge,
            R.id.summer_love_dialog_achievement_ib_card,
            R.id.summer_love_dialog_achievement_ib_wish,
            R.id.summer_love_achievement_dialog_ib_close})
    public void onClick(View view) {
        // Each button id maps to a fixed index that matches the list order in initFragments.
        switch (view.getId()){
            case R.id.summer_love_dialog_achievement_ib_badge:
                selectTab(0);
                break;
            case R.id.summer_love_dialog_achievement_ib_card:
                selectTab(1);
                break;
            case R.id.summer_love_dialog_achievement_ib_wish:
                selectTab(2);
                break;
            case R.id.summer_love_achievement_dialog_ib_close:
                dialog.dismiss();
                break;
        }
    }

}
