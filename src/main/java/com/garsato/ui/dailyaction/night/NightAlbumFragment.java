/*
 * Shows the user's night album as a three-column grid of photos, each either unlocked or locked
 * behind a cost in fragments. A load fetches the user's fragment balance and the media list,
 * rebuilds the URL and unlocked lists, updates the count labels, and then creates the adapter or
 * refreshes it. Tapping an unlocked photo opens GalleryActivity with a shared-element transition.
 * Before the return, the host must call setSelectedImgUrl and then scrollToSelected, so the exit
 * callback can move the transition to the photo last shown. Tapping a locked cell's unlock button
 * either shows a tip dialog or exchanges fragments and reloads.
 */
package com.garsato.ui.dailyaction.night;

import android.app.SharedElementCallback;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.garsato.R;
import com.garsato.bean.dailyaction.night.AlbumInfoBean;
import com.garsato.bean.dailyaction.night.ExchangePhotoBean;
import com.garsato.ui.dailyaction.night.imageViewer.GalleryActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import unnamed.GiftResources;
import unnamed.UnopenedEvent;
import unnamed.BaseEntityObserver;
import unnamed.ApiParams;
import unnamed.RetrofitFactory;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class NightAlbumFragment extends Fragment {

    @BindView(R.id.pb_loading)
    ProgressBar mPbLoading;
    @BindView(R.id.rl_main)
    RelativeLayout mLayoutMain;
    @BindView(R.id.tv_owned_count)
    TextView mTxtOwnedCount;
    @BindView(R.id.tv_total_count)
    TextView mTxtTotalCount;
    @BindView(R.id.tv_chip_count)
    TextView mTxtChipCount;
    @BindView(R.id.recycler_album_list)
    RecyclerView mRecyclerView;
    private AppCompatActivity activity;
    /**
     * Holds the user's fragment balance, which the cell binding and unlockMedia compare against
     * each photo's cost.
     */
    private AlbumInfoBean.UserBean userInfo;
    /**
     * Replaced on each successful load and read directly by the adapter, so it stays null until
     * the first load succeeds.
     */
    private List<AlbumInfoBean.MediaBean> mediaList;
    private AlbumAdapter adapter;
    private TipDialog tipDialog;
    /**
     * Holds one URL per media item in list order, so indexOf on this list gives the adapter
     * position.
     */
    private ArrayList<String> imageUrls;
    /**
     * Holds only the status-1 items and is handed to the gallery as its photo set.
     */
    private ArrayList<ParcelableText> unlockedMedia;
    /**
     * Set by scrollToSelected and compared with clickedPosition when the return transition is
     * mapped.
     */
    private int selectedPosition;
    /**
     * Set by the host on return and cleared by the exit callback once it has been used.
     */
    private String selectedImgUrl;
    private int clickedPosition;
    /**
     * True from the start of an exchange request until doFinally runs, whether the request
     * succeeds or fails.
     */
    private boolean exchanging;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.night_album_fragment, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must run before loadAlbum, because onSuccess fills the lists that are created here.
        setupActivity();
        loadAlbum(false);
    }

    private void setupActivity() {
        activity = (AppCompatActivity) getActivity();
        unlockedMedia = new ArrayList<>();
        imageUrls = new ArrayList<>();

        // Shared-element callbacks exist only from API 21, so older devices keep the default
        // transition.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.setExitSharedElementCallback(new SharedElementCallback() {
                @Override
                public void onMapSharedElements(List<String> names, Map<String, View> sharedElements) {
                    if (selectedImgUrl == null || "".equals(selectedImgUrl)) {
                        return;
                    }
                    // The gallery was swiped to another photo: return to that photo's cell instead
                    if (clickedPosition != selectedPosition) {
                        // Transition names are image URLs, so the default mapping is replaced with
                        // the visible cell's photo under the selected URL. If that cell is not
                        // laid out, the default mapping stays.
                        RecyclerView.LayoutManager layoutManager = mRecyclerView.getLayoutManager();
                        View view = null;
                        if (layoutManager != null) {
                            view = layoutManager.findViewByPosition(selectedPosition);
                        }
                        if (view != null) {
                            sharedElements.clear();
                            ImageView imgPhoto = view.findViewById(R.id.iv_photo);
                            sharedElements.put(selectedImgUrl, imgPhoto);
                        }
                    }
                    // Resetting here means a later normal launch of the gallery leaves the default
                    // mapping alone.
                    selectedImgUrl = null;
                }
            });
        }
    }

    private void loadAlbum(final boolean refresh) {
        // The request runs on the io scheduler, and its callbacks run on the main thread so they
        // can touch views.
        RetrofitFactory.getInstance().getApi().getAlbumInfo(ApiParams.build("night_fragments.user_media_page"))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseEntityObserver<AlbumInfoBean>() {
                    @Override
                    protected void onSuccess(AlbumInfoBean data) {
                        // If the view has been destroyed, the bound fields may already be null, so
                        // the result is dropped.
                        if (getView() == null) return;
                        userInfo = data.getUser();
                        mediaList = data.getMedia();
                        buildMediaLists();
                        updateCountViews();
                        // Only the exchange path passes true, and it can run only after the
                        // adapter has been created. The first load builds the grid instead.
                        if (refresh)
                            adapter.notifyDataSetChanged();
                        else
                            setupRecyclerView();
                    }

                    @Override
                    protected void onFailWithData(AlbumInfoBean response, String message) {
                        // A failure that still carries data posts that data's audio as an event on
                        // the default bus.
                        UnopenedEvent audioEvent = new UnopenedEvent(response.getAudio());
                        EventBus.getDefault().post(audioEvent);
                    }
                });
    }

    /**
     * Clears and refills both lists so a refresh leaves no duplicates. For example, statuses [1,
     * 0, 1] give three URLs and two unlocked entries.
     */
    private void buildMediaLists() {
        unlockedMedia.clear();
        imageUrls.clear();
        for (AlbumInfoBean.MediaBean mediaBean : mediaList) {
            String imgUrl = mediaBean.getImg();
            imageUrls.add(imgUrl);
            if (mediaBean.getStatus() == 1) {
                ParcelableText parcelableText = new ParcelableText(imgUrl);
                unlockedMedia.add(parcelableText);
            }
        }
    }

    /**
     * For example, five media items with two of status 1 show 2 owned and 5 total.
     */
    private void updateCountViews() {
        mTxtChipCount.setText(String.valueOf(userInfo.getFragments()));
        mTxtTotalCount.setText(String.valueOf(mediaList.size()));
        int ownedCount = 0;
        for (int i = 0; i < mediaList.size(); i++) {
            AlbumInfoBean.MediaBean mediaBean = mediaList.get(i);
            if (mediaBean.getStatus() == 1) {
                ownedCount++;
            }
        }
        mTxtOwnedCount.setText(String.valueOf(ownedCount));
        // Only the first load, while the main layout is still invisible, swaps the spinner for the
        // content.
        if (mLayoutMain.getVisibility() == View.INVISIBLE) {
            mLayoutMain.setVisibility(View.VISIBLE);
            mPbLoading.setVisibility(View.GONE);
        }
    }

    private void setupRecyclerView() {
        adapter = new AlbumAdapter();
        // With three columns, position 4 sits in row 1, column 1.
        GridLayoutManager layoutManager = new GridLayoutManager(activity, 3);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(adapter);
    }

    public void scrollToSelected() {
        // Relies on setSelectedImgUrl having been called first.
        selectedPosition = imageUrls.indexOf(selectedImgUrl);
        GridLayoutManager layoutManager = (GridLayoutManager) mRecyclerView.getLayoutManager();
        int firstVisiblePosition = 0;
        int lastVisiblePosition = 0;
        if (layoutManager != null) {
            firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
        }
        if (layoutManager != null) {
            lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
        }

        // If the cell is already on screen, the transition can find it right away. For example,
        // with cells 0 to 8 visible, position 12 needs a scroll.
        if (selectedPosition >= firstVisiblePosition && selectedPosition <= lastVisiblePosition) {
            return;
        }

        // Hold the return transition until the selected cell has been laid out
        activity.supportPostponeEnterTransition();
        mRecyclerView.scrollToPosition(selectedPosition);
        // Posting defers the start until after the layout pass that the scroll has queued, so the
        // target cell exists.
        mRecyclerView.post(() -> startPostponedTransition());
    }

    private void startPostponedTransition() {
        activity.supportStartPostponedEnterTransition();
    }

    public void setSelectedImgUrl(String selectedImgUrl) {
        this.selectedImgUrl = selectedImgUrl;
    }

    private void unlockMedia(AlbumInfoBean.MediaBean mediaBean) {
        // Ignores taps while a tip dialog is already showing or an exchange is pending, so dialogs
        // do not stack.
        if (exchanging || (tipDialog != null && tipDialog.isVisible())) {
            return;
        }
        tipDialog = new TipDialog();
        Bundle args = new Bundle();
        // For example, a cost of 5 against a balance of 3 shows the type 2 dialog and sends no
        // request.
        if (mediaBean.getFragments() > userInfo.getFragments()) {
            args.putInt("type", 2);
            tipDialog.setArguments(args);
            tipDialog.show(getFragmentManager(), "tipDialog");
            return;
        }
        // The flag is set before the request, and doFinally clears it after success, error or
        // disposal.
        exchanging = true;
        RetrofitFactory.getInstance().getApi().exchangePhoto(ApiParams.createWithMediaId(mediaBean.getMedia_id()))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .doFinally(() -> exchanging = false)
                .subscribe(new BaseEntityObserver<ExchangePhotoBean>() {
                    @Override
                    protected void onSuccess(ExchangePhotoBean data) {
                        if (getView() == null) return;
                        // Reuses the same dialog and arguments bundle that were created before the
                        // request.
                        args.putInt("type", 1);
                        args.putInt("spentChip", data.getMedia().getFragments());
                        tipDialog.setArguments(args);
                        tipDialog.show(getFragmentManager(), "tipDialog");
                        // Reloads with refresh so the counts, lock states and button styles
                        // reflect the new balance.
                        loadAlbum(true);
                    }
                });
    }

    /**
     * Reads the fragment's mediaList and userInfo directly, so it depends on the most recent load.
     */
    class AlbumAdapter extends RecyclerView.Adapter<AlbumAdapter.AlbumViewHolder> {

        @Override
        public int getItemCount() {
            return mediaList.size();
        }

        @Override
        public AlbumViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.night_album_item_layout, parent, false);
            return new AlbumViewHolder(view);
        }

        @Override
        public void onBindViewHolder(AlbumViewHolder holder, int position) {
            AlbumInfoBean.MediaBean mediaBean = mediaList.get(position);
            // Media ids start at 1. For example, with ten bundled images, id 11 gives index 10,
            // which is past the last index 9, so its icon is loaded from the URL.
            int mediaIconIndex = mediaBean.getMedia_id() - 1;
            // Bundled images cover the first media ids; later ones are loaded from their icon URL
            if (mediaIconIndex > GiftResources.albumPhotoResIds.length - 1) {
                Glide.with(activity)
                        .load(mediaBean.getIcon())
                        .into(holder.mImgPhoto);
            } else {
                holder.mImgPhoto.setImageResource(GiftResources.albumPhotoResIds[mediaIconIndex]);
            }
            if (mediaBean.getStatus() == 1) {
                holder.mLayoutLock.setVisibility(View.GONE);
                holder.mImgPhoto.setOnClickListener(view -> openGallery(holder, mediaBean, view));
            } else {
                holder.mLayoutLock.setVisibility(View.VISIBLE);
                // Holders are recycled, so the listener a previously unlocked item set on this
                // photo must be removed.
                holder.mImgPhoto.setOnClickListener(null);
                int fragmentsCount = mediaBean.getFragments();
                holder.mTxtLockCount.setText(String.valueOf(fragmentsCount));
                // The style only signals whether the user can afford the photo. The click still
                // goes to unlockMedia, which checks the balance again.
                if (userInfo.getFragments() >= fragmentsCount) {
                    holder.mLayoutUnlock.setBackgroundResource(R.drawable.night_album_button_selector);
                } else {
                    holder.mLayoutUnlock.setBackgroundResource(R.drawable.night_album_button_disable_bg);
                }
                holder.mLayoutUnlock.setOnClickListener(view -> onUnlockClick(mediaBean, view));
            }
        }

        private void openGallery(AlbumViewHolder holder, AlbumInfoBean.MediaBean mediaBean, View view) {
            // Records where the gallery was opened from, so the return can tell whether the user
            // swiped to another photo.
            clickedPosition = holder.getAdapterPosition();
            // Uses the image URL as the transition name, the same key the exit callback puts in
            // sharedElements.
            ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(activity, holder.mImgPhoto, mediaBean.getImg());
            Intent intent = new Intent(getActivity(), GalleryActivity.class);
            intent.putExtra("selectedImgUrl", mediaBean.getImg());
            intent.putParcelableArrayListExtra("unlockedParceImgUrls", unlockedMedia);
            ActivityCompat.startActivity(activity, intent, options.toBundle());
        }

        private void onUnlockClick(AlbumInfoBean.MediaBean mediaBean, View view) {
            unlockMedia(mediaBean);
        }

        class AlbumViewHolder extends RecyclerView.ViewHolder {

            @BindView(R.id.iv_photo)
            ImageView mImgPhoto;
            @BindView(R.id.rl_lock)
            RelativeLayout mLayoutLock;
            @BindView(R.id.ll_unlock)
            LinearLayout mLayoutUnlock;
            @BindView(R.id.tv_lock_count)
            TextView mTxtLockCount;

            AlbumViewHolder(View itemView) {
                super(itemView);
                // Fills the four annotated fields from this cell's views.
                ButterKnife.bind(this, itemView);
            }
        }
    }
}
