/*
 * Hosts a tabbed gift picker and turns taps on gifts into send or purchase requests for an
 * OnGiftClickListener. The tab fragments report taps back through onGiftSelected and
 * onGiftLongPressed. A tap sends or buys one gift. A long press opens an inflated quantity panel
 * with five preset amounts and a custom-amount popup. The owned count picks the path: nothing
 * owned means purchase, enough owned means send, and a shortfall opens a dialog offering to buy
 * the difference. It can also inflate a header that fetches and shows another user's received
 * gifts, and it forwards new gift lists to the fragment of the current page.
 */
package com.garsato.widget.gift;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garsato.R;
import com.garsato.bean.social.OpReceivedGiftBean;
import com.garsato.bean.social.SocialGiftBean;
import com.garsato.widget.gift.adapter.BaseGiftAdapter;
import com.garsato.widget.gift.adapter.GiftPagerAdapter;

import java.util.ArrayList;
import java.util.List;

import unnamed.ApiParams;
import unnamed.BaseEntityObserver;
import unnamed.GiftResources;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;
import unnamed.MetricsBean;
import unnamed.RetrofitFactory;

/**
 * Registers itself as the listener of every tab fragment, so all gift taps end up in the callbacks
 * below.
 */
public class CustomGiftView extends LinearLayout implements CustomGiftFragment.CustomGiftListener, FestivalGiftFragment.FestivalGiftListener, SpecialGiftFragment.SpecialGiftListener {
    @BindView(R.id.viewpager)
    ViewPager mViewPager;
    @BindView(R.id.tab_layout)
    TabLayout mTabLayout;
    /**
     * Gift list container; it is hidden while the quantity panel is open and shown again by
     * hideGiftSelect or restoreGiftList.
     */
    @BindView(R.id.ll_gift_list)
    LinearLayout mLayoutGiftList;
    /**
     * Quantity panel stub, inflated on the first long press that is not for level 5 or 7; later
     * visibility calls reach the inflated panel through the stub.
     */
    @BindView(R.id.vs_gift_select)
    ViewStub mVsGiftSelect;
    @BindView(R.id.custom_gift_view_vs_header)
    ViewStub mVsGiftViewHeader;
    @BindView(R.id.custom_gift_view_ll_root)
    LinearLayout mLayoutRoot;
    /**
     * Must be an AppCompatActivity: the constructors cast the context to it, and its support
     * fragment manager hosts the tab pages.
     */
    private AppCompatActivity activity;
    /**
     * Every tap path calls this directly, so it must be set through setOnGiftClickListener before
     * any gift can be tapped.
     */
    private OnGiftClickListener giftClickListener;
    /**
     * Holds the most recently opened count popup; each custom-amount click creates a new one.
     */
    private InputCountPopupWindow inputCountPopup;
    private SharedPreferences prefs;
    /**
     * Parallel lists: the title at each index labels the fragment at the same index, so pages 0, 1
     * and 2 are the special, custom and festival pages.
     */
    private List<Fragment> fragments;
    private List<String> titles;
    private SpecialGiftFragment specialFragment;
    private CustomGiftFragment customFragment;
    private FestivalGiftFragment festivalFragment;

    public CustomGiftView(Context context) {
        super(context);
        // Throws ClassCastException unless the view is built with an AppCompatActivity context.
        activity = ((AppCompatActivity) context);
        // Order matters: views must be bound and the preference and list fields created before
        // setupTabs uses them.
        initView(context);
        initData();
        setupTabs();
    }

    public CustomGiftView(Context context, AttributeSet attrs) {
        super(context, attrs);
        activity = ((AppCompatActivity) context);
        initView(context);
        initData();
        setupTabs();
    }

    private void initView(Context context) {
        View v = LayoutInflater.from(context).inflate(R.layout.custom_gift_view_layout, this, true);
        ButterKnife.bind(this, v);
    }

    private void initData() {
        // Read only by setupTabs, to decide whether the festival tab exists.
        prefs = getContext().getSharedPreferences("robot_talk", Context.MODE_PRIVATE);
        titles = new ArrayList<>();
        fragments = new ArrayList<>();
    }

