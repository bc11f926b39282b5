/*
 * Fetches the surfaces of one property, identified by the "external_id" intent extra. Online, the
 * surfaces come from the server at the current URL, are stored through EntityUtils, and their ids
 * go into "data_ids". Offline, the same property id filters the locally stored surfaces. Both
 * paths write the Interrupted status and return false when the thread is interrupted. The online
 * path returns false on a server failure, and the offline path returns false when no user is
 * logged in.
 */
package fr.daldafen.hektor.service.jobs;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.ResultReceiver;

import fr.daldafen.hektor.app.HektorApplication;
import fr.daldafen.hektor.contentprovider.utils.HektorContentProviderContract;
import fr.daldafen.hektor.models.Surface;
import fr.daldafen.hektor.models.User;
import fr.daldafen.hektor.rest.DataManager;
import fr.daldafen.hektor.service.jobs.utils.EntityUtils;
import fr.daldafen.hektor.utils.BundleUtils;
import fr.daldafen.services.Operations;
import fr.daldafen.services.utils.http.Response;
import fr.daldafen.services.utils.http.StatusCodes;

import java.util.ArrayList;
import java.util.List;

public class GetSurfacesJob extends BaseJob {

	public GetSurfacesJob(Context pContext, Intent pIntent, Bundle pBasicResults, Operations pCurrent, ResultReceiver pResultReceiver) {
		super(pContext, pIntent, pBasicResults, pCurrent, pResultReceiver);
	}

	@Override
	protected boolean processOnline() {
		boolean hasError = false;
		if (Thread.currentThread().isInterrupted()) {
			basicResults.putInt("status", StatusCodes.Interrupted.getStatus());
		} else {
			// A missing extra becomes the empty string, which is still passed to the server as the
			// property id.
			final String propertyExternalId = BundleUtils.getStringWithDefault(intent.getExtras(), "external_id", "");
            final String url = HektorApplication.getCurrentUrl();
			Response<List<Surface>> response = DataManager.getSurfaces(current, url, propertyExternalId);
			
			// Re-checked after the request, so a cancelled job does not store the downloaded
			// surfaces.
			if (Thread.currentThread().isInterrupted()) {
				basicResults.putInt("status", StatusCodes.Interrupted.getStatus());
			} else if (response.isOK()) {
				List<Surface> surfaces = response.getEntity();
				if (surfaces != null) {
					// The surfaces are persisted, and the ids they were stored under are reported;
					// a null entity reports nothing but still returns true.
					ArrayList<String> currentIds = EntityUtils.processSurfacesData(getContext(), surfaces);
					basicResults.putStringArrayList("data_ids", currentIds);
				}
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
		boolean hasError = true;
		if (Thread.currentThread().isInterrupted()) {
			basicResults.putInt("status", StatusCodes.Interrupted.getStatus());
			hasError = false;
		} else {
			final String propertyExternalId = BundleUtils.getStringWithDefault(intent.getExtras(), "external_id", "");
			final User currentUser = HektorApplication.getCurrentUser();
			if (currentUser != null) {
                // The local query is limited to rows whose property_id equals the extra, bound as
                // a selection argument. With an empty id, only rows whose property_id is the empty
                // string match.
                String where = "property_id = ?";
                String[] params = new String[]{propertyExternalId};

				Cursor c = context.getContentResolver().query(HektorContentProviderContract.SURFACES_CONTENT_URI, new String[] { "external_id" }, where, params, "_id ASC");
				ArrayList<String> currentIds = new ArrayList<String>();
				if (c.moveToFirst()) {
					while (!c.isAfterLast()) {
						// Each row re-checks the interrupt flag, and the cursor is closed before
						// the early return.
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
				// With no current user, no query is made, AccessDenied is recorded and the method
				// returns false.
				basicResults.putInt("status", StatusCodes.AccessDenied.getStatus());
				hasError = false;
			}
		}
		return hasError;
	}
}
