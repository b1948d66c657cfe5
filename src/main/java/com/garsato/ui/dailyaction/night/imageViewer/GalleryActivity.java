/*
 * Shows a swipeable full-screen gallery of image URLs passed in the launching intent, opening on
 * the page whose URL matches the selected one. onCreate reads the intent into the static images
 * list and then builds a ViewPager whose state adapter makes one ImageViewerFragment per URL. On
 * Lollipop and later, an enter shared-element callback maps the current URL to the PhotoView on
 * screen. Every exit path returns the URL of the page being shown, so the caller can match its
 * return transition.
 */
package com.garsato.ui.dailyaction.night.imageViewer;

import android.app.SharedElementCallback;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.github.chrisbanes.photoview.PhotoView;
import com.garsato.R;
import com.garsato.ui.dailyaction.night.ParcelableText;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import me.jessyan.autosize.utils.AutoSizeUtils;

import unnamed.BaseSessionActivity;
import unnamed.WindowUtils;

public class GalleryActivity extends BaseSessionActivity {
    private GalleryPagerAdapter pagerAdapter;
    private int currentIndex;
    /**
     * Static so the static nested adapter can read it without an outer instance. Each readIntent
     * replaces it with the list from the latest intent.
     */
    private static ArrayList<ParcelableText> images;

    @BindView(R.id.view_pager)
    ViewPager mViewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowUtils.setupWindow(getApplicationContext(), getWindow());
        setContentView(R.layout.night_image_viewer_activity);
        ButterKnife.bind(this);
        // readIntent must run before setupViewPager, which reads images and currentIndex.
        readIntent();
        setupViewPager();
    }

    @Override
    protected void onResume() {
        super.onResume();
        WindowUtils.setupWindow(getApplicationContext(), getWindow());
    }

    private void readIntent() {
        currentIndex = 0;
        Intent intent = getIntent();
        String selectedImgUrl = intent.getStringExtra("selectedImgUrl");
        images = intent.getParcelableArrayListExtra("unlockedParceImgUrls");

        // The loop has no break, so if the selected URL occurs more than once the last match wins.
        // With no match, currentIndex stays 0 and the first page shows.
        for (int i = 0; i < images.size(); i++) {
            if (selectedImgUrl.equals(images.get(i).getText())) {
                currentIndex = i;
            }
        }
    }

    private void setupViewPager() {
        // With nothing to show, the pager keeps no adapter and pagerAdapter stays null.
        // finishWithResult checks the list again before it reads the pager.
        if (images == null || images.isEmpty()) {
            return;
        }

        pagerAdapter = new GalleryPagerAdapter(getSupportFragmentManager());
        // The gap between pages is 30 dp, converted to pixels for this screen's density.
        mViewPager.setPageMargin(AutoSizeUtils.dp2px(getApplicationContext(), 30));

        mViewPager.setAdapter(pagerAdapter);
        // Set after the adapter, because a page index only means something once the pager knows
        // the item count.
        mViewPager.setCurrentItem(currentIndex);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setEnterSharedElementCallback(new SharedElementCallback() {
                @Override
                public void onMapSharedElements(List<String> names, Map<String, View> sharedElements) {
                    // Map the current page's image URL to its PhotoView for the shared element transition.
                    ImageViewerFragment fragment = pagerAdapter.getCurrentFragment();
                    // Null until the adapter's first setPrimaryItem call, before any page has been
                    // shown.
                    if (fragment != null) {
                        PhotoView photoView = fragment.getPhotoView();
                        sharedElements.put(images.get(mViewPager.getCurrentItem()).getText(), photoView);
                    }
                }
            });
        }
    }

    @Override
    public void supportFinishAfterTransition() {
        // Both exits, back and finish-after-transition (also reached by a tap in
        // ImageViewerFragment), go through finishWithResult so the result is set first.
        finishWithResult();
    }

    @Override
    public void onBackPressed() {
        finishWithResult();
    }

    private void finishWithResult() {
        Intent data = new Intent();
        // backImgUrl is left out when there are no images; the result is RESULT_OK either way.
        // Example: images [a, b, c] with page 1 showing returns "b".
        if (images != null && !images.isEmpty()) {
            data.putExtra("backImgUrl", images.get(mViewPager.getCurrentItem()).getText());
        }
        setResult(RESULT_OK, data);
        // Calls the superclass version. Calling the overridden method here would loop back into
        // finishWithResult without end.
        super.supportFinishAfterTransition();
    }

    /**
     * FragmentStatePagerAdapter keeps only nearby fragments and recreates others through getItem,
     * so each page takes its URL from arguments rather than from a field.
     */
    static class GalleryPagerAdapter extends FragmentStatePagerAdapter {
        GalleryPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public Fragment getItem(int position) {
            ImageViewerFragment fragment = new ImageViewerFragment();

            String imgUrl = images.get(position).getText();
            Bundle bundle = new Bundle();
            bundle.putString("imgUrl", imgUrl);
            fragment.setArguments(bundle);
            return fragment;
        }

        private ImageViewerFragment currentFragment;

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            // The cast holds because getItem creates only ImageViewerFragment. The fragment
            // recorded here is the one the transition callback maps.
            currentFragment = (ImageViewerFragment) object;
            super.setPrimaryItem(container, position, object);
        }

        ImageViewerFragment getCurrentFragment() {
            return currentFragment;
        }
    }
}