    private void setupTabs() {
        titles.add("精品");
        specialFragment = new SpecialGiftFragment();
        fragments.add(specialFragment);
        specialFragment.setOnGiftSelectedListener(this);
        titles.add("普通");
        customFragment = new CustomGiftFragment();
        fragments.add(customFragment);
        customFragment.setOnGiftSelectedListener(this);
        // A missing key reads as 0, so the third tab appears only when the stored status is
        // exactly 1.
        if (prefs.getInt("springFestivalStatus", 0) == 1) {
            // 判断春节活动是否开启
            titles.add("限时");
            festivalFragment = new FestivalGiftFragment();
            fragments.add(festivalFragment);
            festivalFragment.setOnGiftSelectedListener(this);
        }
        GiftPagerAdapter mAdapter = new GiftPagerAdapter(activity.getSupportFragmentManager(), fragments, titles);
        mViewPager.setAdapter(mAdapter);
        //将TabLayout与ViewPager绑定在一起
        mTabLayout.setupWithViewPager(mViewPager);
    }

    /**
     * Shared exit for every purchase. giftCount is the number to buy and giftCountSend the number
     * to send; they differ only when the shortfall dialog buys part of a larger send.
     */
    private void notifyGiftClick(int giftLevel, int giftCount, int giftCountSend, float totalPrice) {
        // 价格保留两位小数
        float price = Math.round(totalPrice * 100) / 100.0f;
        // The rounding above keeps two decimals: 2.504 becomes 250.4, rounds to 250 and ends as
        // 2.5.
        giftClickListener.onGiftPurchase(giftLevel, giftCount, giftCountSend, price);
    }

    @Override
    public void onGiftSelected(final MetricsBean gift) {
        // A rank of zero or less counts as not owned, so the tap buys one gift at its unit price
        // (scale); otherwise one owned gift is sent.
        int level = gift.getLevel();
        int rank = gift.getRank();
        float scale = gift.getScale();
        if (rank <= 0) {
            // 购买礼物
            notifyGiftClick(level, 1, 1, scale);
        } else {
            // 赠送礼物
            giftClickListener.onGiftSend(level, 1);
        }
    }

    //显示数量对话框
    private void showInputPopup(int giftLevel, float scale, View clickView) {
        // Constructing the popup already shows it and opens the keyboard, so the hint and listener
        // are attached while it is on screen.
        inputCountPopup = new InputCountPopupWindow(activity);
        // false selects purchase mode, whose minimum is 3 for levels up to 3 and 1 above that.
        inputCountPopup.setCountHint(giftLevel, false);
        inputCountPopup.setOnCountConfirmListener(count -> {
            buyGiftCount(scale, giftLevel, count);
        });
    }

    /**
     * Buys and sends the same count: 5 gifts at a unit price of 2.5 are requested with a total of
     * 12.5.
     */
    private void buyGiftCount(float scale, int giftLevel, int count) {
        notifyGiftClick(giftLevel, count, count, count * scale);
    }

