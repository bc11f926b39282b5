package fr.daldafen.hektor;

import android.content.Intent;
import android.os.Bundle;

import fr.daldafen.hektor.base.HektorWizardActivity;
import fr.daldafen.hektor.fragments.SellerProspectStepFragment;
import fr.daldafen.hektor.models.utils.AttributeDescriptor;
import fr.daldafen.hektor.models.utils.AttributeValue;

import java.util.List;

import org.codepond.android.wizardroid.WizardFlow;
import org.codepond.android.wizardroid.WizardStep;

/**
 * Wizard that creates a seller. Its result (RESULT_OK) carries the new seller's external id under
 * "created_seller_external_id", which the property mandate tab links to the property.
 */
public class CreateSellerActivity extends HektorWizardActivity {

	public static final String CREATED_SELLER_EXTERNAL_ID = "created_seller_external_id";

	private static final String SELLER_STEP = "seller";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (isFinishing()) {
			return;
		}
		setContentView(R.layout.activity_create_seller);
		setHeaderTitle(R.string.create_seller_label);
	}

	@Override
	public void onSetup(WizardFlow flow) {
		WizardStep step = (WizardStep) getSupportFragmentManager().findFragmentByTag(SELLER_STEP);
		if (step == null) {
			step = new SellerProspectStepFragment();
		}
		step.setName(SELLER_STEP);

		super.onSetup(new WizardFlow.Builder()
			.setActivity(this)
			.setContainerId(R.id.content)
			.addStep(step)
			.create());
	}

	@Override
	public void onWizardDone() {
		Intent data = new Intent();
		data.putExtra(CREATED_SELLER_EXTERNAL_ID, ((SellerProspectStepFragment) wizard.getCurrentStep()).getSellerExternalId());
		setResult(RESULT_OK, data);
		finish();
	}

	@Override
	protected boolean updateField(AttributeDescriptor descriptor, List<AttributeValue> values, Bundle editParams) {
		// The seller step has no field edited through an editor
		return true;
	}
}
