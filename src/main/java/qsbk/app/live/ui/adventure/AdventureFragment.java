package qsbk.app.live.ui.adventure;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;

import com.qiushibaike.statsdk.StatSdk;

import java.util.ArrayList;
import java.util.List;

import qsbk.app.core.utils.DeviceUtils;
import qsbk.app.core.ui.base.BaseFragment;
import qsbk.app.live.R;

/**
 * Label strip above a pager of AdventureListFragment pages. Tapping a label moves the pager, and
 * swiping the pager highlights the label.
 */
public class AdventureFragment extends BaseFragment implements ViewPager.OnPageChangeListener {
	private static final String TAG = "AdventureFragment";

	private AdventureLabelAdapter mAdapter;
	private RecyclerView mRecycerView;
	private List<String> mItems = new ArrayList<String>();
	private ViewPager mPager;
	private AdventurePagerAdapter mPagerAdapter;

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_adventure;
	}

	@Override
	protected void initView() {
		// The label order matches the page position each list uses for its filter: 0 shows all, 1
		// odd author ids, 2 even author ids.
		mItems.clear();
		mItems.add("推荐");
		mItems.add("甜美软妹");
		mItems.add("可盐可甜");

		mAdapter = new AdventureLabelAdapter(getActivity(), mItems);
		mAdapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				mPager.setCurrentItem(position);
			}
		});

		mRecycerView = (RecyclerView) findViewById(R.id.labels);
		mRecycerView.setAdapter(mAdapter);
		mRecycerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));

		// The child fragment manager ties the pages' lifetime to this fragment rather than to the
		// activity.
		mPagerAdapter = new AdventurePagerAdapter(getChildFragmentManager());

		mPager = (ViewPager) findViewById(R.id.pager);
		mPager.setAdapter(mPagerAdapter);
		// With the limit at 2, the three pages stay created once the first one is shown.
		mPager.setOffscreenPageLimit(2);
		mPager.addOnPageChangeListener(this);
	}

	@Override
	protected void initData() {
		StatSdk.getInstance().setDeviceId(DeviceUtils.getDeviceId(true));
	}

	/**
	 * @param state The new scroll state.
	 * @see ViewPager#SCROLL_STATE_IDLE
	 * @see ViewPager#SCROLL_STATE_DRAGGING
	 * @see ViewPager#SCROLL_STATE_SETTLING
	 */
	@Override
	public void onPageScrollStateChanged(int state) {

	}

	/**
	 * This method will be invoked when the current page is scrolled, either as part
	 * of a programmatically initiated smooth scroll or a user initiated touch scroll.
	 *
	 * @param position             Position index of the first page currently being displayed.
	 *                             Page position+1 will be visible if positionOffset is nonzero.
	 * @param positionOffset       Value from [0, 1) indicating the offset from the page at position.
	 * @param positionOffsetPixels Value in pixels indicating the offset from position.
	 */
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	/**
	 * This method will be invoked when a new page becomes selected. Animation is not
	 * necessarily complete.
	 *
	 * @param position Position index of the new selected page.
	 */
	@Override
	public void onPageSelected(int position) {
		// Keeps the highlighted label in step with swipes, not only with label taps.
		mAdapter.setItemSelected(position);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private class AdventurePagerAdapter extends FragmentStatePagerAdapter {

		public AdventurePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return AdventureListFragment.newInstance(position);
		}

		@Override
		public int getCount() {
			// Never returns zero, so with no labels the pager still shows one unfiltered page.
			return mItems.size() > 1 ? mItems.size() : 1;
		}
	}

}
