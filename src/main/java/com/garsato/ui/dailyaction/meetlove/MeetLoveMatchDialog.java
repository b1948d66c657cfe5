/*
 * Shows a "matched" dialog with the other user's avatar and nickname on the left and the current
 * user's on the right, all read from the fragment arguments. The gift and message buttons both go
 * through two checks before opening a chat. The first is a stored switch in the "robot_talk"
 * preferences. The second is a server ban lookup. Only when both pass does openChat write the chat
 * partner to the "social_sp" preferences. It then switches the index activity to its social chat
 * tab, posts an event, dismisses and finishes the host activity. Pending network work is cancelled
 * in onDestroy.
 */
package com.garsato.ui.dailyaction.meetlove;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.garsato.GarsatoApplication;
import com.garsato.R;
import com.garsato.bean.pub.BannedInfoBean;
import com.garsato.ui.homepage.BannedDialog;

import de.hdodenhof.circleimageview.CircleImageView;

import org.greenrobot.eventbus.EventBus;

import unnamed.ActionEntryEvent;
import unnamed.ApiParams;
import unnamed.BaseDialogFragment;
import unnamed.BaseEntityObserver;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;
import unnamed.RetrofitFactory;
import unnamed.ToastUtils;

public class MeetLoveMatchDialog extends BaseDialogFragment {
	@BindView(R.id.match_civ_left)
	CircleImageView mMatchCivLeft;
	@BindView(R.id.match_tv_left)
	TextView mMatchTvLeft;
	@BindView(R.id.match_civ_right)
	CircleImageView mMatchCivRight;
	@BindView(R.id.match_tv_right)
	TextView mMatchTvRight;
	private Activity activity;
	/**
	 * The "social_sp" preferences, where openChat writes the chat partner; set only when an
	 * activity is available.
	 */
	private SharedPreferences preferences;
	private View rootView;
	private String opHeadshow;
	private String opNick;
	private String myHeadshow;
	private String myNick;
	/**
	 * Both ints default to 0 when the argument is absent, as Bundle.getInt returns 0 for a missing
	 * key.
	 */
	private int userId;
	private int isVip;
	/**
	 * Holds the ban-check subscription so onDestroy can cancel it.
	 */
	private final CompositeDisposable disposables = new CompositeDisposable();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.meet_love_match_dialog, container, false);
		ButterKnife.bind(this, rootView);
		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Arguments must be read first, because loadAvatars uses the fields initArguments fills.
		initArguments();
		loadAvatars();
	}

	private void initArguments() {
		activity = getActivity();
		if (activity != null) preferences = activity.getSharedPreferences("social_sp", Context.MODE_PRIVATE);
		Bundle args = getArguments();
		if (args != null) {
			opHeadshow = args.getString("opHeadshow");
			opNick = args.getString("opNick");
			myHeadshow = args.getString("myHeadshow");
			myNick = args.getString("myNick");
			userId = args.getInt("userId");
			isVip = args.getInt("isVip");
		}
	}

	private void loadAvatars() {
		// The other user goes on the left and the current user on the right.
		Glide.with(activity).load(opHeadshow).into(mMatchCivLeft);
		mMatchTvLeft.setText(opNick);
		Glide.with(activity).load(myHeadshow).into(mMatchCivRight);
		mMatchTvRight.setText(myNick);
	}

	@OnClick({R.id.ib_close, R.id.meet_love_to_send_gift, R.id.meet_love_to_send_message})
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ib_close:
				dismiss();
				break;
			case R.id.meet_love_to_send_gift:
				// The boolean is carried through both checks to openChat, where true also sets the
				// send_gift flag.
				checkChatPermission(true);
				break;
			case R.id.meet_love_to_send_message:
				checkChatPermission(false);
				break;
			default:
				break;
		}
	}

	private void checkChatPermission(boolean open) {
		SharedPreferences sp = activity.getSharedPreferences("robot_talk", Context.MODE_PRIVATE);
		// A missing can_visit key counts as 0, so chat stays blocked until a nonzero value has
		// been stored.
		int can_visit = sp.getInt("can_visit", 0);
		// The stored block message is shown if present, otherwise the built-in default text.
		String msg = sp.getString("block_toast", "爱聊维护中");
		if (can_visit == 0) {
			ToastUtils.showToast(msg);
		} else {
			checkBanAndOpenChat(open);
		}
	}

	/**
	 * Asks the server for the current user's ban state. It runs on the io scheduler and delivers
	 * the result on the main thread, because the result may show a dialog.
	 */
	private void checkBanAndOpenChat(boolean open) {
		RetrofitFactory.getInstance()
			.getApi()
			.getBanInfo(ApiParams.bannedInfoParams())
			.subscribeOn(Schedulers.io())
			.observeOn(AndroidSchedulers.mainThread())
			.doOnSubscribe(disposables::add)
			.subscribe(new BaseEntityObserver<BannedInfoBean>() {
				@Override
				protected void onSuccess(BannedInfoBean bean) {
					int ban_day = bean.getBan_day();
					// A nonzero ban_day blocks the chat: for 3 days the BannedDialog gets
					// banned_days 3 and the unlock time, and openChat is not called.
					if (ban_day != 0) {
						BannedDialog bannedDialog = new BannedDialog();
						Bundle args = new Bundle();
						args.putInt("banned_days", ban_day);
						args.putLong("unlock_time", bean.getBlocktime());
						bannedDialog.setArguments(args);
						bannedDialog.show(getFragmentManager(), "BannedDialog");
					} else {
						openChat(open);
					}
				}
			});
	}

	private void openChat(boolean open) {
		// These keys describe the chat partner for the chat screen. apply updates the in-memory
		// values before the tab is selected below and writes them to disk in the background.
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("social_chat_opuserid", String.valueOf(userId));
		editor.putString("social_chat_opusernick", opNick);
		editor.putString("social_chat_opuserremark", "");
		editor.putInt("social_chat_opuseroverhead", 0);
		editor.putString("social_chat_opuserhead", opHeadshow);
		editor.putInt("social_chat_refresh", 1);
		editor.putInt("last_page", 4);
		editor.putInt("social_chat_opisvip", isVip);
		// With open false the send_gift key is left as it is rather than set to false.
		if (open) editor.putBoolean("send_gift", true);
		editor.apply();
		((GarsatoApplication) activity.getApplication()).getIndexActivity().selectSocialChatTab();
		// After the event is posted, this dialog is dismissed and its host activity finished,
		// returning to the index activity that now shows the chat tab.
		EventBus.getDefault().post(new ActionEntryEvent("ActionEntry dismiss"));
		dismiss();
		activity.finish();
	}

	@Override
	public void onDestroy() {
		// Cancels a pending ban check so its callback cannot show a dialog or finish the activity
		// after this fragment is destroyed.
		disposables.clear();
		super.onDestroy();
	}
}
