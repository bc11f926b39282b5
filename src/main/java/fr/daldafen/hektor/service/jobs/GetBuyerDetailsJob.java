/*
 * Fetches one buyer from the current instance by the "external_id" extra, stores it locally and
 * reports the stored ids under "data_ids" in the shared basicResults bundle. Online, processOnline
 * downloads the buyer, then its negotiator and city, then stores the buyer, refreshes appointment
 * types and stores the buyer's appointments. An interruption check sits between each network or
 * storage step and records an Interrupted status. Offline, processOffline only checks whether that
 * buyer already exists in the local buyer table.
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
import fr.daldafen.hektor.models.Buyer;
import fr.daldafen.hektor.models.BuyerPerson;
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

public class GetBuyerDetailsJob extends BaseJob {

	public GetBuyerDetailsJob(Context context, Intent intent, Bundle basicResults, Operations current, ResultReceiver callback) {
		super(context, intent, basicResults, current, callback);
	}

	@Override
	protected boolean processOnline() {
		boolean ret = false;
		if(Thread.currentThread().isInterrupted()){
			this.basicResults.putInt("status", StatusCodes.Interrupted.getStatus());
		}
		else{
			Bundle extras       = this.intent.getExtras();
			String externalId   = BundleUtils.getStringWithDefault(extras, "external_id", "");
			String instanceUrl  = HektorApplication.getCurrentUrl();
			
			Response<Buyer> response = DataManager.getBuyerDetails(this.current, instanceUrl, externalId);
			if(Thread.currentThread().isInterrupted()){
				this.basicResults.putInt("status", StatusCodes.Interrupted.getStatus());
			}
			else{
				// An OK response with a null entity still returns true but writes no "data_ids"
				// key, so callers must treat a missing key as no data.
				if(response.isOK()){
					Buyer entity = response.getEntity();
					if(entity != null){
						BuyerPerson buyerPerson = entity.getBuyerPerson();
						if(buyerPerson != null){
							// We need the negotiator and city data
							ProspectUtils.downloadUser(this.context, instanceUrl, buyerPerson.getNegotiatorId());
							ProspectUtils.downalodCity(this.context, instanceUrl,  buyerPerson.getCityId());
						}
						
						// Only the ids returned here are reported; the appointments stored further
						// down are not added to this list.
						ArrayList<String> listIds = EntityUtils.processBuyerData(this.context, entity);
						
						if(Thread.currentThread().isInterrupted()){
							this.basicResults.putInt("status", StatusCodes.Interrupted.getStatus());
							// Returning here leaves ret false and sets no "data_ids", even though
							// the buyer rows are already stored.
							return ret;
						}
						
						// This request uses the fixed GetAppointmentTypes operation rather than
						// this.current, and a failed response is ignored so the job still goes on
						// to the appointments.
						Response<List<AppointmentType>> typesRes = DataManager.getAppointmentTypes(HektorOperations.GetAppointmentTypes, instanceUrl);
						if(typesRes.isOK()){
							List<AppointmentType> types = typesRes.getEntity();
							if(types != null)
								EntityUtils.processAppointmentTypesData(this.context, types);
						}

						if(Thread.currentThread().isInterrupted()){
							this.basicResults.putInt("status", StatusCodes.Interrupted.getStatus());
							return ret;
						}
						//Appointments are stored once their types are known
						List<Appointment> apps = entity.getAppointments(); 
						EntityUtils.processAppointmentsData(this.context, apps);

						this.basicResults.putStringArrayList("data_ids", listIds);
					}
					ret = true;
				}
				else{
					// Only AccessDenied triggers requestAuthenticate; every other failure just
					// records the server status and message.
					if(StatusCodes.AccessDenied.equals(response.getResponseStatus()))
						this.requestAuthenticate();
					this.basicResults.putInt("status", response.getResponseStatus().getStatus());
					this.basicResults.putString("error_message", response.getMessage());
					ret = false;
				}
			}
		}
		return ret;
	}

	@Override
	protected boolean processOffline() {		
		boolean ret = false;
		if(Thread.currentThread().isInterrupted()){
			this.basicResults.putInt("status", StatusCodes.Interrupted.getStatus());
		}
		else{
			ret = true;
			Bundle extras     = this.intent.getExtras();
			// The default here is "0" while the online path defaults to "", so a missing extra
			// looks up buyer "0" locally.
			String externalId = BundleUtils.getStringWithDefault(extras, "external_id", "0");
			
			ArrayList<String> args = new ArrayList<String>();
			args.add(externalId);
			
			// Only return the id when the buyer is stored locally
			if(EntityUtils.hasData(this.context, HektorContentProviderContract.BUYER_DETAILS_CONTENT_URI, "external_id", args)){
				// args holds only the requested id, so "data_ids" is a one-element list such as
				// ["42"]; when the buyer is not stored, ret is still true but the key is not set.
				this.basicResults.putStringArrayList("data_ids", args);
			}
		}
		return ret;
	}
}
