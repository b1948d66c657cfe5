/*
 * Fetches the user's profile through the API client and lights up to four badge images according
 * to the user's level. onViewCreated binds the views, sets the activity and an empty user object,
 * then posts a JSON request built by buildUserInfoRequest. The callback receives this fragment.
 * userInfo and updateBudgeImages are package-visible, so code in this package can fill in the user
 * and refresh the badges.
 */
package com.garsato.activity.summerLove.achievement;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.garsato.activity.R;
import com.garsato.bean.love.LoveUserInfo;
import com.garsato.bean.request.BaseInfoReq;

import com.garsato.activity.HttpConfig;
import unnamed.ApiClient;

/**
 * 徽章界面
 */

public class BudgeFragment extends Fragment {

    /**
     * Taken from getActivity() and used both to read the openid and as the context for posting the
     * request.
     */
    Activity activity;

    /**
     * Set to an empty user in initData before the request is posted, so it is not null when
     * updateBudgeImages reads it.
     */
    LoveUserInfo.ResultBean.UserBean userInfo;

    // 用户等级对应的四枚徽章
    @BindView(R.id.summer_love_achievement_dialog_budge_xs)
    ImageView mImgBudgeXs;
    @BindView(R.id.summer_love_achievement_dialog_budge_xz)
    ImageView mImgBudgeXz;
    @BindView(R.id.summer_love_achievement_dialog_budge_xl)
    ImageView mImgBudgeXl;
    @BindView(R.id.summer_love_achievement_dialog_budge_xa)
    ImageView mImgBudgeXa;


    public BudgeFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.summer_love_achievement_fragment_budge, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);
        // initData must come before the request, since buildUserInfoRequest reads activity.
        initData();
        requestUserInfo();
    }

    /**
     * 初始化字段
     */
    private void initData() {
        activity = getActivity();
        userInfo = new LoveUserInfo.ResultBean.UserBean();
    }

    /**
     * 请求用户信息
     */
    private void requestUserInfo() {
        String userInfoRequest = buildUserInfoRequest();

        // The callback is handed this fragment, which is its only link from the response back to
        // the badge views.
        ApiClient.post(activity, userInfoRequest, new UserInfoCallback(this));
    }

    /**
     * 更新徽章Icon
     */
    final void updateBudgeImages() {
        // 点亮已达到的徽章
        int userLevel = userInfo.getLevel();

        // 用户等级4~6，点亮xs徽章
        if (userLevel >= 4 && userLevel < 7) {
            // Badges are cumulative, so each higher range also lights every lower badge; e.g.
            // level 12 falls in 11..15 and lights xs, xz and xl but not xa. Levels below 4 light
            // none, and no branch turns an image back off, so a badge that is lit stays lit.
            mImgBudgeXs.setImageResource(R.drawable.summer_love_budge_xs_active);

            // 用户等级7~10，点亮xs和xz徽章
        } else if (userLevel >= 7 && userLevel < 11) {
            mImgBudgeXs.setImageResource(R.drawable.summer_love_budge_xs_active);
            mImgBudgeXz.setImageResource(R.drawable.summer_love_budge_xz_active);

            // 用户等级11~15，点亮xs、xz和xl徽章
        } else if (userLevel >= 11 && userLevel < 16) {
            mImgBudgeXs.setImageResource(R.drawable.summer_love_budge_xs_active);
            mImgBudgeXz.setImageResource(R.drawable.summer_love_budge_xz_active);
            mImgBudgeXl.setImageResource(R.drawable.summer_love_budge_xl_active);

            // 用户等级>=16，点亮所有徽章
        } else if (userLevel >= 16) {
            mImgBudgeXs.setImageResource(R.drawable.summer_love_budge_xs_active);
            mImgBudgeXz.setImageResource(R.drawable.summer_love_budge_xz_active);
            mImgBudgeXl.setImageResource(R.drawable.summer_love_budge_xl_active);
            mImgBudgeXa.setImageResource(R.drawable.summer_love_budge_xa_active);
        }
    }

    /**
     * 构造获取用户信息的Json-RPC
     *
     * @return Json串
     */
    private String buildUserInfoRequest() {
        // The openid read from HttpConfig identifies the user in the request params.
        String openId = HttpConfig.getOpenid(activity);

        BaseInfoReq request = new BaseInfoReq();
        BaseInfoReq.ParamsBean params = new BaseInfoReq.ParamsBean();
        params.setOpenid(openId);
        params.setChannelid("2001");
        // The method string selects the server call; the same channel id string is also sent by
        // CardFragment's requests.
        request.setMethod("summerlove.user_info");
        request.setParams(params);

        Gson gson = new Gson();
        // Gson builds the JSON keys from the bean field names.
        return gson.toJson(request);
    }
}
