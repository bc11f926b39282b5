/*
 * Loads the list of appointment types and reports their external ids through the shared
 * basicResults bundle under "data_ids". processOnline fetches the types from the server at the
 * application's current URL and hands them to EntityUtils to store, taking the ids it returns.
 * processOffline reads the ids back from the local appointment-types content provider instead.
 * Both check the thread's interrupt flag; when it is set they record the Interrupted status under
 * "status" and return false, and a server failure fills "status" and "error_message" instead.
 */
package fr.daldafen.hektor.service.jobs;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.ResultReceiver;

import fr.daldafen.hektor.app.HektorApplication;
import fr.daldafen.hektor.contentprovider.utils.HektorContentProviderContract;
import fr.daldafen.hektor.models.AppointmentType;
import fr.daldafen.hektor.rest.DataManager;
import fr.daldafen.hektor.rest.HektorOperations;
import fr.daldafen.hektor.service.jobs.utils.EntityUtils;
import fr.daldafen.services.Operations;
import fr.daldafen.services.utils.http.Response;
import fr.daldafen.services.utils.http.StatusCodes;

import java.util.ArrayList;
import java.util.List;

public class GetAppointmentTypesJob extends BaseJob {

	public GetAppointmentTypesJob(Context context, Intent intent, Bundle basicResults, Operations current, ResultReceiver receiver) {
		super(context, intent, basicResults, current, receiver);
	}

	@Override
	protected boolean processOnline() {
		boolean success = true;
		// isInterrupted only reads the flag and does not clear it, so the same check can be
		// repeated after the blocking network call.
		if (Thread.currentThread().isInterrupted()) {
			basicResults.putInt("status", StatusCodes.Interrupted.getStatus());
			success = false;
		} else {			
			final String url = HektorApplication.getCurrentUrl();
			final Response<List<AppointmentType>> response = DataManager.getAppointmentTypes(HektorOperations.GetAppointmentTypes, url);
			if (Thread.currentThread().isInterrupted()) {
				basicResults.putInt("status", StatusCodes.Interrupted.getStatus());
				success = false;
			} else {
				// An OK response with a null entity still returns true but leaves "data_ids"
				// unset.
				if (response.isOK()) {
					final List<AppointmentType> entities = response.getEntity();
					if (entities != null) {
						ArrayList<String> currentIds = EntityUtils.processAppointmentTypesData(context, entities);								
						basicResults.putStringArrayList("data_ids", currentIds);	
					}
				} else {
					// On access denied, requestAuthenticate runs before the server status code and
					// message are copied into the results.
					if (StatusCodes.AccessDenied.equals(response.getResponseStatus())) { requestAuthenticate(); }
					basicResults.putInt("status", response.getResponseStatus().getStatus());
					basicResults.putString("error_message", response.getMessage());
					success = false;
				}
			}			
		}	
		return success;
	}
	
	@Override
	protected boolean processOffline() {
		boolean success = true;
		if (Thread.currentThread().isInterrupted()) {
			basicResults.putInt("status", StatusCodes.Interrupted.getStatus());
			success = false;
		} else {
			String[] projection = { "external_id" };
			// There is no selection or sort, so every stored type row is read; only external_id is
			// projected.
			Cursor cursor = context.getContentResolver().query(HektorContentProviderContract.APPOINTMENT_TYPES_CONTENT_URI, projection, null, null, null);
			ArrayList<String> currentIds = new ArrayList<String>();
			if (cursor.moveToFirst()) { 					
				while (!cursor.isAfterLast()) {
					// The flag is checked on each row so a long cursor can be abandoned, and the
					// cursor is closed before the early return.
					if (Thread.currentThread().isInterrupted()) {
						basicResults.putInt("status", StatusCodes.Interrupted.getStatus());
						cursor.close();
						return false;
					}
					int idColumnIndex = cursor.getColumnIndex("external_id");
					String id = cursor.getString(idColumnIndex);			
					currentIds.add(id);
					cursor.moveToNext();
				}
			}
			cursor.close();
			basicResults.putStringArrayList("data_ids", currentIds);
		}
		return success;
	}
}
