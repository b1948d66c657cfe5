package com.garsato.ui.dailyaction.europe;

import android.app.Activity;
import android.content.Context;

import com.garsato.widget.EventDialog;

/**
 * The postcards a trip brought back: the title and one picture per card.
 */
public class CardResultDialog extends EventDialog {

    public CardResultDialog(Context context, String title, String[] images) {
        super(context, title, null, "确定");
        for (String url : images) {
            addImage(url, images.length == 1 ? 200 : 56);
        }
    }

    public static class Builder {
        private final Context context;
        private String title;
        private String[] images = new String[0];

        public Builder(Context context, Activity activity) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setImages(String[] images) {
            this.images = images;
            return this;
        }

        public CardResultDialog create() {
            return new CardResultDialog(context, title, images);
        }
    }
}
