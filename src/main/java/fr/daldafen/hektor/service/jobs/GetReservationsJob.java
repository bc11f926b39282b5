/*
 * Retrieves reservations for the job runner. Online, they are downloaded from the current URL,
 * stored through EntityUtils, and their ids are reported. Offline, the ids of the stored
 * reservations are read from the local provider. Results go into the shared basicResults bundle:
 * "data_ids" on success, and "status" (plus "error_message" for server failures) otherwise. The
 * returned boolean is true when data was fetched or read, and false after an interruption, a
 * failed response or a missing user.
 */
package fr.daldafen.hektor.service.jobs;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.ResultReceiver;

import fr.daldafen.hektor.app.HektorApplication;
import fr.daldafen.hektor.contentprovider.utils.HektorContentProviderContract;
import fr.daldafen.hektor.models.Reservation;
import fr.daldafen.hektor.models.User;
import fr.daldafen.hektor.rest.DataManager;
import fr.daldafen.hektor.service.jobs.utils.EntityUtils;
import fr.daldafen.services.Operations;
import fr.daldafen.services.utils.http.Response;
import fr.daldafen.services.utils.http.StatusCodes;

import java.util.ArrayList;
import java.util.List;

public class GetReservationsJob extends BaseJob {

	public GetReservationsJob(Context pContext, Intent pIntent, Bundle pBasicResults, Operations pCurrent, ResultReceiver pResultReceiver) {
		super(pContext, pIntent, pBasicResults, pCurrent, pResultReceiver);
	}

	@Override
	protected boolean processOnline() {
		// Only the successful branch turns this to true; every status-reporting branch leaves it
		// false.
		boolean hasError = false;
		if (Thread.currentThread().isInterrupted()) {
			basicResults.putInt("status", StatusCodes.Interrupted.getStatus());
		} else {
            final String url = HektorApplication.getCurrentUrl();
			Response<List<Reservation>> response = DataManager.getReserves(current, url);
			
			// The flag is re-read after the request returns, so a cancelled job never stores a
			// late response.
			if (Thread.currentThread().isInterrupted()) {
				basicResults.putInt("status", StatusCodes.Interrupted.getStatus());
			} else if (response.isOK()) {
				List<Reservation> reserves = response.getEntity();
				if (reserves != null) {
					// EntityUtils persists the reservations and returns their stored ids; when the
					// entity is null no ids are reported, but the call still returns true.
					ArrayList<String> currentIds = EntityUtils.processReservessData(context, reserves);
					basicResults.putStringArrayList("data_ids", currentIds);
				}
				hasError = true;
			} else {
				// For an AccessDenied response, re-authentication is requested; every failure
				// status is then copied into the bundle with the server's message.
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
		// True unless the job is interrupted or no user is logged in.
		boolean hasError = true;
		if (Thread.currentThread().isInterrupted()) {
			basicResults.putInt("status", StatusCodes.Interrupted.getStatus());
			hasError = false;
		} else {
			User currentUser = HektorApplication.getCurrentUser();
			if (currentUser != null) {
				// Reservation external ids are read in name order; the row count, not the server,
				// decides the size of "data_ids".
				Cursor c = context.getContentResolver().query(HektorContentProviderContract.RESERVATION_CONTENT_URI, new String[] { "external_id" }, null, null, "name ASC");
				ArrayList<String> currentIds = new ArrayList<String>();
				if (c.moveToFirst()) {
					while (!c.isAfterLast()) {
						// Per-row interrupt check; the cursor is closed before returning false so
						// that it does not stay open.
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
