package qsbk.app.core.widget;

import android.app.Dialog;
import android.os.Bundle;

import qsbk.app.core.widget.dialog.ActionDialogBuilder;

/** Shows an ActionDialogBuilder's dialog. A fragment restored without its builder closes itself. */
public class DialogFragment extends android.support.v4.app.DialogFragment {
    private ActionDialogBuilder mBuilder;

    public static DialogFragment newInstance(ActionDialogBuilder builder) {
        DialogFragment fragment = new DialogFragment();
        fragment.mBuilder = builder;
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (mBuilder == null) {
            dismissAllowingStateLoss();
            return super.onCreateDialog(savedInstanceState);
        }
        return mBuilder.build(getActivity(), this);
    }
}
