/*
 * Lists one seller's appointments by plugging the seller request into a shared appointment-list
 * base, and sets the activity header once results arrive.
 */
package fr.daldafen.hektor.fragments;

import android.database.Cursor;
import android.support.v4.app.FragmentActivity;

import fr.daldafen.hektor.R;
import fr.daldafen.hektor.base.CustomizedActivity;
import fr.daldafen.hektor.base.DataAwareActivity;
import fr.daldafen.hektor.fragments.utils.ProspectAppointmentListBaseFragment;

public class SellerAppointmentsFragment extends ProspectAppointmentListBaseFragment {

	@Override
	protected String invokeDataLoaderRequest(final DataAwareActivity dataContext, final String externalId) {
		// The true flag is passed to getAppointmentsForSeller as given; the returned id identifies
		// the request.
		return dataContext.getAppointmentsForSeller(externalId, true);
	}

	@Override
	public void onFinished(final String requestId, final Cursor data) {
		super.onFinished(requestId, data);

		final FragmentActivity activity = getActivity();

		// The header is set after every finished request, whatever its id, but only when the
		// activity is a CustomizedActivity.
		if (activity instanceof CustomizedActivity) {
			final CustomizedActivity context = (CustomizedActivity) activity;

			context.setHeaderTitle(R.string.appointments_label);
		}
	}

}
