/*
 * Shows the card collection page: a five-page pager of card images with stage labels, the user's
 * star count and an exchange button. onViewCreated binds the views, sets up the pager listeners
 * and posts a page-info request, and the callback receives this fragment. The package-visible
 * cardInfo, wishCard, initAdapter and updateCardView let the response handling fill in data and
 * build the pager. cardPosition picks which card exchangeCard checks and which card id the
 * exchange request sends. The adapter reads wishCard whenever it creates a page, so wishCard must
 * be set before initAdapter runs.
 */
package com.garsato.activity.summerLove.achievement;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.baidu.mobstat.StatService;
import com.google.gson.Gson;
import com.garsato.activity.R;
import com.garsato.bean.JsonRpcBean;
import com.garsato.bean.love.ExchangeCardReq;
import com.garsato.bean.love.LoveCardInfo;
import com.garsato.bean.request.BaseInfoReq;
import com.garsato.util.CommonUtils;

import java.util.Arrays;
import java.util.List;

import com.garsato.activity.HttpConfig;
import unnamed.ApiClient;

/**
 * Fragment:成就集卡界面
 */

public class CardFragment extends Fragment {

    // 各阶段的图片
    private static final List<Integer> stageImages = Arrays.asList(R.drawable.summer_love_card_stage_xy, R.drawable.summer_love_card_stage_xs,
            R.drawable.summer_love_card_stage_xz, R.drawable.summer_love_card_stage_xl, R.drawable.summer_love_card_stage_xa);
    /**
     * cardImages and stageImages are parallel lists: page i shows stage i and card i. The
     * adapter's page count comes from cardImages, so both lists must stay the same length, five.
     */
    private static final List<Integer> cardImages = Arrays.asList(R.drawable.summer_love_card_01, R.drawable.summer_love_card_02,
            R.drawable.summer_love_card_03, R.drawable.summer_love_card_04, R.drawable.summer_love_card_05);

    Activity activity;

    LoveCardInfo.ResultBean cardInfo;
    LoveCardInfo.ResultBean.WishCardBean wishCard;
    /**
     * Zero-based card index; exchangeCard maps 0..4 to cards A..E and sends cardPosition + 1 as
     * the card id, e.g. position 2 checks card C's star cost and sends card id 3.
     */
    int cardPosition;

    CardPagerAdapter pagerAdapter;

    @BindView(R.id.rl_root)
    RelativeLayout mLayoutRoot;
    // 兑换按钮
    @BindView(R.id.btn_exchange)
    Button mBtnExchange;
    // 星光值显示
    @BindView(R.id.tv_star_count)
    TextView mTxtStarCount;
    @BindView(R.id.tv_exchange_value)
    TextView mTxtExchangeValue;
    @BindView(R.id.ib_left)
    ImageButton mBtnLeft;
    @BindView(R.id.ib_right)
    ImageButton mBtnRight;
    // 图片轮播器
    @BindView(R.id.pager_card)
    ViewPager mPagerCard;

