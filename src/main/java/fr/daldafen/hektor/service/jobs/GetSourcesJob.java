/*
 * Retrieves the list of prospect source names. Online, the server's body is raw JSON text that is
 * parsed here into a list of names and stored through EntityUtils. Offline, the names are read
 * back from the local source table. In this job "data_ids" carries source names rather than
 * external ids. Both methods record the Interrupted status and return false when the thread is
 * interrupted. A server failure or a missing user also returns false with a status.
 */
package fr.daldafen.hektor.service.jobs;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.ResultReceiver;

import fr.daldafen.hektor.app.HektorApplication;
import fr.daldafen.hektor.contentprovider.utils.HektorContentProviderContract;
import fr.daldafen.hektor.models.User;
import fr.daldafen.hektor.rest.DataManager;
import fr.daldafen.hektor.service.jobs.utils.EntityUtils;
import fr.daldafen.hektor.utils.StringUtils;
import fr.daldafen.services.Operations;
import fr.daldafen.services.utils.http.Response;
import fr.daldafen.services.utils.http.StatusCodes;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class GetSourcesJob extends BaseJob {

	public GetSourcesJob(Context pContext, Intent pIntent, Bundle pBasicResults, Operations pCurrent, ResultReceiver pResultReceiver) {
		super(pContext,pIntent, pBasicResults, pCurrent, pResultReceiver);
	}

	@Override
	protected boolean processOnline() {
		boolean hasError = false;
		if (Thread.currentThread().isInterrupted()) {
			basicResults.putInt("status", StatusCodes.Interrupted.getStatus());
		} else {
            final String url = HektorApplication.getCurrentUrl();
			// The entity is the unparsed response text; the JSON array is decoded below rather
			// than by DataManager.
			Response<String> response = DataManager.getProspectSources(current, url);
			
			if (Thread.currentThread().isInterrupted()) {
				basicResults.putInt("status", StatusCodes.Interrupted.getStatus());
			} else if (response.isOK()) {
				String json = response.getEntity();
				List<String> sources = new ArrayList<String>();
				JSONArray array;
				// Empty names are skipped. If parsing throws, the names read before the failure
				// are kept and the rest are dropped, so a malformed body gives a partial or empty
				// list and the method still returns true.
				try {
					array = new JSONArray(json);
					int len = array.length();
					for (int i = 0; i < len; i++) {
						String name = array.getString(i);
						if (!StringUtils.isEmpty(name)) {
							sources.add(name);
						}
					}
				} catch (JSONException e) {
				}
				
				if (sources != null) {
					// EntityUtils stores the names, and the list it returns becomes "data_ids".
					ArrayList<String> currentIds = EntityUtils.processSourcesData(context, sources);
					basicResults.putStringArrayList("data_ids", currentIds);
				}
				hasError = true;
			} else {
				// On AccessDenied, re-authentication is requested first; the failure status and
				// the server message are then reported.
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
			User currentUser = HektorApplication.getCurrentUser();
			if (currentUser != null) {
				// Sources are identified by their name, so that column is read, in insertion (_id)
				// order rather than alphabetical order.
				Cursor c = context.getContentResolver().query(HektorContentProviderContract.SOURCE_CONTENT_URI, new String[] { "name" }, null, null, "_id ASC");
				ArrayList<String> currentIds = new ArrayList<String>();
				if (c.moveToFirst()) {
					while (!c.isAfterLast()) {
						// Checked on each row; the cursor is closed before the early false return.
						if (Thread.currentThread().isInterrupted()) {
							basicResults.putInt("status", StatusCodes.Interrupted.getStatus());
							c.close();
							return false;
						}
						int columnIndex = c.getColumnIndex("name");
						String columnValue = c.getString(columnIndex);
						currentIds.add(columnValue);
						c.moveToNext();
					}
				}
				c.close();
				basicResults.putStringArrayList("data_ids", currentIds);
			} else {
				// With no logged-in user, AccessDenied is reported without querying, and the
				// method returns false.
				basicResults.putInt("status", StatusCodes.AccessDenied.getStatus());
				hasError = false;
			}
		}
		return hasError;
	}
}
