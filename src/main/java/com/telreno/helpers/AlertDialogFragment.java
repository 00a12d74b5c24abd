/*
 * Shows a cancelable alert dialog whose title and message travel in the fragment arguments, while
 * the two button listeners live only in fields. newInstance fills both, onCreateDialog builds the
 * dialog from them, and onClick routes the pressed button to a listener, passing the fragment's
 * tag so one listener can tell several dialogs apart.
 */
package com.telreno.helpers;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.telreno.R;

public class AlertDialogFragment extends DialogFragment implements DialogInterface.OnClickListener {
    private OnDialogActionListener positiveAction , negativeAction;
    public static AlertDialogFragment newInstance(String title, String message, OnDialogActionListener positiveActionListener, OnDialogActionListener negativeActionListener) {
        AlertDialogFragment adf = new AlertDialogFragment();

        Bundle bundle = new Bundle();
        bundle.putString("alert-title", title);
        bundle.putString("alert-message", message);
        // Records only whether a positive listener was given, because listeners cannot go into the
        // arguments; onCreate reads this flag after recreation.
        bundle.putBoolean("alert-actions", positiveActionListener != null);
        adf.setArguments(bundle);
        adf.setPositiveAction(positiveActionListener);
        adf.setNegativeAction(negativeActionListener);
        return adf;
    }
    /**
     * Creates an alert with only a message, no title and no actions.
     */
    public static AlertDialogFragment newInstance(String message) {
        return newInstance(null, message, null, null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(true);
        // A theme of 0 lets the normal style choose its default theme.
        setStyle(STYLE_NORMAL, 0);
        // Recreated (a rotation), it has lost its listeners: it closes instead of showing buttons
        // that do nothing, and the user's step offers it again.
        if (savedInstanceState != null && getArguments().getBoolean("alert-actions")) {
            setShowsDialog(false);
            dismiss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder b = new AlertDialog.Builder(getActivity());

        String title = getArguments().getString("alert-title");
        if(title!=null)b.setTitle(title);
        // Every alert gets this button, so a message-only alert can still be closed by pressing
        // it.
        b.setPositiveButton(R.string.accept, this);
        // Cancel appears only when a negative listener exists, so a dialog built with only a
        // positive listener shows a single button.
        if(negativeAction!=null)b.setNegativeButton(R.string.cancel, this);
        b.setMessage(getArguments().getString("alert-message"));

        return b.create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        // Every button other than negative goes to the positive listener; a missing listener makes
        // the press only close the dialog.
        if (which == DialogInterface.BUTTON_NEGATIVE) {
            if(negativeAction!=null) negativeAction.onDialogDoneAction(getTag());
        } else {
            if(positiveAction!=null) positiveAction.onDialogDoneAction(getTag());
        }
    }

    public OnDialogActionListener getPositiveAction() {
        return positiveAction;
    }

    public void setPositiveAction(OnDialogActionListener positiveAction) {
        this.positiveAction = positiveAction;
    }

    public OnDialogActionListener getNegativeAction() {
        return negativeAction;
    }

    public void setNegativeAction(OnDialogActionListener negativeAction) {
        this.negativeAction = negativeAction;
    }

    public interface OnDialogActionListener{
        void onDialogDoneAction(String tag);
    }

}
