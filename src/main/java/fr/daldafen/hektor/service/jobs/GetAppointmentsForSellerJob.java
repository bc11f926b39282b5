/*
 * Loads the appointments attached to one seller, identified by the intent's "external_id" extra,
 * and reports their external ids under "data_ids". Online, the seller details are fetched with the
 * current operation. The seller contact's negotiator and city are then downloaded, the seller is
 * stored, appointment types are refreshed, and the seller's embedded appointments are stored
 * through EntityUtils, whose ids form the result. Offline, the "appointments" JSON column of the
 * seller-details provider row is parsed for the ids. Interrupt checks record the Interrupted
 * status and return false.
 */
package fr.daldafen.hektor.service.jobs;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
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
import fr.daldafen.services.utils.json.SerializableFactory;

import java.util.ArrayList;
import java.util.List;

public class GetAppointmentsForSellerJob extends BaseJob {

	public GetAppointmentsForSellerJob(Context context, Intent intent, Bundle basicResults, Operations current, ResultReceiver receiver) {
		super(context, intent, basicResults, current, receiver);
	}

	@Override
	protected boolean processOnline() {
		boolean success = true;
		if (Thread.currentThread().isInterrupted()) {
			basicResults.putInt("status", StatusCodes.Interrupted.getStatus());
			success = false;
		} else {
			// A missing id becomes an empty string here but "0" in processOffline.
			final String externalId = BundleUtils.getStringWithDefault(intent.getExtras(), "external_id", "");		
			final String url = HektorApplication.getCurrentUrl();
			
			final Response<Seller> responseSellerDetails = DataManager.getSellerDetails(current, url, externalId);
			if (Thread.currentThread().isInterrupted()) {
				basicResults.putInt("status", StatusCodes.Interrupted.getStatus());
				success = false;
			} else {			
				if (responseSellerDetails.isOK()) {
					final Seller entity = responseSellerDetails.getEntity();
					// An OK response with a null seller still counts as success, with no
					// "data_ids" set.
					if (entity != null) {
						SellerPerson sellerContact = entity.getSellerContact();
						// The negotiator and city downloads depend on the seller having a contact;
						// processSellerData runs regardless.
						if (sellerContact != null) {
							ProspectUtils.downloadUser(context, url, sellerContact.getNegotiatorId());						
							ProspectUtils.downalodCity(context, url, sellerContact.getCityId());
						}
						EntityUtils.processSellerData(context, entity);	
						
						// Returning here keeps the seller already stored but skips types and
						// appointments.
						if (Thread.currentThread().isInterrupted()) {
							basicResults.putInt("status", StatusCodes.Interrupted.getStatus());
							return false;
						}
						
						// There is no interrupt check between this request and its processing, so
						// types are stored even if an interrupt arrives during the call; the check
						// after it catches the interrupt. A non-OK response is ignored.
						final Response<List<AppointmentType>> responseTypes = DataManager.getAppointmentTypes(HektorOperations.GetAppointmentTypes, url);
						if (responseTypes.isOK()) {
							final List<AppointmentType> entitiesTypes = responseTypes.getEntity();
							if (entitiesTypes != null) {
								EntityUtils.processAppointmentTypesData(context, entitiesTypes);		
							}
						}
						
						if (Thread.currentThread().isInterrupted()) {
							basicResults.putInt("status", StatusCodes.Interrupted.getStatus());
							return false;
						}
						// Appointments are taken from the seller details already fetched.
						List<Appointment> entities = entity.getAppointments();
						ArrayList<String> currentIds = EntityUtils.processAppointmentsData(context, entities);
						basicResults.putStringArrayList("data_ids", currentIds);						
					}
				} else {
					// Only the seller-details response produces the error status and message;
					// access denied also calls requestAuthenticate.
					if (StatusCodes.AccessDenied.equals(responseSellerDetails.getResponseStatus())) { requestAuthenticate(); }
					basicResults.putInt("status", responseSellerDetails.getResponseStatus().getStatus());
					basicResults.putString("error_message", responseSellerDetails.getMessage());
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
			final String externalId = BundleUtils.getStringWithDefault(intent.getExtras(), "external_id", "0");
			final String selection = "external_id = ?";
			final String[] selectionArgs = new String[] { externalId };
			// Only the appointments column of seller-details rows matching the id is read; each
			// row holds a JSON list.
			final Cursor cursor = context.getContentResolver().query(HektorContentProviderContract.SELLER_DETAILS_CONTENT_URI, 
					new String[] { "appointments" }, selection, selectionArgs, null);
			final List<String> currentIds = new ArrayList<String>();
			if (cursor.moveToFirst()) {
				final SerializableFactory<Appointment> factoryAppointment = new Appointment().getFactory();				
				while (!cursor.isAfterLast()) {
					if (Thread.currentThread().isInterrupted()) {
						basicResults.putInt("status", StatusCodes.Interrupted.getStatus());
						cursor.close();
						return false;
					}
					int appointmentsColumnIndex = cursor.getColumnIndex("appointments");
					String appointmentsJson = cursor.getString(appointmentsColumnIndex);					
					// A row whose JSON is null, or which parses to a null list, contributes no
					// ids.
					if (appointmentsJson != null) {
						List<Appointment> entities = factoryAppointment.parseEntities(appointmentsJson);
						if (entities != null) {
							for (Appointment entity : entities) {
								currentIds.add(entity.getExternalId());
							}
						}					
					}
					cursor.moveToNext();
				}
			}
			cursor.close();
			// The cast succeeds because the list was built as an ArrayList.
			basicResults.putStringArrayList("data_ids", (ArrayList<String>)currentIds);
		}
		return success;
	}

}
