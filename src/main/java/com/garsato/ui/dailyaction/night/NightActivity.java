/*
 * Hosts a night screen with two tab pages, a gift popup, a voice-message mask and a falling-icon
 * effect, all run on the main thread. Tab buttons slide a highlight image, and when the slide ends
 * the chosen fragment is shown while every other fragment in the fragments list is hidden; after
 * recreation only the page that was current is kept. EventBus events open the voice mask or show a
 * gift, optionally run the falling icons, and play the gift's audio. Two MediaPlayer fields are
 * kept apart: voicePlayer for the mask's tap-to-toggle voice and mediaPlayer for gift audio, both
 * released on completion and in onDestroy.
 */
package com.garsato.ui.dailyaction.night;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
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

import com.garsato.R;
import com.garsato.bean.dailyaction.night.NightInteractBean;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import me.jessyan.autosize.utils.AutoSizeUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.BaseSessionActivity;
import unnamed.GiftResources;
import unnamed.SendGiftEvent;
import unnamed.UnopenedEvent;
import unnamed.ErrorLogger;
import unnamed.WindowUtils;

public class NightActivity extends BaseSessionActivity {

    @BindView(R.id.ib_back)
    ImageButton mBtnBack;
    @BindView(R.id.iv_tab_bg)
    ImageView mImgTabBg;
    @BindView(R.id.ib_meng)
    ImageButton mBtnMeng;
    @BindView(R.id.ib_album)
    ImageButton mBtnAlbum;
    @BindView(R.id.fl_anim_container)
    FrameLayout mLayoutAnimContainer;
    @BindView(R.id.vs_gift_show)
    ViewStub mVsGiftShow;
    @BindView(R.id.vs_mask)
    ViewStub mVsMask;

    /**
     * Views from the vs_gift_show stub; they stay null until showGift first inflates it.
     */
    RelativeLayout giftLayout;
    ImageView heartBgImage;
    ImageView giftImage;
    TextView giftNameText;
    TextView giftCountText;

    /**
     * Views from the vs_mask stub; they stay null until showVoiceMask first inflates it.
     */
    LinearLayout maskLayout;
    RelativeLayout voiceLayout;
    ImageView voiceAudioImage;
    ImageButton maskCloseButton;

    /**
     * Fragments this activity has added to fl_container; showFragment hides every entry except the
     * one being shown.
     */
    private List<Fragment> fragments;
    /**
     * Either page field may be null: after a state restore only the current page's field is kept,
     * and onClick creates the missing one on demand.
     */
    private NightMengFragment mengFragment;
    private NightAlbumFragment albumFragment;
    private Fragment currentFragment;

    private MediaPlayer mediaPlayer;
    private MediaPlayer voicePlayer;
    /**
     * Becomes true only in voicePlayer's prepared callback; until then togglePlayback skips
     * pause/start, so neither is called on an unprepared player.
     */
    private boolean voicePrepared;

    /**
     * Blocks a new burst of falling icons while one is shown; cleared by stopFloatingAnimation 3
     * seconds after the burst starts.
     */
    private boolean animating;
    /**
     * Parallel lists: floatingStartYs.get(i) is the initial Y of floatingViews.get(i) and becomes
     * the start value of its fall.
     */
    private List<Float> floatingStartYs;
    private List<ImageView> floatingViews;

