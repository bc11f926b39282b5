/*
 * Sends an export update for one property to the server when online, and when offline lists the
 * external ids of all exports stored locally. Both paths report through the shared basicResults
 * bundle. They put "data_ids" on success and "status" on failure, and the online path also adds
 * "error_message". The boolean return tells the caller whether the job succeeded. The current
 * thread's interrupt flag is checked before any work and again after the blocking request, so a
 * cancelled job stops without writing local data.
 */
package fr.daldafen.hektor.service.jobs;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.ResultReceiver;

import fr.daldafen.hektor.app.HektorApplication;
import fr.daldafen.hektor.contentprovider.utils.HektorContentProviderContract;
import fr.daldafen.hektor.models.Export;
import fr.daldafen.hektor.models.User;
import fr.daldafen.hektor.rest.DataManager;
import fr.daldafen.hektor.service.jobs.utils.EntityUtils;
import fr.daldafen.hektor.utils.BundleUtils;
import fr.daldafen.services.Operations;
import fr.daldafen.services.utils.http.Response;
import fr.daldafen.services.utils.http.StatusCodes;

import java.util.ArrayList;
import java.util.List;

public class UpdatePropertyExportsJob extends BaseJob {

	public UpdatePropertyExportsJob(Context context, Intent intent, Bundle basicResults, Operations operation, ResultReceiver resultReceiver) {
		super(context, intent, basicResults, operation, resultReceiver);
	}

	@Override
	protected boolean processOnline() {

		boolean result = true;

		// Checked before reading extras, so a job cancelled before it starts makes no network
		// call.
		if (Thread.currentThread().isInterrupted()) {
			basicResults.putInt("status", StatusCodes.Interrupted.getStatus());
			result = false;
		} else {

			Bundle extras = intent.getExtras();
			// Missing extras fall back to empty strings rather than null, so the request is always
			// built, even when both ids are empty.
			String externalId = BundleUtils.getStringWithDefault(extras, "external_id", "");
			String dataIds = BundleUtils.getStringWithDefault(extras, "data_ids", "");

			String urlBase = HektorApplication.getCurrentUrl();
			Response<List<Export>> response = DataManager.updatePropertyExports(current, urlBase, externalId, dataIds);

			// Checked again after the blocking request: if the job was cancelled while waiting,
			// the response is dropped and nothing is stored.
			if (Thread.currentThread().isInterrupted()) {
				basicResults.putInt("status", StatusCodes.Interrupted.getStatus());
				result = false;
			} else {

				if (response.isOK()) {
					List<Export> exports = response.getEntity();
					// A successful response with a null entity still returns true, but leaves
					// "data_ids" unset.
					if (exports != null) {
						ArrayList<String> dataIdsList = EntityUtils.processExportsData(context, exports);
						basicResults.putStringArrayList("data_ids", dataIdsList);
					}
				} else {

					// AccessDenied asks for re-authentication in addition to reporting the failure
					// status and message.
					if (StatusCodes.AccessDenied.equals(response.getResponseStatus())) {
						requestAuthenticate();
					}

					basicResults.putInt("status", response.getResponseStatus().getStatus());
					basicResults.putString("error_message", response.getMessage());
					result = false;
				}
			}

		}

		return result;
	}

	@Override
	protected boolean processOffline() {

		boolean result = true;

		if (Thread.currentThread().isInterrupted()) {
			basicResults.putInt("status", StatusCodes.Interrupted.getStatus());
			result = false;
		} else {

			User currentUser = HektorApplication.getCurrentUser();

			// Without a current user, the offline path reports AccessDenied instead of reading
			// local data.
			if (currentUser != null) {

				// Only the external_id column is projected and rows are sorted by name, so the
				// returned ids follow name order.
				Cursor exportsCursor = context.getContentResolver().query(HektorContentProviderContract.EXPORT_CONTENT_URI, new String[] { "external_id" }, null, null,
						"name ASC");

				ArrayList<String> dataIds = new ArrayList<String>();

				if (exportsCursor.moveToFirst()) {
					while (!exportsCursor.isAfterLast()) {

						// Interruption is checked on every row, and the cursor is closed before
						// the early return so it is not left open.
						if (Thread.currentThread().isInterrupted()) {
							basicResults.putInt("status", StatusCodes.Interrupted.getStatus());
							exportsCursor.close();
							return false;
						}

						int index = exportsCursor.getColumnIndex("external_id");
						String id = exportsCursor.getString(index);
						dataIds.add(id);
						exportsCursor.moveToNext();
					}
				}

				exportsCursor.close();
				// An empty table yields an empty list, which is still stored, and the method
				// returns true.
				basicResults.putStringArrayList("data_ids", dataIds);
			} else {
				basicResults.putInt("status", StatusCodes.AccessDenied.getStatus());
				result = false;
			}
		}

		return result;
	}
}
