/*
 * Posts a news item and, if the server accepts it, downloads the newsfeed page given by the "page"
 * extra instead of storing the insert's own response. The stored feed ids are appended to any ids
 * already passed in through "data_ids". Offline, the ids of every stored newsfeed row are listed
 * in ascending _id order, and the "filter" extra is echoed back. Interruption is checked after
 * each network call and inside the cursor loop.
 */
package fr.daldafen.hektor.service.jobs;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.ResultReceiver;

import fr.daldafen.hektor.app.HektorApplication;
import fr.daldafen.hektor.contentprovider.utils.HektorContentProviderContract;
import fr.daldafen.hektor.models.News;
import fr.daldafen.hektor.rest.DataManager;
import fr.daldafen.hektor.rest.HektorOperations;
import fr.daldafen.hektor.service.jobs.utils.EntityUtils;
import fr.daldafen.hektor.utils.BundleUtils;
import fr.daldafen.services.Operations;
import fr.daldafen.services.utils.http.Response;
import fr.daldafen.services.utils.http.StatusCodes;

import java.util.ArrayList;
import java.util.List;

public class InsertNewsJob extends BaseJob {

	public InsertNewsJob(Context context, Intent intent, Bundle basicResults, Operations current,
			ResultReceiver receiver) {
		super(context, intent, basicResults, current, receiver);
	}

	@Override
	protected boolean processOnline() {
		boolean result = true;
		
		if (Thread.currentThread().isInterrupted()) {
			basicResults.putInt("status", StatusCodes.Interrupted.getStatus());
			result = false;
		} else {
			Bundle extras = intent.getExtras();
			// Bundle.getInt returns 0 when "page" is missing, so that page is fetched.
			int currentPage = extras.getInt("page");
			String content = BundleUtils.getStringWithDefault(extras, "content", "");
			String scope = BundleUtils.getStringWithDefault(extras, "scope", "");
			String linkedObjectType = BundleUtils.getStringWithDefault(extras, "linked_object_type", "");
			String linkedObjectId = BundleUtils.getStringWithDefault(extras, "linked_object_id", "");
			String url = HektorApplication.getCurrentUrl();
			// Ids from pages loaded earlier are carried in. For example, incoming ["a","b"] plus a
			// page that yields ["c"] gives ["a","b","c"], and duplicates are not removed.
			ArrayList<String> currentIds = extras.getStringArrayList("data_ids");
			if (currentIds == null) {
				currentIds = new ArrayList<String>();
				
			}

			Response<News> insertResponse = DataManager.insertNews(current, url, content, scope, linkedObjectType, linkedObjectId);
			
			if (Thread.currentThread().isInterrupted()) {
				basicResults.putInt("status", StatusCodes.Interrupted.getStatus());
				result = false;
			} else {
				
				if (insertResponse.isOK()) {
				
					// The fixed GetNewsfeed operation is used, so the refreshed feed page is
					// stored rather than the single inserted item.
					Response<List<News>> response = DataManager.getNewsfeed(
							HektorOperations.GetNewsfeed, url, currentPage);

					if (Thread.currentThread().isInterrupted()) {
						basicResults.putInt("status", StatusCodes.Interrupted.getStatus());
						result = false;
					} else {
		
						if (response.isOK()) {
		
							List<News> data = response.getEntity();
		
							// A null page leaves the result true but writes no "data_ids".
							if (data != null) {
								currentIds.addAll(EntityUtils.processNewsData(context, data));
									
								basicResults.putStringArrayList("data_ids", currentIds);
							}
		
						} else {
							// A failed feed download is reported, but unlike a failed insert it
							// does not request re-authentication.
							result = false;
		
							basicResults.putInt("status", response
									.getResponseStatus().getStatus());
							basicResults.putString("error_message", response.getMessage());
						}
					}
				} else {
					if (StatusCodes.AccessDenied.equals(insertResponse.getResponseStatus())) {
						requestAuthenticate();
					}
					basicResults.putInt("status", insertResponse
							.getResponseStatus().getStatus());
					basicResults.putString("error_message", insertResponse.getMessage());			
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
			Bundle extras = intent.getExtras();
			String filter = extras.getString("filter");
			// The filter is copied back unchanged; the query below does not use it.
			basicResults.putString("filter", filter);

			ArrayList<String> currentIds = extras
					.getStringArrayList("data_ids");
			if (currentIds == null) {
				currentIds = new ArrayList<String>();
			}
			// With no selection, every stored newsfeed row is read, ordered by _id ascending.
			Cursor cursor = context
					.getContentResolver()
					.query(HektorContentProviderContract.NEWSFEED_CONTENT_URI,
							new String[] { "external_id" }, null, null, "_id ASC");
			// Clearing here discards any ids passed in, so the incoming list serves only as a
			// container for the full local listing.
			currentIds.clear();

			if (cursor.moveToFirst()) {
				while (!cursor.isAfterLast()) {
					if (Thread.currentThread().isInterrupted()) {
						// The cursor is closed before the early return, and the partial list is
						// not published.
						basicResults.putInt("status", StatusCodes.Interrupted.getStatus());
						cursor.close();
						return false;
					}
					int externalIdColumnIndex = cursor
							.getColumnIndex("external_id");

					String externalId = cursor.getString(externalIdColumnIndex);

					currentIds.add(externalId);

					cursor.moveToNext();
				}
			}
			cursor.close();

			basicResults.putStringArrayList("data_ids", currentIds);
		}
		
		return result;
	}

}
