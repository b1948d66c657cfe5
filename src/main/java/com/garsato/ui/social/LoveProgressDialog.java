/*
 * Dialog that shows a user's intimacy score against ten fixed badge levels. onViewCreated first
 * reads the score and nickname from the arguments and maps the score to a level index, then fills
 * the header texts and a three-column grid with one cell per level. The level is kept in the
 * static currentLevel, which the static adapter reads while binding cells, so the level must be
 * computed before the list is set up. The four parallel arrays below share one index per level.
 */
package com.garsato.ui.social;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.garsato.GarsatoApplication;
import com.garsato.R;

import unnamed.BaseDialogFragment;

public class LoveProgressDialog extends BaseDialogFragment {
    /**
     * Ascending minimum scores per level, where index i is level i. The search in computeLevel
     * depends on this order, and all four arrays must keep the same length.
     */
    public static final int[] INTIMACY_THRESHOLDS = { 200, 460, 609, 1314, 4980, 8023, 13920, 20184, 30920, 52009 };
    public static final String[] LEVEL_TITLES = { "爱你", "思念你", "到永远", "一生一世", "只有为你", "我爱你", "一生爱你", "爱你一辈子", "想你爱你", "我爱你永久" };
    /**
     * Badge art for levels already reached; DISABLED_BADGE_RES holds the art for unreached levels
     * at the same index.
     */
    public static final int[] ENABLED_BADGE_RES = {
            R.drawable.social_profile_love_progress_badge_01_enable,
            R.drawable.social_profile_love_progress_badge_02_enable,
            R.drawable.social_profile_love_progress_badge_03_enable,
            R.drawable.social_profile_love_progress_badge_04_enable,
            R.drawable.social_profile_love_progress_badge_05_enable,
            R.drawable.social_profile_love_progress_badge_06_enable,
            R.drawable.social_profile_love_progress_badge_07_enable,
            R.drawable.social_profile_love_progress_badge_08_enable,
            R.drawable.social_profile_love_progress_badge_09_enable,
            R.drawable.social_profile_love_progress_badge_10_enable
    };
    public static final int[] DISABLED_BADGE_RES = {
            R.drawable.social_profile_love_progress_badge_01_disable,
            R.drawable.social_profile_love_progress_badge_02_disable,
            R.drawable.social_profile_love_progress_badge_03_disable,
            R.drawable.social_profile_love_progress_badge_04_disable,
            R.drawable.social_profile_love_progress_badge_05_disable,
            R.drawable.social_profile_love_progress_badge_06_disable,
            R.drawable.social_profile_love_progress_badge_07_disable,
            R.drawable.social_profile_love_progress_badge_08_disable,
            R.drawable.social_profile_love_progress_badge_09_disable,
            R.drawable.social_profile_love_progress_badge_10_disable
    };

    @BindView(R.id.v_divider_line1)
    View mViewLine1;

    @BindView(R.id.v_divider_line2)
    View mViewLine2;

    @BindView(R.id.tv_intimacy)
    TextView mTxtIntimacy;

    @BindView(R.id.tv_badge_count)
    TextView mTxtBadgeCount;

    @BindView(R.id.tv_op_nickname)
    TextView mTxtOpNickname;

    @BindView(R.id.rv_list)
    RecyclerView mRvList;

    /**
     * Index into the level arrays, or -1 below the first threshold. It is static so the static
     * adapter can read it, which means every dialog instance shares it and the latest computeLevel
     * wins.
     */
    private static int currentLevel; // 当前等级
    private int intimacy;
    private String nickname;

    /**
     * Holder for one grid cell; ButterKnife.bind in the constructor fills its fields.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.ll_root)
        LinearLayout mLayoutRoot;

        @BindView(R.id.iv_pic)
        ImageView mImgPic;

        @BindView(R.id.tv_intimacy)
        TextView mTxtIntimacy;

        @BindView(R.id.tv_imtimacy_title)
        TextView mTxtIntimacyTitle;

        ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * Always has ten items, one per level, and reads all of its data from the static arrays and
     * currentLevel.
     */
    static class LoveProgressAdapter extends RecyclerView.Adapter {

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((ViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateHolder(parent, viewType);
        }

        public ViewHolder inflateHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.social_profile_user_intimacy_item_layout, parent, false);
            return new ViewHolder(itemView);
        }

        public void bindHolder(ViewHolder viewHolder, int position) {
            // set image
            if (position <= currentLevel)
                viewHolder.mImgPic.setImageResource(ENABLED_BADGE_RES[position]);
            else
                viewHolder.mImgPic.setImageResource(DISABLED_BADGE_RES[position]);
            viewHolder.mTxtIntimacy.setText(String.valueOf(INTIMACY_THRESHOLDS[position]));
            viewHolder.mTxtIntimacyTitle.setText(LEVEL_TITLES[position]);
        }

        @Override
        public int getItemCount() {
            // The item count comes from the badge array, so the other arrays must be at least this
            // long.
            return ENABLED_BADGE_RES.length;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.social_profile_love_progress_dialog, container, false);
        ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // computeLevel must run before updateViews, which reads intimacy, nickname and
        // currentLevel.
        computeLevel();
        updateViews();
    }

    private void computeLevel() {
        Bundle bundle = getArguments();
        // Without arguments intimacy stays 0 and nickname stays null, so the level comes out as
        // -1.
        if (bundle != null) {
            intimacy = bundle.getInt("intimacy");
            nickname = bundle.getString("nickname");
        }
        int length = INTIMACY_THRESHOLDS.length;
        // The first two checks do not depend on i, so they settle both ends of the range in the
        // first pass. Otherwise the scan stops at the i whose band [threshold i, threshold i+1)
        // holds the score. Example: 700 fails 200..460 and 460..609, then fits 609..1314, giving
        // level 2. i+1 stays in range because the bands up to i = 8 already cover every score
        // below the last threshold.
        for (int i = 0; i < length; i++) {
            if (intimacy < INTIMACY_THRESHOLDS[0]) {
                currentLevel = -1;
                break;
            }
            if (intimacy >= INTIMACY_THRESHOLDS[length - 1]) {
                currentLevel = length - 1;
                break;
            }
            if ((intimacy >= INTIMACY_THRESHOLDS[i]) && (intimacy < INTIMACY_THRESHOLDS[(i + 1)])) {
                currentLevel = i;
                break;
            }
        }
    }

    private void updateViews() {
        mViewLine1.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        mViewLine2.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        mTxtOpNickname.setText(nickname);
        mTxtIntimacy.setText(String.valueOf(intimacy));
        // Badge count is currentLevel + 1, so level -1 shows 0 badges and level 9 shows 10.
        mTxtBadgeCount.setText(String.valueOf(currentLevel + 1));
        setupList();
    }

    private void setupList() {
        // A fresh adapter each time; it keeps no state of its own.
        final LoveProgressAdapter adapter = new LoveProgressAdapter();
        // With three columns, the ten badges fill four rows and the last row has one cell.
        GridLayoutManager mLayoutManager = new GridLayoutManager(GarsatoApplication.getAppContext(), 3);
        mLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
        mRvList.setLayoutManager(mLayoutManager);
        mRvList.setAdapter(adapter);
    }

    @OnClick({R.id.ib_close})
    public void onClick(View v) {
        // Only the close button is bound to this method, through the @OnClick id list.
        if (v.getId() == R.id.ib_close) {
            dismiss();
        }
    }
}