    public CardFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.summer_love_achievement_fragment_card, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);
        // initFields must come before the request, because buildCardRequest reads activity and
        // cardPosition.
        initFields();
        initPager();
        requestCardInfo(false);
    }

    /**
     * 初始化属性值
     */
    private void initFields() {
        activity = getActivity();
        cardPosition = 0;
    }

    /**
     * 初始化轮播图 左右按钮
     */
    private void initPager() {
        // The pager starts on the first page, so the left arrow starts disabled.
        mBtnLeft.setEnabled(false);
        mPagerCard.addOnPageChangeListener(new PageChangeListener(this));
        mPagerCard.setOnTouchListener(new PagerTouchListener(this));
    }

    @OnClick({R.id.btn_exchange, R.id.ib_left, R.id.ib_right})
    public void onClick(View view) {
        // Read before the switch; the arrows move one page from this index, and ViewPager clamps
        // targets outside 0..count-1, so pressing right on the last page stays there.
        int currentItem = mPagerCard.getCurrentItem();
        switch (view.getId()) {
            case R.id.btn_exchange:
                exchangeCard();
                break;
            case R.id.ib_left:
                mPagerCard.setCurrentItem(currentItem - 1);
                break;
            case R.id.ib_right:
                mPagerCard.setCurrentItem(currentItem + 1);
                break;
        }
    }

    /**
     * 请求集卡信息
     *
     * @param isExchange 是否是兑换请求
     */
    final void requestCardInfo(boolean isExchange) {
        // This always builds a page-info request; isExchange is passed only to the callback,
        // together with this fragment.
        String cardListRequest = buildCardRequest(false);

        ApiClient.post(activity, cardListRequest, new CardInfoCallback(CardFragment.this, isExchange));
    }

    /**
     * 用当前得到的数据更新集卡界面
     */
    final void updateCardView() {
        // 显示面板中的各组件
        mLayoutRoot.setVisibility(View.VISIBLE);

        // 设置星光数
        mTxtStarCount.setText(String.valueOf(cardInfo.getStar()));

        // 设置第一张卡的兑换值及兑换按钮
        LoveCardInfo.ResultBean.WishCardBean.ABean aCard = wishCard.getA();
        // Only card A's cost and state are shown here; when A's get flag is 1, the button is
        // disabled and relabelled as already exchanged.
        mTxtExchangeValue.setText(String.valueOf(aCard.getStar()));
        if (aCard.getGet() == 1) {
            mBtnExchange.setEnabled(false);
            mBtnExchange.setText("已兑换");
        }
    }

    /**
     * 初始化适配器
     */
    final void initAdapter() {
        pagerAdapter = new CardPagerAdapter();
        // Setting the adapter makes the pager create pages through instantiateItem, which reads
        // wishCard, so this must follow wishCard being set.
        mPagerCard.setAdapter(pagerAdapter);
    }

    /**
     * 兑换当前面板对应的卡片
     */
    private void exchangeCard() {
        // The statistics event is recorded before any check, so rejected exchanges are counted
        // too.
        StatService.onEvent(CardFragment.this.getActivity(), "824006", "OnCardExchangeButtonClick");
        int cardExchangeValue;
        // The MAX_VALUE default makes any position outside 0..4 fail the star check below, so no
        // request is sent for it; e.g. with 30 stars and card B costing 50, position 1 gives 30 <
        // 50 and shows the toast.
        switch (cardPosition) {
            case 0:
                cardExchangeValue = wishCard.getA().getStar();
                break;
            case 1:
                cardExchangeValue = wishCard.getB().getStar();
                break;
            case 2:
                cardExchangeValue = wishCard.getC().getStar();
                break;
            case 3:
                cardExchangeValue = wishCard.getD().getStar();
                break;
            case 4:
                cardExchangeValue = wishCard.getE().getStar();
                break;
            default:
                cardExchangeValue = Integer.MAX_VALUE;
                break;
        }

        if (cardInfo.getStar() < cardExchangeValue) {
            CommonUtils.showToast(activity, "恋爱之星不足，无法兑换", Toast.LENGTH_SHORT);
            return;
        }

        // 请求中禁用兑换按钮
        mBtnExchange.setEnabled(false);

        String exchangeRequest = buildCardRequest(true);

        ApiClient.post(activity, exchangeRequest, new ExchangeCallback(CardFragment.this));
    }

    /**
     * 构造集卡页面信息请求 Json-RPC
     *
     * @param isExchangeRequest 是否是兑换请求
     * @return Json串
     */
    private String buildCardRequest(boolean isExchangeRequest) {
        String openId = HttpConfig.getOpenid(activity);
        JsonRpcBean request;
        Gson gson = new Gson();

        // 是兑换请求
        if (isExchangeRequest) {
            ExchangeCardReq exchangeRequest = new ExchangeCardReq();
            request = exchangeRequest;
            ExchangeCardReq.ParamsBean params = new ExchangeCardReq.ParamsBean();
            // 设置cardId，从1开始
            params.setCardid(cardPosition + 1);
            params.setOpenid(openId);
            params.setChannelid("2001");
            exchangeRequest.setParams(params);
            exchangeRequest.setMethod("summerlove.get_wish_card");

            // 不是请求兑换
        } else {
            BaseInfoReq pageRequest = new BaseInfoReq();
            request = pageRequest;
            BaseInfoReq.ParamsBean params = new BaseInfoReq.ParamsBean();
            params.setOpenid(openId);
            params.setChannelid("2001");
            pageRequest.setMethod("summerlove.wish_card_page");
            pageRequest.setParams(params);
        }
        // Gson serializes the object by its runtime class, so the exchange or page request's own
        // params and method are written even though the variable is typed JsonRpcBean.
        return gson.toJson(request);
    }

    /**
     * 集卡页的轮播图片适配器
     */
    class CardPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // Five pages, one for each entry in cardImages.
            return cardImages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page is the view itself that instantiateItem returned.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = View.inflate(activity, R.layout.summer_love_card_pager_layout, null);
            // The position tag is read back in getItemPosition to find which page this view shows.
            view.setTag(position);

            ImageView iv_card = (ImageView) view.findViewById(R.id.iv_card);
            ImageView iv_stage = (ImageView) view.findViewById(R.id.iv_stage);
            ImageView iv_mask = (ImageView) view.findViewById(R.id.iv_mask);

            iv_stage.setImageResource(stageImages.get(position));
            iv_card.setImageResource(cardImages.get(position));

            // A card's mask stays visible unless its get flag is 1, so only collected cards appear
            // unmasked; e.g. if card C is collected, page 2 shows without its mask.
            switch (position) {
                case 0:
                    if (wishCard.getA().getGet() == 1) {
                        iv_mask.setVisibility(View.GONE);
                    }
                    break;
                case 1:
                    if (wishCard.getB().getGet() == 1) {
                        iv_mask.setVisibility(View.GONE);
                    }
                    break;
                case 2:
                    if (wishCard.getC().getGet() == 1) {
                        iv_mask.setVisibility(View.GONE);
                    }
                    break;
                case 3:
                    if (wishCard.getD().getGet() == 1) {
                        iv_mask.setVisibility(View.GONE);
                    }
                    break;
                case 4:
                    if (wishCard.getE().getGet() == 1) {
                        iv_mask.setVisibility(View.GONE);
                    }
                    break;
            }

            // PagerAdapter needs the page added to the container here and removed again in
            // destroyItem.
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            View view = (View) object;
            int tagPosition = (int) view.getTag();
            // When the adapter is notified of a change, POSITION_NONE for the page at cardPosition
            // makes the pager destroy and rebuild only that page, re-reading its get flag; all
            // other pages are kept as they are.
            if (cardPosition == tagPosition) {
                Log.d("xxxxxx","cardPosition = "+cardPosition);
                return POSITION_NONE;
            }
            return POSITION_UNCHANGED;
        }
    }
}