    @Override
    public void onGiftLongPressed(final MetricsBean gift) {
        int level = gift.getLevel();
        int rank = gift.getRank();
        float scale = gift.getScale();
        // Levels 5 and 7 skip the quantity panel and behave exactly like a tap.
        if (level == 5 || level == 7) {
            //5号和7号礼物长按与单击效果相同
            if (rank <= 0) {
                // 购买礼物
                notifyGiftClick(level, 1, 1, 1 * scale);
            } else {
                // 赠送礼物
                giftClickListener.onGiftSend(level, 1);
            }
        } else {
            // A ViewStub loses its parent once inflated, so this inflates only the first time;
            // later setVisibility calls on the stub reach the inflated panel.
            if (mVsGiftSelect.getParent() != null) {
                mVsGiftSelect.inflate();
            }
            mLayoutGiftList.setVisibility(View.GONE);
            mVsGiftSelect.setVisibility(View.VISIBLE);

            // These ids live in the inflated panel and are looked up again on every long press.
            TextView tvGiftSelectTitle = findViewById(R.id.tv_gift_select_title);
            ImageButton mIbGiftClose = findViewById(R.id.ib_gift_close);
            ImageView mIvIcGift = findViewById(R.id.iv_ic_gift);
            TextView mTvSetCount = findViewById(R.id.tv_set_count);
            ConstraintLayout mClHeart1 = findViewById(R.id.cl_heart_1);
            ConstraintLayout mClHeart2 = findViewById(R.id.cl_heart_2);
            ConstraintLayout mClHeart3 = findViewById(R.id.cl_heart_3);
            ConstraintLayout mClHeart4 = findViewById(R.id.cl_heart_4);
            ConstraintLayout mClHeart5 = findViewById(R.id.cl_heart_5);

            // Here level is an index into the icon table, unlike the received-gift dialog, where
            // it holds a drawable id.
            mIvIcGift.setImageResource(GiftResources.ICONS[level]);
            if (rank <= 0) {
                tvGiftSelectTitle.setText("请选择购买数量");
                // When nothing is owned, the custom-amount button opens a purchase popup;
                // otherwise it opens a send popup whose count is checked against the owned count.
                mTvSetCount.setOnClickListener(v -> showInputPopup(level, scale, v));
            } else {
                tvGiftSelectTitle.setText("请选择赠送数量");
                mTvSetCount.setOnClickListener(v -> showGiftCountInput(level, rank, scale, v));
            }
            // Listeners are replaced on each long press, so the captured rank, level and scale
            // always belong to the last pressed gift; the five rows request 77, 10, 7, 99 and 12
            // gifts.
            mClHeart1.setOnClickListener(v -> sendGiftType77(rank, level, scale, v));
            mClHeart2.setOnClickListener(v -> sendGiftType10(rank, level, scale, v));
            mClHeart3.setOnClickListener(v -> sendGiftType7(rank, level, scale, v));
            mClHeart4.setOnClickListener(v -> sendGiftType99(rank, level, scale, v));
            mClHeart5.setOnClickListener(v -> sendGiftType12(rank, level, scale, v));
            mIbGiftClose.setOnClickListener(v -> hideGiftSelect(v));
        }
    }

    /**
     * Called with (level, owned count, unit price): the first parameter carries the gift level and
     * giftCount the owned count.
     */
    private void showGiftCountInput(int rank, int giftCount, float scale, View v) {
        inputCountPopup = new InputCountPopupWindow(activity);
        inputCountPopup.setCountHint(rank, true);
        inputCountPopup.setOnCountConfirmListener(count -> processGiftCount(giftCount, rank, scale, count));
    }

    private void processGiftCount(int giftCount, int rank, float scale, int count) {
        // Owning 4 and entering 10 gives a shortfall of 6, so the dialog offers to buy 6 and then
        // send 10; entering 4 or fewer sends straight away.
        if (count <= giftCount) {
            giftClickListener.onGiftSend(rank, count);
        } else {
            int num = count - giftCount;
            showLackDialog(rank, num, count, scale);
        }
    }

    /**
     * The preset senders receive (owned count, level, unit price) and put their fixed quantity in
     * front, so handleGiftSend gets quantity, owned count, level and price in that order.
     */
    private void sendGiftType77(int giftCount, int giftType, float scale, View v) {
        handleGiftSend(77, giftCount, giftType, scale);
    }

    private void sendGiftType10(int giftCount, int giftType, float scale, View v) {
        handleGiftSend(10, giftCount, giftType, scale);
    }

    private void sendGiftType7(int giftCount, int giftType, float scale, View v) {
        handleGiftSend(7, giftCount, giftType, scale);
    }

    private void sendGiftType99(int giftCount, int giftType, float scale, View v) {
        handleGiftSend(99, giftCount, giftType, scale);
    }

    private void sendGiftType12(int giftCount, int giftType, float scale, View v) {
        handleGiftSend(12, giftCount, giftType, scale);
    }

    private void hideGiftSelect(View v) {
        mVsGiftSelect.setVisibility(View.GONE);
        mLayoutGiftList.setVisibility(View.VISIBLE);
    }

