/*
 * Feeds a grid of sign-in reward packages, one per list position, where each position stands for a
 * consecutive-day threshold. getView recycles cells through a holder stored as the view tag, and
 * bindHolder fills it. The position picks the day count and image, and the package status picks
 * the button label and background. Click listeners capture the status, days and position. Tapping
 * a claimable button sends a claim for those days and, on success, toasts the reward and posts an
 * "updateSignInfo" event. Tapping the image opens a GiftDetailPopupWindow listing that position's
 * gift types and counts.
 */
package com.garsato.ui.signin;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garsato.R;
import com.garsato.bean.pub.SignGiftBean;
import com.garsato.bean.pub.SignInfoBean;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import unnamed.EventMessage;
import unnamed.MetricsBean;
import unnamed.BaseEntityObserver;
import unnamed.ApiParams;
import unnamed.RetrofitFactory;
import unnamed.LoginTokenStore;
import unnamed.ToastUtils;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class GiftAdapter extends BaseAdapter {
    /**
     * The constructor never sets this; the first getView call fills it from the parent view. The
     * click handlers also use it, and they can only fire on cells getView has already built.
     */
    private Context context;
    /**
     * Held weakly and passed unchanged to each popup, which resolves it only when the popup is
     * dismissed.
     */
    private WeakReference<Activity> activityRef;
    private List<SignInfoBean.PackageListBean> packageList;

    public GiftAdapter(Activity activity, List<SignInfoBean.PackageListBean> packageList) {
        activityRef = new WeakReference<>(activity);
        this.packageList = packageList;
    }

    @Override
    public int getCount() {
        return packageList.size();
    }

    @Override
    public Object getItem(int i) {
        return packageList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        if(context == null){
            context = viewGroup.getContext();
        }
        GiftViewHolder holder;
        // A new cell is inflated and its holder stored as the tag. A recycled cell reuses the
        // tagged holder, so binding must overwrite every value that varies by position.
        if(convertView == null){
            convertView = LayoutInflater.from(context).inflate(R.layout.sign_in_gift_gv_item_layout,viewGroup,false);
            holder = new GiftViewHolder(convertView);
            convertView.setTag(holder);
        }else{
            holder = (GiftViewHolder)convertView.getTag();
        }
        bindHolder(holder,i);
        return convertView;
    }

    private void bindHolder(GiftViewHolder holder, int i) {
        int days = 0;
        String txt = "";
        final SignInfoBean.PackageListBean packageBean = packageList.get(i);
        // Each of positions 0 to 4 sets the day threshold sent with a claim, formats it into the
        // label and picks the image. Example: position 2 gives days = 12 and sign_in_gift_03.
        switch (i){
            case 0:
                days = 3;
                txt = String.format(context.getString(R.string.sign_in_gv_item_txt_days),days);
                holder.mImgGift.setImageResource(R.drawable.sign_in_gift_01);
                break;
            case 1:
                days = 7;
                txt = String.format(context.getString(R.string.sign_in_gv_item_txt_days),days);
                holder.mImgGift.setImageResource(R.drawable.sign_in_gift_02);
                break;
            case 2:
                days = 12;
                txt = String.format(context.getString(R.string.sign_in_gv_item_txt_days),days);
                holder.mImgGift.setImageResource(R.drawable.sign_in_gift_03);
                break;
            case 3:
                days = 18;
                txt = String.format(context.getString(R.string.sign_in_gv_item_txt_days),days);
                holder.mImgGift.setImageResource(R.drawable.sign_in_gift_04);
                break;
            case 4:
                days = 25;
                txt = String.format(context.getString(R.string.sign_in_gv_item_txt_days),days);
                holder.mImgGift.setImageResource(R.drawable.sign_in_gift_05);
                break;
        }
        SpannableString spanStr = new SpannableString(txt);
        // Colours red the characters from index 4 up to, but not including, the last character of
        // the formatted label.
        spanStr.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0000")), 4, txt.length()-1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        holder.mTxtDays.setText(spanStr);
        // Status 0 and any value other than 1 give a gray button; 1 gives a red button and is the
        // only status whose tap sends a request.
        final int status = packageBean.getStatus();
        if(status == 0){
            //未达标
            holder.mBtnReceive.setText("未达标");
            holder.mBtnReceive.setBackgroundResource(R.drawable.common_btn_white_border_bg_gray);
        }else if(status == 1){
            //领取
            holder.mBtnReceive.setText("领取");
            holder.mBtnReceive.setBackgroundResource(R.drawable.common_btn_white_border_bg_red);
        }else{
            //已领取
            holder.mBtnReceive.setText("已领取");
            holder.mBtnReceive.setBackgroundResource(R.drawable.common_btn_white_border_bg_gray);
        }
        // Copies days into an effectively final local so the lambda can capture it. Both listeners
        // are replaced on every bind, so a recycled cell never keeps another position's values.
        final int receiveDays = days;
        holder.mBtnReceive.setOnClickListener(view -> onReceiveClick(status,receiveDays,i,view));
        holder.mImgGift.setOnClickListener(view -> showGiftDetail(packageBean,i,view));
    }

    private void onReceiveClick(int status,int days,int i,View v) {
        if(status == 1){
            // The request carries the stored login token and the day threshold. It runs on the IO
            // scheduler and delivers onSuccess on the main thread, where toasts and view work are
            // allowed.
            RetrofitFactory.getInstance().getApi().receiveSignGift(ApiParams.buildSignGiftParams(LoginTokenStore.loadToken(),days))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new BaseEntityObserver<SignGiftBean>(){
                        @Override
                        protected void onSuccess(SignGiftBean signGiftBean) {
                            SignGiftBean.GiftBean giftBean = signGiftBean.getGift();
                            // A response without a gift object produces neither a toast nor a
                            // refresh event.
                            if(giftBean != null){
                                String txt = buildRewardText(giftBean, i);
                                ToastUtils.showLongToast("领取成功，获得 " + txt);
                                // The adapter never changes packageList itself, so a button only
                                // leaves its claim state when a listener for this event reloads
                                // the sign-in info.
                                EventBus.getDefault().post(new EventMessage("updateSignInfo"));
                            }
                        }
                    });
        }
    }

    private void showGiftDetail(SignInfoBean.PackageListBean packageBean, int i, View v) {
        List<MetricsBean> gifts = buildGiftItems(packageBean,i);
        GiftDetailPopupWindow popupWindow = new GiftDetailPopupWindow(context,activityRef,gifts);
        // Anchor mode 0 places the popup above the image, using the measured grid height. Mode 2
        // is not 3, so the count text keeps the row layout's own colours.
        popupWindow.showAt(v,0,2);
    }

    /**
     * Builds the toast text from the counts in the claim response, listing only the gift types for
     * that position, in the same groups buildGiftItems uses. Example: position 1 with type 2 = 2
     * and type 3 = 1 gives "红玫瑰×2，鸡腿×1".
     */
    private String buildRewardText(SignGiftBean.GiftBean giftBean, int i) {
        //giftType_1:棒棒糖
        //giftType_2:红玫瑰
        //giftType_3:鸡腿
        //giftType_4:蓝色妖姬
        //giftType_5:爱心
        int gift01 = giftBean.getGiftType_1();
        int gift02 = giftBean.getGiftType_2();
        int gift03 = giftBean.getGiftType_3();
        int gift04 = giftBean.getGiftType_4();
        int gift05 = giftBean.getGiftType_5();
        String txt = "";
        switch (i){
            //0--3天  1--7天  2--12天  3--18天  4--25天
            //01:3天:棒棒糖*gift01,红玫瑰*gift02
            //02:7天:红玫瑰*gift02,鸡腿*gift03
            //03:12天:（01）,（02）,（03）
            //04:18天:棒棒糖*gift01,蓝色妖姬*gift04,爱心*gift05
            //05:25天:（01）,（02）,（03）,（04）,（05）
            case 0:
                txt = "棒棒糖×"+gift01+"，红玫瑰×"+gift02;
                break;
            case 1:
                txt = "红玫瑰×"+gift02+"，鸡腿×"+gift03;
                break;
            case 2:
                txt = "棒棒糖×"+gift01+"，红玫瑰×"+gift02+"，鸡腿×"+gift03;
                break;
            case 3:
                txt = "棒棒糖×"+gift01+"，蓝色妖姬×"+gift04+"，爱心×"+gift05;
                break;
            case 4:
                txt = "棒棒糖×"+gift01+"，红玫瑰×"+gift02+"，鸡腿×"+gift03+"，蓝色妖姬×"+gift04+"，爱心×"+gift05;
                break;

        }
        return txt;
    }

    /**
     * Takes its counts from the package bean, not from a claim response. Each MetricsBean stores a
     * gift drawable id in level and a count in rank. All five beans are created, but only the ones
     * for the position are added, in gift-type order; position 3, for example, yields types 1, 4
     * and 5.
     */
    private List<MetricsBean> buildGiftItems(SignInfoBean.PackageListBean packageBean, int i) {
        List<MetricsBean> gifts = new ArrayList<>();
        MetricsBean gift01 = new MetricsBean();
        gift01.setLevel(R.drawable.iv_gift_1);

        MetricsBean gift02 = new MetricsBean();
        gift02.setLevel(R.drawable.iv_gift_2);

        MetricsBean gift03 = new MetricsBean();
        gift03.setLevel(R.drawable.iv_gift_3);

        MetricsBean gift04 = new MetricsBean();
        gift04.setLevel(R.drawable.iv_gift_4);

        MetricsBean gift05 = new MetricsBean();
        gift05.setLevel(R.drawable.iv_gift_5);

        switch (i){
            //0--3天  1--7天  2--12天  3--18天  4--25天
            //01:3天:棒棒糖*gift01,红玫瑰*gift02
            //02:7天:红玫瑰*gift02,鸡腿*gift03
            //03:12天:（01）,（02）,（03）
            //04:18天:棒棒糖*gift01,蓝色妖姬*gift04,爱心*gift05
            //05:25天:（01）,（02）,（03）,（04）,（05）
            case 0:
                gift01.setRank(packageBean.getGiftType_1());
                gift02.setRank(packageBean.getGiftType_2());
                gifts.add(gift01);
                gifts.add(gift02);
                break;
            case 1:
                gift02.setRank(packageBean.getGiftType_2());
                gift03.setRank(packageBean.getGiftType_3());
                gifts.add(gift02);
                gifts.add(gift03);
                break;
            case 2:
                gift01.setRank(packageBean.getGiftType_1());
                gift02.setRank(packageBean.getGiftType_2());
                gift03.setRank(packageBean.getGiftType_3());
                gifts.add(gift01);
                gifts.add(gift02);
                gifts.add(gift03);
                break;
            case 3:
                gift01.setRank(packageBean.getGiftType_1());
                gift04.setRank(packageBean.getGiftType_4());
                gift05.setRank(packageBean.getGiftType_5());
                gifts.add(gift01);
                gifts.add(gift04);
                gifts.add(gift05);
                break;
            case 4:
                gift01.setRank(packageBean.getGiftType_1());
                gift02.setRank(packageBean.getGiftType_2());
                gift03.setRank(packageBean.getGiftType_3());
                gift04.setRank(packageBean.getGiftType_4());
                gift05.setRank(packageBean.getGiftType_5());
                gifts.add(gift01);
                gifts.add(gift02);
                gifts.add(gift03);
                gifts.add(gift04);
                gifts.add(gift05);
                break;
        }

        return gifts;
    }

    static class GiftViewHolder{
        @BindView(R.id.sign_in_gv_item_tv_days)
        TextView mTxtDays;
        @BindView(R.id.sign_in_gv_item_iv_gift)
        ImageView mImgGift;
        @BindView(R.id.sign_in_gv_item_btn_receive)
        Button mBtnReceive;
        public GiftViewHolder(View itemView){
            ButterKnife.bind(this,itemView);
        }
    }
}
