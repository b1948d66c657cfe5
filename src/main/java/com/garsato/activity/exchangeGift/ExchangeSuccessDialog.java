/*
 * After a successful exchange, shows up to three exchanged gifts with their icons and counts, and
 * closes on the confirm button. setGifts must be called before the view is created, because
 * onViewCreated draws the list only once, in bindGifts.
 */
package com.garsato.activity.exchangeGift;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.garsato.activity.R;
import com.garsato.base.BaseDialogFragment;
import com.garsato.bean.ExchangeGiftBean.ResultBean.GiftBean;

import java.util.List;

import com.garsato.activity.HttpConfig;

public class ExchangeSuccessDialog extends BaseDialogFragment {

    @BindView(R.id.iv_gift1)
    ImageView mImgGift1;
    @BindView(R.id.iv_gift2)
    ImageView mImgGift2;
    @BindView(R.id.iv_gift3)
    ImageView mImgGift3;
    @BindView(R.id.tv_gift1_count)
    TextView mTxtCount1;
    @BindView(R.id.tv_gift2_count)
    TextView mTxtCount2;
    @BindView(R.id.tv_gift3_count)
    TextView mTxtCount3;
    @BindView(R.id.btn_confirm)
    Button mBtnConfirm;

    /**
     * Set by setGifts; if it is null or empty, the layout stays as inflated.
     */
    private List<GiftBean> gifts;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.exchange_gift_success_dialog, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    public void setGifts(List<GiftBean> gifts) {
        this.gifts = gifts;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindGifts();
    }

    @OnClick({R.id.btn_confirm})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_confirm:
                dismiss();
                break;
        }
    }

    private void bindGifts() {
        if (gifts == null || gifts.isEmpty()) {
            return;
        }
        GiftBean gift1 = gifts.get(0);
        // The second slot is filled only when a second gift exists; otherwise its views keep their
        // inflated content.
        GiftBean gift2 = gifts.size() > 1 ? gifts.get(1) : null;
        // Icons are indexed by gift id minus one, so gift id 1 maps to giftIcons[0] and id 3 to
        // giftIcons[2]; gift ids must lie between 1 and the array length.
        mImgGift1.setImageResource(HttpConfig.giftIcons[gift1.getGiftid() - 1]);
        // The count text is a multiplication sign followed by the amount, so an amount of 2 shows
        // ×2.
        mTxtCount1.setText("×" + gift1.getAmount());
        if (gift2 != null) {
            mImgGift2.setImageResource(HttpConfig.giftIcons[gift2.getGiftid() - 1]);
            mTxtCount2.setText("×" + gift2.getAmount());
        }
        // The third slot is made visible here, so it appears only when the list holds more than
        // two gifts; any entries after the third are ignored.
        if (gifts.size() > 2) {
            mImgGift3.setVisibility(View.VISIBLE);
            mTxtCount3.setVisibility(View.VISIBLE);
            GiftBean gift3 = gifts.get(2);
            mImgGift3.setImageResource(HttpConfig.giftIcons[gift3.getGiftid() - 1]);
            mTxtCount3.setText("×" + gift3.getAmount());
        }
    }
}
