/*
 * Feeds the album grid: each cell shows one AlbumGroup's name, image count and cover thumbnail.
 * getView recycles cells through AlbumViewHolder, tags the cover view with its cover path and asks
 * the shared ImageLoader for the bitmap. A cached bitmap is shown at once; otherwise a placeholder
 * stays until the loader's callback finds a view in gridView still carrying that path. The size
 * field is shared by every cell: each cover's measure pass overwrites it, and it is handed to the
 * loader.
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
import android.widget.TextView;

import com.garsato.activity.R;

import java.util.List;

public class AlbumGridAdapter extends BaseAdapter {

    /**
     * Holds the child views of one inflated cell, so recycled cells skip findViewById.
     */
    public static class AlbumViewHolder {
        public MyImageView coverView;
        public TextView titleView, countView;
    }

    private List<AlbumGroup> groups;
    private GridView gridView;
    protected LayoutInflater inflater;
    /**
     * Last measured cover size, shared by all cells; it stays 0x0 until a cover view has been
     * measured.
     */
    private Point size = new Point(0, 0);

    public AlbumGridAdapter(Context context, List<AlbumGroup> groups, GridView gridView) {
        this.groups = groups;
        this.gridView = gridView;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list counts as empty, which is what buildAlbumGroups hands over when no images
        // were found.
        return groups != null ? groups.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return groups != null ? groups.get(i) : null;
    }

    @Override
    public long getItemId(int id) {
        return id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parentView) {

        AlbumGroup group = groups.get(position);

        final String coverPath = group.getCoverPath();

        AlbumViewHolder viewHolder = null;

        if(convertView == null) {
            viewHolder = new AlbumViewHolder();
            convertView = inflater.inflate(R.layout.album_viewer_grid_group_item, null);
            viewHolder.coverView = (MyImageView) convertView.findViewById(R.id.group_image);
            viewHolder.titleView = (TextView) convertView.findViewById(R.id.group_title);
            viewHolder.countView = (TextView) convertView.findViewById(R.id.group_count);

            // Registered once per inflated cell; recycled cells keep the same listener.
            viewHolder.coverView.setOnMeasureListener(new MyImageView.OnMeasureListener() {
                @Override
                public void onMeasured(int width, int height) {
                    AlbumGridAdapter.this.size.set(width, height);
                }
            });

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (AlbumViewHolder) convertView.getTag();
            // A recycled cell still shows the previous album's cover, so it is reset to the
            // placeholder before the new load.
            viewHolder.coverView.setImageResource(R.drawable.iv_cover_none);
        }

        viewHolder.titleView.setText(group.getName());
        viewHolder.countView.setText(Integer.toString(group.getCount()));
        // The tag links this view to its cover path; if the cell is recycled for another album
        // before the load finishes, the tag changes and findViewWithTag no longer returns it, so
        // the late bitmap is not drawn into the wrong cell.
        viewHolder.coverView.setTag(coverPath);

        Bitmap bm = ImageLoader.getInstance().loadBitmap(coverPath, size, new ImageLoader.ImageLoadCallback() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, String path) {
                // The view is looked up by path rather than through viewHolder, since the holder
                // may belong to another album by now.
                ImageView view = (ImageView) gridView.findViewWithTag(path);
                if (bitmap != null && view != null) {
                    view.setImageBitmap(bitmap);
                }
            }
        });

        // A null return means the load was queued, so the placeholder shows until the callback
        // fires.
        if (bm != null) {
            viewHolder.coverView.setImageBitmap(bm);
        } else {
            viewHolder.coverView.setImageResource(R.drawable.iv_cover_none);
        }

        return convertView;
    }
}
