/*
 * Lets the user pick up to three entries from a fixed list, either personality tags or hobbies,
 * depending on the intent's type. It saves the choice into the passed user profile. initData reads
 * the saved selection, stored as one string joined by '|', into selectedTags. Two grid adapters
 * share that list: one shows the chosen entries with delete buttons, and one shows every option
 * with chosen ones styled as selected. Adding or deleting an entry changes selectedTags and
 * selectedCount and redraws the other grid. Saving joins the list back into a string, writes it to
 * the profile field for the type and sends the profile to the server.
 */
package com.garsato.ui.social;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.garsato.R;
import com.garsato.bean.base.EmptyEntity;
import com.garsato.widget.LoadingView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.BaseSessionActivity;
import unnamed.SocialOptions;
import unnamed.BookParcel;
import unnamed.BaseEntityObserver;
import unnamed.ApiParams;
import unnamed.RetrofitFactory;
import unnamed.ToastUtils;
import unnamed.ViewUtils;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * 个性标签 & 个人爱好
 */
public class SocialTagHobbyActivity extends BaseSessionActivity {

    @BindView(R.id.tv_title) TextView mTxtTitle;
    @BindView(R.id.tv_selected_title) TextView mTxtSelectedTitle;
    @BindView(R.id.tv_selecte_title) TextView mTxtSelecteTitle;
    @BindView(R.id.tv_selected_num) TextView mTxtSelectedNum;
    @BindView(R.id.rv_secleted) RecyclerView mRvSecleted;
    @BindView(R.id.rv_data) RecyclerView mRvData;
    @BindView(R.id.loading_view) LoadingView mLoadingView;

    /**
     * Parcelable extra. For type 1 the selection is read from and written back to its cover URL
     * field; for any other type, its category field.
     */
    private BookParcel userProfile;
    private List<String> tagOptions;
    private List<String> selectedTags;
    /**
     * On-screen counter. It starts at the number of saved entries and moves by one on each add or
     * delete, kept apart from selectedTags.size().
     */
    private int selectedCount;
    private SelectedTagAdapter selectedAdapter;
    private TagOptionAdapter optionAdapter;

