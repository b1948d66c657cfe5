/*
 * A form dialog that collects sex, birthday and constellation and sends them to the server.
 * onCreateDialog binds the views and sets the date from the saved birthday or a default. When
 * setUserBean supplied earlier data, it also pre-fills the title, sex and sign. The birthday text
 * opens a bottom date picker with a BirthdaySelectListener, and submit posts a
 * "doubleseventh.edit_user_info" JSON request through ApiClient with an EditUserInfoCallback.
 */
package com.garsato.activity.qixi;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.garsato.activity.R;
import com.garsato.bean.qixi.EditUserInfoReq;
import com.garsato.bean.qixi.UserInfoBean;

import java.util.Calendar;
import java.util.Date;

import com.garsato.activity.HttpConfig;
import unnamed.ApiClient;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.view.TimePickerView;

public class FirstActWriteInfoDialog extends DialogFragment implements View.OnClickListener {

    /**
     * Gives, for each month starting with January, the day on which the next sign begins;
     * getConstellation compares the day against it.
     */
    private static final int[] CONSTELLATION_CUTOFF_DAYS = {20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22};
    /**
     * Has thirteen entries with the first repeated at the end, so month 12 past its cutoff reads
     * index 12 and gets the same name as early January.
     */
    private static final String[] CONSTELLATION_NAMES = new String[]{"摩羯座", "水瓶座", "双鱼座",
            "白羊座", "金牛座", "双子座", "巨蟹座", "狮子座", "处女座", "天秤座", "天蝎座", "射手座", "摩羯座"};

    @BindView(R.id.rb_male)
    RadioButton mRbMale;
    @BindView(R.id.rb_female)
    RadioButton mRbFemale;
    @BindView(R.id.tv_birthday)
    TextView mTxtBirthday;
    @BindView(R.id.tv_title)
    TextView mTxtTitle;
    @BindView(R.id.tv_xz)
    TextView mTxtXz;
    @BindView(R.id.btn_submit)
    Button mBtnSubmit;
    @BindView(R.id.iv_close)
    ImageView mImgClose;

    AlertDialog alertDialog;
    Activity activity;
    Calendar calendar;
    private UserInfoBean.ResultBean.UserBean userBean;

    /** The user's saved info, to edit it; without it the form starts empty. */
    public void setUserBean(UserInfoBean.ResultBean.UserBean userBean) {
        // Must be called before the dialog is created, because initCalendar and initViews read
        // userBean only in onCreateDialog.
        this.userBean = userBean;
    }


    public static String getConstellation(int month, int day) {
        // month runs from 1 to 12. Example: March 20 checks cutoff 21 and reads index 2, while
        // March 21 reads index 3, the next sign.
        return day < CONSTELLATION_CUTOFF_DAYS[month - 1] ? CONSTELLATION_NAMES[month - 1] : CONSTELLATION_NAMES[month];
    }

    private void initCalendar() {
        calendar = Calendar.getInstance();
        if (userBean == null) {
            calendar.set(Calendar.YEAR, 2000);
            // Calendar months are 0-based, so 5 is June and the default date is 6 June 2000.
            calendar.set(Calendar.MONTH, 5);
            calendar.set(Calendar.DAY_OF_MONTH, 6);
        } else {
            // The saved birthday is in seconds; 1000L makes the product a long before it becomes
            // milliseconds.
            calendar.setTime(new Date(userBean.getBirthday() * 1000L));
        }
    }


    private void initViews() {
        mTxtBirthday.setOnClickListener(this);
        mBtnSubmit.setOnClickListener(this);
        mImgClose.setOnClickListener(this);
        mTxtXz.setOnClickListener(this);
        if (userBean == null)
            return;
        mTxtTitle.setText("修改个人信息");
        (userBean.getSex() == 0 ? mRbFemale : mRbMale).setChecked(true);
        // Saved constellation codes are 1-based, so code 1 reads entry 0 of Constellations.names.
        String xz = Constellations.names.get(userBean.getConstellation() - 1);
        mTxtXz.setText(xz);
    }

    private void submitInfo() {
        String requestStr = buildEditRequest();
        ApiClient.post(activity, requestStr, new EditUserInfoCallback(this));
    }

    private String buildEditRequest() {
        int sex = mRbFemale.isChecked() ? 0 : 1;
        int index = Constellations.names.indexOf(mTxtXz.getText());
        // Converts back to the 1-based code, the reverse of the - 1 in initViews.
        int xz = index + 1;
        // Converts milliseconds to seconds, matching the * 1000L in initCalendar.
        long birthStamp = calendar.getTimeInMillis() / 1000;

        EditUserInfoReq requestBean = new EditUserInfoReq();
        EditUserInfoReq.ParamsBean paramsBean = new EditUserInfoReq.ParamsBean();
        paramsBean.setOpenid(HttpConfig.getOpenid(activity));
        // This is the same fixed channel id as in FirstActDialog's main-page request.
        paramsBean.setChannelid("2001");
        paramsBean.setSex(sex);
        paramsBean.setBirthday(birthStamp);
        paramsBean.setConstellation(xz);
        requestBean.setMethod("doubleseventh.edit_user_info");
        requestBean.setParams(paramsBean);
        return new Gson().toJson(requestBean);
    }

    private void showBirthdayPicker() {
        int themeColor = Color.parseColor("#eb1662");

        Calendar startDate = Calendar.getInstance();
        // The picker range runs from 1 January 1950 (month 0) up to the current moment.
        startDate.set(1950, 0, 1);
        Calendar endDate = Calendar.getInstance();

        // The picker opens on the date held in calendar.
        TimePickerView datePickerView = new TimePickerBuilder(activity, new BirthdaySelectListener(this))
                .setSubmitColor(themeColor)
                .setCancelColor(themeColor)
                .setRangDate(startDate, endDate)
                .setDate(calendar)
                .isDialog(true)
                .build();


        // With isDialog(true) the picker has its own dialog, which is laid out full width and
        // slides in from the bottom.
        Dialog dialog = datePickerView.getDialog();
        if (dialog != null) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
            params.leftMargin = 0;
            params.rightMargin = 0;
            datePickerView.getDialogContainerLayout().setLayoutParams(params);
            Window dialogWindow = dialog.getWindow();
            if (dialogWindow != null) {
                dialogWindow.setWindowAnimations(R.style.picker_view_slide_anim);
                dialogWindow.setGravity(Gravity.BOTTOM);
            }
        }
        datePickerView.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_birthday:
                showBirthdayPicker();
                break;
            case R.id.tv_xz:
                // While the sign is still empty, a toast asks for the birthday first.
                if ("".equals(mTxtXz.getText())) {
                    Toast.makeText(activity, "请先填写生日哦~", Toast.LENGTH_SHORT).show();
                    break;
                }
                break;
            case R.id.btn_submit:
                submitInfo();
                break;
            case R.id.iv_close:
                alertDialog.dismiss();
                break;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        activity = getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View mRootView = View.inflate(activity, R.layout.qixi_first_act_dialog_write_info, null);
        // Binding comes before initViews, which uses the bound views; calendar is set here before
        // any click can open the picker or submit.
        ButterKnife.bind(this, mRootView);
        initCalendar();
        initViews();
        builder.setView(mRootView);
        alertDialog = builder.create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
        return alertDialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getDialog() returns the AlertDialog from onCreateDialog, which has already run; its
        // window background is made transparent.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return super.onCreateView(inflater, container, savedInstanceState);
    }
}
