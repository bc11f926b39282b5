/*
 * Inserts a property on the server from a prepared list of query parameters and reports the
 * outcome through the shared basicResults bundle. processOnline checks for interruption both
 * before and after the DataManager call, so a cancel during the request still yields the
 * Interrupted status rather than results. On success the returned details go to EntityUtils, whose
 * id list becomes "data_ids". On failure the response's status and message are copied, and an
 * AccessDenied status also triggers requestAuthenticate. processOffline does no insert and reports
 * an empty id list with success.
 */
package fr.daldafen.hektor.service.jobs;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import fr.daldafen.hektor.app.HektorApplication;
import fr.daldafen.hektor.models.PropertyDetails;
import fr.daldafen.hektor.rest.DataManager;
import fr.daldafen.hektor.service.jobs.utils.EntityUtils;
import fr.daldafen.services.Operations;
import fr.daldafen.services.utils.http.QueryParam;
import fr.daldafen.services.utils.http.Response;
import fr.daldafen.services.utils.http.StatusCodes;

import java.util.ArrayList;

public class InsertPropertyWithMandatoryDataJob extends BaseJob {
	public InsertPropertyWithMandatoryDataJob(Context context, Intent intent, Bundle basicResults,
			Operations current, ResultReceiver receiver) {
		super(context, intent, basicResults, current, receiver);
	}
	
	@Override
	protected boolean processOnline() {
		boolean success = true;
		if (Thread.currentThread().isInterrupted()) {
			basicResults.putInt("status", StatusCodes.Interrupted.getStatus());
			
			success = false;
		} else {
			Bundle extras = intent.getExtras();
			
			// The parameters arrive already built as a parcelable list under "params" and are
			// passed on unchanged; nothing in this method checks them.
			ArrayList<QueryParam> params = extras.getParcelableArrayList("params");
			
			String url = HektorApplication.getCurrentUrl();
			
			Response<PropertyDetails> response = DataManager.insertPropertyWithMandatoryData(current, url, params);
			
			if (Thread.currentThread().isInterrupted()) {
				basicResults.putInt("status", StatusCodes.Interrupted.getStatus());
				
				success = false;
			} else {
				if (response.isOK()) {
					PropertyDetails propertyDetails = response.getEntity();
					
					ArrayList<String> currentIds = EntityUtils.processAndBroadcastPropertyDetailsData(context,
							propertyDetails);
					basicResults.putStringArrayList("data_ids", currentIds);
				} else {
					if (StatusCodes.AccessDenied.equals(response.getResponseStatus())) {
						requestAuthenticate();
					}
					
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
		
		ArrayList<String> currentIds = new ArrayList<>();
		// Offline the caller still gets a "data_ids" key, just an empty one, and the job counts as
		// successful.
		basicResults.putStringArrayList("data_ids", currentIds);
		
		return success;
	}
}
