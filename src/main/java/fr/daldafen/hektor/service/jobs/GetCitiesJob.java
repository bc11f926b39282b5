/*
 * Loads the full city list and reports city ids under "data_ids". Online, the cities come from
 * DataManager.getCities, are stored through EntityUtils and the ids it returns are reported.
 * Offline, every locally stored city id is read in name order, which requires a current user;
 * without one the job fails with AccessDenied. Interruption is checked before and after the
 * request and on each cursor row.
 */
package fr.daldafen.hektor.service.jobs;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.ResultReceiver;

import fr.daldafen.hektor.app.HektorApplication;
import fr.daldafen.hektor.contentprovider.utils.HektorContentProviderContract;
import fr.daldafen.hektor.models.City;
import fr.daldafen.hektor.models.User;
import fr.daldafen.hektor.rest.DataManager;
import fr.daldafen.hektor.service.jobs.utils.EntityUtils;
import fr.daldafen.services.Operations;
import fr.daldafen.services.utils.http.Response;
import fr.daldafen.services.utils.http.StatusCodes;

import java.util.ArrayList;
import java.util.List;

public class GetCitiesJob extends BaseJob {

	public GetCitiesJob(Context context, Intent intent, Bundle basicResults, Operations current, ResultReceiver callback) {
		super(context, intent, basicResults, current, callback);
	}

	@Override
	protected boolean processOnline() {
		boolean ret = false;
		if(Thread.currentThread().isInterrupted()){
			this.basicResults.putInt("status", StatusCodes.Interrupted.getStatus());
		}
		else{
			String instanceUrl = HektorApplication.getCurrentUrl();
			
			Response<List<City>> response = DataManager.getCities(this.current, instanceUrl);
			if(Thread.currentThread().isInterrupted()){
				this.basicResults.putInt("status", StatusCodes.Interrupted.getStatus());
			}
			else{
				if(response.isOK()){						
					List<City> cities = response.getEntity();
					// A null list from an OK response still counts as success but leaves
					// "data_ids" unset.
					if(cities != null){
						ArrayList<String> listIds = EntityUtils.processCitiesData(this.context, cities);
						 // Return data ids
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
			User currentUser = HektorApplication.getCurrentUser();
			// Without a logged-in user the offline path fails with AccessDenied but, unlike the
			// online path, does not call requestAuthenticate.
			if(currentUser != null){
				Cursor cursor = this.context.getContentResolver().query(HektorContentProviderContract.CITY_CONTENT_URI, new String[] { "external_id" }, null, null, "name ASC");

				ArrayList<String> args = new ArrayList<String>();

				// On an empty table moveToFirst is false, so an empty list is reported and ret
				// stays true.
				if (cursor.moveToFirst()) {
					while (cursor.isAfterLast() == false) {
						if(Thread.currentThread().isInterrupted()){
							this.basicResults.putInt("status", StatusCodes.Interrupted.getStatus());
							// The cursor is closed before the early return so an interrupted scan
							// does not leave it open.
							cursor.close();
							return false;
						}

						// external_id is the only projected column, so this index is the same for
						// every row.
						int columnIndex  = cursor.getColumnIndex("external_id");
						String externalId = cursor.getString(columnIndex);
						args.add(externalId);
						
						cursor.moveToNext();
					}
				}
				// make sure to close the cursor
				cursor.close();
				this.basicResults.putStringArrayList("data_ids", args);
			}
			else{
				this.basicResults.putInt("status", StatusCodes.AccessDenied.getStatus());
				ret = false;
			}
		}
		return ret;
	}
}
