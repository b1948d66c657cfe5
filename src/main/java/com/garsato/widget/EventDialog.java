package com.garsato.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.garsato.R;
import com.garsato.util.CommonUtils;

/**
 * The small dialogs of the event screens (Euro travel, postcards, gold egg, answer match): a
 * title, a message, a row of pictures and up to three buttons. A button calls onButton with its
 * index; by default it closes the dialog.
 */
public class EventDialog extends Dialog {
    private static final int[] BUTTONS = {R.id.event_dialog_btn_1, R.id.event_dialog_btn_2, R.id.event_dialog_btn_3};

    public EventDialog(Context context, String title, CharSequence message, String... buttons) {
        super(context, R.style.CommonDialogStyle);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_event);
        TextView titleView = (TextView) findViewById(R.id.event_dialog_title);
        titleView.setText(title);
        titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        ((TextView) findViewById(R.id.event_dialog_message)).setText(message);
        for (int i = 0; i < BUTTONS.length; i++) {
            Button button = (Button) findViewById(BUTTONS[i]);
            if (i < buttons.length) {
                final int index = i;
                button.setText(buttons[i]);
                button.setOnClickListener(v -> onButton(index));
            } else {
                button.setVisibility(View.GONE);
            }
        }
    }

    /** Adds a picture loaded from url to the picture row. */
    protected void addImage(String url, int sizeDp) {
        ImageView image = new ImageView(getContext());
        int size = CommonUtils.dpToPx(getContext(), sizeDp);
        ((LinearLayout) findViewById(R.id.event_dialog_images)).addView(image, new LinearLayout.LayoutParams(size, size));
        Glide.with(getContext()).load(url).into(image);
    }

    protected void onButton(int index) {
        dismiss();
    }
}
