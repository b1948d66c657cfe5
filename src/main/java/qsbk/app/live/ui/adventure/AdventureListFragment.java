/*
 * Shows one tab of Adventure items as a paged two-column grid loaded from ADVENTURE_LIST. The tab
 * position chosen in newInstance picks a filter in onLoad: tab 1 keeps odd author ids, tab 2 keeps
 * even ones, any other tab keeps all. forceRefresh resets mPage to 1 and loads, while scrolling
 * down near the end loads the next page through doLoadMore. isLoading keeps requests from
 * overlapping, and hasMore, set from each response, stops load-more when a page comes back empty
 * or a request fails. The video auto-play helper is paused whenever the fragment is hidden or
 * leaves view.
 */
package qsbk.app.live.ui.adventure;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;

import com.google.gson.reflect.TypeToken;
import com.tencent.stat.StatService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import qsbk.app.core.net.HttpClient;
import qsbk.app.core.net.RequestCallback;
import qsbk.app.core.net.response.ApiResponse;
import qsbk.app.core.utils.AccountManager;
import qsbk.app.core.utils.DisplayUtils;
import qsbk.app.core.utils.ToastUtils;
import qsbk.app.core.model.Adventure;
import qsbk.app.core.ui.base.BaseFragment;
import qsbk.app.core.widget.EmptyPlaceholderView;
import qsbk.app.core.widget.ItemSpacingDecoration;
import qsbk.app.live.R;
import qsbk.app.live.adapter.AdventureCardAdapter;
import qsbk.app.live.net.ApiEndpoints;
import qsbk.app.live.utils.DomainRefresher;
import qsbk.app.live.ui.user.UserPageActivity;
import qsbk.app.live.widget.player.VideoAutoPlayHelper;

public class AdventureListFragment extends BaseFragment implements EmptyPlaceholderView.OnEmptyClickListener {
	private static final String TAG = "AdventureListFragment";

	private RecyclerView mRecyclerView;

	private List<Adventure> mItems = new ArrayList<Adventure>();
	private AdventureCardAdapter mAdapter;
	/**
	 * Set in onLoad and cleared in onFinished; forceRefresh and both load-more triggers check it,
	 * but onLoad itself does not.
	 */
	private boolean isLoading;
	private boolean hasMore;
	/**
	 * Page sent with the next request; reset to 1 by forceRefresh, then set to the server's page
	 * plus one after each success.
	 */
	private int mPage;
	private SwipeRefreshLayout mSwipeRefreshLayout;
	private EmptyPlaceholderView mEmptyView;
	private GridLayoutManager mGridLayoutManager;

	private int mPosition = 0;
	private VideoAutoPlayHelper mAutoPlayVideoHelper;

	/**
	 * The position goes into the arguments bundle, where initData reads it back; a missing bundle
	 * leaves tab 0, which applies no filter.
	 */
	public static AdventureListFragment newInstance(int position) {
		Bundle args = new Bundle();

		args.putInt("position", position);

		AdventureListFragment fragment = new AdventureListFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_adventure_list;
	}

	@Override
	protected void initView() {
		mSwipeRefreshLayout = (SwipeRefreshLayout) $(R.id.refresher);
		mRecyclerView = (RecyclerView) $(R.id.recyclerview);
		mEmptyView = (EmptyPlaceholderView) $(R.id.empty_view);
	}

