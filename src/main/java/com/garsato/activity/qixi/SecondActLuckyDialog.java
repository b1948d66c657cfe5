/*
 * Shows a dialog with one random voice message and the user who sent it, fetched from the server
 * when the dialog is created. The user can play or pause the voice, report it, or open a chat with
 * that user, with or without a gift flag. onCreateDialog binds the views and posts the request.
 * voice, chosenUser and gender are never assigned in this class, so until they are filled in from
 * outside, the report, play and chat actions return early. The lazily built MediaPlayer and the
 * AlertDialog are shared by the click handlers and released on close or destroy.
 */
package com.garsato.activity.qixi;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.garsato.GarsatoApplication;
import com.garsato.activity.R;
import com.garsato.bean.qixi.GrabVoiceBean;
import com.garsato.bean.qixi.ReportVoiceReq;
import com.garsato.bean.request.BaseInfoReq;
import de.hdodenhof.circleimageview.CircleImageView;

import java.io.IOException;

import unnamed.ApiClient;
import com.garsato.activity.HttpConfig;
import unnamed.ErrorLogger;

public class SecondActLuckyDialog extends DialogFragment {
  @BindView(R.id.rl_voice)
  RelativeLayout mLayoutVoice;
  @BindView(R.id.iv_voice_bg)
  ImageView mImgVoiceBg;
  @BindView(R.id.iv_avatar)
  CircleImageView mImgAvatar;
  @BindView(R.id.tv_voice_duration)
  TextView mTxtDuration;
  @BindView(R.id.tv_report)
  TextView mTxtReport;
  @BindView(R.id.iv_voice_audio)
  ImageView mImgVoiceAudio;
  @BindView(R.id.btn_send_gift)
  Button mBtnSendGift;
  @BindView(R.id.btn_send_msg)
  Button mBtnSendMsg;
  @BindView(R.id.iv_close)
  ImageView mImgClose;

  /**
   * Indexed by gender, so gender must be 0 or 1: index 0 is the red animation and index 1 the blue
   * one.
   */
  private static final int[] VOICE_PLAY_ANIMS = new int[] {
    R.drawable.common_red_voice_msg_play_anim, R.drawable.common_blue_voice_msg_play_anim
  };
  /**
   * Still icons matching VOICE_PLAY_ANIMS by index, shown whenever playback is idle, paused,
   * finished or failed; package-visible.
   */
  static final int[] VOICE_AUDIO_ICONS = new int[] {
    R.drawable.qixi_second_act_red_audio_03, R.drawable.qixi_second_act_blue_audio_03
  };

  /**
   * Created and shown in onCreateDialog; the close button and onDestroy both dismiss it.
   */
  private AlertDialog dialog;
  /**
   * Opened in initPreferences before any click can reach openChat, which is its only writer.
   */
  private SharedPreferences preferences;

  Activity activity;
  GrabVoiceBean.ResultBean.VoiceBean voice;
  GrabVoiceBean.ResultBean.ChosenUserBean chosenUser;
  /**
   * Null until the first tap on the voice area; set back to null after a failed setup or a
   * release, so the next tap builds a new player.
   */
  MediaPlayer mediaPlayer;
  /**
   * The drawable currently animating; each switch to a play animation replaces it, and the pause
   * and completion paths stop whichever one is current.
   */
  AnimationDrawable animation;
  /**
   * Defaults to 0, which selects the red resources in every gender-indexed lookup.
   */
  int gender;

