/*
 * Wires PhotoShowDialog's layout to its code. The constructor looks up the photo ImageView and the
 * four buttons in the inflated view, and routes every button to the dialog's onClick through
 * debouncing listeners that filter rapid repeated clicks. unbind undoes all of it. The button
 * views are kept in fields so unbind can detach their listeners.
 */
package com.garsato.ui.homepage;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;

import com.garsato.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class PhotoShowDialog_ViewBinding implements Unbinder {
  private PhotoShowDialog target;

  private View viewPrePhoto;

  private View viewNextPhoto;

  private View viewDownload;

  private View viewClose;

  public PhotoShowDialog_ViewBinding(PhotoShowDialog target, View source) {
    this.target = target;

    View view;
    // The required lookups throw if the layout lacks the id, and the quoted text names the field
    // or method in that error.
    target.mPhotoView = Utils.findRequiredViewAsType(source, R.id.photo_view, "field 'mPhotoView'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.iv_pre_photo, "method 'onClick'");
    viewPrePhoto = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_next_photo, "method 'onClick'");
    viewNextPhoto = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_download, "method 'onClick'");
    viewDownload = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_close, "method 'onClick'");
    viewClose = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
  }

  @Override
  public void unbind() {
    PhotoShowDialog target = this.target;
    // A second unbind fails rather than running again; clearing the fields drops the references to
    // the dialog and its views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mPhotoView = null;

    viewPrePhoto.setOnClickListener(null);
    viewPrePhoto = null;
    viewNextPhoto.setOnClickListener(null);
    viewNextPhoto = null;
    viewDownload.setOnClickListener(null);
    viewDownload = null;
    viewClose.setOnClickListener(null);
    viewClose = null;
  }
}
