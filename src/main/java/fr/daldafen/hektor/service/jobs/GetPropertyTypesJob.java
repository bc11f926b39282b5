/*
 * Fetches the list of property types, either from the server at the application's current URL or,
 * when offline, from the local content provider, and reports the outcome in the shared
 * basicResults bundle. processOnline stores the server's entities through EntityUtils and puts the
 * returned ids under "data_ids". processOffline reads the ids that are already stored. Both paths
 * check the thread's interrupt flag around each slow step; an interruption writes the Interrupted
 * status instead of data. Each method returns true when the request or query completed, and false
 * after an interruption or a failure status.
 */
package fr.daldafen.hektor.service.jobs;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.ResultReceiver;

import fr.daldafen.hektor.app.HektorApplication;
import fr.daldafen.hektor.contentprovider.utils.HektorContentProviderContract;
import fr.daldafen.hektor.models.PropertyType;
import fr.daldafen.hektor.models.User;
import fr.daldafen.hektor.rest.DataManager;
import fr.daldafen.hektor.service.jobs.utils.EntityUtils;
import fr.daldafen.services.Operations;
import fr.daldafen.services.utils.http.Response;
import fr.daldafen.services.utils.http.StatusCodes;

import java.util.ArrayList;
import java.util.List;

public class GetPropertyTypesJob extends BaseJob {

	public GetPropertyTypesJob(Context pContext, Intent pIntent, Bundle pBasicResults, Operations pCurrent, ResultReceiver pResultReceiver) {
		super(pContext,pIntent, pBasicResults, pCurrent, pResultReceiver);
	}

	@Override
	protected boolean processOnline() {
		// Starts false so that an interruption or a failed response returns false; only the OK
		// branch sets it to true.
		boolean hasError = false;
		if (Thread.currentThread().isInterrupted()) {
			basicResults.putInt("status", StatusCodes.Interrupted.getStatus());
		} else {
			final String url = HektorApplication.getCurrentUrl();
			Response<List<PropertyType>> response = DataManager.getPropertyTypes(current, url);
			
			// Checked again after the network call, so a job cancelled while the call was in
			// progress drops the response instead of writing it to the provider.
			if (Thread.currentThread().isInterrupted()) {
				basicResults.putInt("status", StatusCodes.Interrupted.getStatus());
			} else if (response.isOK()) {
				List<PropertyType> propertyTypes = response.getEntity();
				if (propertyTypes != null) {
					// The entities are written locally and the ids they were stored under come
					// back; a null entity leaves "data_ids" unset but still counts as success.
					ArrayList<String> currentIds = EntityUtils.processPropertyTypesData(context, propertyTypes);
					basicResults.putStringArrayList("data_ids", currentIds);
				}
				hasError = true;
			} else {
				// An AccessDenied response also triggers re-authentication before the status and
				// the server message are reported.
				if (StatusCodes.AccessDenied.equals(response.getResponseStatus())) {
					requestAuthenticate();
				}
				basicResults.putInt("status", response.getResponseStatus().getStatus());
                basicResults.putString("error_message", response.getMessage());
			}
		}
		return hasError;
	}

	@Override
	protected boolean processOffline() {
		// Starts true; only an interruption or a missing logged-in user sets it to false.
		boolean hasError = true;
		if (Thread.currentThread().isInterrupted()) {
			basicResults.putInt("status", StatusCodes.Interrupted.getStatus());
			hasError = false;
		} else {
			User currentUser = HektorApplication.getCurrentUser();
			if (currentUser != null) {
				// Only the external_id column is read, sorted by name, so "data_ids" lists the
				// stored types in alphabetical order.
				Cursor c = context.getContentResolver().query(HektorContentProviderContract.PROPERTY_TYPES_CONTENT_URI, new String[] { "external_id" }, null, null, "name ASC");
				ArrayList<String> currentIds = new ArrayList<String>();
				if (c.moveToFirst()) {
					while (!c.isAfterLast()) {
						// Checked on every row so that a long cursor can be abandoned; the cursor
						// is closed before the early return.
						if (Thread.currentThread().isInterrupted()) {
							basicResults.putInt("status", StatusCodes.Interrupted.getStatus());
							c.close();
							return false;
						}
						int columnIndex = c.getColumnIndex("external_id");
						String columnValue = c.getString(columnIndex);
						currentIds.add(columnValue);
						c.moveToNext();
					}
				}
				c.close();
				basicResults.putStringArrayList("data_ids", currentIds);
			} else {
				basicResults.putInt("status", StatusCodes.AccessDenied.getStatus());
				hasError = false;
			}
		}
		return hasError;
	}
}
