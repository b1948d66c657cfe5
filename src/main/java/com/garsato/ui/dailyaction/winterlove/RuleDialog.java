/*
 * Shows rule text passed in the "rule" argument, in a dialog with a close button. onViewCreated
 * binds the views, reads the argument and then fills the text view, so the bound fields exist
 * before setupViews touches them.
 */
package com.garsato.ui.dailyaction.winterlove;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.garsato.R;

import unnamed.BaseDialogFragment;

public class RuleDialog extends BaseDialogFragment {

  //*************************************   views   **************************************

  @BindView(R.id.v_divider_line)
  View mViewLine;
  @BindView(R.id.tv_rule)
  TextView mTxtRule;

  //*************************************   fields   **************************************

  String ruleText;

  /** 将 layout 解析成 View
   *  可以在此方法中进行 view 的初始化操作 */
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.winter_love_story_rule_dialog_layout, container, false);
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

  //***************************************   normal   ************************************

  /** 加载数据 */
  private void loadArguments() {
    // Without arguments, ruleText stays null and the rule text view is left empty.
    if (getArguments() != null) {
      ruleText = getArguments().getString("rule");
    }
  }

  /** 初始化 views */
  private void setupViews() {
    mViewLine.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    mTxtRule.setText(ruleText);
  }

  //***************************************  click  **************************************

  @OnClick(R.id.ib_close)
  public void onClick(View view) {
    // ib_close is the only id wired to this method, so every call closes the dialog; the single
    // case needs no break because nothing follows it.
    switch (view.getId()) {
      case R.id.ib_close:
        dismiss();
    }
  }
}
