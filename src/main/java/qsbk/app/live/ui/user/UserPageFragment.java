/*
 * Renders one user page inside UserPageActivity's vertical pager. The page holds a horizontal
 * carousel of the cover video, the avatar and the gallery images with a dot indicator, plus name,
 * intro, status, prices and audio/video call buttons. The adventure from the fragment arguments is
 * drawn first. Whenever the fragment is the visible page (resume, hidden change, visibility hint),
 * loadUserData fetches fresh user info, redraws the carousel and then chains loadUser1V1Data,
 * which replaces mAdventure and redraws the status and prices. Visibility depends on the host's
 * current item matching this fragment's position. The call buttons check the adventure's state
 * before launching AdventureActivity.
 */
package qsbk.app.live.ui.user;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.reflect.TypeToken;
import com.tencent.stat.StatService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.json.JSONObject;

import qsbk.app.core.net.RequestCallback;
import qsbk.app.core.net.HttpClient;
import qsbk.app.core.net.response.ApiResponse;
import qsbk.app.core.utils.ToastUtils;
import qsbk.app.core.utils.DisplayUtils;
import qsbk.app.core.utils.AccountManager;
import qsbk.app.core.model.Adventure;
import qsbk.app.core.model.CoverVideo;
import qsbk.app.core.model.Gallery;
import qsbk.app.core.model.User;
import qsbk.app.core.ui.base.BaseFragment;
import qsbk.app.core.widget.DotView;
import qsbk.app.live.R;
import qsbk.app.live.net.ApiEndpoints;
import qsbk.app.live.presenter.OnlineAnchorChecker;
import qsbk.app.live.ui.adventure.AdventureActivity;
import qsbk.app.live.widget.player.AutoPlayVideoView;

public class UserPageFragment extends BaseFragment {

    public ViewPager mViewPager;
    public DotView mDotView;
    public TextView mName;
    public TextView mStatus;
    public TextView mContent;

    public TextView mVideoPrice;
    public TextView mVoicePrice;

    /**
     * Starts as the argument adventure and is replaced by each loadUser1V1Data reply. Both the
     * status UI and toVideoCall read it.
     */
    private Adventure mAdventure;
    /**
     * Index of this page in the activity's vertical pager. It is compared with the activity's
     * current item and also gates pull-to-refresh control.
     */
    private int mPosition;
    /**
     * Starts as the adventure's author. It is swapped for the server's user only when that user
     * has a positive id.
     */
    private User mUser;
    /**
     * Set by BannerPagerAdapter each time the cover-video page is built. The carousel listener
     * plays or stops it.
     */
    private AutoPlayVideoView mVideoPlayerView;
    /**
     * Kept so that a rebuild of the carousel can remove the previous dot listener. Otherwise every
     * refresh would add one more listener.
     */
    private ViewPager.OnPageChangeListener mDotPageListener;

