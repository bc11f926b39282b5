package fr.daldafen.hektor;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;

import fr.daldafen.hektor.base.HektorWizardActivity;
import fr.daldafen.hektor.fragments.PropertyMandatoryDataStepFragment;
import fr.daldafen.hektor.fragments.PropertyTypesStepFragment;
import fr.daldafen.hektor.models.PropertyDetails;
import fr.daldafen.hektor.models.utils.AttributeDescriptor;
import fr.daldafen.hektor.models.utils.AttributeValue;

import java.util.ArrayList;
import java.util.List;

import org.codepond.android.wizardroid.WizardFlow;
import org.codepond.android.wizardroid.WizardStep;

/**
 * Wizard that creates a property: offer and type first, then the mandatory data of that offer
 * and type, which the second step saves. Both steps share one PropertyDetails.
 */
public class CreatePropertyActivity extends HektorWizardActivity {

	private static final String TYPES_STEP = "types";
	private static final String MANDATORY_DATA_STEP = "mandatory-data";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (isFinishing()) {
			return;
		}
		setContentView(R.layout.activity_create_property);
		setHeaderTitle(R.string.create_property_label);
	}

	@Override
	public void onSetup(WizardFlow flow) {
		// After a recreation the restored steps are found by their names.
		WizardStep typesStep = (WizardStep) getSupportFragmentManager().findFragmentByTag(TYPES_STEP);
		if (typesStep == null) {
			typesStep = new PropertyTypesStepFragment();
			typesStep.saveModel(new PropertyDetails());
		}
		typesStep.setName(TYPES_STEP);
		WizardStep mandatoryDataStep = (WizardStep) getSupportFragmentManager().findFragmentByTag(MANDATORY_DATA_STEP);
		if (mandatoryDataStep == null) {
			mandatoryDataStep = new PropertyMandatoryDataStepFragment();
		}
		mandatoryDataStep.setName(MANDATORY_DATA_STEP);

		super.onSetup(new WizardFlow.Builder()
			.setActivity(this)
			.setContainerId(R.id.content)
			.addStep(typesStep)
			.addStep(mandatoryDataStep)
			.create());
	}

	/**
	 * The saved property opens in its details; the mandatory-data step keeps its id in the model.
	 */
	@Override
	public void onWizardDone() {
		String externalId = ((PropertyDetails) wizard.getCurrentStep().getModel()).getExternalId();
		if (externalId != null) {
			ArrayList<String> ids = new ArrayList<String>();
			ids.add(externalId);
			Intent intent = new Intent(this, PropertyDetailsActivity.class);
			intent.putStringArrayListExtra("ids", ids);
			intent.putExtra("selected_position", 0);
			startActivity(intent);
		}
		finish();
	}

	/**
	 * The edited value goes into the field's descriptor, then init() re-maps the mandatory-data
	 * step's fields, which shows it; the step sends all the values when it saves.
	 */
	@Override
	protected boolean updateField(AttributeDescriptor descriptor, List<AttributeValue> values, Bundle editParams) {
		if (descriptor != null && values != null && values.size() > 0) {
			descriptor.setCurrentValue(values);
			init();
		}
		return true;
	}

	/**
	 * The most recent last known location of the enabled providers, or null when none has one.
	 * It pre-fills the latitude and longitude of the mandatory data.
	 */
	public Location getLocation() {
		LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		Location location = null;
		for (String provider : manager.getProviders(true)) {
			Location last = manager.getLastKnownLocation(provider);
			if (last != null && (location == null || last.getTime() > location.getTime())) {
				location = last;
			}
		}
		return location;
	}
}
