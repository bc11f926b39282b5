/*
 * Deletes one photo of a property on the server, then fetches the property's details again, caches
 * its negotiator user and stores the details through EntityUtils; the ids it returns become
 * data_ids. A server reply with AccessDenied first triggers BaseJob's re-login, and each failure
 * records the server status and message. Offline nothing is deleted: the job reports the property
 * id only when a cached details row exists for it.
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

public class DeletePropertyPhotoJob extends BaseJob {

	public DeletePropertyPhotoJob(Context context, Intent intent, Bundle basicResults, Operations current, ResultReceiver receiver) {
		super(context, intent, basicResults, current, receiver);
	}

	@Override
	protected boolean processOnline() {
		// result of the operation
		boolean success = true;

		if (Thread.currentThread().isInterrupted()) {
			this.basicResults.putInt("status", StatusCodes.Interrupted.getStatus());
			success = false;
		} else {

			Bundle extras = this.intent.getExtras();

			// Missing external_id, display or position extras default to the string 0 and are
			// still sent to the server.
			String externalId = BundleUtils.getStringWithDefault(extras, "external_id", "0");
			String display = BundleUtils.getStringWithDefault(extras, "display", "0");
			String position = BundleUtils.getStringWithDefault(extras, "position", "0");
			String url = HektorApplication.getCurrentUrl();

			Response<PhotosCollection> photoResponse = DataManager.deletePropertyPhoto(this.current, url, externalId, display, position);

			if (Thread.currentThread().isInterrupted()) {
				this.basicResults.putInt("status", StatusCodes.Interrupted.getStatus());
				success = false;
			} else if (!photoResponse.isOK()) {
				if (StatusCodes.AccessDenied.equals(photoResponse.getResponseStatus())) {
					requestAuthenticate();
				}
				this.basicResults.putInt("status", photoResponse.getResponseStatus().getStatus());
				this.basicResults.putString("error_message", photoResponse.getMessage());
				success = false;
			} else {

				// The photo reply's entity is not read; the details are reloaded with the fixed
				// GetPropertyDetails operation and stored instead.
				Response<PropertyDetails> propertyResponse = DataManager.getPropertyDetailsById(HektorOperations.GetPropertyDetails, url, externalId);

				if (Thread.currentThread().isInterrupted()) {
					this.basicResults.putInt("status", StatusCodes.Interrupted.getStatus());
					success = false;
				} else {

					if (propertyResponse.isOK()) {

						PropertyDetails propertyDetails = propertyResponse.getEntity();

						// get the negotiator
						String negotiatorId = propertyDetails.getNegotiatorId();
						Response<User> userResponse = DataManager.getUserById(HektorOperations.GetUserById, url, negotiatorId);
						if (userResponse.isOK()) {
							User user = userResponse.getEntity();
							EntityUtils.processUserData(this.getContext(), user);
						}

						// process data
						ArrayList<String> currentIds = EntityUtils.processAndBroadcastPropertyDetailsData(this.context, propertyDetails);
						this.basicResults.putStringArrayList("data_ids", currentIds);
					} else {
						if (StatusCodes.AccessDenied.equals(propertyResponse.getResponseStatus())) {
							this.requestAuthenticate();
						}
						this.basicResults.putInt("status", propertyResponse.getResponseStatus().getStatus());
						this.basicResults.putString("error_message", propertyResponse.getMessage());

						success = false;
					}

				}

			}

		}

		return success;
	}

	@Override
	protected boolean processOffline() {
		// result of the operation
		boolean success = true;

		if (Thread.currentThread().isInterrupted()) {
			this.basicResults.putInt("status", StatusCodes.Interrupted.getStatus());
			success = false;
		} else {

			Bundle extras = this.intent.getExtras();

			String externalId = BundleUtils.getStringWithDefault(extras, "external_id", "0");

			ArrayList<String> currentIds = new ArrayList<String>();
			currentIds.add(externalId);

			// hasData looks for the id in the EXTERNAL_ID column of the details table. When no row
			// is found, data_ids stays unset and the job still returns true, so in cached mode the
			// skip check of sendResult sends nothing.
			boolean hasData = EntityUtils.hasData(this.context, HektorContentProviderContract.PROPERTY_DETAILS_CONTENT_URI, "EXTERNAL_ID", currentIds);
			if (hasData) {
				this.basicResults.putStringArrayList("data_ids", currentIds);
			}

		}

		return success;
	}

}
