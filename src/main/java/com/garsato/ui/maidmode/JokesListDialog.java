/*
 * Dialog anchored to the bottom of the screen that lists jokes in three tabs, one list fragment
 * per category, opening on the tab of the joke currently being read. Arguments are read and the
 * fragments built in onViewCreated before the pager is set up, because initViewPager needs both
 * lists and the normalised type. The dialog slides in from the bottom. It closes on an outside
 * touch, on a tap on its root layout, or when a ChooseJokeEvent arrives from the event bus.
 */
package com.garsato.ui.maidmode;

import android.app.Dialog;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.garsato.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.BaseDialogFragment;
import unnamed.ChooseJokeEvent;
import unnamed.WindowUtils;
import unnamed.TabPagerAdapter;
import unnamed.ViewUtils;

public class JokesListDialog extends BaseDialogFragment {

    @BindView(R.id.cl_root) ConstraintLayout mLayoutRoot;
    @BindView(R.id.ll_main) LinearLayout mLayoutMain;
    @BindView(R.id.viewPager) ViewPager mViewPager;
    @BindView(R.id.tabLayout) TabLayout mTabLayout;

    /**
     * Category of the joke in progress, or an empty string when none was passed; jokeNum is then
     * 0, the default for a missing field or key.
     */
    private String jokeType;
    private int jokeNum;

    /**
     * Parallel lists: index i of tabTitles labels the fragment at index i, and the order routine,
     * fun, wonderful matches the pager positions chosen in initViewPager.
     */
    private List<String> tabTitles;
    private List<Fragment> fragments;

    @Override
    protected boolean usesEventBus() {
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.enter_mm_joke_list_dialog, container, false);
        ButterKnife.bind(this, view);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initArguments();
        initViewPager();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Gravity is set in onStart, after the base class has started the dialog and its window is
        // in place.
        WindowUtils.setGravity(getDialog(), Gravity.BOTTOM);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setWindowAnimations(R.style.DialogBottomAnimation);
        }

        dialog.setCanceledOnTouchOutside(true);

        return dialog;
    }

    private void initArguments() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            jokeType = arguments.getString("current_joke_type");
            jokeNum = arguments.getInt("current_joke_num");
        }

        // Replacing null with an empty string keeps the string switch in initViewPager from
        // throwing.
        if (jokeType == null) {
            jokeType = "";
        }

        tabTitles = new ArrayList<>();
        fragments = new ArrayList<>();

        tabTitles.add("套路类");
        tabTitles.add("搞笑类");
        tabTitles.add("奇葩类");

        // Only the tab whose type matches the current one gets current_joke_num. For example, type
        // fun with number 12 puts 12 in the second bundle only, and the other two lists get no
        // number.
        Bundle bundle1 = new Bundle();
        bundle1.putString("joke_type", "routine");
        if ("routine".equals(jokeType)) {
            bundle1.putInt("current_joke_num", jokeNum);
        }
        JokesListFragment fragment1 = new JokesListFragment();
        fragment1.setArguments(bundle1);

        Bundle bundle2 = new Bundle();
        bundle2.putString("joke_type", "fun");
        if ("fun".equals(jokeType)) {
            bundle2.putInt("current_joke_num", jokeNum);
        }
        JokesListFragment fragment2 = new JokesListFragment();
        fragment2.setArguments(bundle2);

        Bundle bundle3 = new Bundle();
        bundle3.putString("joke_type", "wonderful");
        if ("wonderful".equals(jokeType)) {
            bundle3.putInt("current_joke_num", jokeNum);
        }
        JokesListFragment fragment3 = new JokesListFragment();
        fragment3.setArguments(bundle3);

        fragments.add(fragment1);
        fragments.add(fragment2);
        fragments.add(fragment3);
    }

    private void initViewPager() {
        ViewUtils.installTouchListener(mLayoutMain);

        // The child fragment manager keeps the list pages owned by this dialog rather than by the
        // host activity.
        TabPagerAdapter tabPagerAdapter = new TabPagerAdapter(this.getChildFragmentManager(), fragments, tabTitles);
        mViewPager.setAdapter(tabPagerAdapter);
        mTabLayout.setupWithViewPager(mViewPager);

        // An unknown or empty type matches no case and leaves the pager on its first page.
        switch (jokeType) {
            case "routine":
                mViewPager.setCurrentItem(0);
                break;
            case "fun":
                mViewPager.setCurrentItem(1);
                break;
            case "wonderful":
                mViewPager.setCurrentItem(2);
                break;
            default:
                break;
        }
    }

    @OnClick(R.id.cl_root)
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cl_root:
                dismiss();
                break;
            default:
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChooseJokeEvent(ChooseJokeEvent chooseJokeEvent) {
        dismiss();
    }
}
