/*
 * Lets the player choose how many energy bottles of one size to use and sends that choice through
 * the API. The prop size and owned count come from arguments. updateViews maps the size to a name,
 * an icon and a per-bottle recovery. The plus and minus buttons keep the count between 1 and the
 * owned count and refresh the total. After a successful request it shows a toast, posts
 * EventMessage "updateEnergyProp" and closes.
 */
package com.garsato.ui.dailyaction.winterlove;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.garsato.R;
import com.garsato.bean.base.EmptyEntity;

import org.greenrobot.eventbus.EventBus;

import unnamed.BaseDialogFragment;
import unnamed.BaseEntityObserver;
import unnamed.ApiParams;
import unnamed.EventMessage;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;
import unnamed.RetrofitFactory;
import unnamed.ToastUtils;

public class UseEnergyPropDialog extends BaseDialogFragment {

  //*************************************   views   **************************************

  @BindView(R.id.iv_prop)
  ImageView mImgProp;
  @BindView(R.id.tv_owed_count)
  TextView mTxtOwnedCount;
  @BindView(R.id.tv_name1)
  TextView mTxtName1;
  @BindView(R.id.tv_name2)
  TextView mTxtName2;
  @BindView(R.id.tv_use_count)
  TextView mTxtUseCount;
  @BindView(R.id.tv_total_recover)
  TextView mTxtTotalRecover;
  @BindView(R.id.tv_every_recover)
  TextView mTxtEveryRecover;

  //*************************************   fields   **************************************

  private String propType;
  /**
   * Read from "owned_count"; 0 when the key is absent.
   */
  private int ownedCount;

  /**
   * Starts at 1; increaseCount never raises it past ownedCount, and decreaseCount never drops it
   * below 1.
   */
  private int useCount;
  /**
   * Set by updateViews from the prop size: 30, 50 or 80.
   */
  private int recoverPerUse;

  //***************************************  lifecycle   **********************************

  /** 将 layout 解析成 View
   *  可以在此方法中进行 view 的初始化操作 */
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.winter_love_use_energy_prop_dialog_layout, container, false);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // 绑定 views 与 fields
    ButterKnife.bind(this, view);
    // 初始化数据、views
    loadArguments();
    // loadArguments has already dismissed in this case. Returning skips updateViews, whose switch
    // on a null propType would throw.
    if (getArguments() == null) {
      return;
    }
    updateViews();
  }

  //***************************************   normal   ************************************

  /** 加载数据 */
  private void loadArguments() {
    Bundle arguments = getArguments();
    if (arguments != null) {
      propType = arguments.getString("prop_type");
      ownedCount = arguments.getInt("owned_count", 0);
    } else {
      dismiss();
    }

    // Reset to 1 on every view creation, whatever count was chosen before.
    useCount = 1;
  }

  /** 更新界面 */
  private void updateViews() {
    mTxtOwnedCount.setText(String.valueOf(ownedCount));   // 设置拥有个数
    mTxtUseCount.setText(String.valueOf(useCount));   // 设置使用的个数

    // ----------------------------------------   体力   ----------------------------------------

    String name = null;
    // Any value other than small, medium or big leaves name null and recoverPerUse unchanged,
    // which is 0 before the first match.
    switch (propType) {
      case "small":   // 小型
        name = "体力瓶(小)";
        recoverPerUse = 30;
        // 道具图标
        mImgProp.setImageResource(WinterLoveItemNames.propImages[0]);
        break;

      case "medium":   // 中型
        name = "体力瓶(中)";
        recoverPerUse = 50;
        // 道具图标
        mImgProp.setImageResource(WinterLoveItemNames.propImages[1]);
        break;

      case "big":   // 大型
        name = "体力瓶(大)";
        recoverPerUse = 80;
        // 道具图标
        mImgProp.setImageResource(WinterLoveItemNames.propImages[2]);
        break;
    }

    // 设置名称
    mTxtName1.setText(name);
    mTxtName2.setText(name);
    // 设置每瓶回复体力
    mTxtEveryRecover.setText(String.valueOf(recoverPerUse));
    // 设置总回复体力
    mTxtTotalRecover.setText(String.valueOf(useCount * recoverPerUse));
  }

  //****************************************   click   ************************************

  @OnClick({R.id.ib_close, R.id.btn_use, R.id.btn_count_decrease, R.id.btn_count_increase})
  public void onClick(View view) {
    switch (view.getId()) {
      case R.id.ib_close:   // 关闭
        dismiss();
        break;

      case R.id.btn_count_decrease:   // 减少个数
        decreaseCount();
        break;

      case R.id.btn_count_increase:   // 增加个数
        increaseCount();
        break;

      case R.id.btn_use:   // 使用
        useProp();
        break;
    }
  }

  //***************************************   operator   **********************************

  /** 增加个数 */
  private void increaseCount() {
    // With ownedCount 0 or 1 the count stays at 1. Owning 3 big bottles, taps go 1, 2, 3 with
    // totals 80, 160, 240, and further taps do nothing.
    if (useCount >= ownedCount) {
      return;
    }
    useCount++;   // 数量 +1

    // 显示使用的个数
    mTxtUseCount.setText(String.valueOf(useCount));
    mTxtTotalRecover.setText(String.valueOf(useCount * recoverPerUse));
  }

  /** 减少个数 */
  private void decreaseCount() {
    // The floor is 1, so the request never asks to use zero bottles.
    if (useCount <= 1) {
      return;
    }
    useCount--;   // 数量 -1
    // 显示使用的个数
    mTxtUseCount.setText(String.valueOf(useCount));
    mTxtTotalRecover.setText(String.valueOf(useCount * recoverPerUse));
  }

  /** 使用 */
  private void useProp() {
    // The request runs on an io thread and its result arrives on the main thread, so the toast,
    // the event and dismiss all happen there.
    RetrofitFactory.getInstance()
        .getApi()
        .useEnergyProp(ApiParams.useEnergyProp(propType, useCount))
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new BaseEntityObserver<EmptyEntity>() {
          @Override
          protected void onSuccess(EmptyEntity entity) {
            ToastUtils.showToast("使用成功");
            EventBus.getDefault().post(new EventMessage("updateEnergyProp"));   // 通知更新体力道具
            // The dialog closes only from this success path; otherwise it stays open.
            UseEnergyPropDialog.this.dismiss();   // 关闭弹窗
          }
        });
  }
}
