package com.garsato.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;

/**
 * An action sheet: an optional title, one button per other-button title and a cancel button.
 * Built with createBuilder(...).set...().show(); the listener hears which other button was
 * pressed (by index) and, on every close, whether it was a cancel.
 */
public class ActionSheet extends DialogFragment {

    private Builder builder;
    private boolean isCancel = true;

    public static Builder createBuilder(Context context, FragmentManager fragmentManager) {
        return new Builder(fragmentManager);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (builder == null) builder = Builder.fromArguments(getFragmentManager(), getArguments());
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity())
                .setItems(builder.otherButtonTitles, (d, which) -> {
                    isCancel = false;
                    if (builder.listener != null) builder.listener.onOtherButtonClick(this, which);
                })
                .setNegativeButton(builder.cancelButtonTitle, null);
        // "1" shows the title line
        if ("1".equals(builder.hasTitle)) dialog.setTitle(builder.titleButtonTitle);
        AlertDialog sheet = dialog.create();
        sheet.setCanceledOnTouchOutside(builder.cancelableOnTouchOutside);
        return sheet;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (builder.listener != null) builder.listener.onDismiss(this, isCancel);
    }

    public interface ActionSheetListener {
        void onDismiss(ActionSheet actionSheet, boolean isCancel);

        void onOtherButtonClick(ActionSheet actionSheet, int index);
    }

    public static class Builder {
        private final FragmentManager fragmentManager;
        private String cancelButtonTitle;
        private String hasTitle;
        private String titleButtonTitle;
        private String[] otherButtonTitles = new String[0];
        private boolean cancelableOnTouchOutside;
        private ActionSheetListener listener;

        Builder(FragmentManager fragmentManager) {
            this.fragmentManager = fragmentManager;
        }

        private static Builder fromArguments(FragmentManager fragmentManager, Bundle args) {
            Builder restored = new Builder(fragmentManager);
            if (args == null) return restored;
            restored.cancelButtonTitle = args.getString("cancelButtonTitle");
            restored.hasTitle = args.getString("hasTitle");
            restored.titleButtonTitle = args.getString("titleButtonTitle");
            String[] titles = args.getStringArray("otherButtonTitles");
            if (titles != null) restored.otherButtonTitles = titles;
            restored.cancelableOnTouchOutside = args.getBoolean("cancelableOnTouchOutside");
            return restored;
        }

        public Builder setCancelButtonTitle(String title) {
            cancelButtonTitle = title;
            return this;
        }

        public Builder setHasTitle(String hasTitle) {
            this.hasTitle = hasTitle;
            return this;
        }

        public Builder setTitleButtonTitle(String title) {
            titleButtonTitle = title;
            return this;
        }

        public Builder setOtherButtonTitles(String... titles) {
            otherButtonTitles = titles;
            return this;
        }

        public Builder setCancelableOnTouchOutside(boolean cancelable) {
            cancelableOnTouchOutside = cancelable;
            return this;
        }

        public Builder setListener(ActionSheetListener listener) {
            this.listener = listener;
            return this;
        }

        public ActionSheet show() {
            ActionSheet sheet = new ActionSheet();
            sheet.builder = this;
            Bundle args = new Bundle();
            args.putString("cancelButtonTitle", cancelButtonTitle);
            args.putString("hasTitle", hasTitle);
            args.putString("titleButtonTitle", titleButtonTitle);
            args.putStringArray("otherButtonTitles", otherButtonTitles);
            args.putBoolean("cancelableOnTouchOutside", cancelableOnTouchOutside);
            sheet.setArguments(args);
            sheet.show(fragmentManager, "actionSheet");
            return sheet;
        }
    }
}
