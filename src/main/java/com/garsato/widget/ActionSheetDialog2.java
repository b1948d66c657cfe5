/*
 * Builds a bottom action sheet from one of two known layouts and reports which action was tapped.
 * The constructor records the default display. inflateLayout inflates the chosen layout, wires its
 * buttons and creates the Dialog, and the chained setters then configure that Dialog.
 * inflateLayout must run before setCancelable, setCanceledOnTouchOutside or show, because the
 * dialog field stays null until then.
 */
package com.garsato.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

import com.garsato.activity.R;

public class ActionSheetDialog2 {

	/**
	 * Read only when a button is tapped, so it may be set before or after inflateLayout; when
	 * null, taps still dismiss the sheet but report nothing.
	 */
	private OnSheetItemClickListener itemClickListener;
	private Dialog dialog;
	private Display display;
    private Context context;
    
	public ActionSheetDialog2(Context context) {
		
        this.context = context;

        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Kept so inflateLayout can stretch the sheet to the full screen width.
        display = windowManager.getDefaultDisplay();
	}

	public ActionSheetDialog2 inflateLayout(int layoutRes) {
		LayoutInflater inflater = LayoutInflater.from(context);
	    View view = inflater.inflate(layoutRes, null);
	    // A minimum width equal to the display width makes the sheet span the screen even when its
	    // content is narrower.
	    view.setMinimumWidth(display.getWidth());
	    
	    // Only the two listed layouts get click handling, and any other layout is shown with no
	    // buttons wired. Action buttons report their index (0 for the two-button layout, 0 or 1
	    // for the three-button one), while cancel dismisses without calling the listener.
	    switch (layoutRes) {
		case R.layout.actionsheet_simple_2:
		    view.findViewById(R.id.as_simple_tv_sure).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (itemClickListener != null) {
							itemClickListener.onItemClick(0);
						}
						dialog.dismiss();
					}
				});
		    
		    view.findViewById(R.id.as_simple_tv_cancel).setOnClickListener(
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
			break;
		case R.layout.actionsheet_simple_3:
		    view.findViewById(R.id.as_simple_tv_action_0).setOnClickListener(
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							if (itemClickListener != null) {
								itemClickListener.onItemClick(0);
							}
							dialog.dismiss();
						}
					});
		    view.findViewById(R.id.as_simple_tv_action_1).setOnClickListener(
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							if (itemClickListener != null) {
								itemClickListener.onItemClick(1);
							}
							dialog.dismiss();
						}
					});
		    view.findViewById(R.id.as_simple_tv_cancel).setOnClickListener(
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
			break;
		default:
			break;
		}
	    
	    //初始化对话框
	    dialog = new Dialog(context, R.style.ActionSheetDialogStyle);
	    dialog.setContentView(view);
	    Window dialogWindow = dialog.getWindow();
	    // Anchoring to the bottom-start corner with zero x and y offsets, together with the
	    // full-width view, keeps the sheet flush along the bottom edge.
	    dialogWindow.setGravity(Gravity.START | Gravity.BOTTOM);
	    
	    LayoutParams lp = dialogWindow.getAttributes();
	    lp.x = 0;
	    lp.y = 0;
	    dialogWindow.setAttributes(lp);
	    return this;
	}
	
	public ActionSheetDialog2 setItemClickListener(
			OnSheetItemClickListener listener) {
		this.itemClickListener = listener;
		return this;
	}

	public ActionSheetDialog2 setCancelable(boolean flag) {
		dialog.setCancelable(flag);
		return this;
	}

	public void show() {
		dialog.show();
	}

	public ActionSheetDialog2 setCanceledOnTouchOutside(boolean flag) {
		dialog.setCanceledOnTouchOutside(flag);
		return this;
	}

	public interface OnSheetItemClickListener {
		public void onItemClick(int position);
	}
}