    private AnimationDrawable voiceAnimation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WindowUtils.setupWindow(getApplicationContext(),getWindow());
        setContentView(R.layout.night_activity);
        ButterKnife.bind(this);
        initFields();
        // Runs after initFields because showFragment adds to the fragments list, which must
        // already exist.
        restoreFragments(savedInstanceState);
    }

    @Override
    protected boolean usesEventBus() {
        return true;
    }

    private void initFields() {
        animating = false;
        fragments = new ArrayList<>();
    }

    private void restoreFragments(Bundle savedInstanceState) {
        // Fresh start: create and show the first page directly, without the tab slide.
        if (savedInstanceState == null) {
            mengFragment = new NightMengFragment();
            showFragment(mengFragment);
        } else {
            // After recreation the manager has re-attached every fragment that was added; only the
            // saved current page survives, the other is removed and its field nulled so a later
            // tap builds it again.
            fragments = getSupportFragmentManager().getFragments();
            currentFragment = getSupportFragmentManager().getFragment(savedInstanceState, "CurrentPage");
            mengFragment = (NightMengFragment) getSupportFragmentManager()
                    .getFragment(savedInstanceState, "MengFragment");
            albumFragment = (NightAlbumFragment) getSupportFragmentManager()
                    .getFragment(savedInstanceState, "AlbumFragment");
            if (currentFragment == mengFragment) {
                albumFragment = null;
            } else {
                mengFragment = null;
            }
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            for (Fragment fragment : fragments) {
                if (currentFragment != fragment) {
                    transaction.remove(fragment);
                }
            }
            transaction.commitNow();
            // The list is rebuilt to hold only the surviving page, so showFragment's hide loop
            // never touches a removed fragment.
            fragments.clear();
            fragments.add(currentFragment);
            // Runs the tab slide so the highlight position and button backgrounds match the
            // restored page; the page is shown again when the slide ends.
            switchTab(currentFragment);
        }
    }

    private void showFragment(Fragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // A fragment is added only once; later calls just toggle hide/show. For example, switching
        // first → second → first tab adds each page once, then only shows and hides them.
        if (!fragment.isAdded()) {
            fragments.add(fragment);
            transaction.add(R.id.fl_container, fragment);
        }
        for (Fragment fg : fragments) {
            if (fg != fragment) {
                transaction.hide(fg);
            }
        }
        currentFragment = fragment;
        transaction.show(fragment);
        // commitNow applies the change synchronously, so isAdded is already true on the next call.
        transaction.commitNow();
    }

    private void switchTab(Fragment fragment) {
        ViewPropertyAnimator animator = mImgTabBg.animate();
        // The highlight slides to x=0 for the first page or to 143dp for any other fragment, over
        // 300 ms; the fragment swap and the button backgrounds change only in onAnimationEnd, so
        // the page appears after the slide.
        if (fragment == mengFragment) {
            animator
                    .translationX(0)
                    .setDuration(300)
                    .setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animator) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animator) {
                            showFragment(fragment);
                            mBtnMeng.setBackgroundResource(R.drawable.night_first_tab_selected);
                            mBtnAlbum.setBackgroundResource(R.drawable.night_second_tab_normal);
                        }

                        @Override
                        public void onAnimationCancel(Animator animator) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animator) {

                        }
                    });
        } else {
            animator
                    .translationX(AutoSizeUtils.dp2px(getApplicationContext(), 143))
                    .setDuration(300)
                    .setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animator) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animator) {
                            showFragment(fragment);
                            mBtnMeng.setBackgroundResource(R.drawable.night_first_tab_normal);
                            mBtnAlbum.setBackgroundResource(R.drawable.night_second_tab_selected);
                        }

                        @Override
                        public void onAnimationCancel(Animator animator) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animator) {

                        }
                    });
        }
    }

    /**
     * giftIndex is an index into GiftResources.DRAWABLES, not a resource id. Type 2 hides the
     * heart background.
     */
    private void showGift(int type, int giftIndex, NightInteractBean.GiftBean gift) {
        // getParent() is non-null only before the stub is inflated, so the view lookups and the
        // click listener are set up just once.
        if (mVsGiftShow.getParent() != null) {
            mVsGiftShow.inflate();
            giftLayout = (RelativeLayout) findViewById(R.id.rl_gift_show);
            heartBgImage = (ImageView) findViewById(R.id.iv_heart_bg);
            giftImage = (ImageView) findViewById(R.id.iv_gift);
            giftNameText = (TextView) findViewById(R.id.tv_name);
            giftCountText = (TextView) findViewById(R.id.tv_count);
            // Tapping the popup hides it and also releases the gift sound.
            giftLayout.setOnClickListener(this::hideGift);
        }
        giftLayout.setVisibility(View.VISIBLE);
        if (type == 2) {
            heartBgImage.setVisibility(View.GONE);
        } else {
            heartBgImage.setVisibility(View.VISIBLE);
        }
        giftImage.setImageResource(GiftResources.DRAWABLES[giftIndex]);
        giftNameText.setText(gift.getName());
        giftCountText.setText("×" + gift.getFragments());
    }

    private void hideGift(View view) {
        giftLayout.setVisibility(View.GONE);
        // Releasing here stops any gift audio still playing when the popup is dismissed.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    private void showVoiceMask(String url) {
        // Same inflate-once pattern as showGift.
        if (mVsMask.getParent() != null) {
            mVsMask.inflate();
            maskLayout = (LinearLayout) findViewById(R.id.ll_mask);
            maskCloseButton = (ImageButton) findViewById(R.id.ib_close);
            voiceLayout = (RelativeLayout) findViewById(R.id.rl_voice);
            voiceAudioImage= (ImageView) findViewById(R.id.iv_voice_audio);
            // Gives the mask background a click listener that does nothing, so taps on it are
            // consumed instead of reaching the views beneath.
            maskLayout.setOnClickListener(NightActivity::ignoreClick);
        }
        // Listeners are set again on every call so the voice area plays the URL from the latest
        // event.
        voiceLayout.setOnClickListener(view -> playVoiceFromClick(url, view));
        maskCloseButton.setOnClickListener(this::onMaskCloseClick);
    }

    private void playVoiceFromClick(String url, View view) {
        togglePlayback(url);
    }

    private void onMaskCloseClick(View view) {
        finish();
    }

    private void togglePlayback(String url) {

        // The playing animation starts on every tap, before the state checks; the branches below
        // stop it again where playback does not run.
        voiceAudioImage.setImageResource(R.drawable.common_red_voice_msg_play_anim);
        voiceAnimation= (AnimationDrawable) voiceAudioImage.getDrawable();
        voiceAnimation.start();

        // First tap: create the player and prepare it asynchronously; audio starts in the prepared
        // callback, and taps before that only restart the animation.
        if (voicePlayer == null) {
            voicePlayer = new MediaPlayer();
            voicePrepared = false;
            try {
                voicePlayer.setDataSource(url);
            } catch (IOException e) {
                ErrorLogger.log(e);
                // When the source cannot be set, the player is dropped and the idle icon restored,
                // so the next tap starts over with a new player.
                voicePlayer.release();
                voicePlayer = null;
                voiceAnimation.stop();
                voiceAudioImage.setImageResource(R.drawable.drift_bottle_voice_red_audio_03);
                return;
            }
            voicePlayer.prepareAsync();
            voicePlayer.setOnPreparedListener(mp -> { voicePrepared = true; mp.start(); });
            voicePlayer.setOnCompletionListener(this::onPlaybackComplete );
        } else if (voicePrepared) {
            if (voicePlayer.isPlaying()) {
                voicePlayer.pause();
                voiceAnimation.stop();
                voiceAudioImage.setImageResource(R.drawable.drift_bottle_voice_red_audio_03);
            } else {
                voicePlayer.start();
                voiceAudioImage.setImageResource(R.drawable.common_red_voice_msg_play_anim);
                voiceAnimation= (AnimationDrawable) voiceAudioImage.getDrawable();
                voiceAnimation.start();
            }
        }
    }

    /**
     * Releasing and nulling voicePlayer means the next tap builds a new player and plays the clip
     * from the start.
     */
    private void onPlaybackComplete(MediaPlayer mp) {
        mp.release();
        voicePlayer = null;
        if (voiceAnimation != null) {
            voiceAnimation.stop();
        }
        voiceAudioImage.setImageResource(R.drawable.drift_bottle_voice_red_audio_03);
    }

    private void startPlayback(String url) {
        // Any previous gift sound is released first, so at most one plays at a time.
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(url);
        } catch (IOException e) {
            ErrorLogger.log(e);
            mediaPlayer.release();
            mediaPlayer = null;
            return;
        }
        mediaPlayer.prepareAsync();
        mediaPlayer.setOnPreparedListener(MediaPlayer::start);
        mediaPlayer.setOnCompletionListener(this::releasePlayer);
    }

    private void releasePlayer(MediaPlayer mp) {
        mp.release();
        mediaPlayer = null;
    }

    @OnClick({R.id.ib_back, R.id.ib_meng, R.id.ib_album})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ib_back:
                finish();
                break;
            case R.id.ib_meng:
                // Lazily creates the page, because restoreFragments may have nulled this field.
                if (mengFragment == null) {
                    mengFragment = new NightMengFragment();
                }
                switchTab(mengFragment);
                break;
            case R.id.ib_album:
                if (albumFragment == null) {
                    albumFragment = new NightAlbumFragment();
                }
                switchTab(albumFragment);
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUnopenedEvent(UnopenedEvent event) {
        showVoiceMask(event.getUrl());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSendGiftEvent(SendGiftEvent event) {
        NightInteractBean.GiftBean gift = event.getGift();
        int type = event.getType();
        // Type 1 only plays audio; type 2 also runs the falling icons and shows the popup without
        // the heart background; any other type shows the popup with the heart.
        if (type != 1) {
            if (type == 2) {
                startFloatingAnimation(event.getGiftIndex());
            }
            showGift(type, event.getGiftIndex(), gift);
        }
        // Audio plays for every event type, including type 1.
        startPlayback(gift.getAudio());
    }

    private void startFloatingAnimation(int giftIndex) {
        // During a running burst, later gift events start no new icons but still show the popup
        // and play audio.
        if (!animating) {
            mLayoutAnimContainer.removeAllViews();
            floatingViews = new ArrayList<>();
            floatingStartYs = new ArrayList<>();
            // Up to 20 icons are made; an icon whose setup throws is logged and left out of the
            // lists, so the lists may hold fewer than 20.
            for (int i = 0; i < 20; ++i) {
                addFloatingView(giftIndex);
            }
            int screenHeight = WindowUtils.getScreenSize(this).y;
            for (int i = 0; i < floatingViews.size(); ++i) {
                // Each icon falls from its start Y to the screen height over a random duration of
                // 2000 to 3999 ms.
                ObjectAnimator.ofFloat(floatingViews.get(i), "translationY",
                        floatingStartYs.get(i), screenHeight)
                        .setDuration(new Random().nextInt(2000) + 2000)
                        .start();
            }
            // The container is hidden after 3000 ms whatever the animations' state, so icons given
            // longer durations vanish before reaching the bottom.
            new Handler().postDelayed(this::stopFloatingAnimation, 3000);

            mLayoutAnimContainer.setVisibility(View.VISIBLE);
            animating = true;
        }
    }

    private void stopFloatingAnimation() {
        mLayoutAnimContainer.setVisibility(View.GONE);
        animating = false;
    }

    private void addFloatingView(int giftIndex) {
        try {
            ImageView imageView = new ImageView(this);
            imageView.setImageResource(GiftResources.DRAWABLES[giftIndex]);
            int padding = AutoSizeUtils.dp2px(getApplicationContext(), 20);
            int screenWidth = WindowUtils.getScreenSize(this).x;
            int iconWidth;
            // Icon size in px is a random value in [base, base + 20dp) with base 90, 60 or 45 by
            // screen width; for example, on a 1080 px wide screen where 20dp is 60 px, the size
            // falls in 90..149.
            if (screenWidth >= 1080) {
                iconWidth = new Random().nextInt(padding) + 90;
            } else if (screenWidth >= 720) {
                iconWidth = new Random().nextInt(padding) + 60;
            } else {
                iconWidth = new Random().nextInt(padding) + 45;
            }
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(iconWidth, iconWidth);
            // Inserted at index 0, so each new icon goes below those already added in child order.
            mLayoutAnimContainer.addView(imageView, 0, params);
            // Starts above the top edge, between iconWidth and iconWidth + 439 px up, so the icons
            // enter the screen at staggered times.
            imageView.setY(-(new Random().nextInt(440) + iconWidth));
            // X falls in [20, screenWidth - 30dp): nextInt covers 0 up to screenWidth - 30dp - 21,
            // then 20 is added.
            imageView.setX(new Random().nextInt(screenWidth - AutoSizeUtils.dp2px(getApplicationContext(), 30) - 20) + 20);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Z of 10 to 19 gives the icons a random draw order on API 21 and above, where
                // setZ exists.
                imageView.setZ(new Random().nextInt(10) + 10);
            }
            floatingViews.add(imageView);
            floatingStartYs.add(imageView.getY());
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The keys must match those read in restoreFragments; a null page field is simply not
        // saved.
        getSupportFragmentManager().putFragment(outState, "CurrentPage", currentFragment);
        if (mengFragment != null) {
            getSupportFragmentManager().putFragment(outState, "MengFragment", mengFragment);
        }
        if (albumFragment != null) {
            getSupportFragmentManager().putFragment(outState, "AlbumFragment", albumFragment);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reapplies the same window setup as onCreate whenever the screen comes back to the front.
        WindowUtils.setupWindow(getApplicationContext(),getWindow());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases both players so no audio keeps playing after the screen is gone.
        if (voicePlayer != null) {
            voicePlayer.release();
            voicePlayer = null;
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void onActivityReenter(int resultCode, Intent data) {
        super.onActivityReenter(resultCode, data);
        // Reads the image URL passed back on a transition return and scrolls the album page to
        // that image.
        String imgUrl = data.getStringExtra("backImgUrl");
        albumFragment.setSelectedImgUrl(imgUrl);
        albumFragment.scrollToSelected();
    }

    private static void ignoreClick(View view) {

    }

}
