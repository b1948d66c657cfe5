/*
 * Lists the users the current user follows in a pull-to-refresh list. onViewCreated reads the
 * saved user id, wires the list and fetches the follow list, and each fetch replaces the static
 * followUsers list that the static adapter reads directly. Tapping a row's follow area stores that
 * row as pendingUnfollowUser and opens UnfollowDialog. An "unfollow_user" event then sends the
 * request and drops the row on success, while "update_followed_users" fetches the list again.
 * Tapping a row opens either the own profile tab or another user's profile tab, and the gift area
 * forwards to the static GiftListener.
 */
package com.garsato.ui.social.userlist;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.baidu.mobstat.StatService;
import com.bumptech.glide.Glide;
import com.garsato.R;
import com.garsato.bean.base.EmptyEntity;
import com.garsato.bean.social.FollowedUsersBean;
import com.garsato.ui.IndexActivity;
import com.garsato.ui.vip.VipActivity;
import com.garsato.widget.LoadingView;

import java.text.DecimalFormat;
import java.util.List;

import me.jessyan.autosize.utils.AutoSizeUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import com.garsato.pulltorefresh.library.PullToRefreshBase;
import com.garsato.pulltorefresh.library.PullToRefreshListView;

import unnamed.BaseFragment;
import unnamed.EventMessage;
import unnamed.BaseEntityObserver;
import unnamed.ApiParams;
import unnamed.RetrofitFactory;
import unnamed.ToastUtils;
import unnamed.ViewUtils;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import com.bumptech.glide.request.RequestOptions;

