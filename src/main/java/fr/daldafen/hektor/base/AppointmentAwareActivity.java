/*
 * Base for appointment screens: after creation it hands the inherited list of external ids and the
 * selected position to the subclass's details fragment, turns a field edit into an appointment
 * update whose request id the fragment then receives, and returns the selected position to the
 * calling activity as the result.
 */
package fr.daldafen.hektor.base;

import android.content.Intent;
import android.os.Bundle;

import fr.daldafen.hektor.base.utils.InitListener;
import fr.daldafen.hektor.fragments.utils.EntityDetailsBaseFragment;
import fr.daldafen.hektor.models.utils.AttributeDescriptor;
import fr.daldafen.hektor.models.utils.AttributeValue;

import java.util.List;

public abstract class AppointmentAwareActivity extends EntityAwareActivity {

	/** La valeur de la propriété. */
	protected static final String STATUS_TRUE = "1";

	/*
	 * (non-Javadoc)
	 * @see com.actionbarsherlock.app.SherlockFragmentActivity#onPostCreate(android.os.Bundle)
	 */
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		
		// Sélection de l'elément courant
		EntityDetailsBaseFragment fragment = getFragment();
		// The bound check only guards the upper side: with three ids, position 2 initialises the
		// fragment while position 3 leaves it uninitialised.
		if (externalIds != null && externalIds.size() > selectedPosition) {
			fragment.setExternalIds(externalIds);
			fragment.setSelectedPosition(selectedPosition);
			fragment.onInit();
		}
		// The fragment is added to the inherited init listeners whether or not it was initialised
		// above.
		if (fragment instanceof InitListener) {
			addInitListener((InitListener) fragment);
		}
	}
	
	@Override
	protected boolean updateField(AttributeDescriptor descriptor, List<AttributeValue> values, Bundle editParams) {
		// Only the first value is sent; a null descriptor, or a null or empty list, sends nothing
		// yet still reports true.
		if (descriptor != null && (values != null) && (values.size() > 0)) {
			AttributeValue value = values.get(0);
			if (value != null) {
				String requestId;
				// The update targets the appointment at the current position, using the
				// descriptor's parameter name and the value's key.
				String externalId = externalIds.get(selectedPosition);
				requestId = updateAppointment(externalId, descriptor.getParamName(), value.getKey());
				EntityDetailsBaseFragment fragment = getFragment();
				if (fragment != null) {
					fragment.setDetailsRequestId(requestId);
				}
			}
		}
		return true;
	}
	
	protected abstract EntityDetailsBaseFragment getFragment();
	
	/*
	 * (non-Javadoc)
	 * @see fr.daldafen.hektor.base.EntityAwareActivity#deliverSelectedPosition()
	 */
	@Override
	protected void deliverSelectedPosition() {
		// Transmission de la position sélectionnée à l'activité appelante
		Intent returnIntent = new Intent();
		returnIntent.putExtra("selected_position", selectedPosition);
		setResult(RESULT_OK, returnIntent);
	}
}
