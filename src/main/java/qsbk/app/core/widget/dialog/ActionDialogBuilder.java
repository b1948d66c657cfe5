package qsbk.app.core.widget.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import qsbk.app.core.widget.DialogFragment;

/** Title, message and up to two actions of a dialog shown through DialogFragment. The actions close it. */
public class ActionDialogBuilder {
    private final int mStyleId;
    private CharSequence mTitle, mMessage, mPositive, mNegative;

    public ActionDialogBuilder(int styleId) {
        mStyleId = styleId;
    }

    public ActionDialogBuilder title(CharSequence title) {
        mTitle = title;
        return this;
    }

    public ActionDialogBuilder message(CharSequence message) {
        mMessage = message;
        return this;
    }

    public ActionDialogBuilder positiveAction(CharSequence text) {
        mPositive = text;
        return this;
    }

    public ActionDialogBuilder negativeAction(CharSequence text) {
        mNegative = text;
        return this;
    }

    public void onPositiveActionClicked(DialogFragment fragment) {
        fragment.dismissAllowingStateLoss();
    }

    public void onNegativeActionClicked(DialogFragment fragment) {
        fragment.dismissAllowingStateLoss();
    }

    public Dialog build(Context context, final DialogFragment fragment) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, mStyleId).setTitle(mTitle).setMessage(mMessage);
        if (mPositive != null) {
            builder.setPositiveButton(mPositive, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    onPositiveActionClicked(fragment);
                }
            });
        }
        if (mNegative != null) {
            builder.setNegativeButton(mNegative, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    onNegativeActionClicked(fragment);
                }
            });
        }
        return builder.create();
    }
}
