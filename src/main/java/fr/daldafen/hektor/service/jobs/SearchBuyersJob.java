/*
 * Finds buyers whose first or last name contains the query text by querying the local buyers
 * content provider, and returns their external ids in "data_ids". processOnline and processOffline
 * run the same local query. The online path makes no network call and adds a second interruption
 * check before querying. Both require a current user from HektorApplication; otherwise they set
 * AccessDenied without calling requestAuthenticate. The cursor is closed on each exit from the
 * loop, including an interrupt inside it.
 */
package fr.daldafen.hektor.service.jobs;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.ResultReceiver;

import fr.daldafen.hektor.app.HektorApplication;
import fr.daldafen.hektor.contentprovider.utils.HektorContentProviderContract;
import fr.daldafen.hektor.models.User;
import fr.daldafen.hektor.utils.BundleUtils;
import fr.daldafen.services.Operations;
import fr.daldafen.services.utils.http.StatusCodes;

import java.util.ArrayList;

public class SearchBuyersJob extends BaseJob {
	public SearchBuyersJob(Context context, Intent intent, Bundle basicResults,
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
			Intent intent = this.intent;
			Bundle extras = intent.getExtras();
			
			String query = BundleUtils.getStringWithDefault(extras,
					"query", "");
			
			// The doubled percent signs write literal % around the query, so "du" becomes "%du%"
			// and matches anywhere in a name, and an empty query gives "%%", which matches any
			// non-null name. The query text itself is not escaped, so a % or _ typed by the user
			// acts as a wildcard.
			String queryParam = String.format("%%%s%%", query);
			
			String selectionClause = "b_first_name LIKE ? OR b_last_name LIKE ?";
			
			ArrayList<String> selectionParams = new ArrayList<>();
			
			// The same pattern fills both placeholders, one per name column in the selection
			// clause.
			selectionParams.add(queryParam);
			selectionParams.add(queryParam);
			
			User currentUser = HektorApplication.getCurrentUser();
			
			if (Thread.currentThread().isInterrupted()) {
				basicResults.putInt("status", StatusCodes.Interrupted.getStatus());
				
				success = false;
			} else if (currentUser != null) {
				ContentResolver contentResolver = context.getContentResolver();
				String[] projection = new String[] { "external_id" };
				
				Cursor cursor = contentResolver.query(HektorContentProviderContract.BUYERS_CONTENT_URI,
						projection, selectionClause,
						selectionParams.toArray(new String[selectionParams.size()]), null);
				
				ArrayList<String> currentIds = new ArrayList<>();
				
				// Ids are collected in the order the provider returns them, since no sort order is
				// given; an empty result still writes an empty list.
				if (cursor.moveToFirst()) {
					while (!cursor.isAfterLast()) {
						// Checking on each row lets a long result be abandoned mid-loop; the early
						// return skips writing "data_ids" entirely.
						if (Thread.currentThread().isInterrupted()) {
							basicResults.putInt("status", StatusCodes.Interrupted.getStatus());
							cursor.close();
							
							return false;
						}
						
						int idColumn = cursor.getColumnIndex("external_id");
						String externalId = cursor.getString(idColumn);
						
						currentIds.add(externalId);
						
						cursor.moveToNext();
					}
				}
				
				cursor.close();
				
				basicResults.putStringArrayList("data_ids", currentIds);
			} else {
				basicResults.putInt("status", StatusCodes.AccessDenied.getStatus());
				
				success = false;
			}
		}
		
		return success;
	}

	@Override
	protected boolean processOffline() {
		boolean success = true;
		
		if (Thread.currentThread().isInterrupted()) {
			basicResults.putInt("status", StatusCodes.Interrupted.getStatus());
			
			success = false;
		} else {
			Intent intent = this.intent;
			Bundle extras = intent.getExtras();
			
			String query = BundleUtils.getStringWithDefault(extras,
					"query", "");
			
			String queryParam = String.format("%%%s%%", query);
			
			String selectionClause = "b_first_name LIKE ? OR b_last_name LIKE ?";
			
			ArrayList<String> selectionParams = new ArrayList<>();
			
			selectionParams.add(queryParam);
			selectionParams.add(queryParam);
			
			User currentUser = HektorApplication.getCurrentUser();
			
			// Unlike processOnline, this path checks for interruption only at the start and inside
			// the loop.
			if (currentUser != null) {
				ContentResolver contentResolver = context.getContentResolver();
				String[] projection = new String[] { "external_id" };
				
				Cursor cursor = contentResolver.query(HektorContentProviderContract.BUYERS_CONTENT_URI,
						projection, selectionClause,
						selectionParams.toArray(new String[selectionParams.size()]), null);
				
				ArrayList<String> currentIds = new ArrayList<>();
				
				if (cursor.moveToFirst()) {
					while (!cursor.isAfterLast()) {
						if (Thread.currentThread().isInterrupted()) {
							basicResults.putInt("status", StatusCodes.Interrupted.getStatus());
							cursor.close();
							
							return false;
						}
						
						int idColumn = cursor.getColumnIndex("external_id");
						String externalId = cursor.getString(idColumn);
						
						currentIds.add(externalId);
						
						cursor.moveToNext();
					}
				}
				
				cursor.close();
				
				// Reached only after every row has been read without interruption.
				basicResults.putStringArrayList("data_ids", currentIds);
			} else {
				basicResults.putInt("status", StatusCodes.AccessDenied.getStatus());
				
				success = false;
			}
		}
		
		return success;
	}
}
