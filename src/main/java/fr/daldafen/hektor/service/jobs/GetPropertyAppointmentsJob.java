/*
 * Fetches the appointments of one property from the server, stores them through EntityUtils, and
 * returns their ids under data_ids in basicResults. The property comes from the external_id extra,
 * which is an empty string when absent. There is no local fallback: processOffline writes nothing
 * and reports success.
 */
package fr.daldafen.hektor.service.jobs;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import fr.daldafen.hektor.app.HektorApplication;
import fr.daldafen.hektor.models.PropertyAppointment;
import fr.daldafen.hektor.rest.DataManager;
import fr.daldafen.hektor.service.jobs.utils.EntityUtils;
import fr.daldafen.hektor.utils.BundleUtils;
import fr.daldafen.services.Operations;
import fr.daldafen.services.utils.http.Response;
import fr.daldafen.services.utils.http.StatusCodes;

import java.util.ArrayList;

/**
 * Job For getting appointments list for a given property from server
 * 
 */
public class GetPropertyAppointmentsJob extends BaseJob {

	public GetPropertyAppointmentsJob(Context context, Intent intent, Bundle basicResults, Operations current, ResultReceiver receiver) {
		super(context, intent, basicResults, current, receiver);
	}

	@Override
	protected boolean processOnline() {
		boolean result = true;
		Response<PropertyAppointment> response;

		// Interruption is checked before and after the request, and either check yields
		// Interrupted status and false.
		if (Thread.currentThread().isInterrupted()) {
			basicResults.putInt("status", StatusCodes.Interrupted.getStatus());
			result = false;
		} else {
			final Bundle bundle = intent.getExtras();
			String externalId = BundleUtils.getStringWithDefault(bundle, "external_id", "");

			final String url = HektorApplication.getCurrentUrl();
			response = DataManager.getPropertyAppointments(current, url, externalId);

			if (Thread.currentThread().isInterrupted()) {
				basicResults.putInt("status", StatusCodes.Interrupted.getStatus());
				result = false;
			} else if (response.isOK()) {
				PropertyAppointment appoitnment = response.getEntity();
				// A reply with no body leaves data_ids unset but still returns true.
				if (appoitnment != null) {
					ArrayList<String> currentIds = EntityUtils.processPropertyAppointmentsData(context, appoitnment);
					basicResults.putStringArrayList("data_ids", currentIds);
				}
			} else {
				// AccessDenied also calls requestAuthenticate. Every failure reports the server
				// status and message and returns false.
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
		return true;
	}
}
