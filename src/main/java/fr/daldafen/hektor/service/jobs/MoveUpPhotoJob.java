/*
 * Moves a property photo up on the server, then reloads the property details and their negotiator
 * so the local copy reflects the change. Calls run in sequence: moveUpPhoto,
 * getPropertyDetailsById, getUserById, then EntityUtils.processAndBroadcastPropertyDetailsData. An
 * interruption check after each network call writes the Interrupted status and stops.
 * processOffline makes no change and reports only the requested property id.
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

public class MoveUpPhotoJob extends BaseJob {
	public MoveUpPhotoJob(Context context, Intent intent, Bundle basicResults,
			Operations current, ResultReceiver receiver) {
		super(context, intent, basicResults, current, receiver);
	}

	@Override
	protected boolean processOnline() {
		boolean success = true;
		
		if (Thread.currentThread().isInterrupted()) {
			basicResults.putInt("status", StatusCodes.Interrupted.getStatus());
			
			success = false;
		} else {
			Bundle extras = intent.getExtras();
			
			// Both ids default to "0" when missing and are sent as strings; extras holding only
			// external_id "42" send photo index "0" for property "42".
			String externalId = BundleUtils.getStringWithDefault(extras, "external_id", "0");
			String photoIndex = BundleUtils.getStringWithDefault(extras, "photo_index", "0");
			
			String url = HektorApplication.getCurrentUrl();
			
			// The body of the move response is not read; only its status decides whether the
			// property is reloaded.
			Response<String> photoResponse = DataManager.moveUpPhoto(current, url, externalId, photoIndex);
			
			if (Thread.currentThread().isInterrupted()) {
				basicResults.putInt("status", StatusCodes.Interrupted.getStatus());
				
				success = false;
			} else {
				if (photoResponse.isOK()) {
					Response<PropertyDetails> response = DataManager.getPropertyDetailsById(HektorOperations.GetPropertyDetails,
							url, externalId);
					
					if (Thread.currentThread().isInterrupted()) {
						basicResults.putInt("status", StatusCodes.Interrupted.getStatus());
						
						success = false;
					} else if (response.isOK() && response.getEntity() != null) {
						
						PropertyDetails propertyDetails = response.getEntity();
						
						String negotiatorId = propertyDetails.getNegotiatorId();
						
						Response<User> userResponse = DataManager.getUserById(HektorOperations.GetUserById,
								url, negotiatorId);
						
						if (Thread.currentThread().isInterrupted()) {
							basicResults.putInt("status", StatusCodes.Interrupted.getStatus());
							
							success = false;
						} else {
							// A failed user lookup is skipped and the property details are still
							// processed, so the job succeeds without a refreshed negotiator.
							if (userResponse.isOK()) {
								User user = userResponse.getEntity();
								
								EntityUtils.processUserData(getContext(), user);
							}
							
							ArrayList<String> currentIds = EntityUtils.processAndBroadcastPropertyDetailsData(context,
									propertyDetails);
							
							basicResults.putStringArrayList("data_ids", currentIds);
						}
					} else {
						basicResults.putInt("status", response.getResponseStatus().getStatus());
						basicResults.putString("error_message", response.getMessage());
						
						success = false;
					}
				} else {
					// The status and message reported come from the move call. The negotiator
					// reload never sets a status.
					if (StatusCodes.AccessDenied.equals(photoResponse.getResponseStatus())) {
						requestAuthenticate();
					}
					
					basicResults.putInt("status", photoResponse.getResponseStatus().getStatus());
					basicResults.putString("error_message", photoResponse.getMessage());
					
					success = false;
				}
			}
		}
		
		return success;
	}
	
	@Override
	protected boolean processOffline() {
		boolean success = true;
		
		Bundle extras = intent.getExtras();
		
		String externalId = BundleUtils.getStringWithDefault(extras, "external_id", "0");
		
		ArrayList<String> currentIds = new ArrayList<>();
		// For example, external_id "42" yields data_ids ["42"], and a missing id yields ["0"].
		currentIds.add(externalId);
		
		basicResults.putStringArrayList("data_ids", currentIds);
		
		return success;
	}

}
