/*
 * Pushes one attribute change for a buyer to the server. On success it pulls the buyer's full
 * record back and stores it locally, together with the negotiator user, the city, the appointment
 * types and the buyer's appointments. processOnline writes either "data_ids" or a "status" and
 * "error_message" pair into basicResults, and returns false on failure or interruption.
 * processOffline sends nothing and only echoes the buyer id back as "data_ids".
 */
package fr.daldafen.hektor.service.jobs;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import fr.daldafen.hektor.app.HektorApplication;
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

public class UpdateBuyerJob extends BaseJob
{
	public UpdateBuyerJob(Context ctx, Intent i, Bundle results, Operations op, ResultReceiver rr)
	{
		super(ctx, i, results, op, rr);
	}

	@Override
	protected boolean processOnline()
	{
		// The interruption check is repeated after each blocking server call, so a cancelled job
		// stops before it touches the local database. Each such exit reports
		// StatusCodes.Interrupted and returns false.
		if(Thread.currentThread().isInterrupted())
		{
			this.basicResults.putInt("status", StatusCodes.Interrupted.getStatus());
			return false;
		}

		final Bundle b = this.intent.getExtras();
		// external_id, attribute_name and value come from the intent extras, with "0" and empty
		// strings as the fallbacks given to BundleUtils. One call updates a single attribute.
		final String external_id = BundleUtils.getStringWithDefault(b, "external_id", "0");
		final String attribute_name = BundleUtils.getStringWithDefault(b, "attribute_name", "");
		final String value = BundleUtils.getStringWithDefault(b, "value", "");

		final String currentUrl = HektorApplication.getCurrentUrl();
		final Response<Buyer> updateBuyerResponse = DataManager.updateBuyer(this.current, currentUrl, external_id, attribute_name, value);

		if(Thread.currentThread().isInterrupted())
		{
			this.basicResults.putInt("status", StatusCodes.Interrupted.getStatus());
			return false;
		}

		// The update reply is only checked for success. The stored buyer comes from a fresh
		// GetBuyerDetails request on the same URL and id, not from the update reply.
		if(updateBuyerResponse.isOK())
		{
			// recuperation de l'acquereur depuis le serveur
			final Response<Buyer> response = DataManager.getBuyerDetails(HektorOperations.GetBuyerDetails, currentUrl, external_id);
			if(response.isOK())
			{
				final Buyer buyer = response.getEntity();
				// A null buyer from a successful request skips all local writes and still returns
				// true, leaving "data_ids" unset.
				if(buyer != null)
				{
					final BuyerPerson buyerPerson = buyer.getBuyerPerson();
					if(buyerPerson != null)
					{
						// The negotiator user and the city are downloaded before processBuyerData
						// runs. Both downloads are skipped when the buyer has no BuyerPerson.
						ProspectUtils.downloadUser(this.context, currentUrl, buyerPerson.getNegotiatorId());
						if(Thread.currentThread().isInterrupted())
						{
							this.basicResults.putInt("status", StatusCodes.Interrupted.getStatus());
							return false;
						}
						ProspectUtils.downalodCity(this.context, currentUrl, buyerPerson.getCityId());
						if(Thread.currentThread().isInterrupted())
						{
							this.basicResults.putInt("status", StatusCodes.Interrupted.getStatus());
							return false;
						}
					}
					// mise a jour de la base de donnees
					final ArrayList<String> currentIds = EntityUtils.processBuyerData(this.context, buyer);

					// récupérer les appointmentTypes
					final Response<List<AppointmentType>> getAppointmentsTypesReponse = DataManager.getAppointmentTypes(HektorOperations.GetAppointmentTypes, currentUrl);
					if(Thread.currentThread().isInterrupted())
					{
						this.basicResults.putInt("status", StatusCodes.Interrupted.getStatus());
						return false;
					}
					else
					{
						// Appointment types are stored before the buyer's appointments below are
						// processed. A failed or null types reply is ignored, and the appointments
						// are still processed.
						if(getAppointmentsTypesReponse.isOK())
						{
							final List<AppointmentType> appointmentsTypes = getAppointmentsTypesReponse.getEntity();
							if(appointmentsTypes != null)
							{
								EntityUtils.processAppointmentTypesData(this.context, appointmentsTypes);
							}
						}
					}

					// traitement des rendez-vous
					final List<Appointment> appointments = buyer.getAppointments();
					EntityUtils.processAppointmentsData(context, appointments);

					// data_ids holds the ids returned by processBuyerData; the appointment
					// processing adds nothing to it.
					this.basicResults.putStringArrayList("data_ids", currentIds);
				}
			}
			else
			{
				// A failed read-back after a successful update still returns false.
				// requestAuthenticate is called only for AccessDenied, while the status and
				// message are copied for every failure.
				if(StatusCodes.AccessDenied.equals(response.getResponseStatus()))
				{
					requestAuthenticate();
				}
				this.basicResults.putInt("status", response.getResponseStatus().getStatus());
				this.basicResults.putString("error_message", response.getMessage());
				return false;
			}
		}
		else
		{
			// A failed update stops before any read-back, so no local data is changed.
			if(StatusCodes.AccessDenied.equals(updateBuyerResponse.getResponseStatus()))
			{
				requestAuthenticate();
			}
			this.basicResults.putInt("status", updateBuyerResponse.getResponseStatus().getStatus());
			this.basicResults.putString("error_message", updateBuyerResponse.getMessage());
			return false;
		}

		return true;
	}

	@Override
	protected boolean processOffline()
	{
		final Bundle b = this.intent.getExtras();
		final String external_id = BundleUtils.getStringWithDefault(b, "external_id", "0");
		final ArrayList<String> currentIds = new ArrayList<String>();
		// The requested buyer id is the only entry of "data_ids", with "0" as the fallback when
		// the extra is absent.
		currentIds.add(external_id);
		this.basicResults.putStringArrayList("data_ids", currentIds);
		return true;
	}
}
