/*
 * Binds the match dialog's two avatars and two nickname texts. It routes taps on close, send gift
 * and send message to the dialog's onClick. The three tappable views get only listeners and no
 * fields, so they are stored here for unbind. unbind nulls the four fields and removes all three
 * listeners, and throws if called again.
 */
package com.garsato.ui.dailyaction.meetlove;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import com.garsato.R;

import de.hdodenhof.circleimageview.CircleImageView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class MeetLoveMatchDialog_ViewBinding implements Unbinder {
	private MeetLoveMatchDialog target;
	private View closeView;
	private View sendGiftView;
	private View sendMessageView;

	public MeetLoveMatchDialog_ViewBinding(final MeetLoveMatchDialog target, View source) {
		this.target = target;
		// Each lookup fails at bind time if the layout lacks the id or the view is not of the
		// given type.
		target.mMatchCivLeft = Utils.findRequiredViewAsType(source, R.id.match_civ_left, "field 'mMatchCivLeft'", CircleImageView.class);
		target.mMatchTvLeft = Utils.findRequiredViewAsType(source, R.id.match_tv_left, "field 'mMatchTvLeft'", TextView.class);
		target.mMatchCivRight = Utils.findRequiredViewAsType(source, R.id.match_civ_right, "field 'mMatchCivRight'", CircleImageView.class);
		target.mMatchTvRight = Utils.findRequiredViewAsType(source, R.id.match_tv_right, "field 'mMatchTvRight'", TextView.class);
		View view;
		// Close is bound for its click only; the dialog has no field for it.
		view = Utils.findRequiredView(source, R.id.ib_close, "method 'onClick'");
		this.closeView = view;
		// Every listener forwards to the same onClick, which picks the action by view id.
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.onClick(v);
			}
		});
		// Gift and message taps both reach onClick, which passes true or false to the chat check.
		view = Utils.findRequiredView(source, R.id.meet_love_to_send_gift, "method 'onClick'");
		this.sendGiftView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.onClick(v);
			}
		});
		view = Utils.findRequiredView(source, R.id.meet_love_to_send_message, "method 'onClick'");
		this.sendMessageView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.onClick(v);
			}
		});
	}

	public void unbind() {
		MeetLoveMatchDialog target = this.target;
		// The target is cleared first, which is how a repeated unbind is detected and rejected.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.mMatchCivLeft = null;
		target.mMatchTvLeft = null;
		target.mMatchCivRight = null;
		target.mMatchTvRight = null;

		// Removing the listeners drops the last references from these views back to the dialog.
		closeView.setOnClickListener(null);
		closeView = null;
		sendGiftView.setOnClickListener(null);
		sendGiftView = null;
		sendMessageView.setOnClickListener(null);
		sendMessageView = null;
	}
}
