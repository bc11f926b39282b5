package fr.daldafen.hektor.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * Shows whatever dialog was passed to setDialog; it builds none of its own.
 */
public class ErrorDialogFragment extends DialogFragment {

    private Dialog mDialog = null;

    public void setDialog(Dialog dialog) {
        mDialog = dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A recreated fragment holds no dialog, and then shows none.
        setShowsDialog(mDialog != null);
        return mDialog;
    }
}
