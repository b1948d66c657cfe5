package com.garsato.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.List;

/**
 * Shows the tips of a list one after another, a new one every three seconds, round and round.
 */
public class LooperTextView extends TextView {
    private List<String> tips;
    private int current;
    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            setText(tips.get(current));
            current = (current + 1) % tips.size();
            postDelayed(this, 3000);
        }
    };

    public LooperTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTipList(List<String> tips) {
        removeCallbacks(next);
        this.tips = tips;
        current = 0;
        if (!tips.isEmpty()) {
            next.run();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(next);
        super.onDetachedFromWindow();
    }
}
