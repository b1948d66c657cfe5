package com.garsato.ui.dailyaction.europe;

import android.app.Activity;
import android.content.Context;

import com.garsato.widget.EventDialog;

/**
 * A city's introduction with the choice to travel there for one postcard or five.
 */
public class CardChoiceDialog extends EventDialog {
    private final Listener listener;

    public CardChoiceDialog(Context context, String message, Listener listener) {
        super(context, null, message, "抽1张", "抽5张", "取消");
        this.listener = listener;
    }

    @Override
    protected void onButton(int index) {
        if (listener == null) {
            dismiss();
        } else if (index == 0) {
            listener.onSingle();
        } else if (index == 1) {
            listener.onFive();
        } else {
            listener.onCancel();
        }
    }

    public interface Listener {
        void onSingle();

        void onFive();

        void onCancel();
    }

    public static class Builder {
        private final Context context;
        private String message;
        private Listener listener;

        public Builder(Context context, Activity activity) {
            this.context = context;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setListener(Listener listener) {
            this.listener = listener;
            return this;
        }

        public CardChoiceDialog create() {
            return new CardChoiceDialog(context, message, listener);
        }
    }
}
