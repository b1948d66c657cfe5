/*
 * Feeds the photo grid with one thumbnail per file path. getView recycles cells through
 * PhotoViewHolder, tags each image view with its path and asks the shared ImageLoader for the
 * bitmap. A cached bitmap is shown at once; otherwise the placeholder stays until the callback
 * finds a view in gridView still tagged with that path. Measured cell sizes are written to the
 * shared size field and passed to the loader.
 */
package com.garsato.albumViewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.garsato.activity.R;

import java.util.List;

public class PhotoGridAdapter extends BaseAdapter {

    public static class PhotoViewHolder {
        public MyImageView imageView;
    }

    protected LayoutInflater inflater;
    private Context context;
    private List<String> paths;
    private Point size = new Point(0, 0);
    private GridView gridView;

    public PhotoGridAdapter(Context context, List<String> paths, GridView gridView) {
        this.context = context;
        this.paths = paths;
        this.gridView = gridView;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // paths must not be null; ShowImageActivity passes the list it received in the intent.
        return paths.size();
    }

    @Override
    public Object getItem(int i) {
        return paths.get(i);
    }

    @Override
    public long getItemId(int id) {
        return id;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parentView) {

        final String thePath = paths.get(position);

        PhotoViewHolder holder = null;
        if(convertView == null) {
            convertView = inflater.inflate(R.layout.album_viewer_grid_child_item, null);
            holder = new PhotoViewHolder();
            holder.imageView = (MyImageView) convertView.findViewById(R.id.child_image);

            holder.imageView.setOnMeasureListener(new MyImageView.OnMeasureListener() {
                @Override
                public void onMeasured(int width, int height) {
                    PhotoGridAdapter.this.size.set(width, height);
                }
            });

            convertView.setTag(holder);
        } else {
            holder = (PhotoViewHolder) convertView.getTag();
            // Reset first, so a recycled cell does not show the previous photo while this one
            // loads.
            holder.imageView.setImageResource(R.drawable.iv_cover_none);

        }
        // The tag ties the view to this path, so a late bitmap for a path the cell no longer shows
        // finds no view and is dropped.
        holder.imageView.setTag(thePath);

        Bitmap bm = ImageLoader.getInstance().loadBitmap(thePath, size, new ImageLoader.ImageLoadCallback() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, String path) {
                // The view is looked up by tag rather than through holder, because the holder may
                // have been recycled for another path by now.
                ImageView view = (ImageView) gridView.findViewWithTag(path);
                if (bitmap != null && view != null) {
                    view.setImageBitmap(bitmap);
                }
            }
        });

        if (bm != null) {
            holder.imageView.setImageBitmap(bm);
        } else {
            holder.imageView.setImageResource(R.drawable.iv_cover_none);
        }

        return convertView;
    }
}
