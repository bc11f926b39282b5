/*
 * A wizard step for an advanced property search. The bound wizard model is kept as SearchParams,
 * and once the view exists, onInit maps seven FieldViews onto it through FieldViewUtils.map. Each
 * field's descriptor is resolved by parameter name when the view has none. The two search buttons
 * report to a PropertiesAdvancedSearchListener taken from the host on resume, and a click on any
 * mapped field goes to the host as a field selection. The step registers with an InitManager host
 * on resume and leaves it on pause, so the host can call onInit again while it is visible.
 */
package fr.daldafen.hektor.fragments;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import fr.daldafen.hektor.R;
import fr.daldafen.hektor.base.InitManager;
import fr.daldafen.hektor.base.utils.InitListener;
import fr.daldafen.hektor.fragments.utils.EntityDetailsBaseFragment;
import fr.daldafen.hektor.fragments.utils.PropertiesAdvancedSearchListener;
import fr.daldafen.hektor.models.SearchParams;
import fr.daldafen.hektor.models.utils.AttributeDescriptor;
import fr.daldafen.hektor.models.utils.AttributeDescriptorUtils;
import fr.daldafen.hektor.models.utils.AttributeValue;
import fr.daldafen.hektor.views.FieldView;
import fr.daldafen.hektor.views.utils.FieldViewUtils;

import org.codepond.android.wizardroid.WizardStep;

public class PropertiesAdvancedSearchFragment extends WizardStep implements InitListener, Comparable<PropertiesAdvancedSearchFragment>,
		View.OnClickListener {

	private PropertiesAdvancedSearchListener listener;
	private SearchParams params;

	@Override
	public void onModelBound(Parcelable model) {
		super.onModelBound(model);
		// The cast throws for any model that is not SearchParams, and params is what processField
		// maps each field onto.
		params = ((SearchParams) model);
	}

	public PropertiesAdvancedSearchListener getListener() {
		return listener;
	}

	public void setListener(PropertiesAdvancedSearchListener listener) {
		this.listener = listener;
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.properties_advanced_search, container, false);
		View searchNearby = v.findViewById(R.id.searchNearby);
		// Neither lookup is null-checked, so the layout must contain both ids.
		searchNearby.setOnClickListener(this);
		View search = v.findViewById(R.id.search);
		search.setOnClickListener(this);
		return v;
	}

	/**
	 * The cast requires each id to be a FieldView. Setting this fragment as its click listener
	 * routes the field's taps into the default branch of onClick.
	 */
	protected void processField(View v, int fieldId) {
		FieldView field = (FieldView) v.findViewById(fieldId);
		String paramName = field.getParamName();
		AttributeDescriptor descriptor = field.getDescriptor();
		if (descriptor == null) {
			// Used only when the view carries no descriptor of its own.
			descriptor = AttributeDescriptorUtils.getPropertyDescriptorByName(paramName);
		}
		FieldViewUtils.map(params, field, descriptor);
		field.setOnClickListener(this);
	}

	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Runs here because onInit needs getView, which returns null before this point.
		onInit();
	}

	public void onPause() {
		super.onPause();
		FragmentActivity activity = getActivity();

		// With the listener cleared, search clicks during a pause do nothing until onResume sets
		// it again.
		listener = null;
		if (activity instanceof InitManager) {
			((InitManager) activity).removeInitListener(this);
		}
	}

	public void onResume() {
		super.onResume();
		FragmentActivity activity = getActivity();
		if (activity instanceof PropertiesAdvancedSearchListener) {
			this.listener = (PropertiesAdvancedSearchListener) activity;
		}
		if (activity instanceof InitManager) {
			((InitManager) activity).addInitListener(this);
		}
	}

	/**
	 * Always false, and onInit(boolean) does not read its flag.
	 */
	private boolean isCacheSupported() {
		return false;
	}

	public void onInit() {
		onInit(isCacheSupported());
	}

	public void onInit(boolean cached) {

		View v = getView();
		if (v != null) {

			processField(v, R.id.offer);
			processField(v, R.id.type);
			processField(v, R.id.price);
			processField(v, R.id.surface);
			processField(v, R.id.cities);
			processField(v, R.id.state);
			processField(v, R.id.status);
		}
	}

	@Override
	public int compareTo(PropertiesAdvancedSearchFragment other) {
		// Returns 0 when equals holds and 1 otherwise.
		int result = 1;
		if (equals(other)) {
			result = 0;
		}
		return result;
	}

	/**
	 * Returns the key of the descriptor's single current value, or null when the field has no
	 * descriptor or no current value.
	 */
	protected String extractValue(FieldView field) {
		String result = null;
		AttributeDescriptor descriptor = field.getDescriptor();
		if (descriptor != null) {
			AttributeValue currentValue = descriptor.getSingluarCurrentValue();
			if (currentValue != null) {
				result = currentValue.getKey();
			}
		}
		return result;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.search:
			if (listener != null) {
				listener.onSearchProperties();
			}
			break;
		case R.id.searchNearby:
			if (listener != null) {
				listener.onSearchNearbyProperties();
			}
			break;
		default:
			// Reached by the FieldViews wired in processField. A click is dropped when the host
			// does not implement EntityDetailsBaseFragment.Listener.
			if (v instanceof FieldView) {
				FieldView field = (FieldView) v;
				FragmentActivity activity = getActivity();
				if (activity instanceof EntityDetailsBaseFragment.Listener) {
					((EntityDetailsBaseFragment.Listener) activity).onFieldSelected(field, null);
				}
			}
			break;
		}

	}

}
