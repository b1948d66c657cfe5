/*
 * Holds the views of one user list row so an adapter can fill them without repeated lookups. The
 * constructor binds every @BindView field against the given row view in one pass, so the row
 * layout must contain each referenced id with a matching view type. The two strings at the end are
 * plain data slots that binding never touches.
 */
package com.garsato.activity.socialList.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garsato.activity.R;

public class UserListViewHolder {


    /**
     * view must be the inflated row; a missing or mistyped child makes binding fail here rather
     * than later, when the field is first used.
     */
    public UserListViewHolder(View view) {
        ButterKnife.bind(this, view);
    }

    @BindView(R.id.userlist_iv_head)
    public ImageView mImgHead;
    @BindView(R.id.userlist_iv_today_ranking_head_frame)
    public ImageView mImgTodayRanking;
    @BindView(R.id.userlist_tv_today_ranking)
    public TextView mTxtTodayRanking;
    @BindView(R.id.userlist_iv_total_ranking_head_frame)
    public ImageView mImgTotalRanking;
    @BindView(R.id.userlist_tv_total_ranking)
    public TextView mTxtTotalRanking;
    @BindView(R.id.userlist_tv_glamour)
    public TextView mTxtGlamour;
    @BindView(R.id.userlist_tv_nick)
    public TextView mTxtNick;
    @BindView(R.id.userlist_rl_bg)
    public RelativeLayout mLayoutBg;
    @BindView(R.id.userlist_tv_sex)
    public ImageView mImgSex;
    @BindView(R.id.userlist_tv_age)
    public TextView mTxtAge;
    @BindView(R.id.userlist_tv_city)
    public TextView mTxtCity;
    @BindView(R.id.userlist_iv_vip)
    public ImageView mImgVip;
    @BindView(R.id.userlist_rl_root)
    public RelativeLayout mLayoutRoot;
    @BindView(R.id.userlist_tv_tagone)
    public TextView mTxtTagOne;
    @BindView(R.id.userlist_tv_tagtwo)
    public TextView mTxtTagTwo;
    @BindView(R.id.userlist_tv_tagthree)
    public TextView mTxtTagThree;
    @BindView(R.id.userlist_tv_tagfour)
    public TextView mTxtTagFour;
    @BindView(R.id.userlist_tv_txt_glamour)
    public TextView mTxtGlamourTitle;
    @BindView(R.id.userlist_rl_gift)
    public  RelativeLayout mLayoutGift;


    @BindView(R.id.gdt_iv_logo)
    public ImageView mImgGdtLogo;
    @BindView(R.id.gdt_tv_txt)
    public TextView mTxtGdt;

    /**
     * Not tied to a view, so binding leaves it null.
     */
    public String primaryText;

    public String secondaryText;

}
