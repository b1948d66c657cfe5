/*
 * Builds a small, dimmed loading dialog with no title. Builder holds a context and optional button
 * texts set through chained setters, and create inflates the submit_loading layout into a
 * LoadingDialog themed with LoadingStyle, then fixes its window size and dim level before
 * returning it unshown.
 */
package com.garsato.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

public class LoadingDialog extends Dialog {
    public LoadingDialog(Context context, int theme) {
        super(context, theme);
        new ContextThemeWrapper(context,
                theme == 0 ? R.style.LoadingStyle : theme);
    }

    public LoadingDialog(Context context) {
        super(context);
    }

    /**
     * Helper class for creating a custom dialog
     */
    public static class Builder {
        private Context context;
        private Handler handler;
        private String positiveButtonText;
        private RelativeLayout layout;
        private String negativeButtonText;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setContentView(View v) {
            return this;
        }

        public Builder setPositiveButton(int positiveButtonText,
                                         DialogInterface.OnClickListener listener) {
            this.positiveButtonText = (String) context
                    .getText(positiveButtonText);
            this.positiveButtonClickListener = listener;
            return this;
        }

        public Builder setPositiveButton(String positiveButtonText,
                                         DialogInterface.OnClickListener listener) {
            this.positiveButtonText = positiveButtonText;
            this.positiveButtonClickListener = listener;
            return this;
        }

        public Builder setNegativeButton(int negativeButtonText,
                                         DialogInterface.OnClickListener listener) {
            this.negativeButtonText = (String) context
                    .getText(negativeButtonText);
            return this;
        }

        public Builder setNegativeButton(String negativeButtonText,
                                         DialogInterface.OnClickListener listener) {
            this.negativeButtonText = negativeButtonText;
            return this;
        }

        private DialogInterface.OnClickListener positiveButtonClickListener;

        private void getContent() {
        }

        public LoadingDialog create() {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final LoadingDialog dialog = new LoadingDialog(context,
                    R.style.LoadingStyle);
            // The no-title feature has to be requested before any content is added, since a window
            // rejects feature requests once content exists; keep this ahead of addContentView.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            layout = (RelativeLayout) inflater.inflate(
                    R.layout.submit_loading, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    100, 100));
            dialog.setCanceledOnTouchOutside(true);
            // setContentView swaps in the same inflated layout, so the 100 by 100 params passed
            // just above no longer apply.
            dialog.setContentView(layout);
            getContent();
            WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
            // Width and height are raw pixels, not density-independent units, so the box covers
            // less of a denser screen; dimAmount 0.6 sets how dark the area behind it gets when
            // dimming applies.
            lp.width = 200;
            lp.height = 200;
            lp.dimAmount = 0.6f;
            dialog.getWindow().setAttributes(lp);
            return dialog;
        }

    }
}
