/*
 * Displays one zoomable image for a gallery page. The URL arrives in the "imgUrl" argument and is
 * loaded with Glide into the bound PhotoView once the view exists. A tap on the image asks the
 * host activity to finish after its transition. getPhotoView exposes the view to the host's
 * shared-element mapping.
 */
package com.garsato.ui.dailyaction.night.imageViewer;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.github.chrisbanes.photoview.PhotoView;
import com.garsato.R;

import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

public class ImageViewerFragment extends Fragment {
    @BindView(R.id.photo_view)
    PhotoView photoView;
    private AppCompatActivity activity;
    private String imageUrl;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.night_img_pager_fragment_layout, container, false);

        ButterKnife.bind(this, rootView);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Arguments are read here, after the view is bound, because loadImage needs both imageUrl
        // and photoView.
        initArguments();
        loadImage();
    }

    private void initArguments() {
        activity = (AppCompatActivity) getActivity();
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Without arguments, imageUrl stays null.
            imageUrl = bundle.getString("imgUrl");
        }
    }

    private void loadImage() {
        Glide.with(activity)
                .load(imageUrl)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onResourceReady(Drawable drawable, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        // The drawable is set by hand because returning true tells Glide the
                        // listener handled the result, so the target does not set the image
                        // itself.
                        photoView.setImageDrawable(drawable);
                        return true;
                    }

                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirst) {
                        // Returning true marks the failure as handled, so Glide does not pass it
                        // to the target and the view keeps whatever it was showing.
                        return true;
                    }
                }).into(photoView);
        photoView.setOnClickListener(v -> onPhotoClick(v));
    }

    private void onPhotoClick(View v) {
        // GalleryActivity overrides this to put the current image URL in the result before
        // finishing.
        activity.supportFinishAfterTransition();
    }

    /**
     * Null until onCreateView binds it.
     */
    public PhotoView getPhotoView() {
        return photoView;
    }
}
