/*
 * Builds a title-less dialog for composing a bottle, which switches between a voice panel and a
 * keyboard panel with a text field. The Builder collects listeners through chained setters.
 * create() then inflates the layout, wires the two toggle buttons and forwards send, close and
 * audio-touch events to those listeners, passing the dialog itself. Listeners are read only inside
 * create(), so every setter must be called before it.
 */
package com.garsato.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.garsato.activity.R;

public class AddBottleDialog extends Dialog {

	public AddBottleDialog(Context context, int theme) {
		super(context, theme);
	}

	public AddBottleDialog(Context context) {
		super(context);
	}

	/**
	 * Each setter returns the same instance. The three layout fields are filled by create() and
	 * read by the toggle handlers when clicked, not when the handlers are created.
	 */
	public static class Builder {
		Context cx;
		public DialogInterface.OnClickListener positiveButtonClickListener;
		public DialogInterface.OnClickListener negativeButtonClickListener;
		public View.OnTouchListener onTouchListener;
		public RelativeLayout voiceLayout;
		public RelativeLayout keyLayout;
		public RelativeLayout etLayout;

		public Builder(Context cx) {
			this.cx = cx;
		}


		public Builder setContentView(View v) {
			return this;
		}

		public Builder setPositiveButton(DialogInterface.OnClickListener listener) {
			this.positiveButtonClickListener = listener;
			return this;
		}

		public Builder setNegativeButton(DialogInterface.OnClickListener listener) {
			this.negativeButtonClickListener = listener;
			return this;
		}

		public Builder setOnAudioTouchListener(View.OnTouchListener listener) {
			this.onTouchListener = listener;
			return this;
		}

		public AddBottleDialog create() {
			LayoutInflater inflater = (LayoutInflater) cx
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Uses the default dialog theme. The no-title feature has to be requested before
			// addContentView, because the window refuses feature requests once content has been
			// added.
			final AddBottleDialog dialog = new AddBottleDialog(cx);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			RelativeLayout layout = (RelativeLayout) inflater.inflate(R.layout.add_bottle_layout, null);
			dialog.addContentView(layout, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

			voiceLayout = (RelativeLayout) layout
					.findViewById(R.id.add_bottom_v);
			keyLayout = (RelativeLayout) layout.findViewById(R.id.add_bottom_k);
			etLayout = (RelativeLayout) layout.findViewById(R.id.bottle_content);

			final EditText et = (EditText) layout
					.findViewById(R.id.sb_content);
			ImageButton toKeyboard = (ImageButton) layout.findViewById(R.id.to_keyboard);
			// Keyboard mode hides the voice panel and shows both the keyboard bar and the text
			// area. The toggles are mutually exclusive, so each handler sets all three
			// visibilities.
			toKeyboard.setOnClickListener(new android.view.View.OnClickListener() {

				@Override
				public void onClick(View v) {
					voiceLayout.setVisibility(View.GONE);
					keyLayout.setVisibility(View.VISIBLE);
					etLayout.setVisibility(View.VISIBLE);
				}
			});
			ImageButton toVoice = (ImageButton) layout.findViewById(R.id.to_voice);
			toVoice.setOnClickListener(new android.view.View.OnClickListener() {

				@Override
				public void onClick(View v) {
					InputMethodManager imm = (InputMethodManager) cx
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					// The soft keyboard is dismissed using the text field's window token before
					// the text area is hidden, so it does not stay open over the voice controls.
					imm.hideSoftInputFromWindow(et.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					voiceLayout.setVisibility(View.VISIBLE);
					keyLayout.setVisibility(View.GONE);
					etLayout.setVisibility(View.GONE);
				}
			});
			// The close and audio handlers are attached only inside this block. Without a positive
			// listener, none of the send, close or audio buttons respond.
			if (positiveButtonClickListener != null) {
				ImageButton comfirm = (ImageButton) layout
						.findViewById(R.id.bottle_send);
				comfirm.setOnClickListener(new android.view.View.OnClickListener() {

					@Override
					public void onClick(View v) {
						InputMethodManager imm = (InputMethodManager) cx
								.getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(et.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
						// The keyboard is hidden before the callback runs. The dialog is not
						// dismissed here, so the positive listener, which receives this dialog and
						// BUTTON_POSITIVE, decides whether it closes.
						positiveButtonClickListener.onClick(dialog,
								DialogInterface.BUTTON_POSITIVE);
					}
				});
				if (negativeButtonClickListener != null) {
					ImageButton cancel = (ImageButton) layout
							.findViewById(R.id.close_dialog);
					cancel.setOnClickListener(new android.view.View.OnClickListener() {

						@Override
						public void onClick(View v) {
							InputMethodManager imm = (InputMethodManager) cx
									.getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(et.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
							// Same pattern as send, with BUTTON_NEGATIVE; closing the dialog is
							// also left to the listener.
							negativeButtonClickListener.onClick(dialog,
									DialogInterface.BUTTON_NEGATIVE);
						}
					});
				}
				if (onTouchListener != null) {
					ImageButton audio = (ImageButton) layout
							.findViewById(R.id.bottle_audio);
					// Raw touch events go straight to the caller's listener, which handles press
					// and release itself.
					audio.setOnTouchListener(onTouchListener);
				}
			}
			return dialog;
		}
	}
}
