/*
 * Sends one attribute change for a surface record and stores the surface the server returns.
 * Online, the thread's interrupt flag is checked before the request and after it, and failures
 * report "status" and "error_message" in basicResults. Offline, nothing is sent and the requested
 * id is echoed as "data_ids".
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

public class UpdateSurfaceJob extends BaseJob {

	public UpdateSurfaceJob(Context context, Intent intent, Bundle basicResults, Operations operation, ResultReceiver resultReceiver) {
		super(context, intent, basicResults, operation, resultReceiver);
	}

	@Override
	protected boolean processOnline() {
		boolean result = true;

		if (Thread.currentThread().isInterrupted()) {
			basicResults.putInt("status", StatusCodes.Interrupted.getStatus());
			result = false;
		} else {

			Bundle extras = intent.getExtras();
			String externalId = BundleUtils.getStringWithDefault(extras, "external_id", "0");
			// The attribute name and new value travel as a pair, and both default to empty
			// strings.
			String input = BundleUtils.getStringWithDefault(extras, "attribute_name", "");
			String value = BundleUtils.getStringWithDefault(extras, "value", "");

			String urlBase = HektorApplication.getCurrentUrl();
			Response<Surface> response = DataManager.updateSurface(current, urlBase, externalId, input, value);

			if (Thread.currentThread().isInterrupted()) {
				basicResults.putInt("status", StatusCodes.Interrupted.getStatus());
				result = false;
			} else if (response.isOK()) {
				// The surface returned by the update is stored directly; unlike the property jobs,
				// no second fetch is made.
				Surface surface = response.getEntity();
				ArrayList<String> dataIds = EntityUtils.processSurfaceData(getContext(), surface);
				basicResults.putStringArrayList("data_ids", dataIds);
			} else {

				// AccessDenied also asks for re-authentication before the failure is reported.
				if (StatusCodes.AccessDenied.equals(response.getResponseStatus())) {
					requestAuthenticate();
				}

				basicResults.putInt("status", response.getResponseStatus().getStatus());
				basicResults.putString("error_message", response.getMessage());
				result = false;
			}

		}
		return result;
	}

	@Override
	protected boolean processOffline() {
		boolean result = true;

		// The offline path skips the interrupt check and always returns true, with the id
		// defaulting to "0".
		Bundle extras = intent.getExtras();
		String externalId = BundleUtils.getStringWithDefault(extras, "external_id", "0");

		ArrayList<String> dataIds = new ArrayList<String>();
		dataIds.add(externalId);

		basicResults.putStringArrayList("data_ids", dataIds);

		return result;
	}

}
