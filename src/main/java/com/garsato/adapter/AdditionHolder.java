/*
 * Caches a grid cell's label, new-mark and icon views.
 */
package com.garsato.adapter;

import android.widget.ImageView;
import android.widget.TextView;

public class AdditionHolder {
    public TextView tv;
    public ImageView iv;
    public ImageView image;
}
