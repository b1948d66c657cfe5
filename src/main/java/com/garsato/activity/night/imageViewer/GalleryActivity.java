/*
 * Shows a list of images full screen in a swipeable pager, opening on the image whose URL came
 * with the launching Intent. readIntent fills imageItems and selectedIndex, then setupViewPager
 * builds the adapter from them. Each page is an ImageViewerFragment that gets its URL through
 * fragment arguments. Back, or a call to supportFinishAfterTransition, goes through returnResult,
 * which returns the URL of the page on screen as "backImgUrl" and finishes with the transition.
 */
package com.garsato.activity.night.imageViewer;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garsato.activity.R;
import com.garsato.activity.night.ImageItem;
import com.garsato.util.CommonUtils;

import java.util.ArrayList;

public class GalleryActivity extends AppCompatActivity {

    @BindView(R.id.view_pager)
    ViewPager mViewPager;

    /**
     * Filled only by readIntent; when it is null or empty, setupViewPager builds no adapter and
     * returnResult sends no URL.
     */
    ArrayList<ImageItem> imageItems;

    private int selectedIndex = 0;

    GalleryPagerAdapter pagerAdapter;

    private void readIntent() {
        Intent intent = getIntent();
        String selectedImgUrl = intent.getStringExtra("selectedImgUrl");
        imageItems = intent.getParcelableArrayListExtra("unlockedParceImgUrls");
        // The loop does not stop at a match, so if several items share the selected URL the last
        // one wins; with no match selectedIndex stays 0. Example: URLs a, b, a with a selected
        // gives index 2.
        for (int i = 0; i < imageItems.size(); i++) {
            if (selectedImgUrl.equals(imageItems.get(i).getUrl())) {
                selectedIndex = i;
            }
        }
    }

    private void setupViewPager() {
        if (imageItems == null || imageItems.isEmpty()) {
            return;
        }
        pagerAdapter = new GalleryPagerAdapter();
        mViewPager.setPageMargin(CommonUtils.dpToPx(this, 30));
        mViewPager.setAdapter(pagerAdapter);
        // Must follow setAdapter, because ViewPager ignores setCurrentItem while it has no
        // adapter.
        mViewPager.setCurrentItem(selectedIndex);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setEnterSharedElementCallback(new GallerySharedElementCallback(this));
        }
    }

    private void returnResult() {
        Intent mIntent = new Intent();
        if (imageItems != null && !imageItems.isEmpty()) {
            mIntent.putExtra("backImgUrl", imageItems.get(mViewPager.getCurrentItem()).getUrl());
        }
        setResult(RESULT_OK, mIntent);
        // Calls the superclass version directly, because calling the overridden one would loop
        // back into returnResult.
        super.supportFinishAfterTransition();
    }

    @Override
    public void supportFinishAfterTransition() {
        returnResult();
    }

    /**
     * Back goes through the same path as supportFinishAfterTransition(), so the result is set
     * either way.
     */
    @Override
    public void onBackPressed() {
        // super.onBackPressed() is not called; returnResult finishes the activity itself.
        returnResult();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.night_image_viewer_activity);
        ButterKnife.bind(this);
        c();
        // readIntent must run before setupViewPager, which reads imageItems and selectedIndex; the
        // bind above supplies mViewPager.
        readIntent();
        setupViewPager();
    }


    /**
     * Builds pages lazily, one new ImageViewerFragment per position, and remembers the page
     * currently on screen.
     */
    class GalleryPagerAdapter extends FragmentStatePagerAdapter {

       private ImageViewerFragment currentFragment;

        GalleryPagerAdapter() {
            super(getSupportFragmentManager());
        }

        @Override
        public Fragment getItem(int position) {
            ImageViewerFragment fragment = new ImageViewerFragment();
            String imageUrl = imageItems.get(position).getUrl();
            Bundle args = new Bundle();
            args.putString("imgUrl", imageUrl);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public int getCount() {
            return imageItems.size();
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);
            // The pager reports the page now shown here; currentFragment stays null until the
            // first call.
            currentFragment = (ImageViewerFragment) object;
        }

        public ImageViewerFragment getCurrentFragment() {
            return currentFragment;
        }
    }

}
