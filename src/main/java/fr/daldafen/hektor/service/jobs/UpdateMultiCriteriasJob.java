/*
 * Sends a full set of search criteria for a buyer in one server request: offer, price bounds,
 * surface bounds, land surface bounds, room bounds, property type and cities. The returned
 * criteria are then stored locally. All values travel as strings read from the intent extras.
 * Results go into basicResults as "data_ids" on success, or as "status" and "error_message" on
 * failure, with requestAuthenticate called for AccessDenied. Offline it returns an empty
 * "data_ids" list and sends nothing.
 */
package fr.daldafen.hektor.service.jobs;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import fr.daldafen.hektor.app.HektorApplication;
import fr.daldafen.hektor.models.CriteriaResponse;
import fr.daldafen.hektor.rest.DataManager;
import fr.daldafen.hektor.service.jobs.utils.EntityUtils;
import fr.daldafen.hektor.utils.BundleUtils;
import fr.daldafen.services.Operations;
import fr.daldafen.services.utils.http.Response;
import fr.daldafen.services.utils.http.StatusCodes;

import java.util.ArrayList;

public class UpdateMultiCriteriasJob extends BaseJob
{
	public UpdateMultiCriteriasJob(Context ctx, Intent i, Bundle results, Operations op, ResultReceiver rr)
	{
		super(ctx, i, results, op, rr);
	}

	@Override
	protected boolean processOnline()
	{
		if(Thread.currentThread().isInterrupted())
		{
			this.basicResults.putInt("status", StatusCodes.Interrupted.getStatus());
			return false;
		}

		final Bundle b = this.intent.getExtras();
		final String external_id = BundleUtils.getStringWithDefault(b, "external_id", "0");
		// Every field other than external_id falls back to the empty string given to BundleUtils,
		// so absent bounds are sent as empty values rather than left out.
		final String offer_id = BundleUtils.getStringWithDefault(b, "offer_id", "");
		final String min_price = BundleUtils.getStringWithDefault(b, "min_price", "");
		final String max_price = BundleUtils.getStringWithDefault(b, "max_price", "");
		final String min_surface = BundleUtils.getStringWithDefault(b, "min_surface", "");
		final String max_surface = BundleUtils.getStringWithDefault(b, "max_surface", "");
		final String min_terrain_surface = BundleUtils.getStringWithDefault(b, "min_terrain_surface", "");
		final String max_terrain_surface = BundleUtils.getStringWithDefault(b, "max_terrain_surface", "");
		final String min_rooms = BundleUtils.getStringWithDefault(b, "min_rooms", "");
		final String max_rooms = BundleUtils.getStringWithDefault(b, "max_rooms", "");
		final String property_type = BundleUtils.getStringWithDefault(b, "property_type", "");
		final String cities = BundleUtils.getStringWithDefault(b, "cities", "");

		final String currentUrl = HektorApplication.getCurrentUrl();
		// The argument order must match DataManager.updateMultiCriterias: min before max for each
		// range, with property_type and cities last. Swapping two of these strings would send a
		// value under the wrong field, and nothing here would catch it.
		final Response<CriteriaResponse> updateMultiCriteriasResponse = DataManager.updateMultiCriterias(this.current, currentUrl, external_id, offer_id, min_price,
		        max_price, min_surface, max_surface, min_terrain_surface, max_terrain_surface,
		        min_rooms, max_rooms, property_type, cities);

		// The interruption check runs after the request returns, so an interrupted job may already
		// have updated the server but skips the local write.
		if(Thread.currentThread().isInterrupted())
		{
			this.basicResults.putInt("status", StatusCodes.Interrupted.getStatus());
			return false;
		}

		if(updateMultiCriteriasResponse.isOK())
		{
			final CriteriaResponse response = updateMultiCriteriasResponse.getEntity();
			// The reply is stamped with the buyer's external_id before processCriteriaData, so the
			// stored criteria carry the buyer id.
			response.setBuyerExternalId(external_id);
			final ArrayList<String> currentIds = EntityUtils.processCriteriaData(context, response);
			this.basicResults.putStringArrayList("data_ids", currentIds);
		}
		else
		{
			if(StatusCodes.AccessDenied.equals(updateMultiCriteriasResponse.getResponseStatus()))
			{
				requestAuthenticate();
			}
			this.basicResults.putInt("status", updateMultiCriteriasResponse.getResponseStatus().getStatus());
			this.basicResults.putString("error_message", updateMultiCriteriasResponse.getMessage());
			return false;
		}

		return true;
	}

	@Override
	protected boolean processOffline()
	{
		// Offline the change is neither sent nor stored, and an empty list is returned as
		// data_ids.
		final ArrayList<String> currentIds = new ArrayList<String>();
		this.basicResults.putStringArrayList("data_ids", currentIds);
		return true;
	}
}
