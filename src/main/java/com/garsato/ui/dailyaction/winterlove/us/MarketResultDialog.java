/*
 * Shows the outcome of using a purchased item. Given goods_id and count in its arguments, it calls
 * the use-item endpoint once and fills the reply text, item image and "+experience" label from the
 * response. mResultShown records that a result is on screen, so onSaveInstanceState keeps the
 * texts and a recreated dialog restores them instead of calling the server again. The confirm
 * button closes the dialog.
 */
package com.garsato.ui.dailyaction.winterlove.us;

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

import com.garsato.R;
import com.garsato.bean.dailyaction.winterlove.MarketSendBean;
import com.garsato.ui.dailyaction.winterlove.WinterLoveItemNames;

import unnamed.ApiParams;
import unnamed.BaseDialogFragment;
import unnamed.BaseEntityObserver;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;
import unnamed.RetrofitFactory;

public class MarketResultDialog extends BaseDialogFragment {

	@BindView(R.id.v_divider_line) View mViewLine;
	@BindView(R.id.tv_content) TextView mTxtContent;
	@BindView(R.id.iv_gift) ImageView mImgGift;
	@BindView(R.id.btn_confirm) Button mBtnConfirm;
	@BindView(R.id.tv_exp) TextView mTxtExp;

	private MarketSendBean mSendBean;

	private int mCount;
	private int mGoodsId;
	/**
	 * Set once the views hold a result; it decides whether onSaveInstanceState stores the texts.
	 */
	private boolean mResultShown;

	@Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.winter_love_us_market_result_dialog_layout, container, false);
	}

	@Override public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		ButterKnife.bind(this, view);
		readArguments();
		setupLineLayer();

		// A fresh dialog requests the result and a recreated one reuses the saved text. If the
		// result had not arrived before the state was saved, neither branch runs and the views
		// stay empty.
		if (savedInstanceState == null) {
			loadUseResult();
		} else if (savedInstanceState.containsKey("reply")) {
			mTxtContent.setText(savedInstanceState.getCharSequence("reply"));
			mImgGift.setImageResource(WinterLoveItemNames.GIFT_IMAGES[mGoodsId]);
			mTxtExp.setText(savedInstanceState.getCharSequence("exp"));
			mResultShown = true;
		}
	}

	@Override public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (mResultShown) {
			outState.putCharSequence("reply", mTxtContent.getText());
			outState.putCharSequence("exp", mTxtExp.getText());
		}
	}

	private void readArguments() {
		Bundle args = getArguments();
		if (args != null) {
			mGoodsId = args.getInt("goods_id", 0);
			// A missing count falls back to the field's current value, which starts at 0.
			mCount = args.getInt("count", mCount);
		} else {
			// Dismissing does not stop onViewCreated, which continues with the default goods id
			// and count.
			dismiss();
		}
	}

	private void setupLineLayer() {
		mViewLine.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
	}

	private void loadUseResult() {
		RetrofitFactory.getInstance()
				.getApi()
				.useMarketItem(ApiParams.buildItemParams(mGoodsId + 1, mCount, "winterlove.use_market_item"))
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new BaseEntityObserver<MarketSendBean>() {
					@Override protected void onSuccess(MarketSendBean bean) {
						mSendBean = bean;
						showResult();
					}
				});
	}

	private void showResult() {
		mTxtContent.setText(mSendBean.getReply());
		mImgGift.setImageResource(WinterLoveItemNames.GIFT_IMAGES[mGoodsId]);
		// Experience is shown with a leading plus, so 15 becomes "+15".
		mTxtExp.setText("+" + mSendBean.getExperience());
		mResultShown = true;
	}

	@OnClick(R.id.btn_confirm) public void onClick(View view) {
		switch (view.getId()) {
			case R.id.btn_confirm:
				dismiss();
				break;
		}
	}
}
