/*
 * Frameless dialog that offers continue or retry. If the activity implements Listener, it is told
 * which button was chosen, and the dialog is dismissed either way. In onStart the dialog window's
 * view tree loses its backgrounds, except the view with id alert and everything below it.
 */
package fr.daldafen.hektor.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import fr.daldafen.hektor.R;

public class OfflineAlertFragment extends DialogFragment implements View.OnClickListener {

    private Listener listener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The listener is optional; without it, both buttons only dismiss the dialog.
        if (activity instanceof Listener) {
            listener = (Listener) activity;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View content = inflater.inflate(R.layout.offline_alert, null);
        View continueButton = content.findViewById(R.id.continueButton);
        continueButton.setOnClickListener(this);
        View retryButton = content.findViewById(R.id.retryButton);
        retryButton.setOnClickListener(this);
        builder.setView(content);
        Dialog d = builder.create();


        return d;
    }

    @Override
    public void onStart() {
        super.onStart();

        Dialog d = getDialog();
        Window window = d.getWindow();
        View decorView = window.getDecorView();
        setTransperantStyles(decorView);
    }

    /**
     * Recursive walk that stops at the view with id alert, leaving that view and its children as
     * they are; every other view gets background resource 0, which clears its background. For
     * decor → frame → alert, the decor and frame are cleared and alert is untouched.
     */
    public static void setTransperantStyles(View currentView) {

        if (currentView != null && R.id.alert != currentView.getId()) {
            currentView.setBackgroundResource(0);
            if (currentView instanceof ViewGroup) {
                ViewGroup currentContainer = ((ViewGroup) currentView);
                int childCout = currentContainer.getChildCount();
                for (int index = 0; index < childCout; index++) {
                    setTransperantStyles(currentContainer.getChildAt(index));
                }
            }
        }
    }


    public OfflineAlertFragment() {
        this.setStyle(DialogFragment.STYLE_NO_FRAME, 0);
        setShowsDialog(true);
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            // Continue notifies the listener before dismissing; retry dismisses first, then
            // notifies, and falls through to default, which only breaks.
            case R.id.continueButton:
                if (listener != null) {
                    listener.onContinue();
                }
                dismiss();
                break;
            case R.id.retryButton:
                dismiss();
                if (listener != null) {
                    listener.onRetry();
                }
            default:
                break;
        }
    }

    public interface Listener {
        void onRetry();

        void onContinue();
    }
}
