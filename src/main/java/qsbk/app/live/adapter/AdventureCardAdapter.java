package qsbk.app.live.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import java.util.List;

import qsbk.app.core.model.Adventure;
import qsbk.app.live.R;
import qsbk.app.live.widget.player.AutoPlayVideoView;

/** Cards of the adventure grid: the anchor's cover (its video plays when in view), name and price. */
public class AdventureCardAdapter extends RecyclerView.Adapter<AdventureCardAdapter.Holder> {
    private final Context mContext;
    private final List<Adventure> mItems;
    private AdapterView.OnItemClickListener mListener;

    public AdventureCardAdapter(Context context, List<Adventure> items) {
        mContext = context;
        mItems = items;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mListener = listener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(mContext).inflate(R.layout.item_adventure_card, parent, false));
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        Adventure item = mItems.get(position);
        if (item.author != null) {
            holder.name.setText(item.author.name);
            holder.icon.loadCover(item.author.coverVideo != null ? item.author.coverVideo.thumbnail : item.author.getAvatarOriginUrl());
            holder.icon.setVideoPath(item.author.coverVideo != null ? item.author.coverVideo.source : null);
        } else {
            holder.name.setText("");
            holder.icon.loadCover((String) null);
            holder.icon.setVideoPath((String) null);
        }
        holder.price.setText(mContext.getString(R.string.adventure_card_price, item.price > 0 ? item.price : item.audio_price));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) mListener.onItemClick(null, v, holder.getAdapterPosition(), holder.getItemId());
            }
        });
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final AutoPlayVideoView icon;
        final TextView name, price;

        Holder(View view) {
            super(view);
            icon = (AutoPlayVideoView) view.findViewById(R.id.icon);
            name = (TextView) view.findViewById(R.id.tv_name);
            price = (TextView) view.findViewById(R.id.tv_price);
        }
    }
}
