/*
 * Stand-in for WizarDroid's WizardStep (org.codepond.android.wizardroid), written from the app's
 * calls (the *StepFragment classes, PropertiesAdvancedSearchFragment, CreateAppointmentActivity,
 * AgendaActivity, Buyer/Seller/PropertyDetailsActivity): a support Fragment that carries a model
 * (saveModel, getModel; kept in its arguments, so it outlives a recreation), hands it to
 * onModelBound when created, before its view is made, and ends itself with done(), which sets
 * state 2 (completed) and tells its listener. A step removed from its activity without done()
 * (Back pops it, or a transaction removes it) gets state 3 (aborted); its listener is not told:
 * the host already saw it go, and hosts answer 3 by leaving the step (Buyer/SellerDetailsActivity).
 */
package org.codepond.android.wizardroid;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;

public class WizardStep extends Fragment {

	public interface OnStepStateChangedListener {
		void onStepStateChanged(WizardStep step);
	}

	private static final String MODEL_KEY = "wizard_step_model";
	private static final int STATE_COMPLETED = 2;
	private static final int STATE_ABORTED = 3;

	private int state;
	String name;
	private OnStepStateChangedListener listener;

	/** The name is the fragment tag a WizardFlow shows the step under. */
	public void setName(String name) {
		this.name = name;
	}

	public void saveModel(Parcelable model) {
		Bundle arguments = getArguments();
		if (arguments == null) {
			arguments = new Bundle();
			setArguments(arguments);
		}
		arguments.putParcelable(MODEL_KEY, model);
	}

	public Parcelable getModel() {
		Bundle arguments = getArguments();
		return arguments == null ? null : arguments.<Parcelable>getParcelable(MODEL_KEY);
	}

	/**
	 * Called with the saved model when the step is created; subclasses keep it.
	 */
	public void onModelBound(Parcelable model) {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Parcelable model = getModel();
		if (model != null) {
			onModelBound(model);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (isRemoving() && state != STATE_COMPLETED) {
			state = STATE_ABORTED;
		}
	}

	public void setOnStepDoneListener(OnStepStateChangedListener listener) {
		this.listener = listener;
	}

	public int getState() {
		return state;
	}

	public void done() {
		state = STATE_COMPLETED;
		if (listener != null) {
			listener.onStepStateChanged(this);
		}
	}
}
