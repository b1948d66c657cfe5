package com.garsato.ui.social;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;
import com.garsato.R;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import com.garsato.widget.LoadingView;
import android.support.v7.widget.RecyclerView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/** Binds the views and clicks of SocialOpProfileActivity (what ButterKnife generates for its annotations). */
public class SocialOpProfileActivity_ViewBinding implements Unbinder {
  private SocialOpProfileActivity target;

  private View view_iv_love_progress_introduce;
  private View view_iv_intimacy_arrow;
  private View view_socialop_ib_truth;
  private View view_ll_follow;
  private View view_rl_voice_play;
  private View view_ib_back;
  private View view_ib_report;
  private View view_iv_pull_down;
  private View view_socialop_ib_chat;
  private View view_socialop_ib_gift;

  @UiThread
  public SocialOpProfileActivity_ViewBinding(SocialOpProfileActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SocialOpProfileActivity_ViewBinding(final SocialOpProfileActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.iv_love_progress_introduce, "method 'onClick'");
    view_iv_love_progress_introduce = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_intimacy_arrow, "method 'onClick'");
    view_iv_intimacy_arrow = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.socialop_ib_truth, "method 'onClick'");
    target.mBtnPlayTruth = Utils.castView(view, R.id.socialop_ib_truth, "field 'mBtnPlayTruth' and method 'onClick'", ImageButton.class);
    view_socialop_ib_truth = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_follow, "method 'onClick'");
    target.mLayoutFollow = Utils.castView(view, R.id.ll_follow, "field 'mLayoutFollow' and method 'onClick'", LinearLayout.class);
    view_ll_follow = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_voice_play, "method 'onClick'");
    target.mLayoutPlayVoice = Utils.castView(view, R.id.rl_voice_play, "field 'mLayoutPlayVoice' and method 'onClick'", RelativeLayout.class);
    view_rl_voice_play = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ib_back, "method 'onClick'");
    target.mBtnBack = Utils.castView(view, R.id.ib_back, "field 'mBtnBack' and method 'onClick'", ImageButton.class);
    view_ib_back = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ib_report, "method 'onClick'");
    target.mBtnReport = Utils.castView(view, R.id.ib_report, "field 'mBtnReport' and method 'onClick'", ImageButton.class);
    view_ib_report = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_pull_down, "method 'onClick'");
    target.mImgPullDown = Utils.castView(view, R.id.iv_pull_down, "field 'mImgPullDown' and method 'onClick'", ImageView.class);
    view_iv_pull_down = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.socialop_ib_chat, "method 'onClick'");
    target.mBtnToChat = Utils.castView(view, R.id.socialop_ib_chat, "field 'mBtnToChat' and method 'onClick'", ImageButton.class);
    view_socialop_ib_chat = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.socialop_ib_gift, "method 'onClick'");
    target.mBtnSendGift = Utils.castView(view, R.id.socialop_ib_gift, "field 'mBtnSendGift' and method 'onClick'", ImageButton.class);
    view_socialop_ib_gift = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mTxtFollow = Utils.findRequiredViewAsType(source, R.id.tv_follow, "field 'mTxtFollow'", TextView.class);
    target.mRvLoveProgress = Utils.findRequiredViewAsType(source, R.id.rv_love_progress, "field 'mRvLoveProgress'", RecyclerView.class);
    target.mSvbody = Utils.findRequiredViewAsType(source, R.id.sv_body, "field 'mSvbody'", ScrollView.class);
    target.mTxtNickname = Utils.findRequiredViewAsType(source, R.id.tv_nick, "field 'mTxtNickname'", TextView.class);
    target.mImgAvatar = Utils.findRequiredViewAsType(source, R.id.iv_avatar, "field 'mImgAvatar'", ImageView.class);
    target.mImgGender = Utils.findRequiredViewAsType(source, R.id.iv_gender, "field 'mImgGender'", ImageView.class);
    target.mTxtAge = Utils.findRequiredViewAsType(source, R.id.tv_age, "field 'mTxtAge'", TextView.class);
    target.mImgVip = Utils.findRequiredViewAsType(source, R.id.iv_vip, "field 'mImgVip'", ImageView.class);
    target.mTxtLocation = Utils.findRequiredViewAsType(source, R.id.tv_location, "field 'mTxtLocation'", TextView.class);
    target.mTxtBirthday = Utils.findRequiredViewAsType(source, R.id.tv_birthday, "field 'mTxtBirthday'", TextView.class);
    target.mTxtXz = Utils.findRequiredViewAsType(source, R.id.tv_xz, "field 'mTxtXz'", TextView.class);
    target.mTxtStatement = Utils.findRequiredViewAsType(source, R.id.tv_statement, "field 'mTxtStatement'", TextView.class);
    target.mLayoutTag = Utils.findRequiredViewAsType(source, R.id.rl_tag, "field 'mLayoutTag'", RelativeLayout.class);
    target.mLayoutHobby = Utils.findRequiredViewAsType(source, R.id.rl_hobby, "field 'mLayoutHobby'", RelativeLayout.class);
    target.mLayoutVoice = Utils.findRequiredViewAsType(source, R.id.rl_voice, "field 'mLayoutVoice'", RelativeLayout.class);
    target.mTxtTagOne = Utils.findRequiredViewAsType(source, R.id.tv_tag_1, "field 'mTxtTagOne'", TextView.class);
    target.mTxtNoTag = Utils.findRequiredViewAsType(source, R.id.tv_noTag, "field 'mTxtNoTag'", TextView.class);
    target.mTxtTagTwo = Utils.findRequiredViewAsType(source, R.id.tv_tag_2, "field 'mTxtTagTwo'", TextView.class);
    target.mTxtTagThree = Utils.findRequiredViewAsType(source, R.id.tv_tag_3, "field 'mTxtTagThree'", TextView.class);
    target.mTxtHobbyOne = Utils.findRequiredViewAsType(source, R.id.tv_hobby_1, "field 'mTxtHobbyOne'", TextView.class);
    target.mTxtHobbyTwo = Utils.findRequiredViewAsType(source, R.id.tv_hobby_2, "field 'mTxtHobbyTwo'", TextView.class);
    target.mTxtDuration = Utils.findRequiredViewAsType(source, R.id.tv_duration, "field 'mTxtDuration'", TextView.class);
    target.mGvAlbum = Utils.findRequiredViewAsType(source, R.id.gv_album, "field 'mGvAlbum'", GridView.class);
    target.mTxtBadgeCount = Utils.findRequiredViewAsType(source, R.id.tv_badgecount, "field 'mTxtBadgeCount'", TextView.class);
    target.mTxtGlamour = Utils.findRequiredViewAsType(source, R.id.tv_glamour, "field 'mTxtGlamour'", TextView.class);
    target.mTxtNoHobby = Utils.findRequiredViewAsType(source, R.id.tv_no_hobby, "field 'mTxtNoHobby'", TextView.class);
    target.mImgVoice = Utils.findRequiredViewAsType(source, R.id.iv_voice, "field 'mImgVoice'", ImageView.class);
    target.mLoadingView = Utils.findRequiredViewAsType(source, R.id.loadingview, "field 'mLoadingView'", LoadingView.class);
    target.mTxtNoVoice = Utils.findRequiredViewAsType(source, R.id.tv_no_voice, "field 'mTxtNoVoice'", TextView.class);
    target.mTxtNoPhoto = Utils.findRequiredViewAsType(source, R.id.tv_no_photo, "field 'mTxtNoPhoto'", TextView.class);
    target.mTxtGiftCount = Utils.findRequiredViewAsType(source, R.id.tv_gift_count, "field 'mTxtGiftCount'", TextView.class);
    target.mTxtIntimacy = Utils.findRequiredViewAsType(source, R.id.tv_or_intimacy, "field 'mTxtIntimacy'", TextView.class);
    target.mImgFollow = Utils.findRequiredViewAsType(source, R.id.iv_or_follow, "field 'mImgFollow'", ImageView.class);
    target.mLayoutTab = Utils.findRequiredViewAsType(source, R.id.ll_social_op_tab, "field 'mLayoutTab'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SocialOpProfileActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mLayoutFollow = null;
    target.mTxtFollow = null;
    target.mRvLoveProgress = null;
    target.mBtnReport = null;
    target.mBtnBack = null;
    target.mSvbody = null;
    target.mTxtNickname = null;
    target.mImgAvatar = null;
    target.mImgGender = null;
    target.mTxtAge = null;
    target.mImgVip = null;
    target.mTxtLocation = null;
    target.mTxtBirthday = null;
    target.mTxtXz = null;
    target.mTxtStatement = null;
    target.mLayoutTag = null;
    target.mLayoutHobby = null;
    target.mLayoutVoice = null;
    target.mTxtTagOne = null;
    target.mTxtNoTag = null;
    target.mTxtTagTwo = null;
    target.mTxtTagThree = null;
    target.mTxtHobbyOne = null;
    target.mTxtHobbyTwo = null;
    target.mLayoutPlayVoice = null;
    target.mTxtDuration = null;
    target.mGvAlbum = null;
    target.mImgPullDown = null;
    target.mTxtBadgeCount = null;
    target.mTxtGlamour = null;
    target.mTxtNoHobby = null;
    target.mImgVoice = null;
    target.mLoadingView = null;
    target.mTxtNoVoice = null;
    target.mTxtNoPhoto = null;
    target.mBtnToChat = null;
    target.mBtnSendGift = null;
    target.mBtnPlayTruth = null;
    target.mTxtGiftCount = null;
    target.mTxtIntimacy = null;
    target.mImgFollow = null;
    target.mLayoutTab = null;

    view_iv_love_progress_introduce.setOnClickListener(null);
    view_iv_love_progress_introduce = null;
    view_iv_intimacy_arrow.setOnClickListener(null);
    view_iv_intimacy_arrow = null;
    view_socialop_ib_truth.setOnClickListener(null);
    view_socialop_ib_truth = null;
    view_ll_follow.setOnClickListener(null);
    view_ll_follow = null;
    view_rl_voice_play.setOnClickListener(null);
    view_rl_voice_play = null;
    view_ib_back.setOnClickListener(null);
    view_ib_back = null;
    view_ib_report.setOnClickListener(null);
    view_ib_report = null;
    view_iv_pull_down.setOnClickListener(null);
    view_iv_pull_down = null;
    view_socialop_ib_chat.setOnClickListener(null);
    view_socialop_ib_chat = null;
    view_socialop_ib_gift.setOnClickListener(null);
    view_socialop_ib_gift = null;
  }
}
