/*
 * A dialog that fetches the user's info and constellation matches from the server and shows them.
 * onCreateDialog binds the views, wires the three click targets and posts a
 * "doubleseventh.main_page" request through ApiClient with a MainPageCallback for this dialog.
 * showMatchResult then fills the views from userBean, matchBean and matchState. The write button
 * passes userBean on in an EventBus message and closes the dialog; the search button closes it and
 * switches the index activity to its social list tab.
 */
package com.garsato.activity.qixi;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.garsato.GarsatoApplication;
import com.garsato.activity.R;
import com.garsato.bean.qixi.UserInfoBean;
import com.garsato.bean.request.BaseInfoReq;

import org.greenrobot.eventbus.EventBus;

import com.garsato.activity.HttpConfig;
import unnamed.ApiClient;
import unnamed.EventMessage;

public class FirstActDialog extends DialogFragment implements View.OnClickListener {

    @BindView(R.id.btn_write)
    Button mBtnWrite;
    @BindView(R.id.btn_search)
    Button mBtnSearch;
    @BindView(R.id.iv_sex)
    ImageView mImgSex;
    @BindView(R.id.iv_my_xz)
    ImageView mImgXz;
    @BindView(R.id.tv_my_xz_name)
    TextView mTxtMyXz;
    @BindView(R.id.rl_match)
    RelativeLayout mLayoutMatch;
    @BindView(R.id.tv_match_empty)
    TextView mTxtMatchEmpty;
    @BindView(R.id.tv_match_one_rate)
    TextView mTxtOneRate;
    @BindView(R.id.tv_match_two_rate)
    TextView mTxtTwoRate;
    @BindView(R.id.tv_match_three_rate)
    TextView mTxtThreeRate;
    @BindView(R.id.tv_match_one)
    TextView mTxtMatchOne;
    @BindView(R.id.tv_match_two)
    TextView mTxtMatchTwo;
    @BindView(R.id.tv_match_three)
    TextView mTxtMatchThree;
    @BindView(R.id.iv_match_one)
    ImageView mImgMatchOne;
    @BindView(R.id.iv_match_two)
    ImageView mImgMatchTwo;
    @BindView(R.id.iv_match_three)
    ImageView mImgMatchThree;
    @BindView(R.id.iv_close)
    ImageView mImgClose;

    private AlertDialog alertDialog;
    Activity activity;
    /**
     * userBean, matchBean and matchState are package-visible, and nothing in this class assigns
     * them; showMatchResult reads all three, so they must be set before it runs.
     */
    int matchState;

    UserInfoBean.ResultBean.UserBean userBean;

    UserInfoBean.ResultBean.MatchBean matchBean;

    private void setListeners() {
        mImgClose.setOnClickListener(this);
        mBtnWrite.setOnClickListener(this);
        mBtnSearch.setOnClickListener(this);
    }

    private void requestMainPage() {
        String requestStr = buildMainPageRequest();
        ApiClient.post(activity, requestStr, new MainPageCallback(this));
    }

