package com.garsato.ui.dailyaction.driftbottle.adapter;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.garsato.R;
import com.garsato.bean.dailyaction.driftbottle.PaperBottlePageBean;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

import unnamed.EventMessage;

/**
 * The paper bottles floating on the paper-bottle screen, from the caller's list (the activity
 * appends to it and notifies). Near the end of the list it asks the activity for more.
 */
public class PaperBottleAdapter extends RecyclerView.Adapter<PaperBottleAdapter.ViewHolder> {
    private final List<PaperBottlePageBean.BottlesBean> bottles;

    public PaperBottleAdapter(List<PaperBottlePageBean.BottlesBean> bottles) {
        this.bottles = bottles;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.drift_bottle_paper_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        PaperBottlePageBean.BottlesBean bottle = bottles.get(position);
        Glide.with(holder.itemView.getContext()).load(bottle.getHeadshow())
                .apply(new RequestOptions().placeholder(R.drawable.common_ic_avatar_place_holder))
                .into(holder.avatar);
        // sex 0 (female) gets a red border, any other value a blue one
        holder.avatar.setBorderColor(Color.parseColor(bottle.getSex() == 0 ? "#ea105e" : "#3cc7d7"));
        holder.nickname.setText(bottle.getNick());
        holder.content.setText(bottle.getContent());
        if (position == bottles.size() - 4) {
            EventBus.getDefault().post(new EventMessage("getMorePaperEvent"));
        }
    }

    @Override
    public int getItemCount() {
        return bottles.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final CircleImageView avatar;
        final TextView nickname;
        final TextView content;

        ViewHolder(View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.iv_avatar);
            nickname = itemView.findViewById(R.id.tv_nickname);
            content = itemView.findViewById(R.id.tv_content);
        }
    }
}
