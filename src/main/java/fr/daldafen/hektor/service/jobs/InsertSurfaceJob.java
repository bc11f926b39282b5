/*
 * Creates a surface entry for a property on the server from fields in the intent extras and
 * reports the outcome through basicResults. The request is bracketed by interruption checks.
 * Success passes the returned surface to EntityUtils.processSurfaceData and stores its id list as
 * "data_ids". Failure copies the response status and message and, for AccessDenied, calls
 * requestAuthenticate. processOffline inserts nothing and reports an empty id list with success.
 */
package fr.daldafen.hektor.service.jobs;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import fr.daldafen.hektor.app.HektorApplication;
import fr.daldafen.hektor.models.Surface;
import fr.daldafen.hektor.rest.DataManager;
import fr.daldafen.hektor.service.jobs.utils.EntityUtils;
import fr.daldafen.hektor.utils.BundleUtils;
import fr.daldafen.services.Operations;
import fr.daldafen.services.utils.http.Response;
import fr.daldafen.services.utils.http.StatusCodes;

import java.util.ArrayList;

public class InsertSurfaceJob extends BaseJob {
	public InsertSurfaceJob(Context context, Intent intent, Bundle basicResults,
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
			
			final String propertyExternalId = BundleUtils.getStringWithDefault(extras,
					"property_external_id", "");
			// Group id and order default to "0" when absent, while the text fields default to an
			// empty string; a caller that omits "order" therefore sends order "0".
			final String groupExternalId = BundleUtils.getStringWithDefault(extras,
					"group_external_id", "0");
			final String order = BundleUtils.getStringWithDefault(extras,
					"order", "0");
			final String name = BundleUtils.getStringWithDefault(extras, "name", "");
			final String size = BundleUtils.getStringWithDefault(extras, "size", "");
			final String note = BundleUtils.getStringWithDefault(extras, "note", "");
			final String publicNote = BundleUtils.getStringWithDefault(extras, "public_note", "");
			
			String url = HektorApplication.getCurrentUrl();
			
			// Every value is passed as a string; size and order are not parsed or range-checked in
			// this method.
			Response<Surface> response = DataManager.insertSurface(current, url, propertyExternalId,
					groupExternalId, order, name, size, note, publicNote);
			
			if (Thread.currentThread().isInterrupted()) {
				basicResults.putInt("status", StatusCodes.Interrupted.getStatus());
				
				success = false;
			} else {
				if (response.isOK()) {
					Surface surface = response.getEntity();
					
					// A successful response with no surface leaves success true but writes no
					// "data_ids" key.
					if (surface != null) {
						ArrayList<String> currentIds = EntityUtils.processSurfaceData(context, surface);
						basicResults.putStringArrayList("data_ids", currentIds);
					}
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
		basicResults.putStringArrayList("data_ids", currentIds);
		
		return success;
	}

}