    /**
     * Suppresses lint's check that the format arguments match the string resource's placeholders.
     */
    @SuppressLint("StringFormatMatches")
    final void showMatchResult() {
        // With matchState 0 the views stay as inflated and neither bean is read.
        if (matchState == 0)
            return;
        // set the text and images according to userBean
        mTxtMatchEmpty.setVisibility(View.GONE);
        mImgSex.setVisibility(View.VISIBLE);
        mLayoutMatch.setVisibility(View.VISIBLE);
        mBtnWrite.setText("修改信息");
        // Constellation codes are 1-based, while Constellations.names and icons are 0-based, so
        // code 1 reads entry 0.
        int constellation = userBean.getConstellation() - 1;
        String xzName = Constellations.names.get(constellation);
        mTxtMyXz.setText(xzName);
        // Sex 0 selects the female image; any other value selects the male one.
        mImgSex.setImageResource(userBean.getSex() == 0 ? R.drawable.qixi_first_act_dialog_sex_female : R.drawable.qixi_first_act_dialog_sex_male);
        mImgXz.setImageResource(Constellations.icons[constellation]);

        // set text and images of the matches
        UserInfoBean.ResultBean.MatchBean.ABean aBean = matchBean.getA();
        UserInfoBean.ResultBean.MatchBean.BBean bBean = matchBean.getB();
        UserInfoBean.ResultBean.MatchBean.CBean cBean = matchBean.getC();
        // The same 1-based-to-index shift applies to each match: a match value of 5 gives index 4.
        int matchOne = Integer.valueOf(aBean.getMatch()) - 1;
        int matchTwo = Integer.valueOf(bBean.getMatch()) - 1;
        int matchThree = Integer.valueOf(cBean.getMatch()) - 1;
        mImgMatchOne.setImageResource(Constellations.icons[matchOne]);
        mImgMatchTwo.setImageResource(Constellations.icons[matchTwo]);
        mImgMatchThree.setImageResource(Constellations.icons[matchThree]);
        mTxtOneRate.setText(String.valueOf(aBean.getRate()));
        mTxtTwoRate.setText(String.valueOf(bBean.getRate()));
        mTxtThreeRate.setText(String.valueOf(cBean.getRate()));

        String raw = getString(R.string.qixi_first_act_dialog_txt_match_success);
        // substring(0, 2) keeps the first two characters of each name, so every name must have at
        // least two.
        String myXz = xzName.substring(0, 2);
        // The format string takes the user's shortened name first and the match's second.
        String text1 = String.format(raw, myXz, Constellations.names.get(matchOne).substring(0, 2));
        String text2 = String.format(raw, myXz, Constellations.names.get(matchTwo).substring(0, 2));
        String text3 = String.format(raw, myXz, Constellations.names.get(matchThree).substring(0, 2));
        mTxtMatchOne.setText(text1);
        mTxtMatchTwo.setText(text2);
        mTxtMatchThree.setText(text3);
    }


    private String buildMainPageRequest() {
        BaseInfoReq requestBean = new BaseInfoReq();
        BaseInfoReq.ParamsBean paramsBean = new BaseInfoReq.ParamsBean();
        paramsBean.setOpenid(HttpConfig.getOpenid(activity));
        // This is the same fixed channel id that FirstActWriteInfoDialog sends.
        paramsBean.setChannelid("2001");
        requestBean.setMethod("doubleseventh.main_page");
        requestBean.setParams(paramsBean);
        // Gson serialises the request into the JSON body that ApiClient.post receives.
        return new Gson().toJson(requestBean);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_write:
                // If the main-page data has not arrived yet, userBean is still null and the
                // message carries null.
                EventBus.getDefault().post(new EventMessage("FirstActWriteInfoDialog", userBean));
                // fall through to dismiss
            case R.id.iv_close:
                alertDialog.dismiss();
                break;
            case R.id.btn_search:
                alertDialog.dismiss();
                ((GarsatoApplication) activity.getApplication()).getIndexActivity().selectSocialListTab();
                break;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // activity must be set before requestMainPage, which uses it for the openid and the post.
        activity = getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View mRootView = View.inflate(activity, R.layout.qixi_first_act_dialog_main, null);
        // Binding has to come before setListeners, which uses the bound views.
        ButterKnife.bind(this, mRootView);
        setListeners();
        // A new request is sent each time the dialog is created.
        requestMainPage();
        builder.setView(mRootView);
        alertDialog = builder.create();
        // Touches outside the dialog do not dismiss it.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
        return alertDialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // onCreateDialog has already run at this point, so getDialog() returns the AlertDialog
        // built there; the transparent window background replaces the default frame colour around
        // the layout.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return super.onCreateView(inflater, container, savedInstanceState);
    }
}
