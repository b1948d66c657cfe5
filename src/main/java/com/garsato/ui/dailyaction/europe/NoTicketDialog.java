package com.garsato.ui.dailyaction.europe;

import android.app.Activity;
import android.content.Context;

import com.garsato.widget.EventDialog;

/**
 * Not enough tickets for the trip: offers to buy some.
 */
public class NoTicketDialog extends EventDialog {
    private final Listener listener;

    public NoTicketDialog(Context context, Listener listener) {
        super(context, null, "机票不足，是否购买机票？", "购买", "取消");
        this.listener = listener;
    }

    @Override
    protected void onButton(int index) {
        if (listener == null) {
            dismiss();
        } else if (index == 0) {
            listener.onBuy();
        } else {
            listener.onCancel();
        }
    }

    public interface Listener {
        void onBuy();

        void onCancel();
    }

    public static class Builder {
        private final Context context;
        private Listener listener;

        public Builder(Context context, Activity activity) {
            this.context = context;
        }

        public Builder setListener(Listener listener) {
            this.listener = listener;
            return this;
        }

        public NoTicketDialog create() {
            return new NoTicketDialog(context, listener);
        }
    }
}
