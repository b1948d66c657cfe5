/*
 * Builds a bottom-anchored action sheet dialog from one of two layouts and reports which action
 * was tapped through OnActionClickListener. setLayout must run first, because it creates the
 * Dialog that setCancelable, setCanceledOnTouchOutside and show all use. The listener is read only
 * when a button is tapped, so it can be set before or after setLayout.
 */
package com.garsato.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.garsato.R;

public class ActionSheet {

    private Context context;
    private Dialog dialog;
    /**
     * Default display, read once in the constructor; its width becomes the sheet's minimum width
     * in setLayout.
     */
    private Display display;

    private OnActionClickListener listener;

    public ActionSheet(Context context) {
        this.context = context;
        WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();
    }

    public ActionSheet setLayout(int layoutId) {

        View view = LayoutInflater.from(context).inflate(layoutId, null);
        // 调整dialog背景大小
        view.setMinimumWidth(display.getWidth());

        // Only these two layout ids get click handlers; any other layout is shown with no buttons
        // wired. The handlers read the dialog field when tapped, so it is assigned below before
        // any click can happen.
        switch (layoutId) {

            case R.layout.actionsheet_simple_2:

                view.findViewById(R.id.as_simple_tv_sure).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            // The two-button layout's confirm button reports 0, while the
                            // three-button layout's first action reports 1. Cancel buttons dismiss
                            // without calling the listener.
                            listener.onClick(0);
                        }
                        dialog.dismiss();
                    }
                });

                view.findViewById(R.id.as_simple_tv_cancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                break;

            case R.layout.actionsheet_simple_3:

                view.findViewById(R.id.as_simple_tv_action_1).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onClick(1);
                        }
                        dialog.dismiss();
                    }
                });

                view.findViewById(R.id.as_simple_tv_cancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                break;
        }

        dialog = new Dialog(context, R.style.ActionSheetDialogStyle);
        dialog.setContentView(view);
        Window dialogWindow = dialog.getWindow();
        // Bottom-start gravity with x and y of 0 pins the window to the bottom-left corner, and
        // the minimum width set above stretches the sheet across the display.
        dialogWindow.setGravity(Gravity.START | Gravity.BOTTOM);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.x = 0; // 新位置X坐标
        lp.y = 0; // 新位置Y坐标
        dialogWindow.setAttributes(lp);

        return this;
    }

    public ActionSheet setCancelable(boolean cancel) {
        dialog.setCancelable(cancel);
        return this;
    }

    public ActionSheet setCanceledOnTouchOutside(boolean outside) {
        dialog.setCanceledOnTouchOutside(outside);
        return this;
    }

    public ActionSheet setOnActionClickListener(OnActionClickListener l) {
        listener = l;
        return this;
    }

    public void show() {
        dialog.show();
    }

    public interface OnActionClickListener {
        void onClick(int which);
    }

}
