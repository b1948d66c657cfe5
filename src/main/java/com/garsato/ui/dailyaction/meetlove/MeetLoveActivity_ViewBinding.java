/*
 * Binds the views of MeetLoveActivity and routes its six tappable views to the activity's single
 * onClick. The constructor fills 22 fields. Two of them, the VIP image and the paid-card text,
 * also get click listeners. Four more views (back, to match, to profile, show rank) get only a
 * listener and no field. unbind reverses all of this, nulling every field and removing every
 * listener. After that the activity's view fields must not be used.
 */
package com.garsato.ui.dailyaction.meetlove;

import android.support.v4.widget.NestedScrollView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Unbinder;

import com.garsato.R;
import com.garsato.widget.AlwaysMarqueeTextView;
import com.garsato.widget.LoadingView;

import de.hdodenhof.circleimageview.CircleImageView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class MeetLoveActivity_ViewBinding implements Unbinder {
	private MeetLoveActivity target;
	/**
	 * Each of these six keeps a clickable view only so unbind can remove its listener later.
	 */
	private View vipImageView;
	private View payMeetCardView;
	private View backView;
	private View toMatchView;
	private View toProfileView;
	private View showRankView;

	public MeetLoveActivity_ViewBinding(final MeetLoveActivity target, View source) {
		this.target = target;
		// findRequiredViewAsType looks up the id in source and casts to the given class, failing
		// with a message naming the field if either step fails.
		target.mLoadingView = Utils.findRequiredViewAsType(source, R.id.loading_view, "field 'mLoadingView'", LoadingView.class);
		target.mMainView = Utils.findRequiredViewAsType(source, R.id.sv_main, "field 'mMainView'", NestedScrollView.class);
		View view;
		// The VIP image is both a field and a click source, so it is looked up once, cast into the
		// field, then given its listener.
		view = Utils.findRequiredView(source, R.id.meet_love_iv_vip, "field 'mVipImage' and method 'onClick'");
		target.mVipImage = Utils.castView(view, R.id.meet_love_iv_vip, "field 'mVipImage'", ImageView.class);
		this.vipImageView = view;
		// Every listener here forwards to the same target.onClick, which must tell the six sources
		// apart by view id.
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.onClick(v);
			}
		});
		// The free-card count is display only and gets no listener, unlike the paid card bound
		// next.
		target.mFreeMeetCard = Utils.findRequiredViewAsType(source, R.id.free_meet_card, "field 'mFreeMeetCard'", TextView.class);
		view = Utils.findRequiredView(source, R.id.pay_meet_card, "field 'mPayMeetCard' and method 'onClick'");
		target.mPayMeetCard = Utils.castView(view, R.id.pay_meet_card, "field 'mPayMeetCard'", TextView.class);
		this.payMeetCardView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.onClick(v);
			}
		});
		// The two marquee views use a custom TextView subclass; the cast fails if the layout uses
		// a different class.
		target.mMarqueeOne = Utils.findRequiredViewAsType(source, R.id.meet_love_marquee_one, "field 'mMarqueeOne'", AlwaysMarqueeTextView.class);
		target.mMarqueeTwo = Utils.findRequiredViewAsType(source, R.id.meet_love_marquee_two, "field 'mMarqueeTwo'", AlwaysMarqueeTextView.class);
		target.mMatchSex = Utils.findRequiredViewAsType(source, R.id.meet_love_match_sex, "field 'mMatchSex'", RadioGroup.class);
		target.mGenderImage = Utils.findRequiredViewAsType(source, R.id.meet_love_myinfo_iv_gender, "field 'mGenderImage'", ImageView.class);
		target.mGenderText = Utils.findRequiredViewAsType(source, R.id.meet_love_myinfo_tv_gender, "field 'mGenderText'", TextView.class);
		target.mAgeText = Utils.findRequiredViewAsType(source, R.id.meet_love_myinfo_tv_age, "field 'mAgeText'", TextView.class);
		target.mConstellationText = Utils.findRequiredViewAsType(source, R.id.meet_love_myinfo_tv_constellation, "field 'mConstellationText'", TextView.class);
		target.mLocationText = Utils.findRequiredViewAsType(source, R.id.tv_location, "field 'mLocationText'", TextView.class);
		// The ranking area is bound as three triples, each a left avatar, a right avatar and a
		// text, for first, second and third place.
		target.mFirstCivLeft = Utils.findRequiredViewAsType(source, R.id.rank_civ_1st_left, "field 'mFirstCivLeft'", CircleImageView.class);
		target.mFirstCivRight = Utils.findRequiredViewAsType(source, R.id.rank_civ_1st_right, "field 'mFirstCivRight'", CircleImageView.class);
		target.mFirstTv = Utils.findRequiredViewAsType(source, R.id.rank_tv_1st, "field 'mFirstTv'", TextView.class);
		target.mSecondCivLeft = Utils.findRequiredViewAsType(source, R.id.rank_civ_2st_left, "field 'mSecondCivLeft'", CircleImageView.class);
		target.mSecondCivRight = Utils.findRequiredViewAsType(source, R.id.rank_civ_2st_right, "field 'mSecondCivRight'", CircleImageView.class);
		target.mSecondTv = Utils.findRequiredViewAsType(source, R.id.rank_tv_2st, "field 'mSecondTv'", TextView.class);
		target.mThirdCivLeft = Utils.findRequiredViewAsType(source, R.id.rank_civ_3st_left, "field 'mThirdCivLeft'", CircleImageView.class);
		target.mThirdCivRight = Utils.findRequiredViewAsType(source, R.id.rank_civ_3st_right, "field 'mThirdCivRight'", CircleImageView.class);
		target.mThirdTv = Utils.findRequiredViewAsType(source, R.id.rank_tv_3st, "field 'mThirdTv'", TextView.class);
		// The back button is bound for its click only and has no field in the activity, so only
		// its listener is stored.
		view = Utils.findRequiredView(source, R.id.ib_back, "method 'onClick'");
		this.backView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.onClick(v);
			}
		});
		// Matching and profile buttons follow the same click-only pattern as back.
		view = Utils.findRequiredView(source, R.id.meet_love_btn_to_match, "method 'onClick'");
		this.toMatchView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.onClick(v);
			}
		});
		view = Utils.findRequiredView(source, R.id.meet_love_btn_to_profile, "method 'onClick'");
		this.toProfileView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.onClick(v);
			}
		});
		// The last click-only view; all four of these are released by nulling their stored
		// reference in unbind.
		view = Utils.findRequiredView(source, R.id.meet_love_show_rank, "method 'onClick'");
		this.showRankView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.onClick(v);
			}
		});
	}

	/**
	 * Clears the stored target first so a second call throws "Bindings already cleared." instead
	 * of repeating the work.
	 */
	public void unbind() {
		MeetLoveActivity target = this.target;
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		// The activity's fields are nulled in the same order they were bound.
		target.mLoadingView = null;
		target.mMainView = null;
		target.mVipImage = null;
		target.mFreeMeetCard = null;
		target.mPayMeetCard = null;
		target.mMarqueeOne = null;
		target.mMarqueeTwo = null;
		target.mMatchSex = null;
		target.mGenderImage = null;
		target.mGenderText = null;
		target.mAgeText = null;
		target.mConstellationText = null;
		target.mLocationText = null;
		target.mFirstCivLeft = null;
		target.mFirstCivRight = null;
		target.mFirstTv = null;
		target.mSecondCivLeft = null;
		target.mSecondCivRight = null;
		target.mSecondTv = null;
		target.mThirdCivLeft = null;
		target.mThirdCivRight = null;
		target.mThirdTv = null;

		// Each of the six stored views has its listener removed and its reference dropped, so no
		// listener keeps the activity reachable.
		vipImageView.setOnClickListener(null);
		vipImageView = null;
		payMeetCardView.setOnClickListener(null);
		payMeetCardView = null;
		backView.setOnClickListener(null);
		backView = null;
		toMatchView.setOnClickListener(null);
		toMatchView = null;
		toProfileView.setOnClickListener(null);
		toProfileView = null;
		showRankView.setOnClickListener(null);
		showRankView = null;
	}
}
