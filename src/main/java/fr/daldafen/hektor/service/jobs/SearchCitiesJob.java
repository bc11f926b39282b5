/*
 * Searches cities by name and returns their external ids in "data_ids". processOnline asks the
 * server through DataManager.searchCities and hands the result list to
 * EntityUtils.processCitiesData, whose returned ids are reported. A failed response copies its
 * status and message and, for AccessDenied, calls requestAuthenticate. processOffline instead
 * queries the local city content provider with a LIKE match sorted by name, and requires a current
 * user. Both write the Interrupted status when the thread is interrupted at a check point.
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
import fr.daldafen.hektor.models.City;
import fr.daldafen.hektor.models.User;
import fr.daldafen.hektor.rest.DataManager;
import fr.daldafen.hektor.service.jobs.utils.EntityUtils;
import fr.daldafen.hektor.utils.BundleUtils;
import fr.daldafen.services.Operations;
import fr.daldafen.services.utils.http.Response;
import fr.daldafen.services.utils.http.StatusCodes;

import java.util.ArrayList;
import java.util.List;

public class SearchCitiesJob extends BaseJob {
	
	public SearchCitiesJob(Context context, Intent intent, Bundle basicResults,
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
			
			// A missing "query" extra becomes an empty string and is sent as is.
			String query = BundleUtils.getStringWithDefault(extras,
					"query", "");
			
			String url = HektorApplication.getCurrentUrl();
			
			Response<List<City>> response = DataManager.searchCities(current, url, query);
			
			if (Thread.currentThread().isInterrupted()) {
				basicResults.putInt("status", StatusCodes.Interrupted.getStatus());
				
				success = false;
			} else {
				// The online path does not check for a current user; access is decided only by the
				// response status.
				if (response.isOK()) {
					List<City> cities = response.getEntity();
					
					ArrayList<String> currentIds = EntityUtils.processCitiesData(context, cities);
					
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
		
		if (Thread.currentThread().isInterrupted()) {
			basicResults.putInt("status", StatusCodes.Interrupted.getStatus());
			
			success = false;
		} else {
			Bundle extras = intent.getExtras();
			
			String query = BundleUtils.getStringWithDefault(extras,
					"query", "");
			
			User currentUser = HektorApplication.getCurrentUser();
			
			if (currentUser != null) {
				ContentResolver contentResolver = context.getContentResolver();
				String[] projection = new String[] { "external_id" };
				
				String selectionClause = "name LIKE ?";
				// The query is wrapped in % on both sides, so "lyo" becomes "%lyo%" and matches
				// any city name containing it.
				String[] selectionParams = new String[] { String.format("%%%s%%", query) };
				
				// Sorting by name gives an alphabetical id list, unlike the buyer search, which
				// leaves the order to the provider.
				String sortOrder = "name ASC";
				
				Cursor cursor = contentResolver.query(HektorContentProviderContract.CITY_CONTENT_URI,
						projection, selectionClause, selectionParams, sortOrder);
				
				ArrayList<String> currentIds = new ArrayList<>();
				
				if (cursor.moveToFirst()) {
					while (!cursor.isAfterLast()) {
						// An interrupt mid-loop closes the cursor and returns without writing
						// "data_ids".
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
}
