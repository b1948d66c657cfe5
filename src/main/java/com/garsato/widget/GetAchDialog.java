/*
 * Shows an "achievement earned" dialog with a title, an abbreviation, intro text and a badge
 * image. The badge comes from a special item, a bundled drawable or a server URL. The Builder
 * stores values through chained setters, and create() inflates the layout, fills the views and
 * wires the two buttons. When the builder was given an index activity, the check button finishes
 * certain screens and opens the achievement list. The dialog cannot be cancelled, so its two
 * buttons are the only way to close it.
 */
package com.garsato.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garsato.ui.menu.AboutActivity;
import com.garsato.ui.account.AccountActivity;
import com.garsato.ui.AchievementActivity;
import com.garsato.ui.IndexActivity;
import com.garsato.GarsatoApplication;
import com.garsato.activity.R;
import com.garsato.ui.menu.SettingActivity;
import com.garsato.ui.WebActivity;
import com.squareup.picasso.Picasso;

@SuppressLint("HandlerLeak")
public class GetAchDialog extends Dialog {
	public GetAchDialog(Context context) {
		super(context);
	}

	public GetAchDialog(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder {
		private Context context;
		/**
		 * activity is the launching screen passed to the two-argument constructor. act is reused
		 * by the check handler to hold whatever the application's getActivity() returns.
		 */
		Activity activity,act;
		private String ach;
		private String abbr;
		private String intro;
		private String item;
		private int color;
		private TextView tv_ach, tv_abbr, tv_intro;
		private ImageView iv_badge;
		private ImageButton ib_check, ib_close;
		private RelativeLayout layout;
		/**
		 * Kept on the builder so the click handlers can dismiss the most recently built dialog.
		 */
		GetAchDialog dialog;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder(Context context, Activity activity) {
			this.context = context;
			this.activity = activity;
		}

		public Builder setItem(String item) {
			this.item = item;
			return this;
		}

		public Builder setAch(String info) {
			this.ach = info;
			return this;
		}

		public Builder setAbbr(String info) {
			this.abbr = info;
			return this;
		}

		/**
		 * Zero-based badge index: 0 to 7 selects a bundled drawable, and 8 or more triggers a
		 * remote image.
		 */
		public Builder setColor(int info) {
			this.color = info;
			return this;
		}

		public Builder setIntro(String info) {
			this.intro = info;
			return this;
		}

		public GetAchDialog create() {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Styled with Theme_dialog. The no-title feature is requested before content is added,
			// which the window requires.
			dialog = new GetAchDialog(context, R.style.Theme_dialog);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			layout = (RelativeLayout) inflater.inflate(R.layout.dialog_getach,
					null);
			dialog.addContentView(layout, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

			tv_ach = (TextView) layout.findViewById(R.id.getach_tv_ach);
			tv_abbr = (TextView) layout.findViewById(R.id.getach_tv_abbr);
			iv_badge = (ImageView) layout.findViewById(R.id.getach_iv_badge);
			tv_intro = (TextView) layout.findViewById(R.id.getach_tv_intro);
			ib_check = (ImageButton) layout.findViewById(R.id.getach_ib_check);
			ib_close = (ImageButton) layout.findViewById(R.id.getach_ib_close);

			tv_ach.setText(ach);
			tv_abbr.setText(abbr);

			// The christmas item takes precedence over the colour. Otherwise, with 8 bundled
			// badges, color 8 gives num 9 and loads iv_badge_9_large.png remotely, while color 3
			// shows the fourth bundled drawable.
			if ("christmas".equals(item)) {
				iv_badge.setImageResource(R.drawable.iv_badge_9_large);
			} else if (color + 1 > BADGE_COLOR.length) {
				// badges beyond the bundled ones are loaded from the server
				int num = color + 1;
				String url = "http://cdn.example/img/badge/iv_badge_" + num
						+ "_large.png";
				// Only exceptions thrown directly by the load call reach this fallback to the
				// first bundled badge.
				try {
					Picasso.with(context).load(url).into(iv_badge);
				} catch (Exception e) {
					iv_badge.setImageResource(BADGE_COLOR[0]);
				}
			} else {
				iv_badge.setImageResource(BADGE_COLOR[color]);
			}
			tv_intro.setText(intro);
			// The handler always dismisses first, then acts further only when the builder holds an
			// IndexActivity instance. For other callers, or the one-argument constructor, the
			// button just closes the dialog.
			ib_check.setOnClickListener(new android.view.View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
					if (activity != null && activity.getClass().equals(IndexActivity.class)) {
						// A settings, account, about or web screen returned by the application is
						// finished before the achievement screen is started from the index
						// activity.
						act = GarsatoApplication.getInstance().getActivity();
						if (act instanceof SettingActivity) {
							act.finish();
						} else if (act instanceof AccountActivity) {
							act.finish();
						} else if (act instanceof AboutActivity) {
							act.finish();
						} else if (act instanceof WebActivity) {
							act.finish();
							// 500 ms after a web screen is finished, the application's current
							// activity is read again and finished if it is an about screen. This
							// covers an about screen that lay beneath the web screen.
							new Handler().postDelayed(new Runnable() {

								@Override
								public void run() {
									act = GarsatoApplication.getInstance()
											.getActivity();
									Log.e("TEST", "GetAchDialog->activity:"
											+ act.toString());
									if (act instanceof AboutActivity) {
										act.finish();
									}
								}
							}, 500);
						}
						// Runs for every IndexActivity caller, whichever screen, if any, was
						// finished above.
						activity.startActivity(new Intent(activity, AchievementActivity.class));
					}

				}
			});

			ib_close.setOnClickListener(new android.view.View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			// Back presses and outside touches do not close the dialog; only the check and close
			// buttons dismiss it.
			dialog.setCancelable(false);
			return dialog;
		}

	}

	/**
	 * Eight bundled badge drawables indexed by color. The array's length sets the index at which
	 * remote loading begins.
	 */
	public static final int[] BADGE_COLOR = { R.drawable.iv_badge_1_large,
			R.drawable.iv_badge_2_large, R.drawable.iv_badge_3_large,
			R.drawable.iv_badge_4_large, R.drawable.iv_badge_5_large,
			R.drawable.iv_badge_6_large, R.drawable.iv_badge_7_large,
			R.drawable.iv_badge_8_large };
}
