/*
 * Hosts a confirmation dialog whose message, title and button labels are kept in fields so they
 * survive recreation through the saved-state bundle. The factories and setters fill those fields
 * before the dialog exists, onCreate restores them and supplies OK/Cancel when a label is empty,
 * and onCreateDialog builds an AlertDialog from them. Both buttons call back into onClick, which
 * passes the fragment to the current ConfirmationListener. The listener is cleared on each pause
 * and, if still unset on resume, is taken from the host activity when that activity implements
 * ConfirmationListener.
 */
package fr.daldafen.hektor.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;

import fr.daldafen.hektor.app.HektorApplication;
import fr.daldafen.hektor.fragments.utils.ConfirmationListener;
import fr.daldafen.hektor.utils.StringUtils;

public class ConfirmationDialogFragment extends DialogFragment implements DialogInterface.OnClickListener {
	
	public static final String OPERATION_PARAM_NAME = "operation";
	protected static final String MESSAGE_RES_ID_KEY = "message_res_id";
	
	protected static final String MESSAGE_KEY = "message";
	protected static final String TITLE_KEY = "title";
	protected static final String POSITIVE_BUTTON_KEY = "positive_button";
	protected static final String NEGATIVE_BUTTON_KEY = "negative_button";
	
	/**
	 * Extra data the caller attaches and reads back; unlike the four strings it is not written to
	 * the saved state.
	 */
	private Bundle params;
	/**
	 * Cleared in onPause. A listener set by the caller therefore lasts only until the first pause,
	 * and afterwards the activity takes its place if it implements the interface.
	 */
	private ConfirmationListener listener;
	private String message;
	private String title;
	private String positiveButton;
	private String negativeButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only keys found in the bundle overwrite a field; on a first creation the bundle is null
		// and the values stored by the setters stay.
		if (savedInstanceState != null) {
			if (savedInstanceState.containsKey(MESSAGE_KEY)) {
				this.message = savedInstanceState.getString(MESSAGE_KEY);
			}
			if (savedInstanceState.containsKey(TITLE_KEY)) {
				this.title = savedInstanceState.getString(TITLE_KEY);
			}
			if (savedInstanceState.containsKey(POSITIVE_BUTTON_KEY)) {
				this.positiveButton = savedInstanceState.getString(POSITIVE_BUTTON_KEY);
			}
			if (savedInstanceState.containsKey(NEGATIVE_BUTTON_KEY)) {
				this.negativeButton = savedInstanceState.getString(NEGATIVE_BUTTON_KEY);
			}
		}
		// Runs after the restore, so restored or preset labels win. The defaults come from the
		// platform's OK and Cancel strings, as for newInstance(message) when no labels were given.
		if (StringUtils.isEmpty(this.positiveButton)) {
			this.positiveButton = HektorApplication.getContext().getString(android.R.string.ok);
		}
		if (StringUtils.isEmpty(this.negativeButton)) {
			this.negativeButton = HektorApplication.getContext().getString(android.R.string.cancel);
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The framework rebuilds the fragment through its no-argument constructor, so these fields
		// would be lost without this bundle; onCreate reads the same keys back.
		outState.putString(MESSAGE_KEY, message);
		outState.putString(TITLE_KEY, title);
		outState.putString(POSITIVE_BUTTON_KEY, positiveButton);
		outState.putString(NEGATIVE_BUTTON_KEY, negativeButton);
	}

	public ConfirmationListener getListener() {
		return listener;
	}

	public void setListener(ConfirmationListener listener) {
		this.listener = listener;
	}

	public Bundle getParams() {
		return params;
	}

	public void setParams(Bundle params) {
		this.params = params;
	}
	
	/**
	 * Called before the fragment is shown, so getDialog() is still null and the setters only store
	 * the resolved strings.
	 */
	public static ConfirmationDialogFragment newInstance(int messageId) {
		ConfirmationDialogFragment frag = new ConfirmationDialogFragment();
		frag.setMessage(messageId);
		return frag;
	}
	public static ConfirmationDialogFragment newInstance(int messageId, int titleId) {
		ConfirmationDialogFragment frag = new ConfirmationDialogFragment();
		frag.setMessage(messageId);
		frag.setTitle(titleId);
		return frag;
	}
	
