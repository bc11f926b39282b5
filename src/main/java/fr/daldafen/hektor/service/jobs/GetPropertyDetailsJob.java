/*
 * Loads one property's full details. Online, it fetches the details by the external_id extra, then
 * fetches the negotiator named in them, and stores both through EntityUtils. It then returns the
 * stored ids under data_ids and posts the details object to the application bus on the main
 * thread. Offline, it only checks whether the local details table already holds that external id.
 * Interruptions and failed detail requests return false with a status.
 */
package fr.daldafen.hektor.service.jobs;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;

import fr.daldafen.hektor.app.HektorApplication;
import fr.daldafen.hektor.contentprovider.utils.HektorContentProviderContract;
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

/**
 * Job for retrieving property details information from server
 * 
 */
public class GetPropertyDetailsJob extends BaseJob {

	public GetPropertyDetailsJob(Context context, Intent intent, Bundle basicResult, Operations current, ResultReceiver receiver) {
		super(context, intent, basicResult, current, receiver);
	}

	@Override
	protected boolean processOnline() {

		boolean result = true;
		Response<PropertyDetails> response;

		if (Thread.currentThread().isInterrupted()) {
			basicResults.putInt("status", StatusCodes.Interrupted.getStatus());
			result = false;
		} else {
			Bundle bundle = this.intent.getExtras();
			// The external_id extra defaults to 0 when absent, here and in processOffline.
			String externalId = BundleUtils.getStringWithDefault(bundle, "external_id", "0");

			final String url = HektorApplication.getCurrentUrl();
			response = DataManager.getPropertyDetailsById(current, url, externalId);

			if (Thread.currentThread().isInterrupted()) {
				basicResults.putInt("status", StatusCodes.Interrupted.getStatus());
				result = false;
			} else if (response.isOK()) {
				// get the property details
				final PropertyDetails propertyDetails = response.getEntity();

				// get extra details
				String negotiatorId = propertyDetails.getNegotiatorId();

				// The negotiator request uses the GetUserById operation rather than the job's
				// current operation. It can only run after the details reply, because its id comes
				// from that reply.
				final Response<User> userResponse = DataManager.getUserById(HektorOperations.GetUserById, url, negotiatorId);

				if (Thread.currentThread().isInterrupted()) {
					basicResults.putInt("status", StatusCodes.Interrupted.getStatus());
					result = false;
				} else {
					// process negotiator
					if (userResponse.isOK()) {
						User negotiator = userResponse.getEntity();
						EntityUtils.processUserData(getContext(), negotiator);
					}

					// process property details
					ArrayList<String> currentIds = EntityUtils.processAndBroadcastPropertyDetailsData(context, propertyDetails);
					basicResults.putStringArrayList("data_ids", currentIds);

					// broadcast the result
					Handler handler = new Handler(Looper.getMainLooper());

					handler.post(new Runnable() {
						@Override
						public void run() {
							HektorApplication.getBus().post(propertyDetails);
						}
					});

				}
			} else {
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

		if (Thread.currentThread().isInterrupted()) {
			basicResults.putInt("status", StatusCodes.Interrupted.getStatus());
			result = false;
		} else {
			Bundle bundle = intent.getExtras();
			String externalId = BundleUtils.getStringWithDefault(bundle, "external_id", "0");

			ArrayList<String> currentIds = new ArrayList<String>();
			currentIds.add(externalId);

			// check if DB has some record
			if (EntityUtils.hasData(context, HektorContentProviderContract.PROPERTY_DETAILS_CONTENT_URI, "EXTERNAL_ID", currentIds)) {
				basicResults.putStringArrayList("data_ids", currentIds);
			}
		}
		return result;
	}
}
