package com.garsato.widget;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.garsato.R;

/**
 * Two-button confirm dialog (title, message, negative and positive button) built through Builder;
 * its size is a share of the screen.
 */
public class ConfirmDialog extends Dialog {

    public interface ConfirmDialogListener {
        void onPositiveClick(View view);

        void onNegativeClick(View view);
    }

    public ConfirmDialog(Context context, int theme) {
        super(context, theme);
    }

    public void showDialog() {
        show();
    }

    public void dismissDialog() {
        if (isShowing()) {
            dismiss();
        }
    }

    public static class Builder {
        private Context context;
        private float heightScale = 0.25f;
        private float widthScale = 0.8f;
        private boolean cancelable = true;
        private boolean canceledOnTouchOutside = true;
        private boolean showNegative = true;
        private String title;
        private String message;
        private String negativeText;
        private String positiveText;
        private int titleColor;
        private int messageColor;
        private int negativeTextColor;
        private int positiveTextColor;
        private ConfirmDialogListener listener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setHeightScale(float heightScale) {
            this.heightScale = heightScale;
            return this;
        }

        public Builder setWidthScale(float widthScale) {
            this.widthScale = widthScale;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
            this.canceledOnTouchOutside = canceledOnTouchOutside;
            return this;
        }

        public Builder setShowNegative(boolean showNegative) {
            this.showNegative = showNegative;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setTitleColor(int colorRes) {
            this.titleColor = colorRes;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setMessageColor(int colorRes) {
            this.messageColor = colorRes;
            return this;
        }

        public Builder setNegativeText(String negativeText) {
            this.negativeText = negativeText;
            return this;
        }

        public Builder setNegativeTextColor(int colorRes) {
            this.negativeTextColor = colorRes;
            return this;
        }

        public Builder setPositiveText(String positiveText) {
            this.positiveText = positiveText;
            return this;
        }

        public Builder setPositiveTextColor(int colorRes) {
            this.positiveTextColor = colorRes;
            return this;
        }

        public Builder setListener(ConfirmDialogListener listener) {
            this.listener = listener;
            return this;
        }

        public ConfirmDialog build() {
            final ConfirmDialog dialog = new ConfirmDialog(context, R.style.CommonDialogStyle);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_confirm);
            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
            setText((TextView) dialog.findViewById(R.id.confirm_tv_title), title, titleColor);
            setText((TextView) dialog.findViewById(R.id.confirm_tv_message), message, messageColor);
            TextView negative = (TextView) dialog.findViewById(R.id.confirm_btn_negative);
            TextView positive = (TextView) dialog.findViewById(R.id.confirm_btn_positive);
            setText(negative, negativeText, negativeTextColor);
            setText(positive, positiveText, positiveTextColor);
            negative.setVisibility(showNegative ? View.VISIBLE : View.GONE);
            negative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onNegativeClick(v);
                    } else {
                        dialog.dismiss();
                    }
                }
            });
            positive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onPositiveClick(v);
                    } else {
                        dialog.dismiss();
                    }
                }
            });
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
            lp.width = (int) (dm.widthPixels * widthScale);
            lp.height = (int) (dm.heightPixels * heightScale);
            dialog.getWindow().setAttributes(lp);
            return dialog;
        }

        private void setText(TextView view, String text, int colorRes) {
            if (text != null) {
                view.setText(text);
            }
            if (colorRes != 0) {
                view.setTextColor(context.getResources().getColor(colorRes));
            }
        }
    }
}