	public static ConfirmationDialogFragment newInstance(int messageId, int positiveButtonId, int negativeButtonId) {
		ConfirmationDialogFragment frag = new ConfirmationDialogFragment();
		frag.setMessage(messageId);
		frag.setPositiveButton(positiveButtonId);
		frag.setNegativeButton(negativeButtonId);
		return frag;
	}
	
	public static ConfirmationDialogFragment newInstance(int messageId, int titleId, int positiveButtonId, int negativeButtonId) {
		ConfirmationDialogFragment frag = new ConfirmationDialogFragment();
		frag.setMessage(messageId);
		frag.setTitle(titleId);
		frag.setPositiveButton(positiveButtonId);
		frag.setNegativeButton(negativeButtonId);
		return frag;
	}
	
	public static ConfirmationDialogFragment newInstance(String message) {
		ConfirmationDialogFragment frag = new ConfirmationDialogFragment();
		frag.setMessage(message);
		return frag;
	}

	@Override
	public void onResume() {
		super.onResume();
		// A non-null listener is left alone; an activity that does not implement the interface
		// leaves it null.
		if (listener == null) {
			FragmentActivity activity = getActivity();
			if (activity instanceof ConfirmationListener) {
				setListener((ConfirmationListener)activity);
			}
		}
	}
	
	@Override
	public void onPause() {
		// Cleared before the superclass call; a click that arrives while paused finds no listener
		// and does nothing.
		setListener(null);
		super.onPause();
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		// Leaving the title unset for null or empty text keeps the dialog without a title area.
		if (!StringUtils.isEmpty(title)) {
			builder.setTitle(title);
		}
		// Both buttons get this fragment as their handler, so every click comes through onClick
		// below.
		return builder.setMessage(message)
				.setPositiveButton(positiveButton, this)
				.setNegativeButton(negativeButton, this).create();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Only the positive and negative codes are handled; any other value, or a null listener,
		// does nothing.
		switch (which) {
		case Dialog.BUTTON_POSITIVE:
			if (getListener() != null) {
				getListener().onPositiveClick(this);
			}
			
			break;
		case Dialog.BUTTON_NEGATIVE:
			if (getListener() != null) {
				getListener().onNegativeClick(this);
			}
			break;
		}
	}
	
	/**
	 * Each setter stores the value for later builds and, if the dialog already exists, also pushes
	 * it to the live dialog.
	 */
	public void setMessage(String message) {
		this.message = message;
		AlertDialog dialog = (AlertDialog) getDialog();
		if (dialog != null) {
			dialog.setMessage(message);
		}
	}
	
	public void setMessage(int messageId) {
		String message = HektorApplication.getContext().getString(messageId);
		this.message = message;
		AlertDialog dialog = (AlertDialog) getDialog();
		if (dialog != null) {
			dialog.setMessage(message);
		}
	}
	
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
		AlertDialog dialog = (AlertDialog) getDialog();
		if (dialog != null) {
			dialog.setTitle(title);
		}
	}
	
	public void setTitle(int titleId) {
		String title = HektorApplication.getContext().getString(titleId);
		this.title = title;
		AlertDialog dialog = (AlertDialog) getDialog();
		if (dialog != null) {
			dialog.setTitle(title);
		}
	}
	public void setPositiveButton(int positiveButtonId) {
		String positiveButton = HektorApplication.getContext().getString(positiveButtonId);
		this.positiveButton = positiveButton;
		AlertDialog dialog = (AlertDialog) getDialog();
		if (dialog != null) {
			dialog.setButton(Dialog.BUTTON_POSITIVE, positiveButton, this);
		}
	}
	public void setPositiveButton(String positiveButton) {
		this.positiveButton = positiveButton;
		AlertDialog dialog = (AlertDialog) getDialog();
		if (dialog != null) {
			dialog.setButton(Dialog.BUTTON_POSITIVE, positiveButton, this);
		}
	}
	public void setNegativeButton(int negativeButtonId) {
		String negativeButton = HektorApplication.getContext().getString(negativeButtonId);
		this.negativeButton = negativeButton;
		AlertDialog dialog = (AlertDialog) getDialog();
		if (dialog != null) {
			dialog.setButton(Dialog.BUTTON_NEGATIVE, negativeButton, this);
		}
	}
	public void setNegativeButton(String negativeButton) {
		this.negativeButton = negativeButton;
		AlertDialog dialog = (AlertDialog) getDialog();
		if (dialog != null) {
			dialog.setButton(Dialog.BUTTON_NEGATIVE, negativeButton, this);
		}
	}

}
