/*
 * A Dialog subclass with a nested Builder that gathers a message, button texts and listeners, then
 * builds the dialog in create() from the usernamedialog layout. create always applies
 * R.style.Theme_dialog and removes the title bar. It fills und_title with the message when one is
 * set, and wires und_submit to the positive listener with BUTTON_POSITIVE. The caller must show
 * the returned dialog and leaves dismissal to that listener.
 */
package com.garsato.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class UserNameDialog extends Dialog {
	/**
	 * The theme goes straight to Dialog. create() always passes R.style.Theme_dialog here.
	 */
	public UserNameDialog(Context context, int theme) {
		super(context, theme);
		ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(context, 0 == theme ? R.style.Theme_dialog : theme);
	}

	public UserNameDialog(Context context) {
		super(context);
	}

	public static class Builder {
		private Context context;
		private String title;
		private String message;
		private String positiveButtonText;
		private String negativeButtonText;
		DialogInterface.OnClickListener positiveButtonClickListener;
		private DialogInterface.OnClickListener negativeButtonClickListener;

		public Builder(Context context) {
			this.context = context;
		}

		/**
		 * Each setter returns this so calls can be chained.
		 */
		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setMessage(int messageInt) {
			// The resource must be plain text. getText returns a styled CharSequence for marked-up
			// strings, and this cast would then throw.
			this.message = (String) context.getText(messageInt);
			return this;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setTitle(int titleInt) {
			this.title = (String) context.getText(titleInt);
			return this;
		}
		
		public Builder setContentView(View v) {
			return this;
		}
		
		public Builder setPositiveButton(int string,DialogInterface.OnClickListener onClickListener) {
			// The same plain-text requirement applies to the button text resource.
			this.positiveButtonText = (String) context.getText(string);
			this.positiveButtonClickListener = onClickListener;
			return this;
		}
		
		public Builder setPositiveButton(String string,DialogInterface.OnClickListener onClickListener) {
			this.positiveButtonText = string;
			this.positiveButtonClickListener = onClickListener;
			return this;
		}
		
		public Builder setNegativeButton(int negativeButtonText,DialogInterface.OnClickListener onClickListener) {
			this.negativeButtonText = (String) context.getText(negativeButtonText);
			this.negativeButtonClickListener = onClickListener;
			return this;
		}
		
		public Builder setNegativeButton(String negativeButtonText,DialogInterface.OnClickListener onClickListener) {
			this.negativeButtonText = negativeButtonText;
			this.negativeButtonClickListener = onClickListener;
			return this;
		}
		
		public UserNameDialog create() {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final UserNameDialog dialog = new UserNameDialog(context, R.style.Theme_dialog);
			// The title feature must be dropped before any content is added to the dialog.
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			// Inflating with a null parent leaves sizing to the params given when the view is
			// attached.
			RelativeLayout layout = (RelativeLayout) inflater.inflate(R.layout.usernamedialog, null);
			dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			// set the message
			if (null != message) {
				TextView un_message = (TextView) layout.findViewById(R.id.und_title);
				un_message.setText(message);
				EditText text = (EditText) layout.findViewById(R.id.und_name);
			}
			// set the confirm button
			if (null != positiveButtonClickListener) {
				ImageButton un_confirm = (ImageButton) layout.findViewById(R.id.und_submit);
				un_confirm.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The listener receives the dialog itself, so it can dismiss it or look up
						// und_name through it.
						positiveButtonClickListener.onClick(dialog,DialogInterface.BUTTON_POSITIVE);
					}
				});
			}
			// This makes the inflated layout the dialog's window content before it is returned.
			dialog.setContentView(layout);
			return dialog;
		}

	}
}
