/*
 * Assigns the fragment's PhotoView from the inflated page layout on bind and nulls it on unbind. A
 * second unbind is refused with IllegalStateException.
 */
package com.garsato.ui.dailyaction.night.imageViewer;

import android.view.View;

import butterknife.Unbinder;

import com.github.chrisbanes.photoview.PhotoView;
import com.garsato.R;

import butterknife.internal.Utils;

public class ImageViewerFragment_ViewBinding implements Unbinder {
    private ImageViewerFragment target;

    public ImageViewerFragment_ViewBinding(ImageViewerFragment target, View source) {
        this.target = target;
        // Throws when photo_view is missing or is not a PhotoView, so the page layout must contain
        // one.
        target.photoView = Utils.findRequiredViewAsType(source, R.id.photo_view, "field 'photoView'", PhotoView.class);
    }

    @Override
    public void unbind() {
        ImageViewerFragment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.photoView = null;
    }
}
