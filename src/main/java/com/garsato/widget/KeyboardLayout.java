package com.garsato.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Root layout of the tab host that reports the soft keyboard: when its height shrinks the
 * keyboard was shown (-3), when it grows back it was hidden (-2).
 */
public class KeyboardLayout extends LinearLayout {
    public static final byte KEYBOARD_STATE_SHOW = -3;
    public static final byte KEYBOARD_STATE_HIDE = -2;
    public static final byte KEYBOARD_STATE_INIT = -1;

    private OnKbdStateListener listener;

    public interface OnKbdStateListener {
        void onKbdStateChanged(int state);
    }

    public KeyboardLayout(Context context) {
        super(context);
    }

    public KeyboardLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnkbdStateListener(OnKbdStateListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (listener == null) {
            return;
        }
        if (oldh == 0) {
            listener.onKbdStateChanged(KEYBOARD_STATE_INIT);
        } else if (h < oldh) {
            listener.onKbdStateChanged(KEYBOARD_STATE_SHOW);
        } else if (h > oldh) {
            listener.onKbdStateChanged(KEYBOARD_STATE_HIDE);
        }
    }
}
