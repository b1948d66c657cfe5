/*
 * Full-screen popup for typing a gift quantity. The count is checked against a 9999 maximum and a
 * minimum that depends on mode and level before it reaches the listener. The constructor inflates,
 * configures and immediately shows the window with the keyboard open, so setCountHint and
 * setOnCountConfirmListener act on a popup already on screen. Tapping the dimmed backdrop, or
 * confirming a valid count, dismisses it and hides the keyboard shortly after.
 */
package com.garsato.widget.gift;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garsato.R;

import unnamed.KeyboardUtil;

/**
 * 用于赠送或购买礼物时自定义数量的输入
 *
 */
public class InputCountPopupWindow extends PopupWindow {
    /**
     * Application context, used for inflation and toasts; the activity supplies the anchor window
     * and the keyboard calls.
     */
    private Context context;
    private Activity activity;
    /**
     * Set only by setCountHint; until then purchase mode with level 0 applies, so the minimum is
     * 3.
     */
    private int giftLevel;
    private OnCountConfirmListener countListener;
    private boolean isSend;//是否为赠送，true赠送，false购买
    @BindView(R.id.et_input_count)
    EditText mEdtCount;
    @BindView(R.id.tv_confirm)
    TextView mBtnConfirm;

    public InputCountPopupWindow(Activity mActivity) {
        this.activity = mActivity;
        context = mActivity.getApplicationContext();
        initView();
        setupWindow();
    }

    private void initView() {
        View v = LayoutInflater.from(context).inflate(R.layout.input_count_popupwindow, null);
        ButterKnife.bind(this, v);
        v.setOnClickListener(view -> onOutsideClick(view));
        setContentView(v);
    }

    private void onOutsideClick(View v) {
        // The keyboard is hidden 50 ms after dismissal, through a Handler on the current thread.
        new Handler().postDelayed(() -> hideKeyboard(), 50);
        dismiss();
    }

    private void hideKeyboard() {
        KeyboardUtil.hideKeyboard(activity);
    }

    private void setupWindow() {
        setWidth(WindowManager.LayoutParams.FILL_PARENT);
        setHeight(WindowManager.LayoutParams.FILL_PARENT);

        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setFocusable(true);


        mEdtCount.setFocusable(true);
        mEdtCount.setFocusableInTouchMode(true);
        mEdtCount.requestFocus();

        setOutsideTouchable(true);

        // Translucent black backdrop covering the screen behind the input.
        setBackgroundDrawable(new ColorDrawable(0x66000000));

        // Shown at once from the constructor, anchored to the activity's decor view; soft input
        // resizes the full-screen window.
        showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        KeyboardUtil.showKeyboard(activity, mEdtCount);
        mBtnConfirm.setOnClickListener(v -> onConfirmClick(v));
    }

    private void onConfirmClick(View v) {
        String counts = mEdtCount.getText().toString();
        // Empty input is ignored silently and the popup stays open.
        if ("".equals(counts)) return;
        int count;
        try {
            // Text that Integer.valueOf cannot parse, such as a number beyond int range, gets the
            // same over-maximum message.
            count = Integer.valueOf(counts);
        } catch (NumberFormatException e) {
            Toast.makeText(context, "最大数量不能超过9999哦~", Toast.LENGTH_SHORT).show();
            return;
        }
        if (count > 9999) {
            Toast.makeText(context, "最大数量不能超过9999哦~", Toast.LENGTH_SHORT).show();
            return;
        }

        if (isSend) {//赠送
            if (count < 1) {
                Toast.makeText(context, "最少数量为1个哦~", Toast.LENGTH_SHORT).show();
                return;
            }
        } else {
            // Purchase minimums are 3 for levels up to 3 and 1 above: buying 2 of level 2 is
            // rejected, while 2 of level 4 is accepted.
            if (giftLevel <= 3) {
                if (count < 3) {
                    Toast.makeText(context, "最少数量为3个哦~", Toast.LENGTH_SHORT).show();
                    return;
                }
            } else {
                if (count < 1) {
                    Toast.makeText(context, "最少数量为1个哦~", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
        }
        // With no listener, a valid count does nothing and the window stays open.
        if (countListener != null) {
            new Handler().postDelayed(() -> hideKeyboardAfterDelay(), 50);
            // The count is delivered before the window is dismissed.
            countListener.onClick(count);
            dismiss();
        }
    }

    private void hideKeyboardAfterDelay() {
        KeyboardUtil.hideKeyboard(activity);
    }

    /**
     * @param isSend true为赠送，false为购买
     */
    public void setCountHint(int giftLevel, boolean isSend) {
        // Stores the mode and level that onConfirmClick checks, so the hint's range matches the
        // check.
        this.giftLevel = giftLevel;
        this.isSend = isSend;
        String hint;
        if (isSend) {//赠送
            hint = "请输入想赠送的数量（1~9999）";
        } else {//购买
            if (giftLevel <= 3) {
                hint = "请输入想购买的数量（3~9999）";
            } else {
                hint = "请输入想购买的数量（1~9999）";
            }
        }
        mEdtCount.setHint(hint);
    }

    public void setOnCountConfirmListener(OnCountConfirmListener countListener) {
        this.countListener = countListener;
    }

    interface OnCountConfirmListener {
        void onClick(int count);
    }
}