public class FollowUsersFragment extends BaseFragment implements
        AdapterView.OnItemClickListener {

    @BindView(R.id.online_user_list)
    PullToRefreshListView mPullToRefreshListView;
    @BindView(R.id.tv_empty)
    TextView mTxtEmpty;
    @BindView(R.id.loading_view)
    LoadingView mLoadingView;

    /**
     * Static so the static adapter can read it. Every instance of the fragment therefore shares
     * it, and each successful fetch replaces it.
     */
    private static List<FollowedUsersBean.UserFollowListBean> followUsers;
    /**
     * Set when a row's follow area is tapped and cleared when the unfollow request ends in
     * success, failure or error. An "unfollow_user" event that arrives with no row waiting does
     * nothing.
     */
    private static FollowedUsersBean.UserFollowListBean pendingUnfollowUser;

    private FollowedUsersAdapter adapter;
    /**
     * Static because the static showUnfollowDialog needs it to show UnfollowDialog. It is taken
     * from the hosting activity in loadUserPrefs.
     */
    private static FragmentManager fragmentManager;
    private Context context;
    private String userId;
    private SharedPreferences prefs;
    private FragmentActivity activity;
    /**
     * Static so sendGift in the static adapter can reach it.
     */
    private static GiftListener listener;

    public FollowUsersFragment() {
    }

    @Override
    protected boolean useEventBus() {
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup pContainer, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_social_user_list, pContainer, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // setupListView starts the loading view that the fetch callbacks stop, so it has to run
        // before loadFollowedUsers.
        loadUserPrefs();
        setupListView();
        loadFollowedUsers();
    }

    /**
     * Takes the preferences through the application context. userId is the value stored under
     * "social_userid", or an empty string when the key is absent, and onItemClick compares row ids
     * against it.
     */
    private void loadUserPrefs() {
        activity = getActivity();
        if (activity != null) {
            context = activity.getApplicationContext();
            fragmentManager = activity.getSupportFragmentManager();
        }

        if (context != null) {
            prefs = context.getSharedPreferences("social_sp", Context.MODE_PRIVATE);
        }
        userId = prefs.getString("social_userid", "");
    }

    private void setupListView() {
        mLoadingView.start();
        mTxtEmpty.setText(R.string.social_users_follow_empty);
        mPullToRefreshListView.setOnItemClickListener(this);
        // Pulls only from the top. Every pull runs a full fetch again rather than loading another
        // page.
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> ptrListView) {
                loadFollowedUsers();
            }
        });
    }

    /**
     * Requests "social.user_follow_page" on the io scheduler and handles the reply on the main
     * thread, where the views may be touched. Success, failure and error each stop the loading
     * view and end the refresh spinner.
     */
    private void loadFollowedUsers() {
        RetrofitFactory.getInstance().getApi()
                .getFollowedUsers(ApiParams.build("social.user_follow_page"))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseEntityObserver<FollowedUsersBean>() {
                    @Override
                    protected void onSuccess(FollowedUsersBean followedUsersBean) {
                        mLoadingView.stop();
                        // The list is replaced, not merged, so the new reply becomes exactly what
                        // the adapter shows.
                        followUsers = followedUsersBean.getUserFollowList();
                        // With an empty list the empty-state text is shown. The adapter is still
                        // updated so that old rows disappear.
                        if (followUsers.isEmpty()) {
                            ViewUtils.show(mTxtEmpty);
                            mPullToRefreshListView.onRefreshComplete();
                        } else {
                            ViewUtils.hide(mTxtEmpty);
                        }
                        updateAdapter();
                    }

                    @Override
                    protected void onFailWithData(FollowedUsersBean followedUsersBean, String message) {
                        super.onFailWithData(followedUsersBean, message);
                        mPullToRefreshListView.onRefreshComplete();
                        mLoadingView.stop();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        mPullToRefreshListView.onRefreshComplete();
                        mLoadingView.stop();
                    }
                });
    }

    /**
     * The first call creates the adapter and attaches it, and later calls only tell the list that
     * followUsers changed. The adapter keeps no copy, so followUsers must already be assigned when
     * this runs.
     */
    private void updateAdapter() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        } else {
            adapter = new FollowedUsersAdapter();
            mPullToRefreshListView.setAdapter(adapter);
        }

        mPullToRefreshListView.onRefreshComplete();
    }

    /**
     * 取消关注
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void unfollowUserEvent(EventMessage message) {
        // Both event names come through this one subscriber on the main thread. An unfollow event
        // with no pendingUnfollowUser is ignored, so a repeated event after a request has ended
        // sends nothing.
        if ("unfollow_user".equals(message.getMessage())
                && pendingUnfollowUser != null) {
            unfollowUser();
        } else if ("update_followed_users".equals(message.getMessage())) {
            loadFollowedUsers();
        }
    }

    /**
     * Sends the unfollow request for pendingUnfollowUser's user id. The field stays set until a
     * callback runs, so onSuccess still knows which bean to remove.
     */
    private void unfollowUser() {
        RetrofitFactory.getInstance().getApi()
                .unfollowUser(ApiParams.unfollowParams(pendingUnfollowUser.getUserid()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseEntityObserver<EmptyEntity>() {
                    @Override
                    protected void onSuccess(EmptyEntity dataBean) {
                        ToastUtils.showToast("取消关注");
                        // Removes the bean stored by showUnfollowDialog from the shared list and
                        // redraws, then shows or hides the empty text depending on what remains.
                        followUsers.remove(pendingUnfollowUser);
                        adapter.notifyDataSetChanged();

                        if (followUsers.isEmpty()) {
                            ViewUtils.show(mTxtEmpty);
                        } else {
                            ViewUtils.hide(mTxtEmpty);
                        }

                        pendingUnfollowUser = null;
                    }

                    @Override
                    protected void onFailWithData(EmptyEntity dataBean, String message) {
                        // Cleared before the base handler runs, so the next unfollow event does
                        // not reuse the user whose request failed.
                        pendingUnfollowUser = null;
                        super.onFailWithData(dataBean, message);
                    }

                    @Override
                    public void onError(Throwable e) {
                        pendingUnfollowUser = null;
                        super.onError(e);
                    }
                });
    }

    /**
     * Writes the static field, so every instance shares one listener and the adapter's sendGift
     * uses the one that was set last.
     */
    public void setListener(GiftListener listener) {
        this.listener = listener;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Casts the parent of the hosting activity to IndexActivity, and both branches below
        // switch tabs through it.
        IndexActivity indexActivity = (IndexActivity) activity.getParent();
        FollowedUsersAdapter.FollowedUsersViewHolder viewHolder
                = (FollowedUsersAdapter.FollowedUsersViewHolder) view.getTag();
        // The row view's tag is the holder set in getView, which carries the user id of the row as
        // it was last bound.
        if (userId.equals(viewHolder.userId)) {
            // 如果点击的是自己的头像，则跳到自己的个人中心
            indexActivity.selectSocialProfileTab();
        } else {
            // 如果点击的是别的用户的头像，则跳到别人的个人中心
            SharedPreferences.Editor editor = prefs.edit();
            // Saves the tapped user's id, the nick as it is shown in the row and the head image
            // URL before the other user's profile tab is opened, and sets both page counters to 1.
            editor.putString("socail_profile_opuserid", viewHolder.userId);
            editor.putString("socialop_nick", viewHolder.mTxtNick.getText().toString());
            editor.putString("socialop_headurl", viewHolder.headUrl);
            editor.putInt("last_page", 1);
            editor.putInt("last_last_page", 1);
            editor.apply();
            indexActivity.selectSocialOpProfileTab();
        }
    }

    /**
     * Static adapter with no fields of its own. The count, the items and the rows all come from
     * the static followUsers list, and row taps reach the fragment through the static
     * pendingUnfollowUser, fragmentManager and listener.
     */
    public static class FollowedUsersAdapter extends BaseAdapter {
        @Override
        public long getItemId(int i) {
            // The position doubles as the item id.
            return i;
        }

        @Override
        public int getCount() {
            return followUsers.size();
        }

        @Override
        public Object getItem(int i) {
            return followUsers.get(i);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            FollowedUsersAdapter.FollowedUsersViewHolder holder;
            // Rows are recycled. A new row is inflated and gets a holder as its tag, an old row
            // reuses its tag, and bindView then overwrites every field that differs from row to
            // row.
            if (convertView == null) {
                // Inflated without a parent, so the root's layout params are not applied; bindView
                // sets them for each row instead.
                convertView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.social_user_list_followed_item_layout, null);

                holder = new FollowedUsersAdapter.FollowedUsersViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (FollowedUsersAdapter.FollowedUsersViewHolder) convertView.getTag();
            }

            bindView(parent.getContext(), holder, position);

            return convertView;
        }

        public void bindView(final Context context, FollowedUsersViewHolder holder, final int position) {
            final FollowedUsersBean.UserFollowListBean bean = followUsers.get(position);

            // Listeners are set again on every bind, so a recycled row acts on its current bean
            // and not on the one it showed before.
            holder.mLayoutFollow.setOnClickListener(view -> showUnfollowDialog(bean, view));

            String nick = bean.getNick();
            holder.mTxtGlamour.setText(String.valueOf(bean.getCharm()));
            // The id and the head URL are kept on the holder because onItemClick and sendGift read
            // them from the row, not from the list.
            holder.userId = String.valueOf(bean.getUserid());

            holder.headUrl = bean.getHeadshow();

            RequestOptions options = new RequestOptions()
                    .placeholder(R.drawable.iv_cover_none)
                    .error(R.drawable.iv_cover_none);
            Glide.with(context).load(holder.headUrl).apply(options).into(holder.mImgHead);
            holder.mTxtNick.setText(nick);

            holder.mTxtIntimacy.setText(String.valueOf(bean.getIntimacy()));

            // vip样式
            if (bean.getIsvip() == 1) {
                // VIP rows get a background image and a fixed height of 90 dp converted to pixels.
                // The other branch resets the background, height, badge and nick color, because a
                // recycled row may have been a VIP row.
                holder.mLayoutRoot.setBackgroundResource(R.drawable.iv_vip_social_bg);

                int height = AutoSizeUtils.dp2px(context, 90);
                AbsListView.LayoutParams layoutParams
                        = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
                holder.mLayoutRoot.setLayoutParams(layoutParams);

                holder.mImgVip.setVisibility(View.VISIBLE);
                holder.mImgVip.setImageResource(R.drawable.userlist_vip_tag);
                holder.mImgVip.setOnClickListener(view -> openVipPage(context, view));

                holder.mTxtNick.setTextColor(Color.parseColor("#ff0000"));
            } else {
                holder.mLayoutRoot.setBackgroundColor(Color.parseColor("#ffffff"));
                holder.mLayoutRoot.setLayoutParams(new AbsListView.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                holder.mImgVip.setVisibility(View.GONE);

                holder.mTxtNick.setTextColor(Color.parseColor("#4e3325"));
            }

            holder.mLayoutGift.setVisibility(View.VISIBLE);
            // The gift area's tag holds the row position.
            holder.mLayoutGift.setTag(position);
            int receivegiftcount = bean.getReceivegiftcount();
            TextView textView = (TextView) holder.mLayoutGift
                    .findViewById(R.id.userlist_tv_gift_num);
            // 礼物显示部分
            if (receivegiftcount <= 9999) {
                // Counts up to 9999 are shown in full. From 10000 up the count is divided by 10000
                // and shown with one decimal and a "w" suffix: 12345 gives 1.2345 and shows
                // "1.2w", and 10000 shows "1.0w".
                textView.setText(String.valueOf(receivegiftcount));
            } else {
                DecimalFormat formatter = new DecimalFormat("0.0");
                textView.setText(formatter.format(receivegiftcount / 10000f) + "w");
            }

            // Captures this bind's nick and holder. Because holder.userId is read only at tap
            // time, a recycled holder sends to the user it shows at that moment.
            holder.mLayoutGift.setOnClickListener(view -> sendGift(context, nick, holder, view));
        }

        /**
         * 显示取消关注弹窗
         */
        private static void showUnfollowDialog(
                FollowedUsersBean.UserFollowListBean bean, View view) {
            // Kept for the "unfollow_user" event that the fragment handles. A later tap on another
            // row replaces it.
            pendingUnfollowUser = bean;
            new UnfollowDialog().show(fragmentManager, "UnfollowDialog");
        }

        /**
         * 打开VIP开通界面
         */
        private static void openVipPage(Context context, View view) {
            context.startActivity(new Intent(context, VipActivity.class));
        }

        /**
         * 送礼物
         */
        private static void sendGift(Context context, String nick, FollowedUsersViewHolder holder,
                                     View view) {
            // 赠送礼物事件
            StatService.onEvent(context, "200433", "clickGift", 1);
            // Records the tap with Baidu Mobile Statistics, then passes the nick and the user id
            // now stored on the holder to the fragment's shared listener.
            listener.onGiftSend(nick, holder.userId);
        }

        /**
         * Inner class of the adapter, so instances are created inside adapter methods. It holds
         * the bound row views plus the row's user id and head URL, which bindView fills in.
         */
        public class FollowedUsersViewHolder {
            @BindView(R.id.userlist_iv_head)
            public ImageView mImgHead;
            @BindView(R.id.userlist_tv_glamour)
            public TextView mTxtGlamour;
            @BindView(R.id.userlist_tv_nick)
            public TextView mTxtNick;
            @BindView(R.id.userlist_iv_vip)
            public ImageView mImgVip;
            @BindView(R.id.userlist_rl_root)
            public RelativeLayout mLayoutRoot;
            @BindView(R.id.userlist_rl_gift)
            public RelativeLayout mLayoutGift;
            @BindView(R.id.ll_follow)
            public LinearLayout mLayoutFollow;
            @BindView(R.id.tv_intimacy)
            public TextView mTxtIntimacy;

            public String userId;
            String headUrl;

            /**
             * ButterKnife.bind fills the annotated fields through
             * FollowUsersFragment$FollowedUsersAdapter$FollowedUsersViewHolder_ViewBinding.
             */
            FollowedUsersViewHolder(View view) {
                ButterKnife.bind(this, view);
            }
        }
    }
}
