/*
 * Shows a small popup grid of gifts, each cell an image with a count, placed relative to an anchor
 * view on screen. The constructor inflates the layout, binds mGvGift and mLayoutRoot, sizes the
 * window and attaches an adapter over the shared giftList. showPopup stores the popup type, which
 * the adapter reads on every cell bind to choose text colors. It then works out the screen
 * position. For type 0 that position uses the grid height, which measureContentHeight derives by
 * reading GridView's column count and spacing through reflection and measuring cells.
 */
package com.garsato.activity.signIn;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garsato.activity.R;
import com.garsato.util.CommonUtils;

import java.lang.reflect.Field;
import java.util.List;

import unnamed.ErrorLogger;
import unnamed.MetricsBean;

public class GiftDetailPopupWindow extends PopupWindow {

    private Context context;
    private List<MetricsBean> giftList;
    private GiftDetailAdapter adapter;
    @BindView(R.id.sign_in_gv_gift_detail)
    GridView mGvGift;
    @BindView(R.id.sign_in_gv_root)
    FrameLayout mLayoutRoot;
    /**
     * Set only by showPopup. Type 0 places the popup above the anchor. Any other value uses the
     * white background, and 1 also switches the cell text to dark.
     */
    private int popupType;

    public GiftDetailPopupWindow(Context context, List<MetricsBean> giftList) {
        this.context = context;
        this.giftList = giftList;
        View contentView = LayoutInflater.from(context).inflate(R.layout.sign_in_gift_detail_layout, null);
        ButterKnife.bind(this, contentView);
        setContentView(contentView);
        setupWindow();
        initAdapter();
    }

    private void setupWindow() {
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        // Width is fixed at 120 dp converted to pixels, while height follows the content.
        setWidth(CommonUtils.dpToPx(context, 120));
        setOutsideTouchable(true);
        setFocusable(true);
    }

    private void initAdapter() {
        adapter = new GiftDetailAdapter();
        mGvGift.setAdapter(adapter);
    }

    /**
     * Returns the grid's content height in pixels. It works out rows from the item count and
     * column count, then sums measured cell heights. For example, 7 gifts in 3 columns give 7 % 3
     * = 1, so rowCount is 7 / 3 + 1 = 3. With spacing 10 the result is three cell heights plus 20.
     */
    private int measureContentHeight() {
        ListAdapter adapter = mGvGift.getAdapter();
        int mRequestedNumColumns = 0;
        int spacing = 0;
        // GridView keeps the column count and spacing in private fields
        try {
            Class<?> clazz = mGvGift.getClass();
            Field field = clazz.getDeclaredField("mRequestedNumColumns");
            field.setAccessible(true);
            mRequestedNumColumns = (int) field.get(mGvGift);
            Field spacingField = clazz.getDeclaredField("mRequestedHorizontalSpacing");
            spacingField.setAccessible(true);
            spacing = (int) spacingField.get(mGvGift);
        } catch (Exception e) {
            // On failure the exception is logged, spacing stays 0 and an unread column count
            // falls back to a single column.
            ErrorLogger.log(e);
            if (mRequestedNumColumns == 0) {
                mRequestedNumColumns = 1;
            }
        }
        int totalCount = adapter.getCount();
        int rowCount;
        if (totalCount % mRequestedNumColumns > 0) {
            rowCount = totalCount / mRequestedNumColumns + 1;
        }else{
            rowCount = totalCount / mRequestedNumColumns;
        }

        int height = 0;
        // Builds fresh cells for the first rowCount items and takes each one's height as one row's
        // height, so rows are taken to be as tall as those cells. Each getView call here also
        // replaces the adapter's shared holder.
        for (int i = 0; i < rowCount; i++) {
            View childView = adapter.getView(i, null, mGvGift);
            // A spec of 0 is UNSPECIFIED mode with size 0, so each cell reports its natural height
            // with no parent limit.
            childView.measure(0, 0);
            height += childView.getMeasuredHeight();
        }
        // The spacing is added only between rows, rowCount - 1 times.
        height = height + spacing * (rowCount - 1);
        return height;
    }

    public void showPopup(View parent, int popupType) {
        // Stored first because bindItem reads it, both while measureContentHeight builds cells and
        // when the grid lays out after the popup shows.
        this.popupType = popupType;
        int[] location = new int[2];
        parent.getLocationOnScreen(location);
        int x, y;
        // Type 0 puts the popup above the anchor by the content height plus 50 pixels and shifts
        // it left by a seventh of the width. For example, a width of 360 px gives x = anchor x -
        // 51.
        if (popupType == 0) {
            x = location[0] - getWidth() / 7;
            y = location[1] - measureContentHeight() - 50;
        } else {
            mLayoutRoot.setBackgroundResource(R.drawable.gift_detail_white_bg);
            x = location[0] - getWidth() / 10;
            // Other types ignore the content height: y is half the anchor's top edge minus 80, and
            // x shifts left by a tenth of the width.
            y = location[1] / 2 - 80;
        }
        showAtLocation(parent, Gravity.NO_GRAVITY, x, y);
    }

    public class GiftDetailAdapter extends BaseAdapter {

        /**
         * One holder reference is shared by all getView calls. getView sets it for the current
         * cell just before bindItem reads it.
         */
        private GiftDetailViewHolder holder;

        @Override
        public int getCount() {
            return giftList.size();
        }

        @Override
        public Object getItem(int position) {
            return giftList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses a recycled cell's holder from its tag, or inflates a new cell and tags it. The
         * holder and its saved default colors are therefore created once per cell view.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.gift_detail_item, null);
                holder = new GiftDetailViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (GiftDetailViewHolder) convertView.getTag();
            }
            bindItem(position);
            return convertView;
        }

        private void bindItem(int position) {
            // Type 1 sets dark text; other types restore the colors the item was inflated with.
            if (popupType == 1) {
                int txtColor = Color.parseColor("#333333");
                holder.mTxtCount.setTextColor(txtColor);
                holder.mTxtSymbol.setTextColor(txtColor);
            } else {
                holder.mTxtCount.setTextColor(holder.defaultCountColors);
                holder.mTxtSymbol.setTextColor(holder.defaultSymbolColors);
            }
            MetricsBean gift = giftList.get(position);
            // The level value is passed straight in as a drawable resource id, and the rank
            // becomes the count text. The symbol view's text stays as inflated.
            holder.mImgGift.setImageResource(gift.getLevel());
            holder.mTxtCount.setText(String.valueOf(gift.getRank()));
        }

        public class GiftDetailViewHolder {
            @BindView(R.id.iv_gift_detail_item_gift)
            public ImageView mImgGift;
            @BindView(R.id.tv_gift_detail_item_symbol)
            public TextView mTxtSymbol;
            @BindView(R.id.tv_gift_detail_item_count)
            public TextView mTxtCount;
            public ColorStateList defaultCountColors;
            public ColorStateList defaultSymbolColors;

            public GiftDetailViewHolder(View view) {
                ButterKnife.bind(this, view);
                // Captured at construction, before any color change. This lets bindItem restore
                // the inflated colors when a cell last bound under type 1 is shown under another
                // type.
                defaultCountColors = mTxtCount.getTextColors();
                defaultSymbolColors = mTxtSymbol.getTextColors();
            }
        }
    }
}
