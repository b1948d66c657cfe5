/*
 * Lets the user pick how many of one market item to buy, from 1 up to the max_count passed in,
 * showing the running total of count times price. Sending calls the get-item endpoint with the
 * one-based item id and the count. On success it posts "updateMarketData" so MarketActivity
 * reloads, opens MarketResultDialog with the same goods id and count, and dismisses itself.
 * readArguments must run before bindViews, which reads the goods and the id that readArguments
 * sets.
 */
package com.garsato.ui.dailyaction.winterlove.us;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.hjq.toast.ToastUtils;
import com.garsato.R;
import com.garsato.bean.base.EmptyEntity;
import com.garsato.bean.dailyaction.winterlove.MarketPageBean;
import com.garsato.ui.dailyaction.winterlove.WinterLoveItemNames;

import org.greenrobot.eventbus.EventBus;

import unnamed.ApiParams;
import unnamed.BaseDialogFragment;
import unnamed.BaseEntityObserver;
import unnamed.EventMessage;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;
import unnamed.RetrofitFactory;

public class SendGiftDialog extends BaseDialogFragment {

	private int mGoodsId;
	private int mMaxCount;
	private int mCount;

	@BindView(R.id.iv_gift) ImageView mImgGoods;
	@BindView(R.id.tv_name) TextView mTxtName;
	@BindView(R.id.tv_count) TextView mTxtCount;
	@BindView(R.id.tv_total) TextView mTxtTotal;

	private MarketPageBean.MarketBean mGoods;

	/**
	 * Captured in readArguments and used in sendGift's callback to show the result dialog on the
	 * activity's fragment manager.
	 */
	private AppCompatActivity mActivity;
	private MarketResultDialog mResultDialog;

	@Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.winter_love_us_market_send_gift_dialog_layout, container, false);
	}

	@Override public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		ButterKnife.bind(this, view);
		readArguments();
		bindViews();
	}

	private void readArguments() {
		mActivity = (AppCompatActivity) getActivity();

		Bundle args = getArguments();
		if (args != null) {
			mMaxCount = args.getInt("max_count");
			mGoods = args.getParcelable("goods");

			mGoodsId = args.getInt("goods_id");
		} else {
			// Dismissing does not stop this method; mCount is still set to 1 and bindViews still
			// runs.
			dismiss();
		}

		// The count restarts at 1 every time the view is created, including after recreation.
		mCount = 1;
	}

	private void bindViews() {
		mImgGoods.setImageResource(WinterLoveItemNames.GIFT_IMAGES[mGoodsId]);
		mTxtName.setText(mGoods.getName());
		mTxtCount.setText(String.valueOf(mCount));
		// The total is count times price; for example, count 3 at price 60 shows 180.
		mTxtTotal.setText(String.valueOf(mCount * mGoods.getPrice()));
	}

	@OnClick({R.id.btn_count_decrease, R.id.btn_count_increase, R.id.btn_send, R.id.ib_close})
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.btn_count_decrease:
				// 减少购买数量
				decreaseCount();
				break;
			case R.id.btn_count_increase:
				// 增加购买数量
				increaseCount();
				break;
			case R.id.btn_send:
				// 赠送数量
				sendGift();
				break;
			case R.id.ib_close:
				dismiss();
				break;
		}
	}

	private void increaseCount() {
		// max_count is the coins-divided-by-price value from MarketActivity; with a max of 4, a
		// fifth tap shows the limit toast and keeps the count at 4.
		if (mCount >= mMaxCount) {
			ToastUtils.show("当前最多可购买" + mMaxCount + "个");
			return;
		}
		mCount++;
		mTxtCount.setText(String.valueOf(mCount));
		mTxtTotal.setText(String.valueOf(mCount * mGoods.getPrice()));
	}

	private void decreaseCount() {
		// 1 is the floor, so taps at 1 do nothing.
		if (mCount <= 1) return;
		mCount--;
		mTxtCount.setText(String.valueOf(mCount));
		mTxtTotal.setText(String.valueOf(mCount * mGoods.getPrice()));
	}

	private void sendGift() {
		RetrofitFactory.getInstance()
				.getApi()
				.getMarketItem(ApiParams.buildItemParams(mGoodsId + 1, mCount, "winterlove.get_market_item"))
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new BaseEntityObserver<EmptyEntity>() {
					// Order matters: the update event is posted first, then the result dialog is
					// shown, then this dialog dismisses itself.
					@Override protected void onSuccess(EmptyEntity entity) {
						// 更新数据
						EventBus.getDefault()
								.post(new EventMessage("updateMarketData"));
						// 显示使用结果
						mResultDialog = new MarketResultDialog();
						Bundle args = new Bundle();
						// The grid position is passed unchanged; MarketResultDialog adds 1 again
						// for its own server call.
						args.putInt("goods_id", mGoodsId);
						args.putInt("count", mCount);
						mResultDialog.setArguments(args);
						mResultDialog.show(mActivity.getSupportFragmentManager(), "MarketResultDialog");
						// 关闭页面
						dismiss();
					}
				});
	}
}
