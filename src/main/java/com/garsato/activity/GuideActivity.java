/*
 * Shows a one-time guide of six inflated pages in a ViewPager, with a row of dots marking the
 * current page. initData creates the empty page list and stores IsNewComer as false in the
 * robot_talk preferences; initViews fills the list, sets the adapter and highlights the first dot.
 * Each page selection redraws the dots through updateDots, and a click on the button of the last
 * page opens IndexActivity and closes the guide.
 */
package com.garsato.activity;

import com.garsato.ui.IndexActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends BaseActivity {

	private LinearLayout dotLayout;
	private ImageView[] pageDots;
	private ViewPager viewPager;
	private List<View> pageViews;

	/**
	 * Resets every dot to unfocused and then marks the one at position, reading the dots again
	 * from dotLayout's children, which must be at least as many as the pages; selecting page 2 of
	 * 6 leaves dots 0, 1, 3, 4 and 5 unfocused.
	 */
	private void updateDots(int position) {
		for (int i = 0; i < pageViews.size(); i++) {
			pageDots[i] = (ImageView) dotLayout.getChildAt(i);
			pageDots[i].setImageResource(R.drawable.page_unfocused);
		}
		pageDots[position].setImageResource(R.drawable.page_focused);
	}

	class GuidePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return pageViews != null ? pageViews.size() : 0;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View pageView = pageViews.get(position);
			// 仅在最后一个界面添加点击事件
			if (position == (pageViews.size() - 1)) {
				// Only the last page's nci_btn gets a listener, and onViewClick handles every
				// click the same way, so that button is the only view here that leads to
				// IndexActivity.
				pageView.findViewById(R.id.nci_btn).setOnClickListener(
						GuideActivity.this);
			}
			viewPager.addView(pageView);
			return pageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object view) {
			// Pages live in pageViews and are never re-inflated, so each one must be detached here
			// before instantiateItem can add the same instance again, since a view with a parent
			// cannot be added twice.
			container.removeView((View) view);
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// The page objects are the views themselves, so an identity check is enough.
			return arg0 == arg1;
		}
	}

	@Override
	protected void initLayout() {
		setContentView(R.layout.activity_guide);
	}

	@Override
	protected void onViewClick(View v) {
		startActivity(new Intent(this, IndexActivity.class));
		finish();
	}

	@Override
	protected void initData() {
		pageViews = new ArrayList<View>();
		
		// 禁用
		SharedPreferences prefs = getSharedPreferences("robot_talk",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		// commit writes synchronously, so the flag is stored before the guide pages are built.
		editor.putBoolean("IsNewComer", false);
		editor.commit();
	}

	@Override
	protected void initViews() {
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		LayoutInflater inflater = LayoutInflater.from(this);
		pageViews.add(inflater.inflate(R.layout.newcomerimage, null));
		pageViews.add(inflater.inflate(R.layout.newcomerimage_two, null));
		pageViews.add(inflater.inflate(R.layout.newcomerimage_three, null));
		pageViews.add(inflater.inflate(R.layout.newcomerimage_four, null));
		pageViews.add(inflater.inflate(R.layout.newcomerimage_five, null));
		pageViews.add(inflater.inflate(R.layout.newcomerimage_six, null));
		GuidePagerAdapter pagerAdapter = new GuidePagerAdapter();
		viewPager.setAdapter(pagerAdapter);
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageSelected(int position) {
				updateDots(position);
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}

		});
		dotLayout = (LinearLayout) findViewById(R.id.ll);
		// The dot array is sized from the six pages, and dotLayout must hold at least that many
		// ImageView children for the indexing and casts below.
		pageDots = new ImageView[pageViews.size()];
		for (int i = 0; i < pageViews.size(); i++) {
			pageDots[i] = (ImageView) dotLayout.getChildAt(i);
			pageDots[i].setImageResource(R.drawable.page_unfocused);
		}
		pageDots[0].setImageResource(R.drawable.page_focused);
	}

}