    /**
     * Public reset that closes the quantity panel and shows the list; it also works before the
     * panel was ever inflated.
     */
    public void restoreGiftList() {
        mVsGiftSelect.setVisibility(View.GONE);
        if (mLayoutGiftList.getVisibility() == View.GONE) {
            mLayoutGiftList.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 按选定数量送礼：未拥有时直接购买，拥有数量不足时弹窗补齐差额，数量足够时直接赠送
     */
    private void handleGiftSend(int giftLevel, int giftCount, int giftCountSend, float totalPrice) {
        // Parameters hold, in order, the preset quantity, the owned count, the gift level and the
        // unit price. With quantity 10 and price 2: owning 0 buys 10 for 20, owning 4 offers to
        // buy the missing 6, owning 12 sends 10.
        if (giftCount <= 0) {
            // 购买礼物
            notifyGiftClick(giftCountSend, giftLevel, giftLevel, giftLevel * totalPrice);
        } else if (giftCount < giftLevel) {
            // 数量不足，补齐
            showLackDialog(giftCountSend, giftLevel - giftCount, giftLevel, totalPrice);
        } else {
            // 赠送礼物
            giftClickListener.onGiftSend(giftCountSend, giftLevel);
        }
    }

    //拥有数量不足，弹窗补齐
    private void showLackDialog(final int giftLevel, int giftCountLack, final int giftCountSend, float totalPrice) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.CommonDialogStyle);
        View mDialog = View.inflate(activity, R.layout.gift_send_lack_dialog, null);
        TextView mTvLackCount = mDialog.findViewById(R.id.tv_gift_send_dialog_lack_count);
        Button mBtnPositive = mDialog.findViewById(R.id.btn_gift_send_dialog_positive);
        Button mBtnNegative = mDialog.findViewById(R.id.btn_gift_send_dialog_negative);

        AlertDialog alertDialog = builder.create();
        alertDialog.setCanceledOnTouchOutside(false);
        // The title feature is requested before any content is added, and the content view is set
        // only after show(), because the first show installs the dialog's own layout.
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDialog.show();
        alertDialog.setContentView(mDialog);
        SpannableString spannableString = new SpannableString("当前还差" + giftCountLack + "个");
        // Colours only the number. "当前还差" is 4 characters and the trailing "个" is left out, so for
        // a shortfall of 6 the text has length 6 and the span covers index 4 to 5.
        spannableString.setSpan(
                new ForegroundColorSpan(getResources().getColor(R.color.love_chat_primary_color)), 4,
                spannableString.length() - 1,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTvLackCount.setText(spannableString);
        //取消弹窗
        mBtnNegative.setOnClickListener(v -> alertDialog.dismiss());
        mBtnPositive.setOnClickListener(v -> {
            // Buys only the shortfall, priced as shortfall times unit price, while passing the
            // full quantity to send.
            notifyGiftClick(giftLevel, giftCountLack, giftCountSend, giftCountLack * totalPrice);
            alertDialog.dismiss();
        });
    }

    //拥有礼物顶部
    public void showGiftHeader(String nickname, String userId) {
        // Inflates the header only on the first call; later calls just refresh the name and the
        // user the click fetches.
        if (mVsGiftViewHeader.getParent() != null) {
            mVsGiftViewHeader.inflate();
        }
        TextView mTvHeaderName = findViewById(R.id.tv_gift_view_header_name);
        TextView mTvHeaderLookGift = findViewById(R.id.tv_gift_view_header_look_gift);
        mTvHeaderName.setText(nickname);
        mTvHeaderLookGift.setOnClickListener(v -> onHeaderClick(userId, nickname, v));
    }

    private void onHeaderClick(String who, String nickname, View v) {
        loadReceivedGifts(who, nickname);
    }

    //加载收到的礼物并弹窗展示
    public void loadReceivedGifts(String who, final String nickname) {
        // The request runs on the IO scheduler and delivers on the main thread, so onSuccess can
        // build the dialog; only the success case is handled here.
        RetrofitFactory.getInstance()
                .getApi()
                .getReceivedGifts(ApiParams.receivedGiftParams(who))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseEntityObserver<OpReceivedGiftBean>() {
                    @Override
                    protected void onSuccess(OpReceivedGiftBean data) {
                        List<OpReceivedGiftBean.GiftBean> gift = data.getGift();
                        List<MetricsBean> giftList = new ArrayList<>();
                        for (int i = 0; i < gift.size(); i++) {
                            MetricsBean giftSelectInfo = new MetricsBean();
                            OpReceivedGiftBean.GiftBean giftBean = gift.get(i);
                            // level stores the drawable id for type minus one, so type 1 maps to
                            // the first icon, and rank stores the received count.
                            giftSelectInfo.setLevel(GiftResources.ICONS[giftBean.getType() - 1]);
                            giftSelectInfo.setRank(giftBean.getCount());
                            giftList.add(giftSelectInfo);
                        }
                        showReceivedGiftDialog(nickname, giftList);
                    }
                });
    }

