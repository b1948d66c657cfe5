/*
 * Hosts the night screen: two tab fragments that switch under a sliding tab background, plus
 * overlays driven by EventBus events. A SendGiftEvent can make twenty copies of a gift icon fall
 * down the screen, open a gift panel and play the gift's audio. An UnopenedEvent opens a mask
 * whose voice button plays or pauses a clip and whose close button ends the screen. Both overlays
 * come from ViewStubs inflated on first use. Two MediaPlayer fields, one for gift audio and one
 * for the voice clip, are released when the screen is destroyed.
 */
package com.garsato.activity.night;

import android.animation.ObjectAnimator;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.garsato.activity.R;
import com.garsato.bean.night.NightInteractBean;
import com.garsato.util.CommonUtils;
import unnamed.WindowUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.ErrorLogger;
import unnamed.GiftIcons;
import unnamed.SendGiftEvent;
import unnamed.UnopenedEvent;

public class NightActivity extends AppCompatActivity {
    @BindView(R.id.ib_back)ImageButton mBtnBack;
    @BindView(R.id.ib_album)ImageButton mBtnAlbum;
    @BindView(R.id.ib_meng)ImageButton mBtnMeng;
    @BindView(R.id.iv_tab_bg)ImageView mImgTabBg;
    @BindView(R.id.layout_float_image)FrameLayout mLayoutAnimContainer;
    @BindView(R.id.vs_gift_show)ViewStub mVsGiftShow;
    @BindView(R.id.vs_mask)ViewStub mVsMask;
    /**
     * These overlay views are set only after their ViewStub is inflated, so they stay null until
     * the first event that needs them.
     */
    LinearLayout mMaskLayout;
    RelativeLayout mGiftShowLayout;
    RelativeLayout mVoiceLayout;
    ImageView mVoiceAudio;
    ImageButton mBtnMaskClose;
    TextView mGiftName;
    TextView mGiftCount;
    ImageView mHeartBg;
    ImageView mGiftImage;

    /**
     * mFloatViews and mFloatStartY are parallel: index i in mFloatStartY holds the start Y of the
     * view at index i in mFloatViews.
     */
    private List<ImageView> mFloatViews;
    private List<Float> mFloatStartY;
    private MediaPlayer mMediaPlayer;
    private MediaPlayer mVoicePlayer;
    private boolean mVoicePrepared;
    private AnimationDrawable mVoiceAnim;

    private List<Fragment> mFragments;
    private NightAlbumFragment mAlbumFragment;
    private int mCurrentTab;
    private FragmentManager mFragmentManager;
    /**
     * True while the falling icons run; it blocks a new shower until the 3000 ms timer clears it.
     */
    private boolean mAnimating;

