/*
 * Shows a full-screen, dimmed popup in which the user picks one of three fixed gift bundles and a
 * payment method, then hands the choice to a GiftPurchaseListener. The constructor fills the goods
 * list, inflates the layout and wires the grid, the pay button and the backdrop. The grid's
 * adapter renders goods. An item click updates both each good's "selected" flag and selectedPrice,
 * and the two must stay in step. Analytics events go through StatService when the popup is built
 * and when pay is tapped.
 */
package com.garsato.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.garsato.activity.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GiftPopupWindow extends PopupWindow {
	/**
	 * Amounts passed to the listener, indexed like goods: each is 100 times the "price" shown for
	 * the good at the same position, e.g. index 0 pairs with price "10" and gives 1000. Reordering
	 * loadGoods means reordering this array too.
	 */
	private int[] GIFT_PRICES = new int[] { 1000, 500, 5000 };
	private Context context;
	private Activity activity;
	private List<Map<String, String>> goods;
	private int selectedPrice;

	private FrameLayout contentView;
	private GridView goodsGrid;
	private RadioGroup methodGroup;
	private Button payButton;

	private GiftPurchaseListener listener;

	private GoodAdapter goodAdapter;

	public GiftPopupWindow(Activity activity, final Context context,
			final GiftPurchaseListener listener) {
		super();
		this.activity = activity;
		this.context = context;
		this.listener = listener;
		this.goods = new ArrayList<Map<String, String>>();
		// Matches the first good, which loadGoods marks selected, so paying without touching the
		// grid passes 1000.
		this.selectedPrice = GIFT_PRICES[0];

		// Must run before the adapter is created, since getView reads goods.
		loadGoods();

		contentView = (FrameLayout) activity.getLayoutInflater().inflate(
				R.layout.popup_puchase_gift, null);
		// The content view fills the whole window, so a tap that reaches it rather than one of its
		// children closes the popup.
		contentView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		goodsGrid = (GridView) contentView.findViewById(R.id.gv_goods);
		methodGroup = (RadioGroup) contentView.findViewById(R.id.rb_method);
		payButton = (Button) contentView.findViewById(R.id.btn_pay);

		goodAdapter = new GoodAdapter();
		goodsGrid.setAdapter(goodAdapter);
		goodsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Exactly one good ends up flagged; e.g. tapping position 2 flags good3, clears
				// the other two and sets selectedPrice to 5000. A position past the end of
				// GIFT_PRICES would throw.
				for (int i = 0; i < goods.size(); i++) {
					if (i == position) {
						Map<String, String> data = goods.get(i);
						data.put("selected", "1");
						goods.set(i, data);
						selectedPrice = GIFT_PRICES[i];
					} else {
						Map<String, String> data = goods.get(i);
						data.put("selected", "0");
						goods.set(i, data);
					}
				}
				// Redraws so the red and grey backgrounds follow the new flags.
				goodAdapter.notifyDataSetChanged();
			}
		});

		payButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				StatService.onEvent(context, "200494", "点击支付的用户数", 1);
				StatService.onEvent(context, "200495", "点击支付的次数");

				// Only the two known buttons act: with no button checked (id -1) the click is
				// still logged, but nothing is bought and the popup stays open. Pay type 0 is the
				// WeChat button, 1 the Alipay one.
				int id = methodGroup.getCheckedRadioButtonId();
				switch (id) {
				case R.id.rb_method_wechat:
					listener.onPurchase(selectedPrice, 0);
					dismiss();
					break;
				case R.id.rb_method_alipay:
					listener.onPurchase(selectedPrice, 1);
					dismiss();
					break;
				}
			}
		});

		setContentView(contentView);
		// Full display size, so the semi-transparent background covers the whole screen behind the
		// content.
		setWidth(activity.getWindowManager().getDefaultDisplay().getWidth());
		setHeight(activity.getWindowManager().getDefaultDisplay().getHeight());

		// Being focusable and outside-touchable lets the back key and outside taps dismiss the
		// popup.
		setFocusable(true);
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable(0x9A000000));

		StatService.onEvent(context, "200492", "进入购买礼物的用户数", 1);
		StatService.onEvent(context, "200493", "进入购买礼物的次数");
	}

	/**
	 * Builds the three fixed bundles in the order GIFT_PRICES expects; an empty "prime" hides the
	 * struck-through price in the grid.
	 */
	private void loadGoods() {
		Map<String, String> good1 = new HashMap<String, String>();
		good1.put("gift1_num", "25");
		good1.put("gift2_num", "25");
		good1.put("price", "10");
		good1.put("prime", "13");
		good1.put("selected", "1");

		goods.add(good1);

		Map<String, String> good2 = new HashMap<String, String>();
		good2.put("gift1_num", "10");
		good2.put("gift2_num", "10");
		good2.put("price", "5");
		good2.put("prime", "");
		good2.put("selected", "0");

		goods.add(good2);

		Map<String, String> good3 = new HashMap<String, String>();
		good3.put("gift1_num", "130");
		good3.put("gift2_num", "130");
		good3.put("price", "50");
		good3.put("prime", "65");
		good3.put("selected", "0");

		goods.add(good3);
	}

	class GoodAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return goods.size();
		}

		@Override
		public Object getItem(int position) {
			return goods.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled: the holder is made once per inflated row and kept in its tag, and
			// every text, visibility and background is set again on each call so a reused row
			// never shows an older good's state.
			GoodViewHolder holder;
			if (convertView == null) {
				convertView = activity.getLayoutInflater().inflate(
						R.layout.item_pachase_good, null);
				TextView drumstickText = (TextView) convertView
						.findViewById(R.id.tv_gift_drumstick);
				TextView roseText = (TextView) convertView
						.findViewById(R.id.tv_gift_rose);
				TextView priceText = (TextView) convertView
						.findViewById(R.id.tv_price);
				TextView primeText = (TextView) convertView
						.findViewById(R.id.tv_prime);

				holder = new GoodViewHolder();
				holder.drumstickText = drumstickText;
				holder.roseText = roseText;
				holder.priceText = priceText;
				holder.primeText = primeText;

				convertView.setTag(holder);
			} else {
				holder = (GoodViewHolder) convertView.getTag();
			}

			Map<String, String> good = goods.get(position);
			holder.drumstickText.setText(good.get("gift1_num"));
			holder.roseText.setText(good.get("gift2_num"));
			holder.priceText.setText(good.get("price"));
			if ("".equals(good.get("prime"))) {
				holder.primeText.setVisibility(View.GONE);
			} else {
				holder.primeText.setVisibility(View.VISIBLE);
				holder.primeText.setText("￥" + good.get("prime"));
				holder.primeText.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			}
			// Both branches set a background because a recycled row may still carry the other one.
			if ("1".equals(good.get("selected"))) {
				convertView.setBackgroundResource(R.drawable.rectangle_red);
			} else {
				convertView.setBackgroundResource(R.drawable.rectangle_grey);
			}

			return convertView;
		}
	}

	class GoodViewHolder {
		TextView drumstickText;
		TextView roseText;
		TextView priceText;
		TextView primeText;
	}

	public interface GiftPurchaseListener {
		public void onPurchase(int money, int paytype);
	}

}
