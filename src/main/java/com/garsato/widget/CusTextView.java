package com.garsato.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Text view of the chat bubbles; the bubble layouts inflate it and the chat places it by its
 * RelativeLayout params.
 */
public class CusTextView extends TextView {
    public CusTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
