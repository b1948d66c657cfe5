package com.garsato.widget;

import android.app.Activity;
import android.content.Context;

/**
 * A notice of the postcard screens: the activity's explanation (intro, with its title) or a plain
 * message, closed with one button.
 */
public class IntroDialog extends EventDialog {

    public IntroDialog(Context context, boolean intro, String message) {
        super(context, intro ? "活动说明" : null, message, "知道了");
    }

    public static class Builder {
        private final Context context;
        private boolean intro;
        private String message;
        private boolean cancelable = true;

        public Builder(Context context, Activity activity) {
            this.context = context;
        }

        public Builder setIntro(boolean intro) {
            this.intro = intro;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public IntroDialog build() {
            IntroDialog dialog = new IntroDialog(context, intro, message);
            dialog.setCancelable(cancelable);
            return dialog;
        }
    }
}
