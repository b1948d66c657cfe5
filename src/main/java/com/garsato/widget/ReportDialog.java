/*
 * Builds a report dialog with three checkboxes and confirm and cancel buttons, leaving all
 * behavior to click listeners supplied by the caller. Listeners must be set on ReportDialogBuilder
 * before create(), which inflates the layout and attaches them. The views are public fields filled
 * in by create(), so callers read checkbox states from the builder afterwards.
 */
package com.garsato.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;

import com.garsato.activity.R;

@SuppressWarnings("deprecation")
public class ReportDialog extends Dialog {

	public ReportDialog(Context context, int theme) {
		super(context, theme);
	}

	public static class ReportDialogBuilder {
		public Context context;
		public ReportDialog dialog;
		public FrameLayout contentLayout;
		public Button confirmButton;
		public CheckBox selection1Box;
		public CheckBox selection2Box;
		public CheckBox selection3Box;
		public Button cancelButton;
		private View.OnClickListener confirmListener;
		private View.OnClickListener selectionListener;
		private View.OnClickListener cancelListener;

		public ReportDialogBuilder(Context context) {
			this.context = context;
		}

		public ReportDialogBuilder setConfirmListener(
				View.OnClickListener confirmListener) {
			this.confirmListener = confirmListener;
			return this;
		}

		public ReportDialog create() {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			dialog = new ReportDialog(context, R.style.Theme_dialog);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			contentLayout = (FrameLayout) inflater.inflate(
					R.layout.dialog_report, null);
			// Full width, with height wrapped to the content.
			dialog.addContentView(contentLayout, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			// Both the back key and outside taps cancel the dialog.
			dialog.setCancelable(true);
			dialog.setCanceledOnTouchOutside(true);

			confirmButton = (Button) contentLayout
					.findViewById(R.id.report_dialog_btn);
			cancelButton = (Button) contentLayout
					.findViewById(R.id.report_dialog_btn_cancel);
			// An unset listener is passed as null, which leaves that button without a handler.
			// Nothing here dismisses the dialog on confirm or cancel.
			confirmButton.setOnClickListener(confirmListener);
			cancelButton.setOnClickListener(cancelListener);

			selection1Box = (CheckBox) contentLayout
					.findViewById(R.id.report_cb_selection_1);
			selection2Box = (CheckBox) contentLayout
					.findViewById(R.id.report_cb_selection_2);
			selection3Box = (CheckBox) contentLayout
					.findViewById(R.id.report_cb_selection_3);

			// One listener is shared by all three boxes; it can tell them apart by the clicked
			// view's id.
			selection1Box.setOnClickListener(selectionListener);
			selection2Box.setOnClickListener(selectionListener);
			selection3Box.setOnClickListener(selectionListener);

			dialog.setContentView(contentLayout);
			return dialog;
		}

		public ReportDialogBuilder setCancelListener(
				View.OnClickListener cancelListener) {
			this.cancelListener = cancelListener;
			return this;
		}

		public ReportDialogBuilder setSelectionListener(
				View.OnClickListener selectionListener) {
			this.selectionListener = selectionListener;
			return this;
		}
	}

}
