/*
 * Assigns LoverModeDialog's unlock button and close icon from the inflated view, with
 * findRequiredViewAsType checking each id and type. unbind clears both fields and the target
 * reference.
 */
package com.garsato.activity.qixi;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import butterknife.Unbinder;

import com.garsato.activity.R;

import butterknife.internal.Utils;

public class LoverModeDialog_ViewBinding implements Unbinder {
	private LoverModeDialog target;

	public LoverModeDialog_ViewBinding(LoverModeDialog target, View source) {
		this.target = target;

		target.mBtnUnlock = Utils.findRequiredViewAsType(source, R.id.btn_unlock, "field 'mBtnUnlock'", Button.class);
		target.mImgClose = Utils.findRequiredViewAsType(source, R.id.iv_close, "field 'mImgClose'", ImageView.class);
	}

	@Override
	public void unbind() {
		LoverModeDialog target = this.target;
		this.target = null;
		target.mBtnUnlock = null;
		target.mImgClose = null;
	}

}
