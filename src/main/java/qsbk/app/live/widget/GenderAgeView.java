/*
 * Text badge that shows a user's age in white on a female or male background drawable, in a normal
 * or big variant. The variant and the text size come from the AnchorLevelView styleable
 * attributes, and setGenderAge picks the padding and background from that variant and from the
 * user.
 */
package qsbk.app.live.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import qsbk.app.core.utils.DisplayUtils;
import qsbk.app.core.model.User;
import qsbk.app.live.R;

public class GenderAgeView extends TextView {
    private int textSize;

    public GenderAgeView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    public GenderAgeView(Context context) {
        this(context, null);
    }

    public GenderAgeView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private boolean isNormalSize = true;

    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        // The size flag defaults to normal and the text size to 10, which setTextSize treats as
        // sp.
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AnchorLevelView, defStyleAttr, 0);
        this.isNormalSize = a.getBoolean(R.styleable.AnchorLevelView_anchorLevelNormal, true);
        this.textSize = a.getInt(R.styleable.AnchorLevelView_anchorLevelTextSize, 10);
        a.recycle();

        setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        setIncludeFontPadding(false);
        setTextColor(Color.WHITE);
        setTextSize(textSize);
    }

    public void setGenderAge(User user) {
        // An age of zero or below is replaced by 18 and written back into the passed User object,
        // so callers see the changed age.
        if(user.age <= 0)
            user.age = 18;
        setVisibility(VISIBLE);
        setText(String.valueOf(user.age));
        if (isNormalSize) {
            // Right padding depends on the number of digits: age 25 gets 3 dp in normal size and 5
            // dp in big, while age 7 gets 6 dp or 9 dp.
            setPadding(0, 0, DisplayUtils.dp2Px(user.age > 9 ? 3 : 6), 0);
        } else {
            setPadding(0, 0, DisplayUtils.dp2Px(user.age > 9 ? 5 : 9), 0);
        }
        // Any user for whom isFemale is false gets the male drawable.
        if (user.isFemale()) {
            if (isNormalSize) {
                setBackgroundResource(R.drawable.female);
            } else {
                setBackgroundResource(R.drawable.female_big);
            }
        } else {
            if (isNormalSize) {
                setBackgroundResource(R.drawable.male);
            } else {
                setBackgroundResource(R.drawable.male_big);
            }
        }

    }
}
