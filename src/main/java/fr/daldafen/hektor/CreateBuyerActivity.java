package fr.daldafen.hektor;

import android.os.Bundle;

import fr.daldafen.hektor.base.HektorWizardActivity;
import fr.daldafen.hektor.fragments.BuyerCriteriaStepFragment;
import fr.daldafen.hektor.fragments.BuyerProspectStepFragment;
import fr.daldafen.hektor.fragments.CombinedBuyerStepFragment;
import fr.daldafen.hektor.models.BuyerPerson;
import fr.daldafen.hektor.models.utils.AttributeDescriptor;
import fr.daldafen.hektor.models.utils.AttributeValue;

import java.util.List;

import org.codepond.android.wizardroid.WizardFlow;
import org.codepond.android.wizardroid.WizardStep;

/**
 * Wizard that creates a buyer. On phones the prospect step saves the buyer and the criteria step
 * then edits that buyer's criteria field by field; on tablets one step takes the buyer and the
 * criteria together. The steps share one BuyerPerson, which receives the new external id.
 */
public class CreateBuyerActivity extends HektorWizardActivity {

	private static final String PROSPECT_STEP = "prospect";
	private static final String CRITERIA_STEP = "criteria";
	private static final String BUYER_STEP = "buyer";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (isFinishing()) {
			return;
		}
		setContentView(R.layout.activity_create_buyer);
		setHeaderTitle(R.string.create_buyer_label);
	}

	@Override
	public void onSetup(WizardFlow flow) {
		WizardFlow.Builder builder = new WizardFlow.Builder()
			.setActivity(this)
			.setContainerId(R.id.content);
		if (isTablet()) {
			builder.addStep(findStep(BUYER_STEP, new CombinedBuyerStepFragment(), new BuyerPerson()));
		} else {
			builder.addStep(findStep(PROSPECT_STEP, new BuyerProspectStepFragment(), new BuyerPerson()));
			// The criteria step gets the model from the prospect step. Its field taps come here.
			BuyerCriteriaStepFragment criteriaStep = (BuyerCriteriaStepFragment) findStep(CRITERIA_STEP,
					new BuyerCriteriaStepFragment(), null);
			criteriaStep.setListener(this);
			builder.addStep(criteriaStep);
		}
		super.onSetup(builder.create());
	}

	/**
	 * The step restored under this name, or else the new step with the model (if any).
	 */
	private WizardStep findStep(String name, WizardStep newStep, BuyerPerson model) {
		WizardStep step = (WizardStep) getSupportFragmentManager().findFragmentByTag(name);
		if (step == null) {
			step = newStep;
			if (model != null) {
				step.saveModel(model);
			}
		}
		step.setName(name);
		return step;
	}

	@Override
	public void onWizardDone() {
		finish();
	}

	/**
	 * A source chosen on the prospect step is shown in its field; a criterion edited on the
	 * criteria step is saved for the new buyer, and the step shows the criteria returned.
	 */
	@Override
	protected boolean updateField(AttributeDescriptor descriptor, List<AttributeValue> values, Bundle editParams) {
		if (descriptor != null && values != null && values.size() > 0) {
			WizardStep step = wizard.getCurrentStep();
			if (step instanceof BuyerProspectStepFragment) {
				((BuyerProspectStepFragment) step).setSource(values);
			} else if (step instanceof BuyerCriteriaStepFragment) {
				String externalId = ((BuyerPerson) step.getModel()).getExternalId();
				String paramName = descriptor.getParamName();
				String requestId;
				if ("idtypes".equals(paramName)) {
					requestId = updateCriteriaType(externalId, values, descriptor.getCurrentValue());
				} else if ("villes".equals(paramName)) {
					requestId = updateCriteriaCity(externalId, values, descriptor.getCurrentValue());
				} else {
					requestId = updateCriteria(externalId, paramName, values.get(0).getKey());
				}
				((BuyerCriteriaStepFragment) step).setCriteriaRequestId(requestId);
			}
		}
		return true;
	}
}
