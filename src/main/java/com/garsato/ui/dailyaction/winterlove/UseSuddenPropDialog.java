package com.garsato.ui.dailyaction.winterlove;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garsato.R;
import com.garsato.bean.dailyaction.winterlove.EnterActionBean;

import org.greenrobot.eventbus.EventBus;

import unnamed.BaseDialogFragment;
import unnamed.EventMessage;
import unnamed.ToastUtils;

/**
 * Confirms option C of a sudden event: shows the item it uses and how many the user owns. Use
 * posts "useProp" (SuddenDialog then reports "C"); with none owned it only says so.
 */
public class UseSuddenPropDialog extends BaseDialogFragment {

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.winter_love_use_sudden_prop_dialog_layout, container, false);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    EnterActionBean.SuddenBean.ItemBean prop = getArguments().getParcelable("prop_info");
    ((ImageView) view.findViewById(R.id.iv_prop)).setImageResource(WinterLoveItemNames.propIcons[prop.getId()]);
    ((TextView) view.findViewById(R.id.tv_name)).setText(prop.getName());
    ((TextView) view.findViewById(R.id.tv_owed_count)).setText(String.valueOf(prop.getNum()));
    view.findViewById(R.id.ib_close).setOnClickListener(v -> dismiss());
    view.findViewById(R.id.btn_use).setOnClickListener(v -> {
      if (prop.getNum() <= 0) {
        ToastUtils.showToast(prop.getName() + "数量不足");
        return;
      }
      EventBus.getDefault().post(new EventMessage("useProp"));
      dismiss();
    });
  }
}
