package com.garsato.activity.qixi;

import android.view.View;

import com.bigkoo.pickerview.listener.OnTimeSelectListener;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/** The picked birthday: shown, kept in the form's calendar, and its sign filled in. */
class BirthdaySelectListener implements OnTimeSelectListener {
    private final FirstActWriteInfoDialog dialog;

    BirthdaySelectListener(FirstActWriteInfoDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onTimeSelect(Date date, View v) {
        dialog.calendar.setTime(date);
        dialog.mTxtBirthday.setText(new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(date));
        dialog.mTxtXz.setText(FirstActWriteInfoDialog.getConstellation(dialog.calendar.get(Calendar.MONTH) + 1,
                dialog.calendar.get(Calendar.DAY_OF_MONTH)));
    }
}
