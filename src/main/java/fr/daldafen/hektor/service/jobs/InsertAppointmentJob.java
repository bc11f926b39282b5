/*
 * Creates an appointment on the server from the intent extras, then sends a second update call
 * that attaches the "properties" extra under the "annonces" field. The resulting appointment is
 * stored locally through EntityUtils, and its ids go into "data_ids". Interruption is checked
 * after each network call. Offline, nothing can be created, so only an empty id list is published.
 */
package fr.daldafen.hektor.service.jobs;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import fr.daldafen.hektor.app.HektorApplication;
import fr.daldafen.hektor.models.Appointment;
import fr.daldafen.hektor.rest.DataManager;
import fr.daldafen.hektor.rest.HektorOperations;
import fr.daldafen.hektor.service.jobs.utils.EntityUtils;
import fr.daldafen.hektor.utils.BundleUtils;
import fr.daldafen.services.Operations;
import fr.daldafen.services.utils.http.Response;
import fr.daldafen.services.utils.http.StatusCodes;

import java.util.ArrayList;

public class InsertAppointmentJob extends BaseJob {

	public InsertAppointmentJob(Context context, Intent intent,
			Bundle basicResults, Operations current, ResultReceiver receiver) {
		super(context, intent, basicResults, current, receiver);
	}

	@Override
	protected boolean processOnline() {
		// Becomes false on interruption or when the insert fails; a failed follow-up update does
		// not change it.
		boolean result = true;
		
		if (Thread.currentThread().isInterrupted()) {
			basicResults.putInt("status", StatusCodes.Interrupted.getStatus());
			result = false;
		} else {
			Bundle extras = intent.getExtras();
			// Every field defaults to "" when absent, so the insert is still sent when extras are
			// missing.
			String content = BundleUtils.getStringWithDefault(extras, "content", "");
			String startDate = BundleUtils.getStringWithDefault(extras, "start_date", "");
			String endDate = BundleUtils.getStringWithDefault(extras, "end_date", "");
			String appointmentType = BundleUtils.getStringWithDefault(extras, "appointment_type", "");
			String place = BundleUtils.getStringWithDefault(extras, "place", "");
			String seller = BundleUtils.getStringWithDefault(extras, "seller", "");
			String buyer = BundleUtils.getStringWithDefault(extras, "buyer", "");
			String properties = BundleUtils.getStringWithDefault(extras, "properties", "");
			String lastName = BundleUtils.getStringWithDefault(extras, "last_name", "");
			String firstName = BundleUtils.getStringWithDefault(extras, "first_name", "");
			String phone = BundleUtils.getStringWithDefault(extras, "phone", "");
	
			String url = HektorApplication.getCurrentUrl();
	
			// The insert runs under the job's current operation, while the follow-up update uses
			// the fixed UpdateAppointment operation.
			Response<Appointment> insertResponse = DataManager.insertAppointment(
					current, url, content, startDate, endDate, appointmentType, place, seller, buyer, properties, lastName, firstName, phone);
	
			if (Thread.currentThread().isInterrupted()) {
				basicResults.putInt("status", StatusCodes.Interrupted.getStatus());
				result = false;
			} else {
				if (insertResponse.isOK()) {
					
					Appointment appointment = insertResponse.getEntity();
					// The id assigned by the server in the insert response is what the update call
					// targets.
					String appointmentExternalId = appointment.getExternalId();
					// The raw "properties" string is passed unchanged as the value of the
					// "annonces" field.
					Response<Appointment> updateResponse = DataManager.updateAppointment(
							HektorOperations.UpdateAppointment, url, appointmentExternalId, "annonces", properties);
					
					if (Thread.currentThread().isInterrupted()) {
						basicResults.putInt("status", StatusCodes.Interrupted.getStatus());
						result = false;
					} else {
						// If the update fails, the appointment returned by the insert is stored
						// instead, and no error status is written.
						if (updateResponse.isOK()) {
							appointment = updateResponse.getEntity();
						}
						
						ArrayList<String> currentIds = EntityUtils.processAppointmentDetailsData(context, appointment);
			
						basicResults.putStringArrayList("data_ids", currentIds);
					}
				} else {
					// Only a failure of the insert itself is reported through "status" and
					// "error_message".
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

	@Override
	protected boolean processOffline() {
		boolean result = true;
		// Publishes an empty "data_ids" list and returns true, so callers always find the key
		// after an offline run.
		ArrayList<String> currentIds = new ArrayList<String>();
		basicResults.putStringArrayList("data_ids", currentIds);
		
		return result;
	}

}
