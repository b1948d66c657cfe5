package qsbk.app.core.widget;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import qsbk.app.core.utils.AccountManager;
import qsbk.app.core.utils.NetworkManager;
import qsbk.app.live.R;

/** The text shown in place of a list that is empty, failed, offline or needs sign-in. Tapping it retries. */
public class EmptyPlaceholderView extends TextView {

    public interface OnEmptyClickListener {
        void onEmptyClick(View view);
    }

    public EmptyPlaceholderView(Context context) {
        this(context, null);
    }

    public EmptyPlaceholderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setVisibility(GONE);
    }

    private void show(CharSequence text, final OnEmptyClickListener listener) {
        setText(text);
        setVisibility(VISIBLE);
        setOnClickListener(listener == null ? null : new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onEmptyClick(v);
            }
        });
    }

    public void hide() {
        setVisibility(GONE);
    }

    /** Shows the empty text when there is no content, hides otherwise. */
    public void setEmptyContent(boolean hasContent) {
        if (hasContent) {
            hide();
        } else {
            show(getContext().getString(R.string.live_empty_content), null);
        }
    }

    public void showError(Activity activity, int errCode, String error, OnEmptyClickListener listener) {
        show(TextUtils.isEmpty(error) ? activity.getString(R.string.live_load_failed, errCode) : error, listener);
    }

    public boolean showIfNetworkNotWell(Activity activity, OnEmptyClickListener listener) {
        if (NetworkManager.getInstance().isNetworkAvailable()) return false;
        show(activity.getString(R.string.network_not_well), listener);
        return true;
    }

    public boolean showIfUserNotLogin(int textId, Activity activity) {
        if (AccountManager.getInstance().getUserInfoProvider().isLogin()) return false;
        show(activity.getString(textId), null);
        return true;
    }
}