    /**
     * The tab buttons map to the fragment order built in initTabs (meng is 0, album is 1); the
     * back button closes the screen instead of switching tabs.
     */
    @OnClick({R.id.ib_back, R.id.ib_album, R.id.ib_meng})
    public void onClick(View view) {
        int index;
        switch (view.getId()) {
            case R.id.ib_album:
                index = 1;
                break;
            case R.id.ib_meng:
                index = 0;
                break;
            case R.id.ib_back:
                finish();
                return;
            default:
                return;
        }
        switchTab(index);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.night_activity);
        ButterKnife.bind(this);
        // Registering after binding means the main-thread handlers only ever see views that are
        // already set; onDestroy unregisters.
        EventBus.getDefault().register(this);
        resetAnimating();
        initTabs();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // The players are released so audio stops with the screen.
        if (mVoicePlayer != null) {
            mVoicePlayer.release();
            mVoicePlayer = null;
        }
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    /*Event Bus methods------------------*/

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSendGiftEvent(SendGiftEvent event) {
        NightInteractBean.GiftBean gift = event.getGift();
        int type = event.getType();
        // Type 1 only plays audio. Type 2 adds the falling icons and shows the panel without the
        // heart. Any other type shows the panel with the heart. Audio is prepared for every type.
        if (type != 1) {
            if (type == 2) {
                startFloatAnimation(event.getGiftId());
            }
            showGiftAnimation(type, event.getGiftId(), gift);
        }
        preparePlayer(gift.getAudio());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUnopenedEvent(UnopenedEvent event) {
        showVoiceMask(event.getVoiceUrl());
    }

    /*Public methods------------------*/

    @Override
    public void onActivityReenter(int resultCode, Intent data) {
        super.onActivityReenter(resultCode, data);
        // The returned image url is handed to the album fragment.
        String url = data.getStringExtra("backImgUrl");
        mAlbumFragment.setPendingImgUrl(url);
    }

    /*Private methods------------------*/

    private void initTabs() {
        // Only the first tab's fragment is added here; the album fragment is added the first time
        // switchTab selects it.
        mCurrentTab = 0;
        mFragments = new ArrayList<>();
        NightMengFragment mengFragment = new NightMengFragment();
        mAlbumFragment = new NightAlbumFragment();
        mFragments.add(mengFragment);
        mFragments.add(mAlbumFragment);
        mFragmentManager = getFragmentManager();
        mFragmentManager
                .beginTransaction()
                .add(R.id.fl_container, mengFragment)
                .show(mengFragment)
                .commit();
    }

    private void startFloatAnimation(int giftId) {
        if (mAnimating) {
            return;
        }
        // Old icons are removed and both lists are rebuilt, so view indices and start positions
        // line up for this run.
        mLayoutAnimContainer.removeAllViews();
        mFloatViews = new ArrayList<>();
        mFloatStartY = new ArrayList<>();
        for (int i = 0; i < 20; i++) {
            addFloatView(giftId);
        }
        int height = WindowUtils.getScreenSize(this).y;
        for (int i = 0; i < mFloatViews.size(); i++) {
            ImageView v = mFloatViews.get(i);
            // Each icon falls from its own start Y to the screen height over 2000 to 3999 ms,
            // since nextInt(2000) returns 0 to 1999.
            ObjectAnimator
                    .ofFloat(v, "translationY", mFloatStartY.get(i), (float)height)
                    .setDuration(new Random().nextInt(2000) + 2000)
                    .start();
        }
        // The container is hidden after 3000 ms even if some icons are still falling, and the flag
        // is cleared so the next type 2 event can start another shower.
        new Handler().postDelayed(() -> {
            mLayoutAnimContainer.setVisibility(View.GONE);
            mAnimating = false;
        }, 3000);
        mLayoutAnimContainer.setVisibility(View.VISIBLE);
        mAnimating = true;
    }

    private void switchTab(int tabIndex) {
        if (mCurrentTab == tabIndex) {
            return;
        }
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        transaction.hide(mFragments.get(mCurrentTab));
        Fragment fragment = mFragments.get(tabIndex);
        if (fragment.isAdded()) {
            transaction.show(fragment);
        } else {
            transaction.add(R.id.fl_container, fragment)
                    .show(fragment);
        }
        // The transaction and the button backgrounds are applied only when the 300 ms slide of the
        // tab background ends, so the fragment swap follows the slide.
        Runnable runnable;
        ViewPropertyAnimator animator = mImgTabBg.animate();
        if (tabIndex == 0) {
            animator.translationX(0).setDuration(300);
            runnable = () -> {
                transaction.commit();
                mBtnMeng.setBackgroundResource(R.drawable.night_first_tab_selected);
                mBtnAlbum.setBackgroundResource(R.drawable.night_second_tab_normal);
            };
        } else {
            // The second tab's slot starts 143 dp to the right, which is 429 px on a density 3
            // screen.
            animator.translationX(CommonUtils.dpToPx(this, 143)).setDuration(300);
            runnable = () -> {
                transaction.commit();
                mBtnMeng.setBackgroundResource(R.drawable.night_first_tab_normal);
                mBtnAlbum.setBackgroundResource(R.drawable.night_second_tab_selected);
            };
        }
        animator.withEndAction(runnable);
        // mCurrentTab changes immediately, before the commit, so a further tap during the slide is
        // compared with the new tab.
        mCurrentTab = tabIndex;
    }

    private void addFloatView(int giftId) {
        try {
            ImageView iv = new ImageView(this);
            // The gift id is used as the icon index directly.
            iv.setImageResource(GiftIcons.RES_IDS[giftId]);
            int length = CommonUtils.dpToPx(this, 20);
            int screenWidth = WindowUtils.getScreenSize(this).x;
            int width;
            // Icon size is chosen by screen width in px: a base of 90 from 1080 up, 60 from 720
            // up, otherwise 45, plus a random 0 to length minus one. If 20 dp is 60 px, a 1080 px
            // screen gives sizes from 90 to 149 px.
            if (screenWidth >= 1080) {
                width = new Random().nextInt(length) + 90;
            } else if (screenWidth >= 720) {
                width = new Random().nextInt(length) + 60;
            } else {
                width = new Random().nextInt(length) + 45;
            }
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, width);
            mLayoutAnimContainer.addView(iv, 0, params);
            // The start Y is at least the icon's own size above the top edge and up to 439 px
            // higher, so every icon begins off screen and the icons arrive at staggered times.
            iv.setY(-(new Random().nextInt(440) + width));
            // X ranges from 20 to the screen width minus 30 dp minus 1. For a 1080 px width where
            // 30 dp is 90 px, that gives 20 to 989.
            iv.setX(new Random().nextInt(screenWidth - CommonUtils.dpToPx(this, 30) - 20) + 20);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // A Z of 10 to 19 raises the icons above their siblings on Lollipop and later;
                // older versions skip this step.
                iv.setZ(new Random().nextInt(10) + 10);
            }
            mFloatViews.add(iv);
            mFloatStartY.add(iv.getY());
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    private void showGiftAnimation(int type, int giftId, NightInteractBean.GiftBean gift) {
        // A ViewStub has a parent only until it is inflated, so this block runs once and later
        // calls reuse the views found here.
        if (mVsGiftShow.getParent() != null) {
            mVsGiftShow.inflate();
            mGiftShowLayout = (RelativeLayout)findViewById(R.id.rl_gift_show);
            mHeartBg = (ImageView)findViewById(R.id.iv_heart_bg);
            mGiftImage = (ImageView)findViewById(R.id.iv_gift);
            mGiftName = (TextView)findViewById(R.id.tv_name);
            mGiftCount = (TextView)findViewById(R.id.tv_count);
            // Tapping the panel hides it and releases the gift audio player.
            mGiftShowLayout.setOnClickListener((view) -> {
                mGiftShowLayout.setVisibility(View.GONE);
                if (mMediaPlayer != null) {
                    mMediaPlayer.release();
                    mMediaPlayer = null;
                }
            });
        }
        mGiftShowLayout.setVisibility(View.VISIBLE);
        if (type == 2) {
            mHeartBg.setVisibility(View.GONE);
        } else {
            mHeartBg.setVisibility(View.VISIBLE);
        }
        mGiftImage.setImageResource(GiftIcons.RES_IDS[giftId]);
        mGiftName.setText(gift.getName());
        mGiftCount.setText("×" + gift.getFragments());
    }

    private void showVoiceMask(String voiceUrl) {
        if (mVsMask.getParent() != null) {
            mVsMask.inflate();
            mMaskLayout = (LinearLayout)findViewById(R.id.ll_mask);
            mBtnMaskClose = (ImageButton)findViewById(R.id.ib_close);
            mVoiceLayout = (RelativeLayout)findViewById(R.id.rl_voice);
            mVoiceAudio = (ImageView)findViewById(R.id.iv_voice_audio);
            // The empty listener makes the mask consume taps, so views underneath do not react to
            // them.
            mMaskLayout.setOnClickListener((view) -> {});
        }
        // The listener is set again on every event, so the button always plays the newest url.
        mVoiceLayout.setOnClickListener(view -> {
                playVoice(voiceUrl);
        });
        mBtnMaskClose.setOnClickListener((v) -> finish());
    }

    private void playVoice(String voiceUrl) {
        mVoiceAudio.setImageResource(R.drawable.common_red_voice_msg_play_anim);
        mVoiceAnim = (AnimationDrawable)mVoiceAudio.getDrawable();
        mVoiceAnim.start();
        // With no player yet, one is created and prepared asynchronously, and playback starts when
        // preparation finishes.
        if (mVoicePlayer == null) {
            mVoicePlayer = new MediaPlayer();
            mVoicePrepared = false;
            // If the url cannot be set, the player is discarded and the icon reset, so the next
            // tap tries again from scratch.
            try {
                mVoicePlayer.setDataSource(voiceUrl);
            } catch (IOException e) {
                ErrorLogger.log(e);
                mVoicePlayer.release();
                mVoicePlayer = null;
                mVoiceAnim.stop();
                mVoiceAudio.setImageResource(R.drawable.qixi_second_act_red_audio_03);
                return;
            }
            mVoicePlayer.prepareAsync();
            mVoicePlayer.setOnPreparedListener(mp -> {
                mVoicePrepared = true;
                mp.start();
            });
            // On completion the player is released and the field cleared, so the next tap builds a
            // fresh player and plays from the start.
            mVoicePlayer.setOnCompletionListener(mediaPlayer -> {
                mediaPlayer.release();
                mVoicePlayer = null;
                if (mVoiceAnim != null) {
                    mVoiceAnim.stop();
                }
                mVoiceAudio.setImageResource(R.drawable.qixi_second_act_red_audio_03);
            });
        } else if (mVoicePrepared) {
            if (mVoicePlayer.isPlaying()) {
                mVoicePlayer.pause();
                mVoiceAnim.stop();
                mVoiceAudio.setImageResource(R.drawable.qixi_second_act_red_audio_03);
            } else {
                mVoicePlayer.start();
                mVoiceAudio.setImageResource(R.drawable.common_red_voice_msg_play_anim);
                mVoiceAnim = (AnimationDrawable)mVoiceAudio.getDrawable();
                mVoiceAnim.start();
            }
        }
    }

    private void preparePlayer(String src) {
        // Any earlier gift audio is released first, so only one gift clip plays at a time.
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
        }
        mMediaPlayer = new MediaPlayer();
        try {
            mMediaPlayer.setDataSource(src);
        } catch (IOException e) {
            ErrorLogger.log(e);
            mMediaPlayer.release();
            mMediaPlayer = null;
            return;
        }
        mMediaPlayer.prepareAsync();
        mMediaPlayer.setOnPreparedListener(MediaPlayer::start);
        // The identity check stops the completion of a different player from clearing a newer
        // player held in the field.
        mMediaPlayer.setOnCompletionListener(mp -> {
            mp.release();
            if (mMediaPlayer == mp) {
                mMediaPlayer = null;
            }
        });
    }

    private void resetAnimating() {
        mAnimating = false;
    }
}
