/*
 * Provides a property type by id. Online, it downloads the whole list of property types, stores
 * them through EntityUtils, and returns only the requested external_id (0 when absent) under
 * data_ids. That id is echoed from the request, not looked up in the list. Offline, it returns the
 * same id when a current user is set and reports AccessDenied otherwise. Both paths stop with
 * Interrupted status if the thread is interrupted.
 */
package fr.daldafen.hektor.service.jobs;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import fr.daldafen.hektor.app.HektorApplication;
import fr.daldafen.hektor.models.PropertyType;
import fr.daldafen.hektor.models.User;
import fr.daldafen.hektor.rest.DataManager;
import fr.daldafen.hektor.service.jobs.utils.EntityUtils;
import fr.daldafen.hektor.utils.BundleUtils;
import fr.daldafen.services.Operations;
import fr.daldafen.services.utils.http.Response;
import fr.daldafen.services.utils.http.StatusCodes;

import java.util.ArrayList;
import java.util.List;

/**
 * Fetches the property types and returns the requested type id
 * 
 */
public class GetPropertyTypeByIdJob extends BaseJob {

	public GetPropertyTypeByIdJob(Context context, Intent intent, Bundle basicResult, Operations current, ResultReceiver receiver) {
		super(context, intent, basicResult, current, receiver);
	}

	@Override
	protected boolean processOnline() {
		boolean result = true;

		Response<List<PropertyType>> response;

		if (Thread.currentThread().isInterrupted()) {
			basicResults.putInt("status", StatusCodes.Interrupted.getStatus());
			result = false;
		} else {
			Bundle bundle = this.intent.getExtras();
			String externalId = BundleUtils.getStringWithDefault(bundle, "external_id", "0");

			final String url = HektorApplication.getCurrentUrl();
			// The request takes no id, so every type is fetched and stored whichever one was asked
			// for.
			response = DataManager.getPropertyTypes(current, url);

			if (Thread.currentThread().isInterrupted()) {
				basicResults.putInt("status", StatusCodes.Interrupted.getStatus());
				result = false;
			} else if (response.isOK()) {
				List<PropertyType> types = response.getEntity();

				// A reply with no body stores nothing, leaves data_ids unset and returns true.
				if (types != null) {
					ArrayList<String> currentIds = new ArrayList<String>();
					currentIds.add(externalId);
					EntityUtils.processPropertyTypesData(context, types);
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
		boolean result = true;

		if (Thread.currentThread().isInterrupted()) {
			basicResults.putInt("status", StatusCodes.Interrupted.getStatus());
			result = false;
		} else {
			Bundle bundle = this.intent.getExtras();
			String externalId = BundleUtils.getStringWithDefault(bundle, "external_id", "0");

			final User user = HektorApplication.getCurrentUser();

			// Offline, a current user is the only condition and the stored types are not queried,
			// so the id is returned even if that type was never stored. Without a user, only the
			// AccessDenied status is set, with no error_message.
			if (user != null) {
				ArrayList<String> currentIds = new ArrayList<String>();
				currentIds.add(externalId);
				basicResults.putStringArrayList("data_ids", currentIds);
			} else {
				basicResults.putInt("status", StatusCodes.AccessDenied.getStatus());
				result = false;
			}
		}

		return result;
	}
}
