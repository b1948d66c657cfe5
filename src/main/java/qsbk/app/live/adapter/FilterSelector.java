package qsbk.app.live.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import qsbk.app.live.model.FilterType;

/** One button per colour filter in a row; the tapped one is selected and handed to the listener. */
public class FilterSelector {
    public interface FilterListener {
        void setFilter(FilterType filterType);
    }

    public static void fill(final ViewGroup row, String selected, final FilterListener listener) {
        Context context = row.getContext();
        for (final FilterType type : FilterType.values()) {
            TextView button = new TextView(context);
            button.setText(type.name());
            button.setPadding(16, 8, 16, 8);
            button.setSelected(type.name().equals(selected));
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    for (int i = 0; i < row.getChildCount(); i++) row.getChildAt(i).setSelected(row.getChildAt(i) == v);
                    if (listener != null) listener.setFilter(type);
                }
            });
            row.addView(button);
        }
    }
}
