/*
 * Shows a wish screen with a count of unused wish cards, a list of five gift rows that each have a
 * wish button, and a button that opens a result dialog. After the view is bound, two JSON requests
 * go out through ApiClient, one for the wish page and one for the lottery result, and each is
 * answered by a callback object that is given this fragment. An EventBus message reloads the
 * lottery result. The rows read the shared fields mWishPeople, mWishStatus and mAvailableCount,
 * and showResultDialog reads mResultStatus, mResultFlag and mResultCode, which start at zero.
 */
package com.garsato.activity.summerLove.achievement;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.garsato.activity.R;
import com.garsato.bean.love.LoveWishInfo;
import com.garsato.bean.love.LoveWishReq;
import com.garsato.bean.request.BaseInfoReq;
import com.garsato.util.SpaceItemDecoration;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import com.garsato.activity.HttpConfig;
import unnamed.ApiClient;
import unnamed.EventMessage;

public class WishFragment extends Fragment {

    /**
     * Row i shows giftNames[i] and giftImages[i]. Both arrays hold five entries and must keep the
     * same length and order, because getItemCount uses giftImages.length and bindItem indexes both
     * arrays by position.
     */
    private static final String[] giftNames = new String[]{
            "5份100元现金红包",
            "10份小贱猫实物公仔",
            "30份1G流量包",
            "50份10Q币",
            "100份一个月VIP会员"
    };

    private static final int[] giftImages = new int[]{
        R.drawable.summer_love_wish_gift_01,
            R.drawable.summer_love_wish_gift_02,
            R.drawable.summer_love_wish_gift_03,
            R.drawable.summer_love_wish_gift_04,
            R.drawable.summer_love_wish_gift_05
    };

    @BindView(R.id.cl_root)
    ConstraintLayout mLayoutRoot;
    @BindView(R.id.tv_count)
    TextView mTxtCount;
    @BindView(R.id.ib_wish_result)
    ImageButton mBtnWishResult;
    @BindView(R.id.recycler_wish_list)
    RecyclerView mRecyclerView;

    Activity mActivity;
    WishAdapter mAdapter;
    /**
     * Number of cards that were got but not used, set by updateWishCount. A value of zero disables
     * every row's wish button when the row is bound.
     */
    private int mAvailableCount;
    /**
     * Result fields read by showResultDialog. initFields resets them to 0, so a click opens the
     * failed dialog until they change.
     */
    int mResultStatus;
    int mResultCode;
    int mResultFlag;

