/*
 * Creates a buyer person on the server from the intent extras. Before the buyer is stored, it
 * fetches and stores the negotiator user and the city that the new buyer person references. The
 * steps run in a fixed order: insert, user, city, then buyer storage through EntityUtils, whose
 * returned ids become "data_ids". The thread is checked for interruption after each of these
 * steps, and an interrupt skips everything that follows. Offline, only an empty id list is
 * published.
 */
package fr.daldafen.hektor.service.jobs;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import fr.daldafen.hektor.app.HektorApplication;
import fr.daldafen.hektor.models.Buyer;
import fr.daldafen.hektor.models.BuyerPerson;
import fr.daldafen.hektor.models.City;
import fr.daldafen.hektor.models.User;
import fr.daldafen.hektor.rest.DataManager;
import fr.daldafen.hektor.rest.HektorOperations;
import fr.daldafen.hektor.service.jobs.utils.EntityUtils;
import fr.daldafen.hektor.utils.BundleUtils;
import fr.daldafen.hektor.utils.StringUtils;
import fr.daldafen.services.Operations;
import fr.daldafen.services.utils.http.Response;
import fr.daldafen.services.utils.http.StatusCodes;

import java.util.ArrayList;

public class InsertBuyerPersonJob extends BaseJob {

	public InsertBuyerPersonJob(Context context, Intent intent,
			Bundle basicResults, Operations current, ResultReceiver receiver) {
		super(context, intent, basicResults, current, receiver);
	}

	@Override
	protected boolean processOnline() {
		// Set to false on interruption or on a failed insert; lookup failures for the user and
		// city leave it true.
		boolean result = true;

		if (Thread.currentThread().isInterrupted()) {
			basicResults.putInt("status", StatusCodes.Interrupted.getStatus());
			result = false;
		} else {
			Bundle extras = intent.getExtras();
			// Every field defaults to "" when absent.
			String title = BundleUtils.getStringWithDefault(extras, "title", "");
			String lastName = BundleUtils.getStringWithDefault(extras, "last_name", "");
			String email = BundleUtils.getStringWithDefault(extras, "email", "");
			String firstName = BundleUtils.getStringWithDefault(extras, "first_name", "");
			String phone = BundleUtils.getStringWithDefault(extras, "phone", "");
			String source = BundleUtils.getStringWithDefault(extras, "source", "");
			String note = BundleUtils.getStringWithDefault(extras, "note", "");

			String url = HektorApplication.getCurrentUrl();
			
			Response<Buyer> insertResponse = DataManager.insertBuyerPerson(current, url, title, lastName, email, firstName, phone, source, note);

			if (Thread.currentThread().isInterrupted()) {
				basicResults.putInt("status", StatusCodes.Interrupted.getStatus());
				result = false;
			} else {
				if (insertResponse.isOK()) {
					Buyer data = insertResponse.getEntity();
					// If the response has no entity or no buyer person, nothing is stored and no
					// "data_ids" are written, yet the job still reports success.
					if (data != null) {
						BuyerPerson buyerPerson = data.getBuyerPerson();
						if (buyerPerson != null) {
							// The user and city are handled before processBuyerData, so the buyer
							// is only stored once both lookups have finished.
							downloadUser(url, buyerPerson);
							if (Thread.currentThread().isInterrupted()) {
								basicResults.putInt("status", StatusCodes.Interrupted.getStatus());
								result = false;
							} else {
								downalodCity(url, buyerPerson);
								if (Thread.currentThread().isInterrupted()) {
									basicResults.putInt("status", StatusCodes.Interrupted.getStatus());
									result = false;
								} else {
									ArrayList<String> currentIds = EntityUtils
											.processBuyerData(context, data);
				
									basicResults.putStringArrayList("data_ids", currentIds);
								}
							}
						}
					}
				} else {
					// Only the insert's failure is reported, and AccessDenied also requests
					// re-authentication.
					result = false;

					if (StatusCodes.AccessDenied.equals(insertResponse.getResponseStatus())) {
						requestAuthenticate();
					}

					basicResults.putInt("status", insertResponse
							.getResponseStatus().getStatus());
					basicResults.putString("error_message", insertResponse.getMessage());
				}
			}
		}

		return result;
	}

	/**
	 * Does nothing when the buyer person has no city id. It uses the fixed GetCityById operation
	 * rather than the job's current one. A failed response or a null city is skipped without
	 * writing any status.
	 */
	protected void downalodCity(String url, BuyerPerson buyerPerson) {
		String cityId = buyerPerson.getCityId();
		if (!StringUtils.isEmpty(cityId)) {
			Response<City> cityResponse = DataManager.getCityById(HektorOperations.GetCityById, url, cityId);
			if (cityResponse.isOK()) {
				City city = cityResponse.getEntity();
				if (city != null) {
					EntityUtils.processCityData(context, city);
				}
			}
		}
	}

	/**
	 * Does nothing when there is no negotiator id. It looks the user up with the fixed GetUserById
	 * operation, and a failed lookup or a null user is ignored silently.
	 */
	protected void downloadUser(String url, BuyerPerson buyerPerson) {
		String negotiatorId = buyerPerson.getNegotiatorId();
		if (!StringUtils.isEmpty(negotiatorId)) {
			Response<User> userResponse = DataManager.getUserById(HektorOperations.GetUserById, url, negotiatorId);
			if (userResponse.isOK()) {
				User user = userResponse.getEntity();
				if (user != null) {
					EntityUtils.processUserData(context, user);
				}
			}
		}
	}

	@Override
	protected boolean processOffline() {
		// Offline inserts are not possible; an empty "data_ids" list is published and the job
		// reports success.
		boolean result = true;
		ArrayList<String> currentIds = new ArrayList<String>();
		basicResults.putStringArrayList("data_ids", currentIds);
		
		return result;
	}

}
