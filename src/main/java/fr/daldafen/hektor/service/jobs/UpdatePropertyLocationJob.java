/*
 * Pushes a new latitude and longitude for one property as two separate field updates, then
 * refreshes the property's negotiator and stores the returned details locally. The steps are
 * strictly ordered. Longitude is sent only if the latitude update succeeded, and the negotiator id
 * is read from the details returned by the longitude update. Failures and interruptions are
 * reported through "status" and "error_message" in basicResults, and success puts the affected ids
 * under "data_ids". Offline, nothing is sent and the requested id is echoed back.
 */
package fr.daldafen.hektor.service.jobs;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import fr.daldafen.hektor.app.HektorApplication;
import fr.daldafen.hektor.models.PropertyDetails;
import fr.daldafen.hektor.models.User;
import fr.daldafen.hektor.rest.DataManager;
import fr.daldafen.hektor.rest.HektorOperations;
import fr.daldafen.hektor.service.jobs.utils.EntityUtils;
import fr.daldafen.hektor.utils.BundleUtils;
import fr.daldafen.services.Operations;
import fr.daldafen.services.utils.http.Response;
import fr.daldafen.services.utils.http.StatusCodes;

import java.util.ArrayList;

public class UpdatePropertyLocationJob extends BaseJob {

	public UpdatePropertyLocationJob(Context context, Intent intent, Bundle basicResults, Operations operation, ResultReceiver resultReceiver) {
		super(context, intent, basicResults, operation, resultReceiver);
	}

	@Override
	protected boolean processOnline() {
		boolean result = true;

		if (Thread.currentThread().isInterrupted()) {
			basicResults.putInt("status", StatusCodes.Interrupted.getStatus());
			result = false;
		} else {

			Bundle extras = intent.getExtras();
			// The id defaults to "0" when absent, while the coordinates default to empty strings.
			String externalId = BundleUtils.getStringWithDefault(extras, "external_id", "0");
			String latitude = BundleUtils.getStringWithDefault(extras, "latitude", "");
			String longitude = BundleUtils.getStringWithDefault(extras, "longitude", "");

			String urlBase = HektorApplication.getCurrentUrl();
			// Each coordinate goes out as its own field update. If the longitude call later fails,
			// the latitude change already accepted is not undone here.
			Response<PropertyDetails> response = DataManager.updatePropertyDetails(current, urlBase, externalId, "latitude", latitude);

			if (Thread.currentThread().isInterrupted()) {
				basicResults.putInt("status", StatusCodes.Interrupted.getStatus());
				result = false;
			} else if (response.isOK()) {

				// The response variable is reused, so only the details returned by this second
				// call feed the rest of the job.
				response = DataManager.updatePropertyDetails(current, urlBase, externalId, "longitude", longitude);

				if (Thread.currentThread().isInterrupted()) {
					basicResults.putInt("status", StatusCodes.Interrupted.getStatus());
					result = false;
				} else if (response.isOK()) {

					PropertyDetails propertyDetails = response.getEntity();

					String negotiatorId = propertyDetails.getNegotiatorId();
					// The negotiator lookup always uses the GetUserById operation rather than this
					// job's own operation.
					Response<User> userResponse = DataManager.getUserById(HektorOperations.GetUserById, urlBase, negotiatorId);

					if (Thread.currentThread().isInterrupted()) {
						basicResults.putInt("status", StatusCodes.Interrupted.getStatus());
						result = false;
					} else {

						// A failed user lookup is ignored: the property details are still stored
						// and the job returns true.
						if (userResponse.isOK()) {
							User user = userResponse.getEntity();
							EntityUtils.processUserData(getContext(), user);
						}

						// The details are stored first and then the property's short record is
						// updated from the same object. The ids from the details step are what the
						// caller receives.
						ArrayList<String> dataIds = EntityUtils.processAndBroadcastPropertyDetailsData(context, propertyDetails);
						EntityUtils.updatePropertyShortData(context, propertyDetails);

						basicResults.putStringArrayList("data_ids", dataIds);
					}

				} else {

					if (StatusCodes.AccessDenied.equals(response.getResponseStatus())) {
						requestAuthenticate();
					}

					basicResults.putInt("status", response.getResponseStatus().getStatus());
					basicResults.putString("error_message", response.getMessage());
					result = false;
				}

			} else {
				// This branch handles a failed latitude update, so longitude is never sent.
				if (StatusCodes.AccessDenied.equals(response.getResponseStatus())) {
					requestAuthenticate();
				}

				basicResults.putInt("status", response.getResponseStatus().getStatus());
				basicResults.putString("error_message", response.getMessage());
				result = false;
			}
		}
		return result;
	}

	@Override
	protected boolean processOffline() {
		boolean result = true;

		// The offline path neither checks for interruption nor stores the coordinates. It returns
		// the requested id ("0" if absent) and true.
		Bundle extras = intent.getExtras();
		String externalId = BundleUtils.getStringWithDefault(extras, "external_id", "0");

		ArrayList<String> dataIds = new ArrayList<String>();
		dataIds.add(externalId);

		basicResults.putStringArrayList("data_ids", dataIds);

		return result;
	}

}
