/*
 * Presents an event text with three choices and swallows the back key. Choices A and B are
 * announced at once as a LabelHolder on the default EventBus, and the dialog closes. Choice C
 * instead opens a UseSuddenPropDialog carrying the prop info. This dialog stays open until an
 * EventMessage "useProp" arrives, then posts LabelHolder("C") and closes. onDestroy closes the
 * child dialog if it is still held.
 */
package com.garsato.ui.dailyaction.winterlove;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.garsato.R;
import com.garsato.bean.dailyaction.winterlove.EnterActionBean;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.BaseDialogFragment;
import unnamed.EventMessage;
import unnamed.LabelHolder;

public class SuddenDialog extends BaseDialogFragment {

  //*************************************   views   **************************************

  @BindView(R.id.tv_content)
  TextView mTxtContent;
  @BindView(R.id.btn_option1)
  Button mBtnOption1;
  @BindView(R.id.btn_option2)
  Button mBtnOption2;
  @BindView(R.id.btn_option3)
  Button mBtnOption3;

  //*************************************   fields   **************************************

  private String contentText;
  private EnterActionBean.SuddenBean.ItemBean propInfo;

  /**
   * Kept so onDestroy can close it; each choice of C replaces it with a new instance.
   */
  private UseSuddenPropDialog usePropDialog;  // 弹窗：使用道具

  //***************************************  lifecycle   **********************************

  /** 将 layout 解析成 View
   *  可以在此方法中进行 view 的初始化操作 */
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.winter_love_sudden_dialog_layout, container, false);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // 绑定 views 与 fields
    ButterKnife.bind(this, view);
    // 初始化数据、views
    loadArguments();
    setupViews();
  }

  @Override
  protected boolean usesEventBus() {
    // onUsePropEvent is a @Subscribe method and receives nothing unless the fragment is
    // registered. Returning true opts into the base class's EventBus support.
    return true;
  }

  @Override
  public void onDestroy() {
    // 关闭使用道具的确认弹窗
    if (usePropDialog != null) {
      // dismissAllowingStateLoss is used because by onDestroy the state may already be saved, and
      // a plain dismiss would then throw.
      usePropDialog.dismissAllowingStateLoss();
    }
    super.onDestroy();
  }

  //***************************************   normal   ************************************

  /** 加载数据 */
  @SuppressWarnings("ConstantConditions")
  private void loadArguments() {
    Bundle arguments = getArguments();
    // Without arguments the dialog closes, contentText and propInfo stay null, and setupViews
    // still runs after this returns.
    if (arguments == null) {
      dismiss();
      return;
    }
    contentText = arguments.getString("content");
    propInfo = arguments.getParcelable("prop_info");
  }

  /** 初始化 views */
  private void setupViews() {
    // 监听返回按键
    getDialog().setOnKeyListener((dialogInterface, keyCode, event) -> isBackKey(dialogInterface, keyCode, event));
    // 初始化文字 view
    mTxtContent.setText(contentText);
  }

  /** 监听返回按键 */
  private static boolean isBackKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
    // Returning true consumes the key, so the back key never closes the dialog; other keys fall
    // through to default handling.
    return keyCode == KeyEvent.KEYCODE_BACK;
    // 禁用返回键
  }

  //***************************************  operator   **********************************

  /** 选择选项 */
  private void handleOption(String option) {
    if ("C".equals(option)) {   // 使用道具
      usePropDialog = new UseSuddenPropDialog();
      Bundle bundle = new Bundle();
      bundle.putParcelable("prop_info", propInfo);
      usePropDialog.setArguments(bundle);
      // Shown through the manager this fragment is attached to, so the confirm dialog sits beside
      // this one rather than inside it.
      usePropDialog.show(getFragmentManager(), "UseSuddenPropDialog");

    } else {
      // Listeners receive the raw option letter, "A" or "B".
      EventBus.getDefault().post(new LabelHolder(option));
      dismiss();
    }
  }

  //***************************************  subscriber   *********************************

  /** 完成使用道具 */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onUsePropEvent(EventMessage event) {
    // Other messages are ignored. The "C" label is posted only here, after the "useProp" message,
    // not when button C is pressed.
    if ("useProp".equals(event.getMessage())) {
      EventBus.getDefault().post(new LabelHolder("C"));
      dismiss();
    }
  }

  //***************************************  click  **************************************

  @OnClick({R.id.btn_option1, R.id.btn_option2, R.id.btn_option3})
  public void onClick(View view) {
    switch (view.getId()) {
      case R.id.btn_option1:
        handleOption("A");
        break;
      case R.id.btn_option2:
        handleOption("B");
        break;
      case R.id.btn_option3:
        handleOption("C");
        break;
    }
  }

}
