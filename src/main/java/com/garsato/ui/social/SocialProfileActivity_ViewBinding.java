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
import com.garsato.widget.LoadingView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.support.v7.widget.RecyclerView;
import android.widget.RelativeLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.TextView;

/** Binds the views and clicks of SocialProfileActivity (what ButterKnife generates for its annotations). */
public class SocialProfileActivity_ViewBinding implements Unbinder {
  private SocialProfileActivity target;

  private View view_ib_back;
  private View view_ib_edit;
  private View view_iv_pulldown;
  private View view_rl_voice;
  private View view_rl_hobby;
  private View view_rl_tag;
  private View view_rl_voice_play;
  private View view_iv_vip;
  private View view_ib_setting;
  private View view_iv_intimacy_arrow;
  private View view_rl_feedback;
  private View view_rl_gift;

  @UiThread
  public SocialProfileActivity_ViewBinding(SocialProfileActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SocialProfileActivity_ViewBinding(final SocialProfileActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.ib_back, "method 'onClick'");
    view_ib_back = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ib_edit, "method 'onClick'");
    target.mBtnEdit = Utils.castView(view, R.id.ib_edit, "field 'mBtnEdit' and method 'onClick'", ImageButton.class);
    view_ib_edit = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_pulldown, "method 'onClick'");
    target.mImgPullDown = Utils.castView(view, R.id.iv_pulldown, "field 'mImgPullDown' and method 'onClick'", ImageView.class);
    view_iv_pulldown = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_voice, "method 'onClick'");
    target.mLayoutVoice = Utils.castView(view, R.id.rl_voice, "field 'mLayoutVoice' and method 'onClick'", RelativeLayout.class);
    view_rl_voice = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_hobby, "method 'onClick'");
    target.mLayoutHobby = Utils.castView(view, R.id.rl_hobby, "field 'mLayoutHobby' and method 'onClick'", RelativeLayout.class);
    view_rl_hobby = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_tag, "method 'onClick'");
    target.mLayoutTag = Utils.castView(view, R.id.rl_tag, "field 'mLayoutTag' and method 'onClick'", RelativeLayout.class);
    view_rl_tag = view;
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
    view = Utils.findRequiredView(source, R.id.iv_vip, "method 'onClick'");
    target.mImgVip = Utils.castView(view, R.id.iv_vip, "field 'mImgVip' and method 'onClick'", ImageView.class);
    view_iv_vip = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ib_setting, "method 'onClick'");
    view_ib_setting = view;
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
    view = Utils.findRequiredView(source, R.id.rl_feedback, "method 'onClick'");
    view_rl_feedback = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_gift, "method 'onClick'");
    view_rl_gift = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.sl_social_profile, "field 'mSwipeRefreshLayout'", SwipeRefreshLayout.class);
    target.mImgSettingNew = Utils.findRequiredViewAsType(source, R.id.iv_setting_new, "field 'mImgSettingNew'", ImageView.class);
    target.mImgGender = Utils.findRequiredViewAsType(source, R.id.iv_gender, "field 'mImgGender'", ImageView.class);
    target.mImgVoice = Utils.findRequiredViewAsType(source, R.id.iv_voice, "field 'mImgVoice'", ImageView.class);
    target.mTxtGlamour = Utils.findRequiredViewAsType(source, R.id.tv_glamour, "field 'mTxtGlamour'", TextView.class);
    target.mTxtNicknameMask = Utils.findRequiredViewAsType(source, R.id.tv_nickname_mask, "field 'mTxtNicknameMask'", TextView.class);
    target.mTxtNickname = Utils.findRequiredViewAsType(source, R.id.tv_nickname, "field 'mTxtNickname'", TextView.class);
    target.mTxtAge = Utils.findRequiredViewAsType(source, R.id.tv_age, "field 'mTxtAge'", TextView.class);
    target.mTxtLocation = Utils.findRequiredViewAsType(source, R.id.tv_location, "field 'mTxtLocation'", TextView.class);
    target.mTxtStatement = Utils.findRequiredViewAsType(source, R.id.tv_statement, "field 'mTxtStatement'", TextView.class);
    target.mTxtDuration = Utils.findRequiredViewAsType(source, R.id.tv_duration, "field 'mTxtDuration'", TextView.class);
    target.mTxtXz = Utils.findRequiredViewAsType(source, R.id.tv_xz, "field 'mTxtXz'", TextView.class);
    target.mTxtNoVoice = Utils.findRequiredViewAsType(source, R.id.tv_no_voice, "field 'mTxtNoVoice'", TextView.class);
    target.mLoadingView = Utils.findRequiredViewAsType(source, R.id.loading_view, "field 'mLoadingView'", LoadingView.class);
    target.mGvAlbum = Utils.findRequiredViewAsType(source, R.id.socialp_gv_album, "field 'mGvAlbum'", GridView.class);
    target.mRbProfile = Utils.findRequiredViewAsType(source, R.id.socialp_rb_profile, "field 'mRbProfile'", RadioButton.class);
    target.mRbMsg = Utils.findRequiredViewAsType(source, R.id.socialp_rb_msg, "field 'mRbMsg'", RadioButton.class);
    target.mRgTab = Utils.findRequiredViewAsType(source, R.id.socialp_rg_tab, "field 'mRgTab'", RadioGroup.class);
    target.mImgAvatar = Utils.findRequiredViewAsType(source, R.id.iv_avatar, "field 'mImgAvatar'", ImageView.class);
    target.mRvUsersIntimacy = Utils.findRequiredViewAsType(source, R.id.rv_users_intimacy, "field 'mRvUsersIntimacy'", RecyclerView.class);
    target.mTxtAvatarStatus = Utils.findRequiredViewAsType(source, R.id.tv_social_profile_avatar_status, "field 'mTxtAvatarStatus'", TextView.class);
    target.mTxtTagOne = Utils.findRequiredViewAsType(source, R.id.tv_tag_one, "field 'mTxtTagOne'", TextView.class);
    target.mTxtTagTwo = Utils.findRequiredViewAsType(source, R.id.tv_tag_two, "field 'mTxtTagTwo'", TextView.class);
    target.mTxtTagThree = Utils.findRequiredViewAsType(source, R.id.tv_tag_three, "field 'mTxtTagThree'", TextView.class);
    target.mTxtNoTag = Utils.findRequiredViewAsType(source, R.id.tv_no_tag, "field 'mTxtNoTag'", TextView.class);
    target.mTxtHobbyOne = Utils.findRequiredViewAsType(source, R.id.tv_hobby_one, "field 'mTxtHobbyOne'", TextView.class);
    target.mTxtHobbyTwo = Utils.findRequiredViewAsType(source, R.id.tv_hobby_two, "field 'mTxtHobbyTwo'", TextView.class);
    target.mTxtHobbyThree = Utils.findRequiredViewAsType(source, R.id.tv_hobby_three, "field 'mTxtHobbyThree'", TextView.class);
    target.mTxtNoHobby = Utils.findRequiredViewAsType(source, R.id.tv_no_hobby, "field 'mTxtNoHobby'", TextView.class);
    target.mTxtGiftCount = Utils.findRequiredViewAsType(source, R.id.tv_gift_count, "field 'mTxtGiftCount'", TextView.class);
    target.mTxtIntimacyEmpty = Utils.findRequiredViewAsType(source, R.id.tv_intimacy_empty, "field 'mTxtIntimacyEmpty'", TextView.class);
    target.mTxtEditableTip = Utils.findRequiredViewAsType(source, R.id.tv_social_profile_editable_tip, "field 'mTxtEditableTip'", TextView.class);
    target.mTxtBirthday = Utils.findRequiredViewAsType(source, R.id.tv_birthday, "field 'mTxtBirthday'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SocialProfileActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBtnEdit = null;
    target.mLayoutHobby = null;
    target.mLayoutTag = null;
    target.mLayoutPlayVoice = null;
    target.mLayoutVoice = null;
    target.mSwipeRefreshLayout = null;
    target.mImgSettingNew = null;
    target.mImgGender = null;
    target.mImgPullDown = null;
    target.mImgVip = null;
    target.mImgVoice = null;
    target.mTxtGlamour = null;
    target.mTxtNicknameMask = null;
    target.mTxtNickname = null;
    target.mTxtAge = null;
    target.mTxtLocation = null;
    target.mTxtStatement = null;
    target.mTxtDuration = null;
    target.mTxtXz = null;
    target.mTxtNoVoice = null;
    target.mLoadingView = null;
    target.mGvAlbum = null;
    target.mRbProfile = null;
    target.mRbMsg = null;
    target.mRgTab = null;
    target.mImgAvatar = null;
    target.mRvUsersIntimacy = null;
    target.mTxtAvatarStatus = null;
    target.mTxtTagOne = null;
    target.mTxtTagTwo = null;
    target.mTxtTagThree = null;
    target.mTxtNoTag = null;
    target.mTxtHobbyOne = null;
    target.mTxtHobbyTwo = null;
    target.mTxtHobbyThree = null;
    target.mTxtNoHobby = null;
    target.mTxtGiftCount = null;
    target.mTxtIntimacyEmpty = null;
    target.mTxtEditableTip = null;
    target.mTxtBirthday = null;

    view_ib_back.setOnClickListener(null);
    view_ib_back = null;
    view_ib_edit.setOnClickListener(null);
    view_ib_edit = null;
    view_iv_pulldown.setOnClickListener(null);
    view_iv_pulldown = null;
    view_rl_voice.setOnClickListener(null);
    view_rl_voice = null;
    view_rl_hobby.setOnClickListener(null);
    view_rl_hobby = null;
    view_rl_tag.setOnClickListener(null);
    view_rl_tag = null;
    view_rl_voice_play.setOnClickListener(null);
    view_rl_voice_play = null;
    view_iv_vip.setOnClickListener(null);
    view_iv_vip = null;
    view_ib_setting.setOnClickListener(null);
    view_ib_setting = null;
    view_iv_intimacy_arrow.setOnClickListener(null);
    view_iv_intimacy_arrow = null;
    view_rl_feedback.setOnClickListener(null);
    view_rl_feedback = null;
    view_rl_gift.setOnClickListener(null);
    view_rl_gift = null;
  }
}
