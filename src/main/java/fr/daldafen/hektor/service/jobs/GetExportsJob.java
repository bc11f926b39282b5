/*
 * Fetches exports and reports their ids under "data_ids". Online, the exports for the
 * "external_id" extra are downloaded, stored through EntityUtils and their ids reported. Offline,
 * every stored export is listed in name order, regardless of the requested id, and a current user
 * is required; without one the job fails with AccessDenied. Interruption is checked before and
 * after the request and on each cursor row.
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

public class GetExportsJob extends BaseJob {

	public GetExportsJob(Context context, Intent intent, Bundle basicResults, Operations current, ResultReceiver callback) {
		super(context, intent, basicResults, current, callback);
	}

	@Override
	protected boolean processOnline() {
		boolean ret = false;
		if(Thread.currentThread().isInterrupted()){
			this.basicResults.putInt("status", StatusCodes.Interrupted.getStatus());
		}
		else{
			final Bundle extras = this.intent.getExtras();
			// The id defaults to "" when the extra is missing.
			final String id = BundleUtils.getStringWithDefault(extras, "external_id", "");
			final String instanceUrl = HektorApplication.getCurrentUrl();
			
			final Response<List<Export>> response = DataManager.getExports(this.current, instanceUrl, id);
			if(Thread.currentThread().isInterrupted()){
				this.basicResults.putInt("status", StatusCodes.Interrupted.getStatus());
			}
			else{
				if(response.isOK()){
					final List<Export> exports = response.getEntity();
					// A null list from an OK response still counts as success but leaves
					// "data_ids" unset.
					if(exports != null){
						final ArrayList<String> listIds = EntityUtils.processExportsData(this.context, exports);
						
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
			final User currentUser = HektorApplication.getCurrentUser();
			// Without a logged-in user the offline path fails with AccessDenied and does not call
			// requestAuthenticate.
			if(currentUser != null){
				// No selection is given, so every stored export is returned, not only those for
				// the requested id.
				final Cursor cursor = this.context.getContentResolver().query(HektorContentProviderContract.EXPORT_CONTENT_URI, new String[] { "external_id" }, null, null, "name ASC");

				final ArrayList<String> args = new ArrayList<String>();

				// An empty table yields an empty list with ret still true.
				if (cursor.moveToFirst()) {
					while (cursor.isAfterLast() == false) {
						if(Thread.currentThread().isInterrupted()){
							this.basicResults.putInt("status", StatusCodes.Interrupted.getStatus());
							// The cursor is closed before the early return so an interrupted scan
							// does not leave it open.
							cursor.close();
							return false;
						}

						final int columnIndex  = cursor.getColumnIndex("external_id");
						final String externalId = cursor.getString(columnIndex);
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
