package qsbk.app.live.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/** Shows prefix + number + postfix; a number change counts up from the start value over 1 s. */
public class NumberAnimTextView extends TextView {
    private String mPrefix = "", mPostfix = "";
    private ValueAnimator mAnimator;

    public NumberAnimTextView(Context context) {
        this(context, null);
    }

    public NumberAnimTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPrefixString(String prefix) {
        mPrefix = prefix == null ? "" : prefix;
    }

    public void setPostfixString(String postfix) {
        mPostfix = postfix == null ? "" : postfix;
    }

    public void setNumberString(String number) {
        setNumberString(number, number);
    }

    public void setNumberString(String numberStart, String numberEnd) {
        if (mAnimator != null) mAnimator.cancel();
        final long start = parse(numberStart), end = parse(numberEnd);
        if (start == end) {
            setText(mPrefix + end + mPostfix);
            return;
        }
        mAnimator = ValueAnimator.ofFloat(0f, 1f);
        mAnimator.setDuration(1000);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                double fraction = (float) animation.getAnimatedValue();
                setText(mPrefix + (start + Math.round((end - start) * fraction)) + mPostfix);
            }
        });
        mAnimator.start();
    }

    private static long parse(String number) {
        try {
            return Long.parseLong(number);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
