/*
 * Shows a vertical pager of Adventure pages, opening on the adventure passed through the intent
 * and appending more from the ADVENTURE_LIST endpoint page by page. forceRefresh starts at page 1
 * and runs when data is first set up and on pull-to-refresh. checkLoadMore asks for the next page
 * when the user nears the end of the list. The isLoading flag is set in loadData and cleared in
 * onFinished, and it keeps at most one list request running at a time. Each page selection also
 * reports custom statistics events that carry the author id.
 */
package qsbk.app.live.ui.user;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.google.gson.reflect.TypeToken;
import com.tencent.stat.StatService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import qsbk.app.core.net.RequestCallback;
import qsbk.app.core.net.HttpClient;
import qsbk.app.core.net.response.ApiResponse;
import qsbk.app.core.utils.AccountManager;
import qsbk.app.core.model.Adventure;
import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.core.widget.FrameAnimationView;
import qsbk.app.live.R;
import qsbk.app.live.net.ApiEndpoints;
import qsbk.app.live.widget.VerticalViewPager;

public class UserPageActivity extends BaseActivity {

    /**
     * The adventure handed in by launch. It stays as the first item of mItems after every page-1
     * reload.
     */
    private Adventure mAdventure;

    private List<Adventure> mItems = new ArrayList<>();

    /**
     * Set at the start of loadData and cleared in onFinished. forceRefresh and checkLoadMore both
     * read it to avoid starting a second request.
     */
    private boolean isLoading;
    /**
     * Next page to request. It is reset to 1 by forceRefresh and advanced from the server's reply
     * in onSuccess.
     */
    private int mPage = 1;
    /**
     * True only when the last response held at least one adventure.
     */
    private boolean hasMore;

    private AdventurePagerAdapter mAdapter;

    protected SwipeRefreshLayout mSwipeRefreshLayout;
    private VerticalViewPager mViewPager;

    private FrameAnimationView mFrameAnimationView;

    /**
     * The adventure travels as a serializable extra under "adventure", which initData reads back.
     */
    public static void launch(Activity activity, Adventure adventure) {
        Intent intent = new Intent();
        intent.setClass(activity,UserPageActivity.class);
        intent.putExtra("adventure", adventure);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The window background is made transparent while the decor view is painted black, so the
        // pages are drawn on black.
        Window window = getWindow();
        window.setBackgroundDrawableResource(R.color.transparent);

        View view = window.getDecorView();
        view.setBackgroundColor(Color.BLACK);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_user_page;
    }

    @Override
    protected void initView() {
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresher);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                forceRefresh();
            }
        });

        mViewPager = (VerticalViewPager) findViewById(R.id.pager);
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // More pages are checked for before the statistics are sent. If the position is
                // out of range, or the author has no positive id, both events are still sent with
                // empty properties.
                checkLoadMore(position);
                final Properties properties = new Properties();
                if(position < mItems.size()) {
                    Adventure adventure = mItems.get(position);
                    if(adventure != null && adventure.author != null){
                        if(adventure.author.id > 0){
                            properties.setProperty("user_id", String.valueOf(adventure.author.id));
                        }
                    }
                }
                StatService.trackCustomKVEvent(AccountManager.getInstance().getAppContext(), "view_user_more", properties);
                StatService.trackCustomKVEvent(AccountManager.getInstance().getAppContext(), "view_user", properties);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Pull-to-refresh works only on the first page and only while the pager is not
                // being dragged, so a downward swipe on a later page moves the pager instead of
                // refreshing.
                mSwipeRefreshLayout.setEnabled(state != ViewPager.SCROLL_STATE_DRAGGING && mViewPager.getCurrentItem() == 0);
            }
        });

        findViewById(R.id.iv_up).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        mFrameAnimationView = (FrameAnimationView) findViewById(R.id.frame);
        // Plays the "video_view_more" frame sequence from assets in a loop with a 3000 delay
        // between runs, and keeps the last frame shown.
        mFrameAnimationView.setFramesInAssets("video_view_more");
        mFrameAnimationView.loopDelay(3000);
        mFrameAnimationView.setFillAfter(true);
        mFrameAnimationView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        mFrameAnimationView.play();
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            mAdventure = (Adventure) intent.getSerializableExtra("adventure");
        }

        // Without an adventure the activity closes before the adapter is built, so nothing else is
        // set up.
        if (mAdventure == null) {
            finish();
            return;
        }

        // The passed adventure is shown right away, before any network reply.
        mItems.add(mAdventure);
        mAdapter = new AdventurePagerAdapter(getSupportFragmentManager(), mViewPager, mItems);
        mViewPager.setAdapter(mAdapter);

        forceRefresh();
    }

    private void forceRefresh() {
        // A refresh is ignored while a request is in flight. The reset runs in a post so that
        // setRefreshing is applied once the layout is attached.
        if (isLoading) return;

        mSwipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                mSwipeRefreshLayout.setRefreshing(true);
                mPage = 1;
                loadData();
            }
        });
    }

    private void loadData() {
        // The flag is raised before the request is sent, so page selections that arrive meanwhile
        // do not issue duplicate requests.
        isLoading = true;
        HttpClient.getInstance().get(ApiEndpoints.ADVENTURE_LIST, new RequestCallback() {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("source", "" + AccountManager.getInstance().getUserInfoProvider().getUserOrigin());
                params.put("source_id", "" + AccountManager.getInstance().getUserInfoProvider().getUserId());
                params.put("page", String.valueOf(mPage));
                return params;
            }

            @Override
            public void onSuccess(ApiResponse response) {
                // On page 1 the list is rebuilt as just the seed adventure plus the reply.
                // contains() skips adventures that are already present, including the seed.
                if (mPage == 1) {
                    mItems.clear();
                    mItems.add(mAdventure);
                }

                List<Adventure> adventures = response.getListResponse("feeds", new TypeToken<List<Adventure>>() {
                });
                // A null or empty "feeds" list marks the end: nothing is appended and no follow-up
                // check is posted.
                hasMore = adventures != null && adventures.size() > 0;
                if (hasMore) {
                    for (Adventure adventure : adventures) {
                        if (!mItems.contains(adventure)) mItems.add(adventure);
                    }
                }
                mAdapter.notifyDataSetChanged();

                // The next page is the page number echoed by the server plus one. If the server
                // omits it, the page just requested is used instead. For example, a page-1 request
                // answered with "page":1 moves mPage to 2.
                mPage = response.parent.optInt("page", mPage) + 1;

                if (hasMore) {
                    // If the user already sits near the end, fetch the next page once this request finishes.
                    mViewPager.post(new Runnable() {
                        @Override
                        public void run() {
                            checkLoadMore(mViewPager.getCurrentItem());
                        }
                    });
                }
            }

            @Override
            public void onFinished() {
                // This clears both the loading flag and the spinner, so a later refresh or
                // load-more is allowed again.
                isLoading = false;
                mSwipeRefreshLayout.setRefreshing(false);
            }
        }, "adventure_list", true);
    }

    protected void checkLoadMore(int position) {
        // Loading starts once the selected position is within the last two real items. For
        // example, with getRealDataCount() at 10, positions 8 and 9 trigger a load.
        if (position >= mAdapter.getRealDataCount() - 2 && !isLoading) {
            loadData();
        }
    }

    /**
     * UserPageFragment compares this index with its own position to decide whether it is the page
     * the user is looking at.
     */
    public int getCurrentItem() {
        return mViewPager.getCurrentItem();
    }
}
