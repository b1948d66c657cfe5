package com.garsato.widget;

import android.app.Activity;
import android.content.Context;

/**
 * Shows a collected postcard: its picture (speaker) and its text (message). The button calls
 * Listener.onConfirm.
 */
public class ResultDialog2 extends EventDialog {
    private final Listener listener;

    public ResultDialog2(Context context, String message, String imageUrl, Listener listener) {
        super(context, null, message, "确定");
        this.listener = listener;
        addImage(imageUrl, 200);
    }

    @Override
    protected void onButton(int index) {
        if (listener != null) {
            listener.onConfirm();
        } else {
            dismiss();
        }
    }

    public interface Listener {
        void onConfirm();
    }

    public static class Builder {
        private final Context context;
        private String message;
        private String speaker;
        private Listener listener;

        public Builder(Context context, Activity activity) {
            this.context = context;
        }

        public Builder setInfo(String info) {
            return this;
        }

        public Builder setTitle(String title) {
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setSpeaker(String speaker) {
            this.speaker = speaker;
            return this;
        }

        public Builder setListener(Listener listener) {
            this.listener = listener;
            return this;
        }

        public ResultDialog2 build() {
            return new ResultDialog2(context, message, speaker, listener);
        }
    }
}
