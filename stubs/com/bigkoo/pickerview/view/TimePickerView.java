/* Stand-in for Android-PickerView (com.contrarywind:Android-PickerView, not on Maven Central): a dialog with a DatePicker whose "确定" button reports the chosen day. */
package com.bigkoo.pickerview.view;

import android.app.Dialog;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.bigkoo.pickerview.listener.OnTimeSelectListener;

import java.util.Calendar;

public class TimePickerView {
    private final Dialog dialog;
    private final boolean dialogMode;
    private final LinearLayout content;

    public TimePickerView(Context context, OnTimeSelectListener listener, Calendar start, Calendar end,
                          Calendar date, boolean dialogMode, int submitColor) {
        this.dialogMode = dialogMode;
        dialog = new Dialog(context);
        FrameLayout root = new FrameLayout(context);
        content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        DatePicker picker = new DatePicker(context);
        if (start != null) picker.setMinDate(start.getTimeInMillis());
        if (end != null) picker.setMaxDate(end.getTimeInMillis());
        Calendar shown = date != null ? date : Calendar.getInstance();
        picker.updateDate(shown.get(Calendar.YEAR), shown.get(Calendar.MONTH), shown.get(Calendar.DAY_OF_MONTH));
        Button submit = new Button(context);
        submit.setText("确定");
        submit.setTextColor(submitColor);
        submit.setOnClickListener(v -> {
            Calendar chosen = Calendar.getInstance();
            chosen.set(picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
            listener.onTimeSelect(chosen.getTime(), v);
            dialog.dismiss();
        });
        content.addView(picker);
        content.addView(submit);
        root.addView(content);
        dialog.setContentView(root);
    }

    public Dialog getDialog() {
        return dialogMode ? dialog : null;
    }

    public ViewGroup getDialogContainerLayout() {
        return content;
    }

    public void show() {
        dialog.show();
    }
}
