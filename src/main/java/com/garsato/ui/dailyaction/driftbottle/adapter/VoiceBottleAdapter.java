package com.garsato.ui.dailyaction.driftbottle.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.garsato.R;
import com.garsato.bean.dailyaction.driftbottle.VoiceBottlePageBean;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

import unnamed.EventMessage;

/**
 * The voice bottles on the voice-bottle screen (avatar, nickname, length in seconds), from the
 * caller's list. Near the end of the list it asks the activity for more.
 */
public class VoiceBottleAdapter extends RecyclerView.Adapter<VoiceBottleAdapter.ViewHolder> {
    private final List<VoiceBottlePageBean.BottlesBean> bottles;

    public VoiceBottleAdapter(List<VoiceBottlePageBean.BottlesBean> bottles) {
        this.bottles = bottles;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.drift_bottle_voice_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        VoiceBottlePageBean.BottlesBean bottle = bottles.get(position);
        Glide.with(holder.itemView.getContext()).load(bottle.getHeadshow())
                .apply(new RequestOptions().placeholder(R.drawable.common_ic_avatar_place_holder))
                .into(holder.avatar);
        holder.nickname.setText(bottle.getNick());
        holder.duration.setText(bottle.getLength() + "''");
        if (position == bottles.size() - 6) {
            EventBus.getDefault().post(new EventMessage("getMoreVoiceEvent"));
        }
    }

    @Override
    public int getItemCount() {
        return bottles.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final CircleImageView avatar;
        final TextView nickname;
        final TextView duration;

        ViewHolder(View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.iv_avatar);
            nickname = itemView.findViewById(R.id.tv_nickname);
            duration = itemView.findViewById(R.id.tv_voice_duration);
        }
    }
}