    /**
     * 标签类型,默认为个性标签
     * 1:个性标签
     * 2:个人爱好
     */
    private int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_social_tag_hobby);
        ButterKnife.bind(this);
        initData();
        initViews();
    }

    private void initData() {
        Intent intent = getIntent();
        // A missing extra gives 1; any value other than 1 is handled as hobbies.
        type = intent.getIntExtra("type", 1);
        userProfile = intent.getParcelableExtra("user_profile");
        String[] tagArr = new String[0];
        this.selectedTags =  new ArrayList<>();
        // 可选标签是固定的
        if (1 == type){
            mTxtTitle.setText("个性标签");
            mTxtSelectedTitle.setText("已选择标签：");
            mTxtSelecteTitle.setText("请选择标签");
            tagOptions = Arrays.asList(SocialOptions.TAGS);
            // 已选个性标签用"|"分割
            String tagsStr = userProfile.getCoverUrl().trim();
            if(!TextUtils.isEmpty(tagsStr)){
                // split drops trailing empty strings, so a saved value of a|b| becomes [a, b] and
                // a count of 2. An empty or blank value leaves tagArr empty and the count at 0.
                tagArr = tagsStr.split("\\|");
            }
        }else{
            mTxtTitle.setText("个人爱好");
            mTxtSelectedTitle.setText("已选择爱好：");
            mTxtSelecteTitle.setText("请选择爱好");
            tagOptions = Arrays.asList(SocialOptions.HOBBIES);
            // 已选爱好用"|"分割
            String tagsStr = userProfile.getCategory().trim();
            if(!TextUtils.isEmpty(tagsStr)){
                tagArr = tagsStr.split("\\|");
            }
        }
        selectedCount = tagArr.length;
        // Copies into the ArrayList created above rather than keeping the fixed-size list from
        // Arrays.asList, so entries can be added and removed later.
        selectedTags.addAll(Arrays.asList(tagArr));
    }

    private void initViews() {
        // 初始化已选数量
        mTxtSelectedNum.setText(String.valueOf(selectedCount));
        // 初始化已选布局
        selectedAdapter = new SelectedTagAdapter();
        // Both grids use three columns.
        GridLayoutManager selectedManager = new GridLayoutManager(this, 3);
        mRvSecleted.setLayoutManager(selectedManager);
        mRvSecleted.setAdapter(selectedAdapter);
        // 备选标签布局
        optionAdapter = new TagOptionAdapter();
        GridLayoutManager optionManager = new GridLayoutManager(this, 3);
        optionManager.setOrientation(OrientationHelper.VERTICAL);
        mRvData.setLayoutManager(optionManager);
        mRvData.setAdapter(optionAdapter);
    }

    @OnClick
    public void onClick(View v){
        switch (v.getId()){
            case R.id.ib_back:
                finish();
                break;

            case R.id.ib_save:
                saveSelection();
                break;
        }
    }

    private void saveSelection() {

        // Every outcome of the request below stops this loading view again: success, a failure
        // reply or an error.
        mLoadingView.start();

        // 已选项目用"|"分割
        StringBuilder strb = new StringBuilder();
        // Each entry is followed by '|', so [a, b] becomes a|b| and an empty selection becomes an
        // empty string. initData reads this back with split.
        for (int i = 0; i < selectedTags.size(); i++) {
            strb.append(selectedTags.get(i));
            strb.append("|");
        }

        // Same field choice as in initData, so the next load reads what is saved here.
        if(1 == type){
            userProfile.setCoverUrl(strb.toString());
        }else{
            userProfile.setCategory(strb.toString());
        }

        RetrofitFactory.getInstance().getApi()
                .requestEmptyEntity(ApiParams.build(userProfile))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseEntityObserver<EmptyEntity>() {
                    @Override
                    protected void onSuccess(EmptyEntity emptyEntity) {
                        mLoadingView.stop();
                        // The screen closes after the server accepts the profile. On a failure
                        // reply or an error it stays open and keeps the selection.
                        finish();
                    }

                    @Override
                    protected void onFailWithData(EmptyEntity emptyEntity, String errMsg) {
                        mLoadingView.stop();
                        // The loading view is stopped first, then super handles the failure as the
                        // base observer does.
                        super.onFailWithData(emptyEntity, errMsg);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        mLoadingView.stop();
                        super.onError(throwable);
                    }
                });
    }

    /**
     * Shows every option in the fixed list and styles those already in selectedTags as selected.
     */
    class TagOptionAdapter extends RecyclerView.Adapter{

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((ItemHolder)holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        @Override
        public int getItemCount() {
            return tagOptions.size();
        }

        public ItemHolder createHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.social_set_tag_hobby_item_layout, parent, false);
            return new ItemHolder(itemView);
        }

        public void bindHolder(ItemHolder holder, int position){

            final String tagContent = tagOptions.get(position);
            holder.mTxtContent.setText(tagContent);

            // The view tag holds a boolean selected flag. It is reset first because holders are
            // recycled between positions, then set true if any selected entry has the same text.
            holder.mTxtContent.setTag(false);
            // 该标签是否已经存在于已选
            for (String selectTag : selectedTags){
                if(tagContent.equals(selectTag)){
                    holder.mTxtContent.setTag(true);
                }
            }
            // 已经是被选状态,不可点击
            if((boolean)holder.mTxtContent.getTag()){
                holder.mLayoutItem.setBackgroundResource(R.drawable.social_profile_edt_btn_pink_bg_shape);
                holder.mTxtContent.setTextColor(Color.parseColor("#9f4135"));
                holder.mLayoutItem.setClickable(false);
            }
            // 未选状态
            else{
                holder.mLayoutItem.setBackgroundResource(R.drawable.social_profile_edt_btn_yellow_bg_shape);
                holder.mTxtContent.setTextColor(Color.parseColor("#77633c"));
            }
            
            // 点击出现在已选里面
            holder.mLayoutItem.setOnClickListener(v -> {
                onTagClicked(holder, tagContent, v);
            });
        }

        private void onTagClicked(ItemHolder holder, final String tagContent, View view) {
            // 已选标签不重复添加
            if (selectedTags.contains(tagContent)) {
                return;
            }
            // The limit uses the list size, not selectedCount. With [a, b] a third option is added
            // and styled; with [a, b, c] a toast is shown and nothing changes.
            if(selectedTags.size() < 3){
                holder.mLayoutItem.setBackgroundResource(R.drawable.social_profile_edt_btn_pink_bg_shape);
                holder.mTxtContent.setTextColor(Color.parseColor("#9f4135"));
                selectedTags.add(tagContent);
                // The chosen grid is redrawn in full, while the option cell is restyled directly
                // here rather than through its adapter.
                selectedAdapter.notifyDataSetChanged();
                holder.mLayoutItem.setClickable(false);
                // 已选数量+1
                mTxtSelectedNum.setText(String.valueOf(++selectedCount));
            }else{
                ToastUtils.showToast("最多选择3个哦~");
            }
        }
    }

    /**
     * Shared by both grids; the delete button matters only in the chosen grid, whose bindHolder
     * shows it.
     */
    class ItemHolder extends RecyclerView.ViewHolder{
        @BindView(R.id.rl_item) RelativeLayout mLayoutItem;
        @BindView(R.id.tv_content) TextView mTxtContent;
        @BindView(R.id.ib_delete) ImageButton mBtnDelete;

        ItemHolder(View view){
            super(view);
            ButterKnife.bind(this, view);
        }
    }

    /**
     * Draws selectedTags in order, each entry with the selected style and a visible delete button.
     */
    class SelectedTagAdapter extends RecyclerView.Adapter{
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((ItemHolder)holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        @Override
        public int getItemCount() {
            return selectedTags.size();
        }

        public ItemHolder createHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.social_set_tag_hobby_item_layout, parent, false);
            return new ItemHolder(itemView);
        }

        public void bindHolder(ItemHolder holder, int position){
            final String tagContent = selectedTags.get(position);
            holder.mTxtContent.setText(tagContent);
            holder.mLayoutItem.setBackgroundResource(R.drawable.social_profile_edt_btn_pink_bg_shape);
            holder.mTxtContent.setTextColor(Color.parseColor("#9f4135"));
            ViewUtils.show(holder.mBtnDelete);

            // The position is read when clicked. The tag itself is removed by its text, not by
            // that index.
            holder.mBtnDelete.setOnClickListener(v -> {
                onDeleteClicked(holder.getAdapterPosition(), tagContent, v);
            });
        }

        /**
         * Removes the first entry equal to the text, then redraws the whole option grid so the
         * freed option is bound again without the selected style.
         */
        private void onDeleteClicked(int position, String tagConent, View view) {
            // 更新已选列表
            selectedAdapter.notifyItemRemoved(position);
            selectedAdapter.notifyItemRangeChanged(position, 1);
            // 从已选列表中移除
            selectedTags.remove(tagConent);
            // 更新可选列表
            optionAdapter.notifyDataSetChanged();
            // 已选数量-1
            mTxtSelectedNum.setText(String.valueOf(--selectedCount));
        }
    }
}
