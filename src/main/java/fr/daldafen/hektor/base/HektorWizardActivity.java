package fr.daldafen.hektor.base;

import android.database.Cursor;
import android.os.Bundle;

import org.codepond.android.wizardroid.WizardFlow;
import org.codepond.android.wizardroid.WizardStep;

/**
 * Activity running a wizard: a flow of WizardSteps shown one after the other in the subclass
 * layout. Field edits of the steps come back through updateField, as in any EntityAwareActivity.
 */
public abstract class HektorWizardActivity extends EntityAwareActivity implements WizardStep.OnStepStateChangedListener {

	/**
	 * The flow handed to onSetup. It exists before init() first runs.
	 */
	protected WizardFlow wizard;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		processInstanceState(savedInstanceState);
	}

	/**
	 * Reads the saved state in onCreate, before the subclass body. The default reads nothing.
	 */
	protected void processInstanceState(Bundle savedInstanceState) {
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		// The flow is set up here rather than in onCreate, so the subclass onCreate has set its
		// layout and read its extras; init(), run by super.onPostCreate, then finds the wizard.
		onSetup(null);
		super.onPostCreate(savedInstanceState);
	}

	/**
	 * Called once with no flow: the subclass builds its flow and hands it to super.onSetup, which
	 * keeps and starts it.
	 */
	public void onSetup(WizardFlow flow) {
		wizard = flow;
		flow.start(this);
	}

	/**
	 * The flow reports only the completion of its last step.
	 */
	@Override
	public void onStepStateChanged(WizardStep step) {
		onWizardDone();
	}

	/**
	 * The last step is done.
	 */
	public abstract void onWizardDone();

	@Override
	protected void deliverSelectedPosition() {
		// A wizard shows no list of entities
	}

	@Override
	protected void loadContextMenuItems(Cursor data) {
		// A wizard has no context menu
	}
}
