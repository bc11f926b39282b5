/*
 * Links one or more properties to a seller on the server. The "external_id" extra holds the
 * property ids, which are handled one at a time. For each accepted link, the property details are
 * fetched again and stored or broadcast through EntityUtils, and then the property list returned
 * by the link call is stored. Its ids become "data_ids". Offline, only an empty id list is
 * published.
 */
package fr.daldafen.hektor.service.jobs;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import fr.daldafen.hektor.app.HektorApplication;
import fr.daldafen.hektor.models.Property;
import fr.daldafen.hektor.models.PropertyDetails;
import fr.daldafen.hektor.rest.DataManager;
import fr.daldafen.hektor.rest.HektorOperations;
import fr.daldafen.hektor.service.jobs.utils.EntityUtils;
import fr.daldafen.hektor.utils.BundleUtils;
import fr.daldafen.hektor.utils.StringUtils;
import fr.daldafen.services.Operations;
import fr.daldafen.services.utils.http.Response;
import fr.daldafen.services.utils.http.StatusCodes;

import java.util.ArrayList;
import java.util.List;

public class InsertPropertySellerJob extends BaseJob {
	
	public InsertPropertySellerJob(Context context, Intent intent, Bundle basicResults, Operations current,
			ResultReceiver receiver) {
		super(context, intent, basicResults, current, receiver);
	}

	@Override
	protected boolean processOnline() {
		// Stays true unless interrupted or until any link call fails; a later success does not
		// reset it.
		boolean result = true;
		
		if (Thread.currentThread().isInterrupted()) {
			basicResults.putInt("status", StatusCodes.Interrupted.getStatus());
			result = false;
		} else {
			Bundle extras = intent.getExtras();
			String propertyExternalIds = BundleUtils.getStringWithDefault(extras, "external_id", "");
			String sellerExternalId = BundleUtils.getStringWithDefault(extras, "seller", "");
	
			String url = HektorApplication.getCurrentUrl();
			// An empty id string sends no requests and returns true without writing "data_ids".
			if (!StringUtils.isEmpty(propertyExternalIds)) {
				// property ids are sent as a single "|"-separated value
				String[] ids = propertyExternalIds.split("\\|");
				// Each segment gets its own link call and detail fetch, so "12|34" makes two of
				// each. Trailing empty segments are dropped by split, but an empty middle segment
				// is still sent.
				for (String propertyExternalId : ids) {
					Response<List<Property>> response = DataManager.insertSellerProperty(
							current, url, propertyExternalId, sellerExternalId);
			
					if (Thread.currentThread().isInterrupted()) {
						basicResults.putInt("status", StatusCodes.Interrupted.getStatus());
						// Returns at once, and whatever "data_ids" an earlier iteration wrote
						// stays in basicResults.
						return false;
					} else {
			
						if (response.isOK()) {

							Response<PropertyDetails> propertyDetailsRespose = DataManager.getPropertyDetailsById(
									HektorOperations.GetPropertyDetails, url, propertyExternalId);

							if (Thread.currentThread().isInterrupted()) {
								basicResults.putInt("status", StatusCodes.Interrupted.getStatus());
								return false;
							} else {
								// A failed detail fetch is ignored, and the returned property list
								// is still stored.
								if (propertyDetailsRespose.isOK()) {
									
									PropertyDetails propertyDetails = propertyDetailsRespose.getEntity();
									EntityUtils.processAndBroadcastPropertyDetailsData(context, propertyDetails);
								}
							
								List<Property> properties = response.getEntity();
								
								ArrayList<String> currentIds = EntityUtils.processPropertiesData(context,
										properties, "");
				
								// Each iteration overwrites "data_ids". With "12|34" both
								// succeeding, only the ids from the response for 34 remain.
								basicResults.putStringArrayList("data_ids", currentIds);
							}
						}
						 else {
							// A failure does not stop the loop, so later ids are still tried, and
							// "status" and "error_message" reflect the last failure.
							result = false;
			
							if (StatusCodes.AccessDenied.equals(response.getResponseStatus())) {
								requestAuthenticate();
							}
			
							basicResults.putInt("status", response
									.getResponseStatus().getStatus());
							basicResults.putString("error_message", response.getMessage());
						}
					}
				}
			}
		}
		
		return result;
	}

	@Override
	protected boolean processOffline() {
		boolean result = true;
		// No server link is possible offline; an empty list keeps "data_ids" present for callers.
		ArrayList<String> currentIds = new ArrayList<String>();
		basicResults.putStringArrayList("data_ids", currentIds);
		
		return result;
	}

}
