/*
 * Loads the properties that belong to one seller. Online, the seller id from the "external_id"
 * extra is sent to the server, the returned properties are stored through EntityUtils, and their
 * ids go into "data_ids". Offline, no data is read at all.
 */
package fr.daldafen.hektor.service.jobs;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import fr.daldafen.hektor.app.HektorApplication;
import fr.daldafen.hektor.models.Property;
import fr.daldafen.hektor.rest.DataManager;
import fr.daldafen.hektor.service.jobs.utils.EntityUtils;
import fr.daldafen.hektor.utils.BundleUtils;
import fr.daldafen.services.Operations;
import fr.daldafen.services.utils.http.Response;
import fr.daldafen.services.utils.http.StatusCodes;

import java.util.ArrayList;
import java.util.List;

public class GetSellerPropertiesJob extends BaseJob {

	public GetSellerPropertiesJob(Context pContext, Intent pIntent, Bundle pBasicResults, Operations pCurrent, ResultReceiver pResultReceiver) {
		super(pContext,pIntent, pBasicResults, pCurrent, pResultReceiver);
	}

	@Override
	protected boolean processOnline() {
		boolean hasError = false;
		if (Thread.currentThread().isInterrupted()) {
			basicResults.putInt("status", StatusCodes.Interrupted.getStatus());
		} else {
			Bundle b = intent.getExtras();
			String id = BundleUtils.getStringWithDefault(b, "external_id", "");

            final String url = HektorApplication.getCurrentUrl();
			Response<List<Property>> response = DataManager.getSellerProperties(current, url, id);
			
			if (Thread.currentThread().isInterrupted()) {
				basicResults.putInt("status", StatusCodes.Interrupted.getStatus());
			} else if (response.isOK()) {
				List<Property> properties = response.getEntity();
				// The entity is passed to processPropertiesData without a null check, with an
				// empty string as the third argument, and the stored ids it returns are reported.
				ArrayList<String> currentIds = EntityUtils.processPropertiesData(context, properties, "");
				basicResults.putStringArrayList("data_ids", currentIds);
				hasError = true;
			} else {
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
		// No local lookup happens here: the offline result is always an empty "data_ids" list with
		// a true return, and the interrupt flag is not checked.
		boolean hasError = true;

		ArrayList<String> currentIds = new ArrayList<String>();
		basicResults.putStringArrayList("data_ids", currentIds);

		return hasError;
	}
}
