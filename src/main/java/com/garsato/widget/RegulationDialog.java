package com.garsato.widget;

import android.app.Activity;
import android.content.Context;

import com.garsato.R;

/**
 * The gold egg's rules (string goldegg_regulation).
 */
public class RegulationDialog extends EventDialog {

    public RegulationDialog(Context context) {
        super(context, "活动规则", context.getString(R.string.goldegg_regulation), "知道了");
    }

    public static class Builder {
        private final Context context;

        public Builder(Context context, Activity activity) {
            this.context = context;
        }

        public RegulationDialog create() {
            return new RegulationDialog(context);
        }
    }
}
