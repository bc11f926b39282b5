/*
 * Stand-in for WizarDroid's WizardFlow (org.codepond.android.wizardroid), written from the app's
 * calls (CreateAppointmentActivity.onSetup, and wizard.getCurrentStep() in the wizard activity's
 * init): the steps of a wizard in order and the container that shows them. start() shows the first
 * step under its name (after a recreation the step already shown stays, so the host must hand in
 * the restored steps, found by their names); when a step is done, its model is handed to the next
 * step, which replaces it on the back stack, so Back returns to the step before; when the last
 * step is done, the host's listener is told.
 */
package org.codepond.android.wizardroid;

import android.support.v4.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

public class WizardFlow implements WizardStep.OnStepStateChangedListener {

	public static class Builder {
		private FragmentActivity activity;
		private int containerId;
		private final List<WizardStep> steps = new ArrayList<WizardStep>();

		public Builder setActivity(FragmentActivity activity) {
			this.activity = activity;
			return this;
		}

		public Builder setContainerId(int containerId) {
			this.containerId = containerId;
			return this;
		}

		public Builder addStep(WizardStep step) {
			steps.add(step);
			return this;
		}

		public WizardFlow create() {
			return new WizardFlow(activity, containerId, steps);
		}
	}

	private final FragmentActivity activity;
	private final int containerId;
	private final List<WizardStep> steps;
	private WizardStep.OnStepStateChangedListener host;

	private WizardFlow(FragmentActivity activity, int containerId, List<WizardStep> steps) {
		this.activity = activity;
		this.containerId = containerId;
		this.steps = steps;
	}

	/**
	 * Shows the first step unless a step of this flow is already shown. The host hears the last
	 * step's state change.
	 */
	public void start(WizardStep.OnStepStateChangedListener host) {
		this.host = host;
		for (WizardStep step : steps) {
			step.setOnStepDoneListener(this);
		}
		if (getCurrentStep() == null) {
			WizardStep first = steps.get(0);
			activity.getSupportFragmentManager().beginTransaction()
					.replace(containerId, first, first.name).commit();
		}
	}

	/**
	 * The step of this flow that is shown, or null while none is shown yet. An editor the host
	 * adds over it in the same container does not hide it.
	 */
	public WizardStep getCurrentStep() {
		for (WizardStep step : steps) {
			if (step.isAdded()) {
				return step;
			}
		}
		return null;
	}

	@Override
	public void onStepStateChanged(WizardStep step) {
		int next = steps.indexOf(step) + 1;
		if (next < steps.size()) {
			WizardStep nextStep = steps.get(next);
			nextStep.saveModel(step.getModel());
			activity.getSupportFragmentManager().beginTransaction()
					.replace(containerId, nextStep, nextStep.name).addToBackStack(null).commit();
		} else if (host != null) {
			host.onStepStateChanged(step);
		}
	}
}
