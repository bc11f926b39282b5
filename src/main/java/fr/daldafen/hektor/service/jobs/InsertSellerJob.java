/*
 * Creates a seller on the server from contact fields in the intent extras, then fetches the
 * related negotiator user and city before the seller itself is processed. Each network step is
 * followed by an interruption check that writes the Interrupted status and stops further work.
 * Results go into basicResults: "data_ids" from EntityUtils.processSellerData on success, or
 * "status" and "error_message" from the response on failure. The two download helpers swallow
 * their own failures, so a missing user or city never fails the job. processOffline reports an
 * empty id list with success.
 */
package fr.daldafen.hektor.service.jobs;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import fr.daldafen.hektor.app.HektorApplication;
import fr.daldafen.hektor.models.City;
import fr.daldafen.hektor.models.Seller;
import fr.daldafen.hektor.models.SellerPerson;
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

public class InsertSellerJob extends BaseJob {
	
	public InsertSellerJob(Context context, Intent intent, Bundle basicResults,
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
			
			// Each missing extra becomes an empty string, so the server receives blanks rather
			// than nulls for fields the caller left out.
			final String title = BundleUtils.getStringWithDefault(extras, "title", "");
			final String name = BundleUtils.getStringWithDefault(extras, "last_name", "");
			final String email = BundleUtils.getStringWithDefault(extras, "email", "");
			final String firstName = BundleUtils.getStringWithDefault(extras, "first_name", "");
			final String phone = BundleUtils.getStringWithDefault(extras, "phone", "");
			final String source = BundleUtils.getStringWithDefault(extras, "source", "");
			final String note = BundleUtils.getStringWithDefault(extras, "note", "");
			
			String url = HektorApplication.getCurrentUrl();
			
			Response<Seller> response = DataManager.insertSeller(current, url, title, name, email,
					firstName, phone, source, note);
			
			if (Thread.currentThread().isInterrupted()) {
				basicResults.putInt("status", StatusCodes.Interrupted.getStatus());
				
				success = false;
			} else {
				if (response.isOK()) {
					Seller buyer = response.getEntity();
					
					// If the response carries no seller, or the seller has no contact, success
					// stays true but no "data_ids" key is written.
					if (buyer != null) {
						SellerPerson sellerPerson = buyer.getSellerContact();
						
						if (sellerPerson != null) {
							// The user and city go through EntityUtils before processSellerData
							// runs, so they are handled before the seller that refers to them.
							downloadUser(url, sellerPerson);
							
							if (Thread.currentThread().isInterrupted()) {
								basicResults.putInt("status", StatusCodes.Interrupted.getStatus());
								
								success = false;
							} else {
								downalodCity(url, sellerPerson);
								
								if (Thread.currentThread().isInterrupted()) {
									basicResults.putInt("status", StatusCodes.Interrupted.getStatus());
									
									success = false;
								} else {
									ArrayList<String> currentIds = EntityUtils.processSellerData(context, buyer);
									basicResults.putStringArrayList("data_ids", currentIds);
								}
							}
						}
					}
				} else {
					// A refused insert reports the response's own status and message.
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
	
	/**
	 * Looks up the contact's city with the GetCityById operation rather than the job's own
	 * operation, and hands it to EntityUtils. An empty id, a non-OK response or a null entity each
	 * end the method with nothing processed and no status written.
	 */
	protected void downalodCity(String url, SellerPerson sellerPerson) {
		String cityId = sellerPerson.getCityId();
		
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
	 * Same pattern as downalodCity, applied to the contact's negotiator id with the GetUserById
	 * operation.
	 */
	protected void downloadUser(String url, SellerPerson sellerPerson) {
		String negotiatorId = sellerPerson.getNegotiatorId();
		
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
		boolean success = true;
		
		ArrayList<String> currentIds = new ArrayList<>();
		basicResults.putStringArrayList("data_ids", currentIds);
		
		return success;
	}
}
