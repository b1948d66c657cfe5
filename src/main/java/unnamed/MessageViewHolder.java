/*
 * Holds the views of one message grid cell and is stored in the cell's tag so that recycled views
 * skip the lookups.
 */
package unnamed;

import android.widget.ImageView;
import android.widget.TextView;

public class MessageViewHolder {
    public ImageView icon;
    public TextView text;
    public ImageView newIcon;
    public ImageView closeIcon;
}
