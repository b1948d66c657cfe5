/*
 * Displays one gallery image: the URL comes from the "imgUrl" argument set by GalleryActivity's
 * adapter, and Glide loads it into a zoomable PhotoView with an ImageLoadListener attached. A tap
 * on the image finishes the gallery. The steps depend on lifecycle order: onAttach stores the
 * activity, onCreateView binds photoView, and only then does onViewCreated read the URL and start
 * loading.
 */
package com.garsato.activity.night.imageViewer;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.github.chrisbanes.photoview.PhotoView;
import com.garsato.activity.R;

/**
 * Fragment页面
 */

public class ImageViewerFragment extends Fragment {

    private String imageUrl;

    @BindView(R.id.photo_view)
    PhotoView photoView;

    GalleryActivity galleryActivity;

    private void readArguments() {
        assert getArguments() != null;
        imageUrl = getArguments().getString("imgUrl");
    }

    private void loadImage() {
        // Glide.with(activity) ties this load to the activity's lifecycle.
        Glide.with(galleryActivity).load(imageUrl)
                .listener(new ImageLoadListener(this))
                .into(photoView);
        photoView.setOnClickListener(view -> {
            galleryActivity.supportFinishAfterTransition();
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.night_img_pager_fragment_layout, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Because of this cast, the fragment can only be attached to a GalleryActivity.
        galleryActivity = (GalleryActivity) context;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        readArguments();
        loadImage();
    }

    public PhotoView getPhotoView() {
        return photoView;
    }

}
