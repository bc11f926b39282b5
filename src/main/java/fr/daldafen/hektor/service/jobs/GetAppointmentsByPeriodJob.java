/*
 * Loads appointments that fall in a date range and reports their external ids under "data_ids".
 * The range comes from the intent's from_ and to_ year, month and day extras. Online, appointment
 * types are refreshed first, then the range is fetched with the current operation and stored
 * through EntityUtils, whose returned ids become the result; the types step never causes a
 * failure. Offline, the range becomes two midnight dates formatted by DateUtils and compared
 * against start_date and end_date in the local appointments provider. Every stage checks the
 * interrupt flag and, when it is set, records the Interrupted status and returns false.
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

public class GetAppointmentsByPeriodJob extends BaseJob {

	public GetAppointmentsByPeriodJob(Context context, Intent intent, Bundle basicResults, Operations current, ResultReceiver receiver) {
		super(context, intent, basicResults, current, receiver);
	}

	@Override
	protected boolean processOnline() {
		boolean success = true;
		if (Thread.currentThread().isInterrupted()) {
			basicResults.putInt("status", StatusCodes.Interrupted.getStatus());
			success = false;
		} else {
			// Missing extras read as 0. Online they are passed to the server unchanged; offline
			// they make the DateTime constructors throw.
			Bundle extras = intent.getExtras();
			int fromYear = extras.getInt("from_year");
			int fromMonth = extras.getInt("from_month");
			int fromDay = extras.getInt("from_day");
			int toYear = extras.getInt("to_year");
			int toMonth = extras.getInt("to_month");
			int toDay = extras.getInt("to_day");
			
			final String url = HektorApplication.getCurrentUrl();
			// A failed or empty types response is skipped silently, and the range request below
			// still runs.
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
			
			// An interrupt already recorded above is still flagged here, because isInterrupted
			// does not clear it, so the range request is not made.
			if (Thread.currentThread().isInterrupted()) {
				basicResults.putInt("status", StatusCodes.Interrupted.getStatus());
				success = false;
			} else {			
				
				final Response<List<Appointment>> response = DataManager.getAppointmentsByPeriod(current, url, fromYear, fromMonth, fromDay, toYear, toMonth, toDay);		
				if (Thread.currentThread().isInterrupted()) {
					basicResults.putInt("status", StatusCodes.Interrupted.getStatus());
					success = false;
				} else {
					if (response.isOK()) {				
						final List<Appointment> entities = response.getEntity();
						if (entities != null) {
							// The ids returned by processAppointmentsData, not the raw response,
							// are what the caller receives.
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
			int fromYear = extras.getInt("from_year");
			int fromMonth = extras.getInt("from_month");
			int fromDay = extras.getInt("from_day");
			int toYear = extras.getInt("to_year");
			int toMonth = extras.getInt("to_month");
			int toDay = extras.getInt("to_day");
			
			// Both bounds are midnight of their day in the default zone, with 1-based Joda months.
			DateTime fromDt = new DateTime(fromYear, fromMonth, fromDay, 0, 0);
			String fromSelectionArg = DateUtils.formatDate(fromDt);
			DateTime toDt = new DateTime(toYear, toMonth, toDay, 0, 0);
			String toSelectionArg = DateUtils.formatDate(toDt);
			
			String[] projection = { "external_id" };
			// Both comparisons are strict, so a start_date equal to the from bound or an end_date
			// equal to the to bound is excluded; the test runs on the stored values against the
			// DateUtils-formatted strings.
			String selection = "start_date > ? AND end_date < ?";
			String[] selectionArgs = new String[] { fromSelectionArg, toSelectionArg };			
			Cursor cursor = context.getContentResolver().query(HektorContentProviderContract.APPOINTMENTS_CONTENT_URI, 
					projection, selection, selectionArgs, null);
			ArrayList<String> currentIds = new ArrayList<String>();
			if (cursor.moveToFirst()) { 					
				while (!cursor.isAfterLast()) {
					// The cursor is closed before this early return; the normal path closes it
					// after the loop.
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
