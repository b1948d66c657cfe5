package com.garsato.ui.social.userlist.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garsato.R;

/**
 * The views of one row of the online-users and today-ranking lists, plus the user id and head
 * image URL that the row shows.
 */
public class OnlineUsersViewHolder {
    public ImageView mImgHead;
    public ImageView mImgTodayRanking;
    public TextView mTxtTodayRanking;
    public TextView mTxtGlamour;
    public TextView mTxtGlamourTitle;
    public TextView mTxtNick;
    public RelativeLayout mLayoutBg;
    public ImageView mImgSex;
    public TextView mTxtAge;
    public TextView mTxtCity;
    public ImageView mImgVip;
    public RelativeLayout mLayoutRoot;
    public TextView mTxtTagOne;
    public TextView mTxtTagTwo;
    public TextView mTxtTagThree;
    public TextView mTxtTagFour;
    public RelativeLayout mLayoutGift;
    public LinearLayout mLayoutFollow;
    public ImageView mImgFollow;
    public TextView mTxtFollow;
    public ImageView mImgGdtLogo;
    public TextView mTxtGdt;

    public String userId;
    public String headUrl;

    public OnlineUsersViewHolder(View view) {
        mImgHead = view.findViewById(R.id.userlist_iv_head);
        mImgTodayRanking = view.findViewById(R.id.userlist_iv_today_ranking_head_frame);
        mTxtTodayRanking = view.findViewById(R.id.userlist_tv_today_ranking);
        mTxtGlamour = view.findViewById(R.id.userlist_tv_glamour);
        mTxtGlamourTitle = view.findViewById(R.id.userlist_tv_txt_glamour);
        mTxtNick = view.findViewById(R.id.userlist_tv_nick);
        mLayoutBg = view.findViewById(R.id.userlist_rl_bg);
        mImgSex = view.findViewById(R.id.userlist_tv_sex);
        mTxtAge = view.findViewById(R.id.userlist_tv_age);
        mTxtCity = view.findViewById(R.id.userlist_tv_city);
        mImgVip = view.findViewById(R.id.userlist_iv_vip);
        mLayoutRoot = view.findViewById(R.id.userlist_rl_root);
        mTxtTagOne = view.findViewById(R.id.userlist_tv_tagone);
        mTxtTagTwo = view.findViewById(R.id.userlist_tv_tagtwo);
        mTxtTagThree = view.findViewById(R.id.userlist_tv_tagthree);
        mTxtTagFour = view.findViewById(R.id.userlist_tv_tagfour);
        mLayoutGift = view.findViewById(R.id.userlist_rl_gift);
        mLayoutFollow = view.findViewById(R.id.ll_follow);
        mImgFollow = view.findViewById(R.id.iv_follow);
        mTxtFollow = view.findViewById(R.id.tv_follow);
        mImgGdtLogo = view.findViewById(R.id.gdt_iv_logo);
        mTxtGdt = view.findViewById(R.id.gdt_tv_txt);
    }
}
