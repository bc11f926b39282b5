/*
 * Lists upcoming appointments, capped by the "limit" extra, and reports their ids under
 * "data_ids". Online, the server is asked for up to that many future appointments, which are
 * stored through EntityUtils and their ids reported. Offline, stored appointments whose start_date
 * is later than now are read and the first limit ids are kept. A missing, zero or negative limit
 * becomes 200 on both paths.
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
import fr.daldafen.hektor.rest.DataManager;
import fr.daldafen.hektor.service.jobs.utils.EntityUtils;
import fr.daldafen.services.Operations;
import fr.daldafen.services.utils.http.Response;
import fr.daldafen.services.utils.http.StatusCodes;

import java.util.ArrayList;
import java.util.List;

public class GetFutureAppointments extends BaseJob {

	public GetFutureAppointments(Context context, Intent intent, Bundle basicResults, Operations current, ResultReceiver callback) {
		super(context, intent, basicResults, current, callback);
	}

	@Override
	protected boolean processOnline() {
		boolean ret = false;
		if(Thread.currentThread().isInterrupted()){
			this.basicResults.putInt("status", StatusCodes.Interrupted.getStatus());
		}
		else{
			Bundle extras      = this.intent.getExtras();
			// Bundle.getInt returns 0 for a missing key, so an absent limit falls into the default
			// below; for example -5 or 0 become 200, while 10 stays 10.
			int limit          = extras.getInt("limit");
			
			if(limit <= 0)
				limit = 200; // default when no limit is given
			
			String instanceUrl = HektorApplication.getCurrentUrl();
			
			Response<List<Appointment>> response = DataManager.getFutureAppointments(this.current, instanceUrl, limit);
			
			if(Thread.currentThread().isInterrupted()){
				this.basicResults.putInt("status", StatusCodes.Interrupted.getStatus());
			}
			else{
				if(response.isOK()){						
					List<Appointment> events = response.getEntity();
					// A null list from an OK response still counts as success but leaves
					// "data_ids" unset.
					if(events != null){
						ArrayList<String> listIds = EntityUtils.processAppointmentsData(this.context, events);

						this.basicResults.putStringArrayList("data_ids", listIds);
					}
					ret = true;
				}
				else{
					// Only AccessDenied triggers requestAuthenticate before the status and message
					// are recorded.
					if(StatusCodes.AccessDenied.equals(response.getResponseStatus()))
						this.requestAuthenticate();
					this.basicResults.putInt("status", response.getResponseStatus().getStatus());
					this.basicResults.putString("error_message", response.getMessage());
					ret = false;
				}
			}
		}
		return ret;
	}

	@Override
	protected boolean processOffline() {		
		boolean ret = false;
		if(Thread.currentThread().isInterrupted()){
			this.basicResults.putInt("status", StatusCodes.Interrupted.getStatus());
		}
		else{
			ret = true;
			Bundle extras      = this.intent.getExtras();
			// Offline the limit gets the same default as online.
			int limit          = extras.getInt("limit");
			
			if(limit <= 0)
				limit = 200; // default when no limit is given
			
			// Only appointments starting after now
			Cursor cursor = this.context.getContentResolver().query(HektorContentProviderContract.APPOINTMENTS_CONTENT_URI, new String[]{"external_id"}, "strftime('%s',start_date) - strftime('%s','now') > 0", null, "_id ASC");
			
			// Rows are ordered by _id rather than start_date, so when more rows match than the
			// limit allows, the rows kept are the lowest _id values, not necessarily the soonest
			// appointments.
			ArrayList<String> args = new ArrayList<String>();
			
			if (cursor.moveToFirst()) {
				// foundedCount always equals args.size(), since both grow once per row.
				int foundedCount = 0;
				// The scan stops after limit ids; for example, with 350 future rows and the
				// default limit of 200, "data_ids" gets 200 entries.
				while (cursor.isAfterLast() == false && foundedCount < limit) {
					if(Thread.currentThread().isInterrupted()){
						this.basicResults.putInt("status", StatusCodes.Interrupted.getStatus());
						// The cursor is closed before the early return so an interrupted scan does
						// not leave it open.
						cursor.close();
						return false;
					}
					
					int columnIndex  = cursor.getColumnIndex("external_id");
					String externalId = cursor.getString(columnIndex);
					args.add(externalId);
					
					foundedCount++;
					cursor.moveToNext();
				}
			}
			// make sure to close the cursor
			cursor.close();
			this.basicResults.putStringArrayList("data_ids", args);
		}
		return ret;
	}
}