    public static UserPageFragment newInstance(Adventure adventure, int position) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("adventure", adventure);
        bundle.putInt("position", position);
        UserPageFragment fragment = new UserPageFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_user_page;
    }

    @Override
    protected void initView() {
        mViewPager = (ViewPager) findViewById(R.id.carousel_view_pager);
        mDotView = (DotView) findViewById(R.id.dot_view);

        mName = (TextView) findViewById(R.id.tv_name);
        mStatus = (TextView) findViewById(R.id.tv_status);
        mContent = (TextView) findViewById(R.id.tv_content);

        mVideoPrice = (TextView) findViewById(R.id.video_price);
        mVoicePrice = (TextView) findViewById(R.id.voice_price);

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // The cover video, when present, is item 0 of the carousel. It stops when the user
                // swipes away and resumes on return, but only once a video path has been set.
                if (mVideoPlayerView != null && mVideoPlayerView.hasSetVideoPath()) {
                    if (position != 0) {
                        mVideoPlayerView.stop();
                    } else if (!mVideoPlayerView.isVideoPlaying()) {
                        mVideoPlayerView.play();
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                final FragmentActivity activity = getActivity();
                // Only the fragment at position 0 touches the activity's refresh layout, disabling
                // it while the carousel is dragged sideways. This cast assumes the host is
                // UserPageActivity.
                if (mPosition == 0 && activity != null) {
                    ((UserPageActivity) activity).mSwipeRefreshLayout
                            .setEnabled(state != ViewPager.SCROLL_STATE_DRAGGING);
                }
            }
        });

        findViewById(R.id.btn_call_audio).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Type 2 means audio and type 1 means video in toVideoCall.
                toVideoCall(2);
            }
        });

        findViewById(R.id.btn_call_video).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toVideoCall(1);
            }
        });
    }

    @Override
    protected void initData() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            mAdventure = (Adventure) bundle.getSerializable("adventure");
            mPosition = bundle.getInt("position");
        }

        // With no adventure nothing is bound and mUser stays null.
        if (mAdventure == null) return;

        // Every adventure shown here is flagged as is1v1 before it is used.
        mAdventure.is1v1 = 1;

        mUser = mAdventure.author;

        mDotView.setDotNormal(R.drawable.banner_dot_normal);
        mDotView.setDotSelected(R.drawable.banner_dot_selected);
        mDotView.setLeftMargin(DisplayUtils.dp2Px(6));
        mDotView.setDotHeight(DisplayUtils.dp2Px(4));
        mDotView.setDotWide(DisplayUtils.dp2Px(8));

        // Draws from the argument data first, so the page has content before any request returns.
        onUpdateUserUI();
        onUpdateAdventureUI();
    }

    @Override
    public void onResume() {
        super.onResume();
        // This hook and the two below all call forceRefresh. The visibility gate in forceRefresh
        // means only the selected page fetches, but each qualifying call issues a new request.
        forceRefresh();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        forceRefresh();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        forceRefresh();
    }

    private boolean isVisibleToUser() {
        // All four conditions must hold: the adventure is present, the fragment is shown, it is
        // resumed, and it is the current page.
        return mAdventure != null && isVisible() && isResumed() && getUserVisibleHint();
    }

    // Only the page currently selected in the activity's pager counts as visible
    @Override
    public boolean getUserVisibleHint() {
        // When detached, -1 is used, which never equals a page position, so a detached fragment is
        // never treated as visible.
        final UserPageActivity pageActivity = (UserPageActivity) getActivity();
        final int curPosition = pageActivity != null ? pageActivity.getCurrentItem() : -1;
        return super.getUserVisibleHint() && mPosition == curPosition;
    }

    private void forceRefresh() {
        if (isVisibleToUser()) {
            // The fetch is deferred with postDelayed rather than run inline from the lifecycle
            // callback.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadUserData();
                }
            });
        }
    }

    private void onUpdateUserUI() {
        // The carousel order is cover video (if any), then the avatar, then the gallery images.
        // The avatar is always added, so the list is never empty. For example, cover video plus
        // avatar plus three gallery images gives five dots.
        final List<Object> galleries = new ArrayList<>();
        if (mUser.coverVideo != null) {
            galleries.add(mUser.coverVideo);
        }

        final Gallery gallery = new Gallery();
        gallery.gallery_url = mUser.getAvatarOriginUrl();
        gallery.viewed = true;
        galleries.add(gallery);

        if (mUser.gallerie != null && mUser.gallerie.size() > 0) {
            galleries.addAll(mUser.gallerie);
        }

        // With only the avatar the dots are hidden. INVISIBLE keeps their space, so the layout
        // does not shift.
        if (galleries.size() == 1) {
            mDotView.setVisibility(View.INVISIBLE);
        } else {
            mDotView.setVisibility(View.VISIBLE);
        }
        mDotView.setDotCount(galleries.size());

        final BannerPagerAdapter adapter = new BannerPagerAdapter(galleries);
        mViewPager.setAdapter(adapter);
        if (mDotPageListener != null) {
            mViewPager.removeOnPageChangeListener(mDotPageListener);
        }
        mDotPageListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (!galleries.isEmpty()) {
                    // The position is always below the adapter count, which is galleries.size(),
                    // so the modulo leaves it unchanged. The empty check guards the division.
                    mDotView.setSelectedDot(position % galleries.size());
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        };
        mViewPager.addOnPageChangeListener(mDotPageListener);
        // After each rebuild the carousel returns to its first item.
        mViewPager.setCurrentItem(0);

        mName.setText(mUser.name);
        mContent.setText(mUser.intro);
        // The intro line is removed from the layout when the intro is empty.
        mContent.setVisibility(TextUtils.isEmpty(mUser.intro) ? View.GONE : View.VISIBLE);
    }

    private void onUpdateAdventureUI() {
        if (mAdventure != null) {
            // Status 1 shows the online label. Any other value shows the busy label and sets the
            // view selected, which the view's styling can react to.
            if (mAdventure.status == 1) {
                mStatus.setText("在线");
                mStatus.setSelected(false);
            } else {
                mStatus.setText("忙碌");
                mStatus.setSelected(true);
            }

            // A price row shows "N 金币/分钟" only for a positive price. Zero or negative prices hide
            // the row.
            if (mAdventure.price > 0) {
                mVideoPrice.setText(mAdventure.price + "金币/分钟");
                mVideoPrice.setVisibility(View.VISIBLE);
            } else {
                mVideoPrice.setVisibility(View.GONE);
            }

            if (mAdventure.audio_price > 0) {
                mVoicePrice.setText(mAdventure.audio_price + "金币/分钟");
                mVoicePrice.setVisibility(View.VISIBLE);
            } else {
                mVoicePrice.setVisibility(View.GONE);
            }
        }
    }

    private void loadUserData() {
        // The path is built from the platform id, while the query identifies the user by origin
        // and origin id.
        String url = String.format(ApiEndpoints.USER_INFO, mUser.getPlatformId());
        HttpClient.getInstance().get(url, new RequestCallback() {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("query_source", Long.toString(mUser.getOrigin()));
                params.put("query_source_id", Long.toString(mUser.getOriginId()));

                return params;
            }

            @Override
            public void onSuccess(ApiResponse response) {
                User newUser = response.getResponse("user", new TypeToken<User>() {
                });
                // A missing user, or one with an id of 0 or less, keeps the current mUser.
                if (newUser != null && newUser.id > 0) {
                    mUser = newUser;
                }

                final List<Gallery> gallery = response.getListResponse("gallery", new TypeToken<List<Gallery>>() {
                });
                // The gallery images are reset to status 0. A missing or empty gallery clears the
                // field, so the images drop out of the next carousel build.
                if (gallery != null && !gallery.isEmpty()) {
                    mUser.gallerie = gallery;
                    for (int i = 0; i < mUser.gallerie.size(); i++) {
                        mUser.gallerie.get(i).status = 0;
                    }
                } else {
                    mUser.gallerie = null;
                }

                CoverVideo cover = response.getResponse("cover_video", new TypeToken<CoverVideo>() {
                });
                // A cover video is taken only when it has a source. Otherwise mUser keeps whatever
                // coverVideo it already has.
                if (cover != null && !TextUtils.isEmpty(cover.source)) {
                    mUser.coverVideo = cover;
                }

                if (mAdventure != null) {
                    mUser.adventure = mAdventure;
                }

                onUpdateUserUI();
                // The adventure query starts only after the user info request has succeeded, so it
                // uses the refreshed user's origin and id.
                loadUser1V1Data();
            }

            @Override
            public void onFinished() {

            }
        }, "user_info");
    }

    private void loadUser1V1Data() {
        HttpClient.getInstance().get(ApiEndpoints.ADVENTURE_QUERY, new RequestCallback() {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("query_source", Long.toString(mUser.getOrigin()));
                params.put("user_id", Long.toString(mUser.getOriginId()));
                return params;
            }

            @Override
            public void onSuccess(JSONObject data) {
                if (data != null) {
                    // The parsed adventure replaces the previous one. onUpdateAdventureUI then
                    // redraws the status and prices from it.
                    mAdventure = AccountManager.getGson().fromJson(data.toString(), Adventure.class);
                    if (mAdventure != null) {
                        if (mUser != null) {
                            mUser.adventure = mAdventure;
                        }
                    }
                    onUpdateAdventureUI();
                }
            }
        }, "1v1", true);
    }

    public void toVideoCall(int network_call_type) {
        // Without an adventure the tap does nothing, not even the statistics event.
        if (mAdventure == null) return;

        final String mode = network_call_type == 1 ? "video" : "audio";
        final Properties properties = new Properties();
        if (mAdventure.author != null) {
            if (mAdventure.author.id > 0) {
                properties.setProperty("user_id", String.valueOf(mAdventure.author.id));
            }
        }
        // The event name is either click_video_btn or click_audio_btn.
        StatService.trackCustomKVEvent(AccountManager.getInstance().getAppContext(), "click_" + mode + "_btn", properties);

        final Adventure adventure = mAdventure;
        // For an anchor the checks run in order: the requested mode is enabled, then status is not
        // 0 and room_id is positive, then not busy, and only then is the call launched. For a
        // non-anchor the call launches only when OnlineAnchorChecker.isOnlineAnchor() returns
        // true; otherwise a toast is shown.
        if (adventure.is1v1Anchor()) {
            if (network_call_type == 1 && adventure.isAudioOnly()) {
                ToastUtils.Short("聊主未开启视频，试试和ta语音聊天吧~");
            } else if (network_call_type == 2 && adventure.isVideoOnly()) {
                ToastUtils.Short("聊主未开启语音，试试和ta视频聊天吧~");
            } else if (adventure.status == 0 || adventure.room_id <= 0) {
                ToastUtils.Short("聊主现在不方便接听");
            } else if (adventure.isBusy()) {
                ToastUtils.Short("聊主正在通话中，请稍后再拨");
            } else {
                AdventureActivity.launch(getActivity(), adventure, network_call_type, "user");
            }
        } else {
            if(OnlineAnchorChecker.isOnlineAnchor()){
                AdventureActivity.launch(getActivity(), adventure, network_call_type, "user");
            }else{
                ToastUtils.Short("该用户尚未认证成为聊主");
            }
        }
    }

    /**
     * Carousel adapter over a mixed list of Gallery and CoverVideo objects. Each page's view is
     * its own key object.
     */
    private class BannerPagerAdapter extends PagerAdapter {

        private List<Object> mImgs;

        public BannerPagerAdapter(List<Object> imgs) {
            mImgs = imgs;
        }

        @Override
        public int getCount() {
            return mImgs != null ? mImgs.size() : 0;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A Gallery becomes an inflated image view. A CoverVideo becomes a new auto-playing
            // AutoPlayVideoView with its play icon hidden, which is also stored in
            // mVideoPlayerView. Any other type returns null and adds no view.
            Object o = mImgs.get(position);
            View v = null;
            if (o instanceof Gallery) {
                v = LayoutInflater.from(container.getContext()).inflate(R.layout.banner_view, null);
                final SimpleDraweeView drawee = (SimpleDraweeView) v.findViewById(R.id.image);
                drawee.setImageURI(((Gallery) o).gallery_url);
                container.addView(v, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            } else if (o instanceof CoverVideo) {
                CoverVideo coverVideo = (CoverVideo) o;
                mVideoPlayerView = new AutoPlayVideoView(container.getContext());
                mVideoPlayerView.loadCover(coverVideo.thumbnail);
                mVideoPlayerView.setVideoPath(coverVideo.source);
                mVideoPlayerView.setAutoPlay(true);
                mVideoPlayerView.setHidePlayIcon(true);
                container.addView(mVideoPlayerView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                v = mVideoPlayerView;
            }

            return v;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The object returned by instantiateItem is the view itself, so it can be removed
            // directly.
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