    /**
     * Response data read by the rows and the count. onBindViewHolder skips a row while mWishPeople
     * or mWishStatus is null.
     */
    LoveWishInfo.ResultBean.WishPeopleBean mWishPeople;
    LoveWishInfo.ResultBean.WishStatusBean mWishStatus;
    LoveWishInfo.ResultBean.WishCardBean mWishCard;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.summer_love_achievement_fragment_wish, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);

        // initFields must run before both loads, because each request reads mActivity for the
        // openid and for ApiClient.post.
        initFields();

        loadWishData(false);
        loadLotteryResult();
    }

    private void initFields() {
        mActivity = getActivity();
        mResultStatus = 0;
        mResultCode = 0;
        mResultFlag = 0;
    }

    /**
     * The refresh flag only goes on to WishLoadCallback. The request body is always the wish-page
     * one.
     */
    final void loadWishData(boolean refresh) {
        String params = buildRequestBody(true);

        ApiClient.post(mActivity, params, new WishLoadCallback(this, refresh));
    }

    private void loadLotteryResult() {
        String params = buildRequestBody(false);

        ApiClient.post(mActivity, params, new WishLotteryCallback(this));
    }

    /**
     * Builds the JSON body for both loads: true gives method "summerlove.wish_page" and false
     * gives "summerlove.lottery_result". Both carry the stored openid and the fixed channel id
     * "2001".
     */
    private String buildRequestBody(boolean isPageRequest) {
        String openId = HttpConfig.getOpenid(mActivity);

        BaseInfoReq req = new BaseInfoReq();
        BaseInfoReq.ParamsBean reqParams = new BaseInfoReq.ParamsBean();
        reqParams.setOpenid(openId);
        reqParams.setChannelid("2001");

        req.setMethod(isPageRequest
                ? "summerlove.wish_page"
                : "summerlove.lottery_result");
        req.setParams(reqParams);

        // Gson serializes the BaseInfoReq together with its nested params bean into a single JSON
        // string.
        Gson gson = new Gson();
        return gson.toJson(req);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration here pairs with unregister in onDestroy. EventBus rejects registering the
        // same subscriber twice, so the two calls must stay in these matching lifecycle methods.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Delivered on the main thread. Only the action "loveWriteInfoSuccess" reloads the lottery
     * result; every other EventMessage is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoveWriteInfoEvent(EventMessage event) {
        if ("loveWriteInfoSuccess".equals(event.getMessage()))
            loadLotteryResult();
    }

    /**
     * Only the result button is routed here, so the switch has a single case.
     */
    @OnClick(R.id.ib_wish_result)
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_wish_result:
                showResultDialog();
                break;
        }
    }

    /**
     * Precondition: mWishCard and its cards A to E must be non-null. Example: A with get=1 and
     * used=0, B with get=1 and used=1, and the rest with get=0 give a count of 1, and the
     * formatted text shows 1. All five got and unused give 5.
     */
    final void updateWishCount() {
        mLayoutRoot.setVisibility(View.VISIBLE);
        // 统计已获得且未使用的许愿卡数量
        mAvailableCount = 0;
        if (1 == mWishCard.getA().getGet() && 0 == mWishCard.getA().getUsed())
            mAvailableCount++;
        if (1 == mWishCard.getB().getGet() && 0 == mWishCard.getB().getUsed())
            mAvailableCount++;
        if (1 == mWishCard.getC().getGet() && 0 == mWishCard.getC().getUsed())
            mAvailableCount++;
        if (1 == mWishCard.getD().getGet() && 0 == mWishCard.getD().getUsed())
            mAvailableCount++;
        if (1 == mWishCard.getE().getGet() && 0 == mWishCard.getE().getUsed())
            mAvailableCount++;

        // With no card left, the fixed no-count string is shown and the format string is skipped.
        if (mAvailableCount == 0) {
            mTxtCount.setText(R.string.summer_love_no_wish_count);
            return;
        }

        String txt = String.format(
                getString(R.string.summer_love_wish_count),
                mAvailableCount);
        mTxtCount.setText(txt);
    }

    /**
     * Each call adds one more SpaceItemDecoration to the same RecyclerView, so the spacing stacks
     * if this runs twice on one view.
     */
    final void initRecyclerView() {
        mAdapter = new WishAdapter();

        mRecyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        mRecyclerView.addItemDecoration(new SpaceItemDecoration(giftNames.length, 0, 0, 0, 20));
        mRecyclerView.setAdapter(mAdapter);
    }

    /**
     * Picks the dialog from the result fields. Success needs status 1 and flag 0 and passes
     * resultCode; any other case passes resultStatus to the failed dialog. Example: status 1 with
     * flag 1 opens the failed dialog with resultStatus 1, and so does status 0 with any flag.
     */
    private void showResultDialog() {
        FragmentManager fm = getFragmentManager();
        Bundle args = new Bundle();

        if (mResultStatus == 1 && mResultFlag == 0) {
            WishSuccessDialog successDialog = new WishSuccessDialog();

            args.putInt("resultCode", mResultCode);
            successDialog.setArguments(args);
            successDialog.show(fm, "wishSuccessDialog");
        } else {
            WishFailedDialog failedDialog = new WishFailedDialog();

            args.putInt("resultStatus", mResultStatus);
            failedDialog.setArguments(args);
            failedDialog.show(fm, "failedDialog");
        }
    }

    class WishAdapter extends RecyclerView.Adapter<WishAdapter.WishViewHolder> {
        @Override
        public WishViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(mActivity).inflate(R.layout.summer_love_wish_recycler_item_layout, parent, false);

            return new WishViewHolder(view);
        }

        @Override
        public void onBindViewHolder(WishViewHolder holder, int position) {
            // Until both response beans are set, a row keeps whatever its layout or an earlier
            // bind left in it.
            if (mWishPeople == null || mWishStatus == null)
                return;

            holder.bindItem(position);
        }

        @Override
        public int getItemCount() {
            return giftImages.length;
        }

        class WishViewHolder extends RecyclerView.ViewHolder {

            @BindView(R.id.iv_gift)
            ImageView mImgGift;
            @BindView(R.id.tv_title)
            TextView mTxtTitle;
            @BindView(R.id.tv_people_count)
            TextView mTxtPeopleCount;
            @BindView(R.id.btn_wish)
            Button mBtnWish;
            /**
             * Button text from the layout, captured once so that a reused row can be reset after
             * it showed "已许愿".
             */
            private final CharSequence mWishText;

            public WishViewHolder(View itemView) {
                super(itemView);
                ButterKnife.bind(this, itemView);
                mWishText = mBtnWish.getText();
            }

            public void bindItem(final int position) {
                mImgGift.setImageResource(giftImages[position]);
                mTxtTitle.setText(giftNames[position]);
                // Reset before the switch because holders are reused. A row that was locked for
                // another position must start enabled and with the original text.
                mBtnWish.setEnabled(true);
                mBtnWish.setText(mWishText);
                // Positions 0 to 4 map to P1 to P5 of both the people-count and wish-status beans.
                // A status of 1 marks that gift as already wished and locks its button.
                switch (position) {
                    case 0:
                        mTxtPeopleCount.setText(String.valueOf(mWishPeople.getP1()));
                        if (mWishStatus.getP1() == 1) {
                            mBtnWish.setEnabled(false);
                            mBtnWish.setText("已许愿");
                        }
                        break;
                    case 1:
                        mTxtPeopleCount.setText(String.valueOf(mWishPeople.getP2()));
                        if (mWishStatus.getP2() == 1) {
                            mBtnWish.setEnabled(false);
                            mBtnWish.setText("已许愿");
                        }
                        break;
                    case 2:
                        mTxtPeopleCount.setText(String.valueOf(mWishPeople.getP3()));
                        if (mWishStatus.getP3() == 1) {
                            mBtnWish.setEnabled(false);
                            mBtnWish.setText("已许愿");
                        }
                        break;
                    case 3:
                        mTxtPeopleCount.setText(String.valueOf(mWishPeople.getP4()));
                        if (mWishStatus.getP4() == 1) {
                            mBtnWish.setEnabled(false);
                            mBtnWish.setText("已许愿");
                        }
                        break;
                    case 4:
                        mTxtPeopleCount.setText(String.valueOf(mWishPeople.getP5()));
                        if (mWishStatus.getP5() == 1) {
                            mBtnWish.setEnabled(false);
                            mBtnWish.setText("已许愿");
                        }
                        break;
                }
                // With no unused card left, every still-enabled button is disabled. Rows already
                // wished stay disabled and keep their label.
                if (mAvailableCount == 0 && mBtnWish.isEnabled())
                    mBtnWish.setEnabled(false);

                // The listener is replaced on every bind so that it captures this row's position.
                // The wish id is position + 1, so the first gift sends 1 and the fifth sends 5.
                mBtnWish.setOnClickListener(view -> {
                    // Disabling the button at once stops a second tap from sending another request
                    // while the first is pending.
                    mBtnWish.setEnabled(false);
                    requestWish(position + 1);
                });
            }

            /**
             * Posts method "summerlove.wish" with the openid, the channel id and the chosen wish
             * id, and hands this holder to WishRequestCallback.
             */
            private void requestWish(int wishId) {
                String openId = HttpConfig.getOpenid(mActivity);

                LoveWishReq req = new LoveWishReq();
                LoveWishReq.ParamsBean params = new LoveWishReq.ParamsBean();
                params.setOpenid(openId);
                params.setChannelid("2001");
                params.setWishid(wishId);

                req.setMethod("summerlove.wish");
                req.setParams(params);

                Gson gson = new Gson();
                String reqJson = gson.toJson(req);
                ApiClient.post(mActivity, reqJson, new WishRequestCallback(this));
            }
        }
    }
}
