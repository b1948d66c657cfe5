package qsbk.app.live.ui.adventure;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import java.util.List;

/** The label strip above the adventure pages; the selected label is highlighted. */
public class AdventureLabelAdapter extends RecyclerView.Adapter<AdventureLabelAdapter.Holder> {
    private final Context mContext;
    private final List<String> mItems;
    private AdapterView.OnItemClickListener mListener;
    private int mSelected;

    public AdventureLabelAdapter(Context context, List<String> items) {
        mContext = context;
        mItems = items;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mListener = listener;
    }

    public void setItemSelected(int position) {
        mSelected = position;
        notifyDataSetChanged();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView label = new TextView(mContext);
        label.setPadding(24, 12, 24, 12);
        return new Holder(label);
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        TextView label = (TextView) holder.itemView;
        label.setText(mItems.get(position));
        label.setSelected(position == mSelected);
        label.setTextColor(position == mSelected ? 0xFFFF4081 : 0xFF666666);
        label.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = holder.getAdapterPosition();
                setItemSelected(pos);
                if (mListener != null) mListener.onItemClick(null, v, pos, pos);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        Holder(View view) {
            super(view);
        }
    }
}
