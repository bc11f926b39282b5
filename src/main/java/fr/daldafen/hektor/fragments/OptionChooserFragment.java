/*
 * Shows a titled list dialog of the options' presentation strings and reports the chosen option's
 * value to the listener. The listener is the activity if it implements OptionChooserListener, and
 * it is set only while the fragment is resumed.
 */
package fr.daldafen.hektor.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;

import fr.daldafen.hektor.R;
import fr.daldafen.hektor.fragments.utils.Option;

import java.util.ArrayList;
import java.util.List;

public class OptionChooserFragment extends DialogFragment implements DialogInterface.OnClickListener {

	private OptionChooserListener listener;

	private List<Option> options;

	public List<Option> getOption() {
		return options;
	}

	public void setOption(List<Option> option) {
		this.options = option;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Labels keep the order of options, so the clicked index maps back to the same option;
		// null options give a dialog with no items.
		ArrayList<String> labels = new ArrayList<String>();
		if (options != null) {
			for (Option presentation : options) {
				labels.add(presentation.getPresentation());
			}
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.option_chooser);

		builder.setItems(labels.toArray(new String[0]), this);
		return builder.create();
	}

	@Override
	public void onResume() {
		super.onResume();
		FragmentActivity activity = getActivity();
		if (activity instanceof OptionChooserListener) {
			listener = (OptionChooserListener) activity;
		}
	}

	@Override
	public void onPause() {
		// Any listener given through setListener is cleared here, and onResume replaces it when
		// the activity implements the interface.
		listener = null;
		super.onPause();
	}

	public OptionChooserListener getListener() {
		return listener;
	}

	public void setListener(OptionChooserListener listener) {
		this.listener = listener;
	}

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // which is the index into the label array, which matches the index into options.
        Option option = options.get(which);
        if (listener != null) {
            listener.onOptionChosen(option.getValue());
        }
    }

    public static interface OptionChooserListener {
		public void onOptionChosen(String value);
	}
}