  @Override public Dialog onCreateDialog(Bundle savedInstanceState) {
    activity = getActivity();
    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
    View source = View.inflate(activity, R.layout.qixi_second_act_lucky_dialog, null);
    // Views are bound before the request is posted, so they exist by the time a response can be
    // shown.
    ButterKnife.bind(this, source);
    initPreferences();
    requestRandomVoice();
    builder.setView(source);
    dialog = builder.create();
    // Only the close button dismisses the dialog; touches outside it are ignored.
    dialog.setCanceledOnTouchOutside(false);
    dialog.show();
    return dialog;
  }

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
    Bundle savedInstanceState) {
    // ColorDrawable(0) is fully transparent, so only the inflated layout's own backgrounds are
    // visible around the content.
    getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
    return super.onCreateView(inflater, container, savedInstanceState);
  }

  /**
   * Releases any player so audio stops once the fragment goes away, then dismisses the dialog
   * created in onCreateDialog.
   */
  @Override public void onDestroy() {
    super.onDestroy();
    if (mediaPlayer != null) {
      mediaPlayer.release();
      mediaPlayer = null;
    }
    dialog.dismiss();
  }

  // Stores the chosen user as the chat partner and returns to the index page.
  private void openChat(boolean sendGift) {
    // Does nothing until a chosen user has been set.
    if (chosenUser == null) return;
    SharedPreferences.Editor editor = preferences.edit();
    editor.putString("social_chat_opuserid", String.valueOf(chosenUser.getUserid()));
    editor.putString("social_chat_opusernick", chosenUser.getNickname());
    // Clears any stored remark and the overhead value for the new chat partner.
    editor.putString("social_chat_opuserremark", "");
    editor.putInt("social_chat_opuseroverhead", 0);
    editor.putString("social_chat_opuserhead", chosenUser.getHeadshow());
    // Also stores a refresh flag of 1 and a last_page value of 4 along with the partner's VIP
    // status.
    editor.putInt("social_chat_refresh", 1);
    editor.putInt("last_page", 4);
    editor.putInt("social_chat_opisvip", chosenUser.getVip_status());
    if (sendGift) editor.putBoolean("send_gift", true);
    // commit writes synchronously, so the values are stored before the chat tab is selected and
    // the activity finishes.
    editor.commit();
    ((GarsatoApplication) activity.getApplication()).getIndexActivity().selectSocialChatTab();
    activity.finish();
  }

  private void initPreferences() {
    // Private-mode file named social_sp; openChat writes the chat partner into it.
    preferences = getActivity().getSharedPreferences("social_sp", Context.MODE_PRIVATE);
  }

  private void requestRandomVoice() {
    // The JSON body from buildRandomVoiceRequest is posted with a callback that holds this dialog.
    String params = buildRandomVoiceRequest();
    ApiClient.post(activity, params, new RandomVoiceCallback(this));
  }

  /**
   * Assumes chosenUser and voice are already set. Only gender 0 replaces the avatar background,
   * bubble image and icon; any other value keeps the layout's defaults.
   */
  final void updateView() {
    Glide.with(activity).load(chosenUser.getHeadshow()).into(mImgAvatar);
    if (gender == 0) {
      mImgAvatar.setBackgroundResource(R.drawable.qixi_avatar_bg_female_shape);
      mImgVoiceBg.setImageResource(R.drawable.qixi_second_act_send_voice_bg_red);

      mImgVoiceAudio.setImageResource(VOICE_AUDIO_ICONS[gender]);
    }
    // Appends two apostrophes as the seconds mark, e.g. a duration of 12 shows as 12''.
    mTxtDuration.setText(voice.getDuration() + "''");
  }

  /**
   * Gson serializes a BaseInfoReq whose method is doubleseventh.random_voice and whose params
   * carry this user's openid and the channel id 2001.
   */
  private String buildRandomVoiceRequest() {
    BaseInfoReq req = new BaseInfoReq();
    BaseInfoReq.ParamsBean params = new BaseInfoReq.ParamsBean();
    params.setOpenid(HttpConfig.getOpenid(activity));
    params.setChannelid("2001");
    req.setMethod("doubleseventh.random_voice");
    req.setParams(params);
    return new Gson().toJson(req);
  }

  private void reportVoice() {
    // Nothing to report until a voice has been set; otherwise the request carries that voice's id.
    if (voice == null) return;
    ReportVoiceReq req = new ReportVoiceReq();
    ReportVoiceReq.ParamsBean params = new ReportVoiceReq.ParamsBean();
    req.setMethod("doubleseventh.report_voice");
    params.setVoiceid(voice.getIdX());
    req.setParams(params);
    String p = new Gson().toJson(req);
    ApiClient.post(activity, p, new ReportVoiceCallback(this));
  }

  // Starts playback on first tap, then toggles between pause and resume.
  private void playVoice() {
    if (voice == null) return;
    // The animation starts before playback because prepareAsync only begins playback later, in the
    // prepared listener.
    mImgVoiceAudio.setImageResource(VOICE_PLAY_ANIMS[gender]);
    // The cast requires the gender's play resource to be an AnimationDrawable.
    animation = (AnimationDrawable) mImgVoiceAudio.getDrawable();
    animation.start();

    String url = voice.getUrl();
    if (mediaPlayer == null) {
      mediaPlayer = new MediaPlayer();
      try {
        mediaPlayer.setDataSource(url);
      } catch (IOException e) {
        ErrorLogger.log(e);
        mediaPlayer.release();
        mediaPlayer = null;
        animation.stop();
        mImgVoiceAudio.setImageResource(VOICE_AUDIO_ICONS[gender]);
        return;
      }
      mediaPlayer.prepareAsync();
      mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
        @Override public void onPrepared(MediaPlayer mp) {
          // Playback begins only once asynchronous preparation finishes.
          mediaPlayer.start();
        }
      });
      mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
        @Override public void onCompletion(MediaPlayer mp) {
          // The player is kept after completion, so the next tap takes the resume branch and calls
          // start() again.
          animation.stop();
          mImgVoiceAudio.setImageResource(VOICE_AUDIO_ICONS[gender]);
        }
      });
    } else if (mediaPlayer != null && mediaPlayer.isPlaying()) {
      // A tap during playback pauses it and stops the animation.
      mediaPlayer.pause();
      animation.stop();
      mImgVoiceAudio.setImageResource(VOICE_AUDIO_ICONS[gender]);
    } else {
      // Covers both a paused player and one that has finished; the animation is fetched again
      // because the icon had been reset to the still image.
      mediaPlayer.start();
      mImgVoiceAudio.setImageResource(VOICE_PLAY_ANIMS[gender]);
      animation = (AnimationDrawable) mImgVoiceAudio.getDrawable();
      animation.start();
    }
  }

  /**
   * Receives clicks from five views (gift, message, close, report and the voice area) and
   * dispatches on the view's id.
   */
  @OnClick public void onClick(View view) {
    switch (view.getId()) {
      case R.id.btn_send_gift:
        openChat(true);
        break;
      case R.id.btn_send_msg:
        openChat(false);
        break;
      case R.id.iv_close:
        // The player is released before dismissing so the audio stops together with the dialog.
        if (mediaPlayer != null) {
          mediaPlayer.release();
          mediaPlayer = null;
        }
        dialog.dismiss();
        break;
      case R.id.tv_report:
        reportVoice();
        break;
      case R.id.rl_voice:
        playVoice();
        break;
    }
  }
}