	@Override
	protected void initData() {
		Bundle bundle = getArguments();
		if (bundle != null) {
			mPosition = bundle.getInt("position");
		}

		mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				forceRefresh();
			}
		});

		mAdapter = new AdventureCardAdapter(getActivity(), mItems);
		mAdapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (position < mItems.size()) {
					Adventure item = mItems.get(position);
					UserPageActivity.launch(AdventureListFragment.this.getActivity(), item);

					Properties properties = new Properties();
					// user_id is added only for a positive author id; otherwise the event is sent
					// with no properties.
					if (item != null && item.author != null && item.author.id > 0) {
						properties.setProperty("user_id", String.valueOf(item.author.id));
					}
					StatService.trackCustomKVEvent(AccountManager.getInstance().getAppContext(), "view_user", properties);
				}
			}
		});

		mGridLayoutManager = new GridLayoutManager(getActivity(), 2, GridLayoutManager.VERTICAL, false);
		mRecyclerView.setLayoutManager(mGridLayoutManager);
		mRecyclerView.setAdapter(mAdapter);

		mRecyclerView.addItemDecoration(new ItemSpacingDecoration(DisplayUtils.dp2Px(8)));
		mRecyclerView.setItemAnimator(new DefaultItemAnimator());
		mRecyclerView.setHasFixedSize(true);

		mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				// Only downward scrolls trigger this, and doLoadMore still checks how close the
				// view is to the end.
				if (!isLoading && hasMore && dy > 0) {
					doLoadMore();
				}
			}
		});

		//init video auto play helper
		mAutoPlayVideoHelper = new VideoAutoPlayHelper(R.id.icon);
		mAutoPlayVideoHelper.attachToRecyclerView(mRecyclerView);
	}

	/**
	 * Requests page mPage, so callers must set mPage first and check isLoading beforehand.
	 */
	private void onLoad() {
		isLoading = true;

		HttpClient.getInstance().get(ApiEndpoints.ADVENTURE_LIST, new RequestCallback() {
			@Override
			public void onSuccess(ApiResponse response) {
				// Page 1 replaces the list; later pages append to it.
				if (mPage == 1) {
					mItems.clear();
				}

				List<Adventure> list = response.getListResponse("feeds", new TypeToken<List<Adventure>>() {
				});
				// Judged on the raw page size before filtering, so a page whose items are all
				// filtered out still counts as having more.
				hasMore = list != null && list.size() > 0;
				if (hasMore) {
					for (Adventure adventure : list) {
						// Relies on Adventure equality to skip items already in the list.
						if (!mItems.contains(adventure)) {
							if (mPosition == 1) {
								// Java's remainder keeps the sign, so an id of 7 passes (7 % 2 ==
								// 1) but -7 gives -1 and is dropped; items with no author are
								// dropped in tabs 1 and 2.
								if (adventure.author != null && adventure.author.id % 2 == 1) {
									mItems.add(adventure);
								}
							} else if (mPosition == 2) {
								if (adventure.author != null && adventure.author.id % 2 == 0) {
									mItems.add(adventure);
								}
							} else {
								mItems.add(adventure);
							}
						}
					}
				} else {
					if (isLoading)
						ToastUtils.Short(R.string.no_more_content);
				}

				mAdapter.notifyDataSetChanged();
				// Example: a response whose page field is 3 sets mPage to 4; without the field,
				// the current page plus one is used.
				mPage = response.parent.optInt("page", mPage) + 1;

				mRecyclerView.setVisibility(View.VISIBLE);
				boolean hasContent = mItems != null && !mItems.isEmpty();
				// Fewer than 6 items may not fill the grid enough to scroll, so another page is
				// requested after the current frame; e.g. 4 items left after filtering prompt a
				// further load.
				if (hasContent && mItems.size() < 6 && hasMore) {
					mRecyclerView.post(new Runnable() {
						@Override
						public void run() {
							if (!isLoading && hasMore) {
								doLoadMore();
							}
						}
					});
				}
				mEmptyView.setEmptyContent(hasContent);
			}

			@Override
			public void onFinished() {
				// Always clears the spinner and the loading flag, so scrolling can start the next
				// load.
				mSwipeRefreshLayout.setRefreshing(false);
				isLoading = false;
			}

			@Override
			public void onFailed(int errCode, String error) {
				// With nothing on screen the list is replaced by an error view whose click
				// retries; with items already shown they stay visible.
				if (mItems.isEmpty()) {
					if (getContext() instanceof Activity) {
						mEmptyView.showError((Activity) getContext(), errCode, error, new EmptyPlaceholderView.OnEmptyClickListener() {
							@Override
							public void onEmptyClick(View view) {
								forceRefresh();
							}
						});
					} else {
						mEmptyView.hide();
					}
					mRecyclerView.setVisibility(View.GONE);
				} else {
					mEmptyView.hide();
					mRecyclerView.setVisibility(View.VISIBLE);
				}

				// Stops scroll-triggered loading until a refresh succeeds.
				hasMore = false;
			}

			@Override
			public Map<String, String> getParams() {
				Map<String, String> params = new HashMap<>();
				params.put("source", AccountManager.getInstance().getUserInfoProvider().getUserOrigin() + "");
				params.put("source_id", AccountManager.getInstance().getUserInfoProvider().getUserId() + "");
				params.put("page", String.valueOf(mPage));
				return params;
			}
		});
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Pauses playback when the pager moves this tab out of view.
		if (!isVisibleToUser && null != mAutoPlayVideoHelper) {
			mAutoPlayVideoHelper.onPause();
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (hidden && null != mAutoPlayVideoHelper) {
			mAutoPlayVideoHelper.onPause();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		DomainRefresher.refreshDomain();
		mSwipeRefreshLayout.setEnabled(true);
		// An empty list on resume starts the first load.
		if (mItems.isEmpty())
			forceRefresh();

		if (null != mAutoPlayVideoHelper) {
			mAutoPlayVideoHelper.onResume();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		DomainRefresher.refreshDomain();
	}

	public void forceRefresh() {
		// checkNetworkAndLoginError returns true only when the user is not logged in, and then no
		// load is started.
		if (!checkNetworkAndLoginError()) {
			mEmptyView.hide();
			mSwipeRefreshLayout.setVisibility(View.VISIBLE);
			mSwipeRefreshLayout.setEnabled(true);
			// Posted so the spinner and load start after layout; isLoading is checked when the
			// runnable runs, not when it is posted.
			mSwipeRefreshLayout.post(new Runnable() {
				@Override
				public void run() {
					if (!isLoading) {
						mSwipeRefreshLayout.setRefreshing(true);
						mPage = 1;
						onLoad();
					}
				}
			});
		}
	}

	/**
	 * 检测网络是否联通，登录是否正常
	 */
	private boolean checkNetworkAndLoginError() {
		// When logged in, returns false and leaves the spinner running for the coming load.
		// Otherwise it hides the list, shows a network or not-logged-in placeholder where one
		// applies, and clears any shown items.
		mRecyclerView.setVisibility(View.VISIBLE);
		mSwipeRefreshLayout.setRefreshing(true);
		if (AccountManager.getInstance().getUserInfoProvider().isLogin()) {
			mRecyclerView.setVisibility(View.VISIBLE);
			if (mItems != null && !mItems.isEmpty())
				mEmptyView.hide();
		} else {
			mRecyclerView.setVisibility(View.GONE);
			if (mEmptyView.showIfNetworkNotWell(getActivity(), this) ||
					mEmptyView.showIfUserNotLogin(R.string.adventure_not_login, getActivity())) {
				mSwipeRefreshLayout.setRefreshing(false);
				if (mItems != null && !mItems.isEmpty()) {
					mItems.clear();
					mAdapter.notifyDataSetChanged();
				}
			}
			// Pull-to-refresh stays disabled until onResume or forceRefresh enables it again.
			mSwipeRefreshLayout.setEnabled(false);
			return true;
		}
		return false;
	}

	protected void doLoadMore() {
		final int visibleCount = mGridLayoutManager.getChildCount();
		final int totalCount = mGridLayoutManager.getItemCount();
		final int firstVisibleItem = mGridLayoutManager.findFirstVisibleItemPosition();

		// Example: first visible item 10 with 6 visible and 18 in total gives 16 >= 16, so the
		// next page loads; otherwise only the spinner is stopped.
		if ((firstVisibleItem + visibleCount) >= totalCount - 2) {
			onLoad();
		} else
			mSwipeRefreshLayout.setRefreshing(false);
	}

	@Override
	public void onEmptyClick(View view) {
		forceRefresh();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}
}
