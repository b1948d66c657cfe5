/*
 * SimpleAdapter that adds selection and download markers to each bound row. The selectedIcon view
 * is shown only for the selected row. The downloadIcon label stays visible only for "bg" rows
 * whose image path loads no bitmap.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.garsato.R;
import com.garsato.util.AvatarLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectableSimpleAdapter extends SimpleAdapter {

    /**
     * The default -1 matches no row when rows are compared by position.
     */
    public int selectedIndex = -1;
    /**
     * When set, a row is selected if selectedIndices[i] equals selectedIndex, compared instead of
     * the position, so the array needs an entry for every position the list binds.
     */
    public int[] selectedIndices;
    private ImageView selectedIcon;


    String type;
    /**
     * For type "bg", indexMap turns a row position into a key of pathMap, which gives the image
     * path checked for the download marker.
     */
    HashMap<Integer, Integer> indexMap;
    HashMap<Integer, String> pathMap;


    public SelectableSimpleAdapter(Context context, List<Map<String, Object>> data, int resource, String[] from,
                                   int[] to, String type, HashMap<Integer, Integer> indexMap, HashMap<Integer, String> pathMap) {
        super(context, data, resource, from, to);
        this.type = type;
        this.indexMap = indexMap;
        this.pathMap = pathMap;
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        View itemView = super.getView(i, view, viewGroup);
        if (selectedIndices != null) {
            if (selectedIndices[i] == selectedIndex) {
                // The icon of the most recently bound selected row is kept here for
                // getSelectedIcon.
                selectedIcon = itemView.findViewById(R.id.selectedIcon);
                selectedIcon.setVisibility(View.VISIBLE);
            } else {
                itemView.findViewById(R.id.selectedIcon).setVisibility(View.INVISIBLE);
            }
        } else {
            if (i == selectedIndex) {
                selectedIcon = itemView.findViewById(R.id.selectedIcon);
                selectedIcon.setVisibility(View.VISIBLE);
            } else {
                itemView.findViewById(R.id.selectedIcon).setVisibility(View.INVISIBLE);
            }
        }
        TextView download = itemView.findViewById(R.id.downloadIcon);
        download.setText(R.string.download);
        download.setVisibility(View.VISIBLE);

        if (type.equals("bg")) {
            String path = pathMap.get(indexMap.get(i));
            // A path that loads a bitmap counts as already downloaded, so the label is hidden.
            if (AvatarLoader.loadBitmap(path) != null) {
                download.setVisibility(View.INVISIBLE);
            }
        } else {
            download.setVisibility(View.INVISIBLE);
        }
        return itemView;
    }

    public ImageView getSelectedIcon() {
        return selectedIcon;
    }
}
