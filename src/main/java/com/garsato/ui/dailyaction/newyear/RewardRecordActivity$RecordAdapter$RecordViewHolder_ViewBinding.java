/*
 * Looks up the date, content and status text views of one reward-record row and stores them in a
 * RecordViewHolder. unbind clears them, and a second call throws. No click listeners are attached
 * here; the adapter sets the status click itself for each row.
 */
package com.garsato.ui.dailyaction.newyear;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import com.garsato.R;

import butterknife.internal.Utils;

public class RewardRecordActivity$RecordAdapter$RecordViewHolder_ViewBinding implements Unbinder {
  private RewardRecordActivity.RecordAdapter.RecordViewHolder target;

  public RewardRecordActivity$RecordAdapter$RecordViewHolder_ViewBinding(RewardRecordActivity.RecordAdapter.RecordViewHolder target, View source) {
    this.target = target;

    target.mTxtDate = Utils.findRequiredViewAsType(source, R.id.tv_date, "field 'mTxtDate'", TextView.class);
    target.mTxtContent = Utils.findRequiredViewAsType(source, R.id.tv_content, "field 'mTxtContent'", TextView.class);
    target.mTxtStatus = Utils.findRequiredViewAsType(source, R.id.tv_status, "field 'mTxtStatus'", TextView.class);
  }

  @Override
  public void unbind() {
    RewardRecordActivity.RecordAdapter.RecordViewHolder target = this.target;
    // A null target means unbind already ran once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTxtDate = null;
    target.mTxtContent = null;
    target.mTxtStatus = null;
  }
}
