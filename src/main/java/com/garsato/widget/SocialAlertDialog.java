/*
 * Builds a titleless confirm/cancel alert from a custom layout. Callers set the message and
 * buttons on Builder, then create inflates the layout and fills in the message. It also binds each
 * button that has a listener, so a tap calls that listener with the dialog and BUTTON_POSITIVE or
 * BUTTON_NEGATIVE. Clicks do not dismiss the dialog by themselves; the listener receives the
 * dialog so it can do so.
 */
package com.garsato.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garsato.activity.R;

public class SocialAlertDialog extends Dialog {

	/**
	 * theme selects the dialog style; create always passes R.style.Theme_dialog.
	 */
	public SocialAlertDialog(Context context, int theme) {
		super(context, theme);
		new ContextThemeWrapper(context, theme == 0 ? R.style.Theme_dialog : theme);
	}

	public static class Builder {
		private Context context;
		private String title;
		private String message;
		private String confirmText;
		private String cancelText;
		private DialogInterface.OnClickListener confirmListener;
		private DialogInterface.OnClickListener cancelListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setConfirmButton(String text,
				DialogInterface.OnClickListener listener) {
			this.confirmText = text;
			this.confirmListener = listener;
			return this;
		}

		public Builder setCancelButton(String text,
				DialogInterface.OnClickListener listener) {
			this.cancelText = text;
			this.cancelListener = listener;
			return this;
		}

		public SocialAlertDialog create() {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final SocialAlertDialog dialog = new SocialAlertDialog(context, R.style.Theme_dialog);
			// requestWindowFeature has to be called before any content is added, which is why it
			// comes ahead of addContentView and setContentView.
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			LinearLayout layout = (LinearLayout) inflater.inflate(
					R.layout.soicla_alert_dialog, null);
			dialog.addContentView(layout, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, 250));
			
			if (title != null) {
			}
			
			if (message != null) {
				((TextView) layout.findViewById(R.id.social_alert_message))
						.setText(message);
			}

			// A button is configured only when its listener is non-null; otherwise it keeps the
			// layout's own text and has no click handler. The text is applied only together with a
			// listener, so a null text paired with a listener leaves the label empty.
			if (confirmListener != null) {
				TextView tv_c = (TextView) layout.findViewById(R.id.social_alert_confirm);
				tv_c.setText(confirmText);
				tv_c.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								confirmListener.onClick(dialog,
										DialogInterface.BUTTON_POSITIVE);
							}
						});
			}
			
			if (cancelListener != null) {
				TextView tv_c = (TextView) layout.findViewById(R.id.social_alert_cancel);
				tv_c.setText(cancelText);
				tv_c.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								cancelListener.onClick(dialog,
										DialogInterface.BUTTON_NEGATIVE);
							}
						});
			}

			dialog.setContentView(layout);

			return dialog;
		}
	}
}
