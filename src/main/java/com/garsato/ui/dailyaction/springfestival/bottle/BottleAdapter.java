/*
 * Shows a list of drift bottles, with each row giving the sender's avatar, nickname and message.
 * Rows are bound from the list passed to the constructor. Binding the row four from the end posts
 * an event on the default EventBus, so a subscriber elsewhere can fetch more entries.
 */
package com.garsato.ui.dailyaction.springfestival.bottle;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.garsato.R;
import com.garsato.bean.dailyaction.driftbottle.PaperBottlePageBean;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

import unnamed.EventMessage;
import com.bumptech.glide.request.RequestOptions;

public class BottleAdapter extends RecyclerView.Adapter<BottleAdapter.ViewHolder> {
    /**
     * Kept as the given reference, so items added to that list appear once the adapter is notified
     * of them.
     */
    private List<PaperBottlePageBean.BottlesBean> bottles;
    private Context context;

    BottleAdapter(List<PaperBottlePageBean.BottlesBean> bottles) {
        this.bottles = bottles;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stored for onBindViewHolder. A holder is always created before it is bound, so the field
        // is set by then.
        context = parent.getContext();
        View itemView = LayoutInflater.from(context).inflate(R.layout.spring_festival_bottle_item_layout,
                parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        PaperBottlePageBean.BottlesBean bottlesBean = bottles.get(position);

        RequestOptions options = new RequestOptions()
                .placeholder(R.drawable.common_ic_avatar_place_holder);
        Glide.with(context)
                .load(bottlesBean.getHeadshow())
                .apply(options)
                .into(holder.mImgAvatar);

        // A sex value of 0 gets one border color; any other value gets the other.
        if (bottlesBean.getSex() == 0) {
            holder.mImgAvatar.setBorderColor(Color.parseColor("#ea105e"));
        } else {
            holder.mImgAvatar.setBorderColor(Color.parseColor("#3cc7d7"));
        }

        holder.mTxtContent.setText(bottlesBean.getContent());
        holder.mTxtNickname.setText(bottlesBean.getNick());

        // Ask for the next page when the list nears its end.
        if (position == bottles.size() - 4) {
            EventBus.getDefault().post(new EventMessage("getMoreSpringBottleEvent"));
        }
    }

    @Override
    public int getItemCount() {
        return bottles.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.iv_avatar)
        CircleImageView mImgAvatar;
        @BindView(R.id.tv_nickname)
        TextView mTxtNickname;
        @BindView(R.id.tv_content)
        TextView mTxtContent;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
