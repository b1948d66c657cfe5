/*
 * Shows a small popup grid of gift images with counts near an anchor view. The constructor
 * inflates the layout, binds mGvGift and mLayoutRoot, sets up the window and attaches an inner
 * adapter. That adapter reads the enclosing popup's gifts list and displayMode. showAt stores the
 * mode, computes a position from the anchor's coordinates and shows the popup; for anchor 0 it
 * first measures the grid by hand. On dismiss, WindowUtils settings are reapplied to the
 * activity's window if the activity is still reachable.
 */
package com.garsato.ui.signin;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garsato.R;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.List;

import me.jessyan.autosize.utils.AutoSizeUtils;

import unnamed.MetricsBean;
import unnamed.ErrorLogger;
import unnamed.WindowUtils;

public class GiftDetailPopupWindow extends PopupWindow {
    @BindView(R.id.sign_in_gv_gift_detail)
    GridView mGvGift;
    @BindView(R.id.sign_in_gv_root)
    FrameLayout mLayoutRoot;

    private int displayMode;
    private Context context;
    private WeakReference<Activity> activityRef;
    private List<MetricsBean> gifts;

    public GiftDetailPopupWindow(Context context, WeakReference<Activity> activityRef, List<MetricsBean> gifts) {
        super();
        this.context = context;
        this.activityRef = activityRef;
        this.gifts = gifts;

        View root = LayoutInflater.from(context).inflate(R.layout.common_gift_detail_layout,null);
        // Binding has to come before setupGrid, which dereferences mGvGift.
        ButterKnife.bind(this,root);
        setContentView(root);

        setupWindow();
        setupGrid();
    }

    private void setupWindow() {
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Fixed at 120 dp converted to pixels; anchor 0 in showAt reads it back through getWidth.
        setWidth(AutoSizeUtils.dp2px(context,120));
        // A non-null background, together with outside-touchable and focusable, lets an outside
        // tap or the back key dismiss the popup.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);
        setFocusable(true);
        setOnDismissListener(() -> resetWindowState());
    }

    private void resetWindowState() {
        // If the activity has already been collected, dismissing resets nothing.
        Activity activity = activityRef.get();
        if(activity != null){
            WindowUtils.setupWindow(context,activity.getWindow());
        }
    }

    private void setupGrid() {
        GiftDetailAdapter adapter = new GiftDetailAdapter();
        mGvGift.setAdapter(adapter);
    }

    /**
     * 在 v 附近显示弹窗
     * @param v 锚点 View
     * @param anchor 位置计算方式（0-3，其他值同 3）
     * @param mode 为 3 时数量文字使用深色
     */
    public void showAt(View v, int anchor, int mode){
        // Stored before any row is bound, because both measureGridHeight and the grid call
        // getView, and getView reads this mode.
        displayMode = mode;
        int[] location = new int[2];
        //相对于屏幕的坐标
        v.getLocationOnScreen(location);

        int xPos = 0, yPos = 0;
        switch (anchor){
            case 0:
                // Example: an anchor at screen (300, 800), a popup width of 360 px and a grid
                // height of 200 px give x = 300 - 51 = 249 and y = 800 - 200 - 50 = 550. This puts
                // the popup above the anchor and slightly to its left.
                xPos = location[0] - getWidth()/7;
                yPos = location[1] - measureGridHeight()-50;
                break;
            case 1:
                xPos = location[0] - v.getWidth();
                yPos = location[1] - v.getHeight();
                break;
            case 2:
                // Only this case replaces the screen position with window-relative coordinates. It
                // then moves up and left from the anchor's top-left corner by half the anchor's
                // size.
                v.getLocationInWindow(location);
                xPos = location[0] - v.getWidth()/2;
                yPos = location[1] - v.getHeight()/2;
                break;
            case 3:
            default:
                // Any anchor value not handled above also lands here: the popup starts at the
                // anchor's horizontal centre, level with its top.
                xPos = location[0] + v.getWidth()/2;
                yPos = location[1];
                break;
        }

        showAtLocation(v,Gravity.NO_GRAVITY,xPos,yPos);
    }

    /**
     * 计算GridView的总高度
     * 公式：item高度*Grid行数 + 偏移量  （注意：偏移量）
     */
    private int measureGridHeight(){
        ListAdapter adapter = mGvGift.getAdapter();
        int gridHeight = 0;

        // Reads the column count and spacing from GridView's private fields by reflection. If a
        // lookup fails, the error is logged and a column count left at 0 makes the method return
        // 0.
        Class<? extends GridView> aClass = mGvGift.getClass();
        int gridOffset = 0;
        int numColumns = 0;
        try {
            Field mColumns = aClass.getDeclaredField("mRequestedNumColumns");
            mColumns.setAccessible(true);
            numColumns = (int) mColumns.get(mGvGift);

            Field mOffset = aClass.getDeclaredField("mRequestedHorizontalSpacing");
            mOffset.setAccessible(true);
            gridOffset = (int) mOffset.get(mGvGift);
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
        if(numColumns == 0){
            return gridHeight;
        }

        int row = 0;
        // Rows are the item count divided by the column count, rounded up; 5 items in 3 columns
        // give 2 rows.
        if(adapter.getCount()%numColumns>0){
            row = adapter.getCount()/numColumns + 1;
        }else{
            row = adapter.getCount()/numColumns;
        }
        for (int i = 0; i < row; i++) {
            // Measures items 0 to row-1 with unspecified specs, one per row. Each call also
            // replaces the adapter's shared holder.
            View groupItem = adapter.getView(i,null,mGvGift);
            groupItem.measure(0,0);
            int h = groupItem.getMeasuredHeight();
            gridHeight += h;
        }
        // Adds the spacing once between each pair of rows; two 60 px rows with 10 px spacing total
        // 130 px.
        gridHeight += gridOffset*(row-1);
        return gridHeight;
    }

    public class GiftDetailAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return gifts.size();
        }

        @Override
        public Object getItem(int i) {
            return gifts.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * One holder shared across calls: getView assigns it and bindItem reads it immediately
         * after, so these two steps must stay together in that order.
         */
        private GiftDetailViewHolder holder;
        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            if(convertView == null){
                convertView = LayoutInflater.from(context).inflate(R.layout.gift_detail_item,null,false);
                holder = new GiftDetailViewHolder(convertView);
                convertView.setTag(holder);
            }else{
                holder = (GiftDetailViewHolder)convertView.getTag();
            }

            bindItem(i);
            return convertView;
        }

        private void bindItem(int i) {
            // Mode 3 sets dark text; other modes restore the colors the item was inflated with.
            if(displayMode == 3){
                int black = Color.parseColor("#333333");
                holder.mTxtCount.setTextColor(black);
                holder.mTxtSymbol.setTextColor(black);
            }else{
                holder.mTxtCount.setTextColor(holder.defaultCountColors);
                holder.mTxtSymbol.setTextColor(holder.defaultSymbolColors);
            }
            final MetricsBean bean = gifts.get(i);
            holder.mImgGift.setImageResource(bean.getLevel());
            // Only the count text is set here; the symbol text keeps its layout value.
            holder.mTxtCount.setText(String.valueOf(bean.getRank()));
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
            public GiftDetailViewHolder(View root){
                ButterKnife.bind(this,root);
                // Captured right after binding, before bindItem has changed anything, so these
                // hold the layout's original colours.
                defaultCountColors = mTxtCount.getTextColors();
                defaultSymbolColors = mTxtSymbol.getTextColors();
            }
        }
    }
}
