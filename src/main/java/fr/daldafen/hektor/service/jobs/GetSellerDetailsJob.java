/*
 * Loads one seller's details, chosen by the "external_id" intent extra. It also loads the related
 * records: the contact's negotiator and city through ProspectUtils, the appointment types, and the
 * seller's appointments, all stored locally through EntityUtils. The order is seller contact
 * lookups, seller details, appointment types, then appointments, and the interrupt flag is checked
 * between the network steps. Offline, no data is fetched; the method only reports the id when that
 * seller is already stored. Both methods return true on completion, and false after an
 * interruption or a server failure status.
 */
package fr.daldafen.hektor.service.jobs;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import fr.daldafen.hektor.app.HektorApplication;
import fr.daldafen.hektor.contentprovider.utils.HektorContentProviderContract;
import fr.daldafen.hektor.models.Appointment;
import fr.daldafen.hektor.models.AppointmentType;
import fr.daldafen.hektor.models.Seller;
import fr.daldafen.hektor.models.SellerPerson;
import fr.daldafen.hektor.rest.DataManager;
import fr.daldafen.hektor.rest.HektorOperations;
import fr.daldafen.hektor.service.jobs.utils.EntityUtils;
import fr.daldafen.hektor.service.jobs.utils.ProspectUtils;
import fr.daldafen.hektor.utils.BundleUtils;
import fr.daldafen.services.Operations;
import fr.daldafen.services.utils.http.Response;
import fr.daldafen.services.utils.http.StatusCodes;

import java.util.ArrayList;
import java.util.List;

public class GetSellerDetailsJob extends BaseJob {

	public GetSellerDetailsJob(Context pContext, Intent pIntent, Bundle pBasicResults, Operations pCurrent, ResultReceiver pResultReceiver) {
		super(pContext,pIntent, pBasicResults, pCurrent, pResultReceiver);
	}

	@Override
	protected boolean processOnline() {
		boolean hasError = false;
		if (Thread.currentThread().isInterrupted()) {
			basicResults.putInt("status", StatusCodes.Interrupted.getStatus());
		} else {
			Bundle b = intent.getExtras();
			// A missing extra falls back to the empty string, which is still sent to the server;
			// the offline path uses "0" as its default instead.
			String id = BundleUtils.getStringWithDefault(b, "external_id", "");

            final String url = HektorApplication.getCurrentUrl();
			Response<Seller> response = DataManager.getSellerDetails(current, url, id);
			
			if (Thread.currentThread().isInterrupted()) {
				basicResults.putInt("status", StatusCodes.Interrupted.getStatus());
			} else if (response.isOK()) {
				Seller seller = response.getEntity();
				if (seller != null) {
					SellerPerson person = seller.getSellerContact();
					// The negotiator and the city are fetched only when the seller has a contact,
					// and both are fetched before the seller details themselves are processed.
					if (person != null) {
						ProspectUtils.downloadUser(context, url, person.getNegotiatorId());
						ProspectUtils.downalodCity(context, url, person.getCityId());
					}
					ArrayList<String> currentIds = EntityUtils.processSellerDetailsData(context, seller);
					// An interruption at this point leaves the seller already stored, but it skips
					// the appointment steps and reports no ids.
					if (Thread.currentThread().isInterrupted()) {
						basicResults.putInt("status", StatusCodes.Interrupted.getStatus());
					} else {
						
						// Appointment types are requested with the fixed GetAppointmentTypes
						// operation rather than this job's current one. A failed response here is
						// not reported, and the seller's appointments are still processed.
						Response<List<AppointmentType>> responseTypes = DataManager.getAppointmentTypes(HektorOperations.GetAppointmentTypes, url);
						if (Thread.currentThread().isInterrupted()) {
							basicResults.putInt("status", StatusCodes.Interrupted.getStatus());
						} else {
							if (responseTypes.isOK()) {
								List<AppointmentType> types = responseTypes.getEntity();
								if (types != null) {
									EntityUtils.processAppointmentTypesData(context, types);
								}
							}
							
							List<Appointment> appointments = seller.getAppointments();
							EntityUtils.processAppointmentsData(context, appointments);
							
							basicResults.putStringArrayList("data_ids", currentIds);
							hasError = true;
						}
					}
				} else {
					// A null seller still counts as success, with no "data_ids" set.
					hasError = true;
				}
				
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
			Bundle b = intent.getExtras();
			String id = BundleUtils.getStringWithDefault(b, "external_id", "0");
			ArrayList<String> currentIds = new ArrayList<String>();
			currentIds.add(id);
			// The id is reported only when it is already present in the local seller details.
			// Otherwise the method still returns true, with no "data_ids".
			if (EntityUtils.hasData(context, HektorContentProviderContract.SELLER_DETAILS_CONTENT_URI, "external_id",
					currentIds)) {
				basicResults.putStringArrayList("data_ids", currentIds);
			}
		}
		return hasError;
	}
}
