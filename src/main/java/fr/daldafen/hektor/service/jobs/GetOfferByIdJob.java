/*
 * Serves one offer by id. Online, it downloads the offer list for the requested filter, stores
 * every offer and the offers summary, and returns only the requested external id. Offline, it
 * returns that id directly without reading the store. Cancellation and failed responses set the
 * status in basicResults.
 */
package fr.daldafen.hektor.service.jobs;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import fr.daldafen.hektor.app.HektorApplication;
import fr.daldafen.hektor.models.Offer;
import fr.daldafen.hektor.models.OffersResult;
import fr.daldafen.hektor.rest.DataManager;
import fr.daldafen.hektor.service.jobs.utils.EntityUtils;
import fr.daldafen.hektor.utils.BundleUtils;
import fr.daldafen.services.Operations;
import fr.daldafen.services.utils.http.Response;
import fr.daldafen.services.utils.http.StatusCodes;

import java.util.ArrayList;
import java.util.List;

public class GetOfferByIdJob extends BaseJob
{

	public GetOfferByIdJob(final Context context, final Intent intent, final Bundle basicResults,
		final Operations current, final ResultReceiver receiver)
	{
		super(context, intent, basicResults, current, receiver);
	}

	@Override
	protected boolean processOnline()
	{
		boolean success = false;
		if (Thread.currentThread().isInterrupted())
		{
			basicResults.putInt("status", StatusCodes.Interrupted.getStatus());
		}
		else
		{
			success = true;
			
			Bundle extras = intent.getExtras();
			// getInt yields 0 when "offers_filter" is absent; the value selects which offer list
			// the server returns, not the single offer.
			int offersFilter = extras.getInt("offers_filter");
			String externalId = BundleUtils.getStringWithDefault(extras, "external_id", "0");
	
			String pageUrl = HektorApplication.getCurrentUrl();
			Response<OffersResult> response = DataManager.getOffers(
				current,
				pageUrl,
				offersFilter);
			
			if (Thread.currentThread().isInterrupted())
			{
				basicResults.putInt("status", StatusCodes.Interrupted.getStatus());
				success = false;
			}
			else
			{
				if (response.isOK())
				{
					OffersResult offersResult = response.getEntity();
					if (offersResult != null)
					{
						// Retrieve list of offers
						List<Offer> offers = offersResult.getOffers();
	
						ArrayList<String> dataIds = new ArrayList<String>();
						// The returned id is the one asked for, whether or not it appears among
						// the downloaded offers.
						dataIds.add(externalId);
						// Save data
						EntityUtils.processOffersData(context, offers);
						// Data identifiers sent back to caller
						basicResults.putStringArrayList("data_ids", dataIds);
	
						// Process Offers summary
						String offersSummary = offersResult.getOffersSummary();
						// The summary is stored after "data_ids" is set, and both happen only when
						// the entity is non-null.
						EntityUtils.processOffersSummary(context, offersSummary);
					}
				}
				else
				{
					// Access denied: re-authenticate
					if (StatusCodes.AccessDenied.equals(response.getResponseStatus()))
					{
						// Re-authentication is requested without a retry, and the denial status
						// and message are still sent back.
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
	protected boolean processOffline()
	{
		boolean success = true;
		if (Thread.currentThread().isInterrupted())
		{
			basicResults.putInt("status", StatusCodes.Interrupted.getStatus());
			success = false;
		}
		else
		{
			Bundle extras = intent.getExtras();
			String externalId = BundleUtils.getStringWithDefault(extras, "external_id", "0");

			// Get specific data
			ArrayList<String> dataIds = new ArrayList<String>();
			// The offline result is just the requested id (default "0"), and success stays true.
			dataIds.add(externalId);

			basicResults.putStringArrayList("data_ids", dataIds);
		}
		return success;
	}

}
