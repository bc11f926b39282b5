/*
 * Updates one criteria attribute for a buyer on the server and stores the returned criteria
 * locally through EntityUtils.processCriteriaData, handing the resulting ids back as "data_ids".
 * On failure it records the server status and message, calls requestAuthenticate for AccessDenied
 * and returns false. Offline it only returns an empty "data_ids" list.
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

public class UpdateCriteriaJob extends BaseJob
{
	public UpdateCriteriaJob(Context ctx, Intent i, Bundle results, Operations op, ResultReceiver rr)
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
		// external_id is the buyer id, and it is stamped on the reply through setBuyerExternalId
		// before storing.
		final String external_id = BundleUtils.getStringWithDefault(b, "external_id", "0");
		final String attribute_name = BundleUtils.getStringWithDefault(b, "attribute_name", "");
		final String value = BundleUtils.getStringWithDefault(b, "value", "");

		final String currentUrl = HektorApplication.getCurrentUrl();
		final Response<CriteriaResponse> updateCriteriaResponse = DataManager.updateCriteria(this.current, currentUrl, external_id, attribute_name, value);

		if(Thread.currentThread().isInterrupted())
		{
			this.basicResults.putInt("status", StatusCodes.Interrupted.getStatus());
			return false;
		}

		if(updateCriteriaResponse.isOK())
		{
			final CriteriaResponse response = updateCriteriaResponse.getEntity();
			// A successful but null reply stores nothing and returns true without setting
			// data_ids.
			if(response != null)
			{
				response.setBuyerExternalId(external_id);
				final ArrayList<String> currentIds = EntityUtils.processCriteriaData(context, response);
				this.basicResults.putStringArrayList("data_ids", currentIds);
			}
		}
		else
		{
			if(StatusCodes.AccessDenied.equals(updateCriteriaResponse.getResponseStatus()))
			{
				requestAuthenticate();
			}
			this.basicResults.putInt("status", updateCriteriaResponse.getResponseStatus().getStatus());
			this.basicResults.putString("error_message", updateCriteriaResponse.getMessage());
			return false;
		}

		return true;
	}

	@Override
	protected boolean processOffline()
	{
		// Offline no change is sent or stored here, so callers receive a "data_ids" entry with no
		// ids.
		final ArrayList<String> currentIds = new ArrayList<String>();
		this.basicResults.putStringArrayList("data_ids", currentIds);
		return true;
	}
}