    private void showReceivedGiftDialog(String nickname, final List<MetricsBean> giftInfoList) {
        //拥有礼物点击按钮展示的Dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.CommonDialogStyle);
        View mDialog = View.inflate(activity, R.layout.dialog_received_gift, null);
        TextView mTvEmpty = mDialog.findViewById(R.id.dialog_rceived_gift_tv_empty);
        TextView mTvNickname = mDialog.findViewById(R.id.dialog_received_gift_tv_nickname);
        ImageButton mIbClose = mDialog.findViewById(R.id.dialog_received_gift_ib_close);
        RecyclerView mRvGift = mDialog.findViewById(R.id.dialog_received_gift_rv_gift);
        BaseGiftAdapter adapter = new BaseGiftAdapter(giftInfoList) {
            @Override
            public void onBindGift(GiftViewHolder holder, int position) {
                final MetricsBean gift = giftInfoList.get(position);
                final int giftLevel = gift.getLevel();
                final int giftCount = gift.getRank();
                // level already holds a drawable id from loadReceivedGifts, so it is set directly
                // instead of being looked up in the icon table.
                holder.mImgGift.setImageResource(giftLevel);
                holder.mTxtGlamour.setVisibility(View.GONE);
                holder.mTxtCountPrice.setTextSize(14);
                holder.mTxtCountPrice.setText(String.valueOf(giftCount));
            }
        };
        // Three gifts per row.
        mRvGift.setLayoutManager(new GridLayoutManager(getContext(), 3));
        mRvGift.setAdapter(adapter);
        AlertDialog dialog = builder.create();
        //去除头部
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        //点击外部，Dialog不消失
        dialog.setCanceledOnTouchOutside(false);
        mTvNickname.setText(nickname);
        //取消弹窗
        mIbClose.setOnClickListener(v -> dialog.dismiss());
        //有礼物时显示列表，否则显示空提示
        if (!giftInfoList.isEmpty()) {
            mRvGift.setVisibility(VISIBLE);
            mTvEmpty.setVisibility(GONE);
        } else {
            mRvGift.setVisibility(GONE);
            mTvEmpty.setVisibility(VISIBLE);
        }
        // Same order as the shortfall dialog: window rules are set before show() and the content
        // view after it.
        dialog.show();
        dialog.setContentView(mDialog);
    }

    public void setOnGiftClickListener(OnGiftClickListener listener) {
        this.giftClickListener = listener;
    }

    public int getCurrentItem() {
        return mViewPager.getCurrentItem();
    }

    public void setCurrentTab(int tab) {
        // Skips the call when the page is already selected.
        if (mViewPager.getCurrentItem() == tab) {
            return;
        }
        mViewPager.setCurrentItem(tab);
    }

    public void updateGiftList(List<SocialGiftBean.GiftBean> giftList) {
        mViewPager.getCurrentItem();
        // Only the fragment of the visible page receives the list; page numbers follow the order
        // set up in setupTabs.
        switch (mViewPager.getCurrentItem()) {
            case 0:
                specialFragment.showGifts(giftList);
                break;
            case 1:
                customFragment.showGifts(giftList);
                break;
            case 2:
                festivalFragment.showGifts(giftList);
                break;
        }
    }

    /**
     * Receives the final outcome. onGiftSend names the level and how many owned gifts to send.
     * onGiftPurchase adds how many to buy, how many to send, and the total rounded to two
     * decimals.
     */
    public interface OnGiftClickListener {
        //赠送礼物
        void onGiftSend(int level, int count);

        //购买礼物
        void onGiftPurchase(int level, int buyCount, int giftCount, float price);
    }
}
