package com.garsato.widget;

import android.app.Activity;
import android.content.Context;

/**
 * The gold egg's lottery result: the prize title when something was won (isPrice), otherwise the
 * server's title alone. Closing it calls Callback.onDone.
 */
public class ResultDialog extends EventDialog {
    private final Callback callback;

    public ResultDialog(Context context, boolean isPrice, String title, Callback callback) {
        super(context, isPrice ? "恭喜获得" : "很遗憾", title, "确定");
        this.callback = callback;
    }

    @Override
    protected void onButton(int index) {
        dismiss();
        if (callback != null) {
            callback.onDone();
        }
    }

    public interface Callback {
        void onDone();
    }

    public static class Builder {
        private final Context context;
        private boolean isPrice;
        private String title;
        private Callback callback;

        public Builder(Context context, Activity activity) {
            this.context = context;
        }

        public Builder setResult(boolean isPrice, String title, int lotteryId) {
            this.isPrice = isPrice;
            this.title = title;
            return this;
        }

        public Builder setCallback(Callback callback) {
            this.callback = callback;
            return this;
        }

        public ResultDialog create() {
            return new ResultDialog(context, isPrice, title, callback);
        }
    }
}
