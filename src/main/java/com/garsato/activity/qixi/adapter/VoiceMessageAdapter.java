/*
 * Shows a list of voice-message rows, one per user bean, each with the user's avatar, a bubble and
 * icon colored by sex, and a duration. Rows are inflated in onCreateViewHolder, and bind() fills
 * them from the shared items list. When the row six places from the end is bound, an EventBus
 * message asks subscribers to load more voices.
 */
package com.garsato.activity.qixi.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.garsato.activity.R;
import com.garsato.bean.qixi.VoiceListBean;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

import unnamed.EventMessage;

public class VoiceMessageAdapter extends RecyclerView.Adapter<VoiceMessageAdapter.ViewHolder> {
  /**
   * The caller's list is stored as is, so the caller can append to it and then notify the adapter.
   */
  private List<VoiceListBean.ResultBean.UserListBean> items;
  private Context context;

  public VoiceMessageAdapter(Context context, List<VoiceListBean.ResultBean.UserListBean> items) {
    this.context = context;
    this.items = items;
  }

  @Override public int getItemCount() {
    // A null list passed to the constructor would throw here.
    return items.size();
  }

  @Override public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View view =
      LayoutInflater.from(context).inflate(R.layout.qixi_voice_msg_recycler_item_layout, parent, false);
    return new ViewHolder(view);
  }

  @Override public void onBindViewHolder(ViewHolder holder, int position) {
    holder.bind(position);
    // Ask for more voices when the list is close to its end.
    if (position == items.size() - 6) {
      // Posts to the default EventBus; any subscriber for this message text can fetch the next
      // page.
      EventBus.getDefault().post(new EventMessage("getMoreVoiceEvent"));
    }
  }

  /**
   * Non-static so bind() can read the adapter's items and context.
   */
  class ViewHolder extends RecyclerView.ViewHolder {
    @BindView(R.id.iv_avatar)
    ImageView mImgAvatar;
    @BindView(R.id.iv_voice_audio)
    ImageView mImgVoiceAudio;
    @BindView(R.id.tv_voice_duration)
    TextView mTxtDuration;
    @BindView(R.id.iv_msg_bg)
    ImageView mImgMsgBg;

    public ViewHolder(View itemView) {
      super(itemView);
      ButterKnife.bind(this, itemView);
    }

    public void bind(int position) {
      // Reads the current element of the shared list at the given position.
      VoiceListBean.ResultBean.UserListBean bean = items.get(position);
      Glide.with(context).load(bean.getHeadshow()).into(mImgAvatar);
      // The duration is random, not taken from the bean. Math.random() returns values from 0 up to
      // but not including 1, so random * 59 truncates to 0..58, e.g. 0.5 gives 29; an exact 0
      // becomes 0.1, which gives 5.
      double random = Math.random();
      if (random == 0) random = 0.1;
      int duration = (int) (random * 59);
      mTxtDuration.setText(duration + "''");
      Drawable background;
      // Sex 0 selects the female shape and red images; any other value selects the male shape and
      // blue images.
      if (bean.getSex() == 0) {
        background = context.getDrawable(R.drawable.qixi_avatar_bg_female_shape);
        mImgAvatar.setBackground(background);
        mImgMsgBg.setImageResource(R.drawable.qixi_second_act_send_voice_bg_red);
        mImgVoiceAudio.setImageResource(R.drawable.qixi_second_act_red_audio_03);
      } else {
        background = context.getDrawable(R.drawable.qixi_avatar_bg_male_shape);
        mImgMsgBg.setImageResource(R.drawable.qixi_second_act_send_voice_bg_blue);
        mImgVoiceAudio.setImageResource(R.drawable.qixi_second_act_blue_audio_03);
      }
      // Sets the background chosen in whichever branch ran.
      mImgAvatar.setBackground(background);
    }
  }
}
