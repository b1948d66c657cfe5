/*
 * Caches the views of one message grid cell, stored in its tag.
 */
package com.garsato.adapter;

import android.widget.ImageView;
import android.widget.TextView;

public class GridItemHolder {

    public TextView textView;
    public ImageView newBadge;
    public ImageView icon;
    public ImageView closeButton;

}
