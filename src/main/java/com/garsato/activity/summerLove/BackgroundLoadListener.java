package com.garsato.activity.summerLove;

import android.graphics.Bitmap;
import android.view.View;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

/** The scene's background: once it has loaded (or failed) the dialogue area shows over it. */
class BackgroundLoadListener implements RequestListener<Bitmap> {
    private final AppointmentSceneActivity activity;

    BackgroundLoadListener(AppointmentSceneActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
        activity.mLayoutAnswerRoot.setVisibility(View.VISIBLE);
        return false;
    }

    @Override
    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource,
                                   boolean isFirstResource) {
        activity.mLayoutAnswerRoot.setVisibility(View.VISIBLE);
        return false;
    }
}
