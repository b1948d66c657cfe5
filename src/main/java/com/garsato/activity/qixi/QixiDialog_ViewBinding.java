/*
 * Assigns QixiDialog's three activity buttons and its close icon from the inflated view, with
 * findRequiredViewAsType checking each id and view type. unbind drops the target reference first
 * and then clears all four fields.
 */
package com.garsato.activity.qixi;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import butterknife.Unbinder;

import com.garsato.activity.R;

import butterknife.internal.Utils;

public class QixiDialog_ViewBinding implements Unbinder {
	private QixiDialog target;

	public QixiDialog_ViewBinding(QixiDialog target, View source) {
		this.target = target;

		target.mBtnFirst = Utils.findRequiredViewAsType(source, R.id.btn_first_activity, "field 'mBtnFirst'", Button.class);
		target.mBtnSecond = Utils.findRequiredViewAsType(source, R.id.btn_second_activity, "field 'mBtnSecond'", Button.class);
		target.mBtnThird = Utils.findRequiredViewAsType(source, R.id.btn_third_activity, "field 'mBtnThird'", Button.class);
		target.mImgClose = Utils.findRequiredViewAsType(source, R.id.iv_close, "field 'mImgClose'", ImageView.class);
	}

	@Override
	public void unbind() {
		QixiDialog target = this.target;
		// The target is copied to a local variable before the field is nulled, so its views can
		// still be cleared afterwards.
		this.target = null;
		target.mBtnFirst = null;
		target.mBtnSecond = null;
		target.mBtnThird = null;
		target.mImgClose = null;
	}

}
