/*
 * Updates one photo's caption on the server, then downloads the property details again, along with
 * the property's negotiator, so local storage reflects the change. The caption call's returned
 * photo collection is only checked for success. The local update comes from the fresh details
 * fetch. Each network step runs only if the previous one succeeded, and the thread's interrupt
 * flag is checked after every blocking call. Offline, the requested id is reported only if its
 * property details are already stored locally.
 */
package fr.daldafen.hektor.service.jobs;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import fr.daldafen.hektor.app.HektorApplication;
import fr.daldafen.hektor.contentprovider.utils.HektorContentProviderContract;
import fr.daldafen.hektor.models.PhotosCollection;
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

public class UpdatePropertyPhotoCaptionJob extends BaseJob {

	public UpdatePropertyPhotoCaptionJob(Context context, Intent intent, Bundle basicResults, Operations operation, ResultReceiver resultReceiver) {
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
			String externalId = BundleUtils.getStringWithDefault(extras, "external_id", "0");
			// display and position default to "0" and the caption to an empty string, so a missing
			// caption extra sends an empty caption.
			String display = BundleUtils.getStringWithDefault(extras, "display", "0");
			String position = BundleUtils.getStringWithDefault(extras, "position", "0");
			String caption = BundleUtils.getStringWithDefault(extras, "caption", "");

			String urlBase = HektorApplication.getCurrentUrl();
			// Only this response's status is used; its photo collection entity is never read.
			Response<PhotosCollection> photoResponse = DataManager.updatePropertyPhotoCaption(current, urlBase, externalId, display, position, caption);

			if (Thread.currentThread().isInterrupted()) {
				basicResults.putInt("status", StatusCodes.Interrupted.getStatus());
				result = false;
			} else if (!photoResponse.isOK()) {
				if (StatusCodes.AccessDenied.equals(photoResponse.getResponseStatus())) {
					requestAuthenticate();
				}
				basicResults.putInt("status", photoResponse.getResponseStatus().getStatus());
				basicResults.putString("error_message", photoResponse.getMessage());
				result = false;
			} else {

				// Fetched with the fixed GetPropertyDetails operation. The stored photos therefore
				// come from this full details response.
				Response<PropertyDetails> response = DataManager.getPropertyDetailsById(HektorOperations.GetPropertyDetails, urlBase, externalId);

				if (Thread.currentThread().isInterrupted()) {
					basicResults.putInt("status", StatusCodes.Interrupted.getStatus());
					result = false;
				} else if (response.isOK()) {
					PropertyDetails propertyDetails = response.getEntity();

					String negotiatorId = propertyDetails.getNegotiatorId();
					Response<User> userResponse = DataManager.getUserById(HektorOperations.GetUserById, urlBase, negotiatorId);

					if (Thread.currentThread().isInterrupted()) {
						basicResults.putInt("status", StatusCodes.Interrupted.getStatus());
						result = false;
					} else {

						// A failed negotiator lookup is ignored; the details are still stored and
						// the job succeeds.
						if (userResponse.isOK()) {
							User user = userResponse.getEntity();
							EntityUtils.processUserData(getContext(), user);
						}

						// Unlike the location job, only the details are stored here; the
						// property's short record is not updated.
						ArrayList<String> dataIds = EntityUtils.processAndBroadcastPropertyDetailsData(context, propertyDetails);
						basicResults.putStringArrayList("data_ids", dataIds);
					}

				} else {

					// Reached when the caption update returned OK but re-reading the details
					// failed. The job reports failure even though the caption request itself
					// succeeded.
					if (StatusCodes.AccessDenied.equals(response.getResponseStatus())) {
						requestAuthenticate();
					}

					basicResults.putInt("status", response.getResponseStatus().getStatus());
					basicResults.putString("error_message", response.getMessage());
					result = false;
				}
			}

		}

		return result;
	}

	@Override
	protected boolean processOffline() {
		// Offline makes no change and only checks whether the property can be shown from local
		// data.
		boolean result = true;

		if (Thread.currentThread().isInterrupted()) {
			basicResults.putInt("status", StatusCodes.Interrupted.getStatus());
			result = false;
		} else {

			Bundle extras = intent.getExtras();
			String externalId = BundleUtils.getStringWithDefault(extras, "external_id", "0");
			ArrayList<String> dataIds = new ArrayList<String>();
			dataIds.add(externalId);

			// If no details row exists for this id, "data_ids" stays unset but the method still
			// returns true.
			if (EntityUtils.hasData(context, HektorContentProviderContract.PROPERTY_DETAILS_CONTENT_URI, "EXTERNAL_ID", dataIds)) {
				basicResults.putStringArrayList("data_ids", dataIds);
			}

		}

		return result;
	}
}
