package qsbk.app.live.ui.user;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;

import java.util.List;

import qsbk.app.core.model.Adventure;

/** One UserPageFragment per adventure of the vertical pager. */
public class AdventurePagerAdapter extends FragmentStatePagerAdapter {
    private final ViewPager mViewPager;
    private final List<Adventure> mItems;

    public AdventurePagerAdapter(FragmentManager fm, ViewPager viewPager, List<Adventure> items) {
        super(fm);
        mViewPager = viewPager;
        mItems = items;
    }

    @Override
    public Fragment getItem(int position) {
        return UserPageFragment.newInstance(mItems.get(position), position);
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    public int getRealDataCount() {
        return mItems.size();
    }

    /** Pages are rebuilt on a data change, except the one showing. */
    @Override
    public int getItemPosition(Object object) {
        Fragment fragment = (Fragment) object;
        int position = fragment.getArguments() != null ? fragment.getArguments().getInt("position", -1) : -1;
        return position == mViewPager.getCurrentItem() ? POSITION_UNCHANGED : POSITION_NONE;
    }
}
