/*
 * Feeds a ViewPager from two parallel lists, one fragment and one title per page. Both lists are
 * held by reference, so edits to the caller's lists show after notifyDataSetChanged.
 */
package unnamed;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import java.util.List;

public class TabPagerAdapter extends FragmentPagerAdapter {
    private List<Fragment> fragments;
    private List<String> titles;

    public TabPagerAdapter(FragmentManager fragmentManager, List<Fragment> fragments, List<String> titles) {
        super(fragmentManager);
        this.fragments = fragments;
        this.titles = titles;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // titles needs at least as many entries as fragments, because the page count comes from
        // fragments alone.
        return titles.get(position);
    }

    @Override
    public Fragment getItem(int i) {
        return fragments.get(i);
    }

    @Override
    public int getCount() {
        //FragmentPagerAdapter类中的方法　用来确定要显示Item的数量
        return fragments.size();
    }

    /**
     * Leaving out the super call keeps each page's fragment attached after it scrolls out of
     * range.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // 不销毁 Fragment
    }

    //用来确定notifyDataSetChanged方法是否需要重新加载这个View或Item(实现动态加载关键)
    @Override
    public int getItemPosition(Object object) {
        //PagerAdapter中的一个方法　默认返回值是POSITION_UNCHANGED 表示位置不改变 不会重新加载
        //而POSITION_NONE 代表需要重新加载
        return POSITION_NONE;
    }

}
