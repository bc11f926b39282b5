/*
 * Loads the appointments of one calendar day, given by the intent's "year", "month" and "day"
 * extras, and reports their external ids under "data_ids". Online, it first refreshes appointment
 * types, then fetches the day's appointments with the current operation, stores them through
 * EntityUtils and returns the stored ids. Only the appointments response decides success and the
 * error fields. Offline, it matches stored appointments whose start_date text contains the
 * formatted day. Interrupt checks between steps record the Interrupted status and make the method
 * return false.
 */
package fr.daldafen.hektor.service.jobs;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.ResultReceiver;

import fr.daldafen.hektor.app.HektorApplication;
import fr.daldafen.hektor.contentprovider.utils.HektorContentProviderContract;
import fr.daldafen.hektor.models.Appointment;
import fr.daldafen.hektor.models.AppointmentType;
import fr.daldafen.hektor.rest.DataManager;
import fr.daldafen.hektor.rest.HektorOperations;
import fr.daldafen.hektor.service.jobs.utils.EntityUtils;
import fr.daldafen.hektor.utils.DateUtils;
import fr.daldafen.services.Operations;
import fr.daldafen.services.utils.http.Response;
import fr.daldafen.services.utils.http.StatusCodes;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

public class GetAppointmentsByDayJob extends BaseJob {

	public GetAppointmentsByDayJob(Context context, Intent intent, Bundle basicResults, Operations current, ResultReceiver receiver) {
		super(context, intent, basicResults, current, receiver);
	}

	@Override
	protected boolean processOnline() {
		boolean success = true;
		if (Thread.currentThread().isInterrupted()) {
			basicResults.putInt("status", StatusCodes.Interrupted.getStatus());
			success = false;
		} else {
			// Bundle.getInt yields 0 for a missing extra, so absent date parts reach the server as
			// zeros.
			Bundle extras = intent.getExtras();
			int year = extras.getInt("year");
			int month = extras.getInt("month");
			int day = extras.getInt("day");
			
			final String url = HektorApplication.getCurrentUrl();
			
			// Types are refreshed before appointments; a non-OK types response is ignored and
			// changes neither success nor the result bundle.
			final Response<List<AppointmentType>> responseTypes = DataManager.getAppointmentTypes(HektorOperations.GetAppointmentTypes, url);
			
			if (Thread.currentThread().isInterrupted()) {
				basicResults.putInt("status", StatusCodes.Interrupted.getStatus());
				success = false;
			} else {			
				if (responseTypes.isOK()) {
					final List<AppointmentType> entities = responseTypes.getEntity();
					if (entities != null) {
						EntityUtils.processAppointmentTypesData(context, entities);		
					}
				} 
			}
			
			// The earlier check does not clear the interrupt flag, so an interrupt seen there is
			// seen again here, and the appointment request is skipped too.
			if (Thread.currentThread().isInterrupted()) {
				basicResults.putInt("status", StatusCodes.Interrupted.getStatus());
				success = false;
			} else {			
				
				// This request uses the job's current operation, while the types request above
				// uses a fixed GetAppointmentTypes operation.
				final Response<List<Appointment>> response = DataManager.getAppointmentsByDay(current, url, year, month, day);				
				if (Thread.currentThread().isInterrupted()) {
					basicResults.putInt("status", StatusCodes.Interrupted.getStatus());
					success = false;
				} else {
					if (response.isOK()) {				
						final List<Appointment> entities = response.getEntity();
						if (entities != null) {
							ArrayList<String> currentIds = EntityUtils.processAppointmentsData(context, entities);								
							basicResults.putStringArrayList("data_ids", currentIds);	
						}
					} else {
						// On access denied, requestAuthenticate runs first; the server status and
						// message are then copied into the results.
						if (StatusCodes.AccessDenied.equals(response.getResponseStatus())) { requestAuthenticate(); }
						basicResults.putInt("status", response.getResponseStatus().getStatus());
						basicResults.putString("error_message", response.getMessage());
						success = false;
					}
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
			Bundle extras = intent.getExtras();
			int year = extras.getInt("year");
			int month = extras.getInt("month");
			int day = extras.getInt("day");
			// Joda months are 1-based and the time is midnight in the default zone; a month or day
			// of 0 from a missing extra makes this constructor throw.
			DateTime dt = new DateTime(year, month, day, 0, 0);
			String selectionArg = DateUtils.formatDate(dt);
			// The surrounding % wildcards make the LIKE match any start_date whose text contains
			// the formatted day, whatever comes before or after it.
			selectionArg = "%" + selectionArg + "%";
			
			String[] projection = { "external_id" };
			String selection = "start_date LIKE ?";
			String[] selectionArgs = new String[] { selectionArg };			
			Cursor cursor = context.getContentResolver().query(HektorContentProviderContract.APPOINTMENTS_CONTENT_URI, 
					projection, selection, selectionArgs, null);
			ArrayList<String> currentIds = new ArrayList<String>();
			// The finally block closes the cursor both after the loop and on the early interrupt
			// return.
			try {
				if (cursor.moveToFirst()) { 					
					while (!cursor.isAfterLast()) {
						if (Thread.currentThread().isInterrupted()) {
							basicResults.putInt("status", StatusCodes.Interrupted.getStatus());
							return false;
						}
						int idColumnIndex = cursor.getColumnIndex("external_id");
						String id = cursor.getString(idColumnIndex);			
						currentIds.add(id);
						cursor.moveToNext();
					}
				}
			} finally {
				cursor.close();
			}
			basicResults.putStringArrayList("data_ids", currentIds);
		}
		return success;
	}
}
