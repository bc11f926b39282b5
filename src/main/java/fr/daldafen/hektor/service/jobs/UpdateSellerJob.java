/*
 * Sends one attribute change for a seller, then downloads the full seller again and refreshes the
 * local data tied to it. That data is the contact's negotiator and city, the seller record, the
 * appointment types and the seller's own appointments. The order matters: the update must succeed
 * before the seller is fetched, and the contact's references are downloaded before the seller is
 * stored. The thread's interrupt flag is checked after each blocking call. Results and failures go
 * into basicResults under "data_ids", "status" and "error_message". Offline, the requested id is
 * simply echoed.
 */
package fr.daldafen.hektor.service.jobs;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import fr.daldafen.hektor.app.HektorApplication;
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

public class UpdateSellerJob extends BaseJob {

	public UpdateSellerJob(Context context, Intent intent, Bundle basicResults, Operations operation, ResultReceiver resultReceiver) {
		super(context, intent, basicResults, operation, resultReceiver);
	}

	@Override
	protected boolean processOnline() {
		boolean result = true;

		if (Thread.currentThread().isInterrupted()) {
			basicResults.putInt("status", StatusCodes.Interrupted.getStatus());
			result = false;
		} else {

			Bundle extras = intent.getExtras();
			String externalId = BundleUtils.getStringWithDefault(extras, "external_id", "0");
			// The attribute name and its new value are sent as a pair, and both default to empty
			// strings when absent.
			String input = BundleUtils.getStringWithDefault(extras, "attribute_name", "");
			String value = BundleUtils.getStringWithDefault(extras, "value", "");

			String urlBase = HektorApplication.getCurrentUrl();
			Response<Seller> updateSellerResponse = DataManager.updateSeller(current, urlBase, externalId, input, value);

			if (Thread.currentThread().isInterrupted()) {
				basicResults.putInt("status", StatusCodes.Interrupted.getStatus());
				result = false;
			} else if (updateSellerResponse.isOK()) {

				// The seller is fetched again with the fixed GetSellerDetails operation instead of
				// relying on the update's response entity.
				Response<Seller> response = DataManager.getSellerDetails(HektorOperations.GetSellerDetails, urlBase, externalId);

				if (Thread.currentThread().isInterrupted()) {
					basicResults.putInt("status", StatusCodes.Interrupted.getStatus());
					result = false;
				} else if (response.isOK()) {
					Seller seller = response.getEntity();

					// An OK response with a null seller returns true but leaves "data_ids" unset.
					if (seller != null) {
						SellerPerson sellerContact = seller.getSellerContact();
						
						if (sellerContact != null) {
							// The download's own outcome is not checked. Only interruption stops
							// the job here, returning false at once without storing the seller.
							ProspectUtils.downloadUser(context, urlBase, sellerContact.getNegotiatorId());
							if (Thread.currentThread().isInterrupted()) {
								basicResults.putInt("status", StatusCodes.Interrupted.getStatus());
								return false;
							}
							
							// The city download has the same rule: its result is ignored and only
							// an interruption ends the job early.
							ProspectUtils.downalodCity(context, urlBase, sellerContact.getCityId());
							if (Thread.currentThread().isInterrupted()) {
								basicResults.putInt("status", StatusCodes.Interrupted.getStatus());
								return false;
							}
						}

						// The seller is stored before the appointment types request. An
						// interruption during that request therefore leaves the seller stored but
						// returns false without "data_ids".
						ArrayList<String> dataIds = EntityUtils.processSellerData(context, seller);
						
						Response<List<AppointmentType>> appointmentTypeResponse = DataManager.getAppointmentTypes(HektorOperations.GetAppointmentTypes,
								urlBase);

						if (Thread.currentThread().isInterrupted()) {
							basicResults.putInt("status", StatusCodes.Interrupted.getStatus());
							result = false;
						} else {

							// A failed appointment types request is ignored, and the appointments
							// are stored anyway.
							if (appointmentTypeResponse.isOK()) {
								List<AppointmentType> appointmentTypes = appointmentTypeResponse.getEntity();
								if (appointmentTypes != null) {
									EntityUtils.processAppointmentTypesData(context, appointmentTypes);
								}
							}

							// The appointments come from the seller response itself, not from a
							// separate request, and are stored after the types.
							List<Appointment> appointments = seller.getAppointments();
							EntityUtils.processAppointmentsData(context, appointments);
							
							basicResults.putStringArrayList("data_ids", dataIds);
						}
					}

				} else {

					// Reached when the update succeeded but fetching the seller again failed. The
					// job reports failure even though the server accepted the change.
					if (StatusCodes.AccessDenied.equals(response.getResponseStatus())) {
						requestAuthenticate();
					}

					basicResults.putInt("status", response.getResponseStatus().getStatus());
					basicResults.putString("error_message", response.getMessage());
					result = false;
				}
			} else {
				// This handles a failed update, so the seller is not fetched again.
				if (StatusCodes.AccessDenied.equals(updateSellerResponse.getResponseStatus())) {
					requestAuthenticate();
				}

				basicResults.putInt("status", updateSellerResponse.getResponseStatus().getStatus());
				basicResults.putString("error_message", updateSellerResponse.getMessage());
				result = false;
			}
		}

		return result;
	}

	@Override
	protected boolean processOffline() {
		boolean result = true;

		// Offline stores nothing and returns the requested id ("0" if absent) so the caller can
		// reload it from local data.
		if (Thread.currentThread().isInterrupted()) {
			basicResults.putInt("status", StatusCodes.Interrupted.getStatus());
			result = false;
		} else {
			Bundle extras = intent.getExtras();
			String externalId = BundleUtils.getStringWithDefault(extras, "external_id", "0");

			ArrayList<String> dataIds = new ArrayList<String>();
			dataIds.add(externalId);

			basicResults.putStringArrayList("data_ids", dataIds);
		}

		return result;
	}
	
}
