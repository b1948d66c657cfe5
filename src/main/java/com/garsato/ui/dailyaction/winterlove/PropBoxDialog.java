/*
 * Shows the user's props in a four-column grid, with a detail panel for one prop at a time.
 * onViewCreated binds the views and fetches the prop list. When the list arrives, an empty list
 * shows only the empty text; otherwise the panel starts on the first prop and the grid adapter is
 * attached. The adapter reads the dialog's items field directly, and tapping a cell writes that
 * prop's name, text and icon into the shared panel.
 */
package com.garsato.ui.dailyaction.winterlove;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.garsato.R;
import com.garsato.bean.dailyaction.winterlove.UserPropsBean;

import java.util.List;

import unnamed.BaseDialogFragment;
import unnamed.BaseEntityObserver;
import unnamed.ApiParams;
import unnamed.RetrofitFactory;
import unnamed.ViewUtils;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * 道具包
 */
public class PropBoxDialog extends BaseDialogFragment {

    @BindView(R.id.v_divider_line)
    View mViewLine;
    @BindView(R.id.tv_empty)
    TextView mTxtEmpty;
    @BindView(R.id.rl_main)
    RelativeLayout mLayoutMain;
    @BindView(R.id.iv_prop)
    ImageView mImgProp;
    @BindView(R.id.tv_name)
    TextView mTxtName;
    @BindView(R.id.tv_intro)
    TextView mTxtIntro;
    @BindView(R.id.rv_content)
    RecyclerView mRecyclerView;

    /**
     * Null until the first load succeeds; the adapter is created only after it is set, so
     * getItemCount never sees null.
     */
    private List<UserPropsBean.ItemsBean> items;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.winter_love_prop_box_dialog_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);

        setupViewLayer();
        loadUserItems();
    }

    /**
     * 设置图层类型（关掉硬件加速）
     */
    private void setupViewLayer() {
        mViewLine.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    /**
     * 加载用户所有的道具
     */
    private void loadUserItems() {
        // Loaded once per view creation; the list is not refreshed while the dialog stays open.
        RetrofitFactory.getInstance().getApi().getUserItems(ApiParams.build("winterlove.user_items"))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseEntityObserver<UserPropsBean>() {
                    @Override
                    protected void onSuccess(UserPropsBean userPropsBean) {
                        items = userPropsBean.getItems();
                        updateView();
                    }
                });
    }

    private void updateView() {
        // Expects getItems to return a non-null list; a size of 0 hides the panel and shows the
        // empty text.
        if (items.size() <= 0) { // 显示空信息
            ViewUtils.hide(mLayoutMain);
            ViewUtils.show(mTxtEmpty);
        } else { // 显示界面
            ViewUtils.show(mLayoutMain);
            ViewUtils.hide(mTxtEmpty);

            // 默认显示第一个道具的信息
            UserPropsBean.ItemsBean bean = items.get(0);
            mTxtName.setText(bean.getName());
            mTxtIntro.setText(bean.getContent());
            // propIcons is indexed by prop id, so every id must be a valid index into that array;
            // for example, id 2 uses propIcons[2].
            mImgProp.setImageResource(WinterLoveItemNames.propIcons[bean.getId()]);

            // 道具列表
            setupRecyclerView();
        }
    }

    /**
     * 设置道具列表
     */
    private void setupRecyclerView() {
        ItemAdapter adapter = new ItemAdapter();

        // Four columns per row, filled top to bottom; 6 props, for example, make two rows of 4 and
        // 2.
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 4);
        layoutManager.setOrientation(GridLayoutManager.VERTICAL);

        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(adapter);
    }

    @OnClick(R.id.ib_close)
    public void onClick(View view) {
        // Only the close button is bound here; any other ID does nothing.
        switch (view.getId()) {
            case R.id.ib_close:
                dismiss();
                break;
        }
    }

    /**
     * 适配器
     */
    class ItemAdapter extends RecyclerView.Adapter {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Every cell uses the same layout, whatever viewType is.
            return createItemViewHolder(parent, viewType);
        }

        public ItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.winter_love_prop_box_item_layout, parent, false);
            return new ItemViewHolder(v);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItemViewHolder((ItemViewHolder) holder, position);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public void bindItemViewHolder(ItemViewHolder holder, int position) {
            // position indexes straight into items, so the grid order matches the order returned
            // by getItems.
            UserPropsBean.ItemsBean item = items.get(position);
            holder.mImgProp.setImageResource(WinterLoveItemNames.propIcons[item.getId()]);
            // Shows the bare count, without the "×" prefix that EnergyDialog uses.
            holder.mTxtCount.setText(String.valueOf(item.getNum()));

            // The listener captures this row's item, so rebinding a recycled holder replaces it
            // with the new item.
            holder.mLayoutMain.setOnClickListener(v -> showItemDetail(item, v));
        }

        /**
         * 显示道具的详情
         * @param item 道具
         * @param v View
         */
        private void showItemDetail(UserPropsBean.ItemsBean item, View v) {
            // These are the dialog's own panel views, not the holder's, so a tap on any cell
            // changes the one detail area.
            mTxtName.setText(item.getName());
            mTxtIntro.setText(item.getContent());
            mImgProp.setImageResource(WinterLoveItemNames.propIcons[item.getId()]);
        }

        /**
         * UI holder
         */
        class ItemViewHolder extends RecyclerView.ViewHolder {

            @BindView(R.id.rl_main)
            RelativeLayout mLayoutMain;
            @BindView(R.id.iv_prop)
            ImageView mImgProp;
            @BindView(R.id.tv_count)
            TextView mTxtCount;

            ItemViewHolder(View itemView) {
                super(itemView);
                // Fills the three fields from the cell view through the generated ItemViewHolder
                // binding.
                ButterKnife.bind(this, itemView);
            }
        }
    }
}
