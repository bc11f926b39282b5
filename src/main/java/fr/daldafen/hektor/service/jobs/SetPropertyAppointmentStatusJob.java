/*
 * Sends a property's appointment status for the listed buyers and stores the server's reply in
 * local data. processOnline takes external_id, buyers_ids and status from the intent extras and
 * calls DataManager.setPropertyAppointmentStatus. It passes a non-null entity to
 * EntityUtils.processPropertyAppointmentStatus and returns that method's ids under "data_ids".
 * processOffline changes nothing and returns true.
 */
package fr.daldafen.hektor.service.jobs;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import fr.daldafen.hektor.app.HektorApplication;
import fr.daldafen.hektor.models.PropertyAppointmentStatus;
import fr.daldafen.hektor.rest.DataManager;
import fr.daldafen.hektor.service.jobs.utils.EntityUtils;
import fr.daldafen.hektor.utils.BundleUtils;
import fr.daldafen.services.Operations;
import fr.daldafen.services.utils.http.Response;
import fr.daldafen.services.utils.http.StatusCodes;

import java.util.ArrayList;

public class SetPropertyAppointmentStatusJob extends BaseJob
{
	public SetPropertyAppointmentStatusJob(Context context, Intent intent, Bundle results, Operations current,
		ResultReceiver receiver)
	{
		super(context, intent, results, current, receiver);
	}

	@Override
	protected boolean processOnline()
	{
		boolean isOK = true;

		// Checked first so a cancelled job records Interrupted and skips the request.
		if (Thread.currentThread().isInterrupted())
		{
			this.basicResults.putInt("status", StatusCodes.Interrupted.getStatus());
			isOK = false;
		}
		else
		{
			Bundle extras = this.intent.getExtras();
			String externalId = BundleUtils.getStringWithDefault(extras, "external_id", "");
			// All three values default to empty strings when absent, and buyers_ids is passed on
			// as a single string.
			String buyerExternalIds = BundleUtils.getStringWithDefault(extras, "buyers_ids", "");
			String status = BundleUtils.getStringWithDefault(extras, "status", "");
			String url = HektorApplication.getCurrentUrl();

			Response<PropertyAppointmentStatus> response = DataManager.setPropertyAppointmentStatus(this.current, url,
				externalId, buyerExternalIds, status);

			// A second check after the network call, so a job interrupted while waiting stores
			// nothing.
			if (Thread.currentThread().isInterrupted())
			{
				this.basicResults.putInt("status", StatusCodes.Interrupted.getStatus());
				isOK = false;
			}
			else if (response.isOK())
			{
				PropertyAppointmentStatus appoitnment = response.getEntity();
				// A null entity on a successful reply is not treated as an error: the method
				// returns true without "data_ids".
				if (appoitnment != null)
				{
					ArrayList<String> currentIds = EntityUtils.processPropertyAppointmentStatus(this.context,
						appoitnment);

					this.basicResults.putStringArrayList("data_ids", currentIds);
				}
			}
			else
			{
				// An AccessDenied reply requests authentication before recording the status code
				// and message as a failure.
				if (StatusCodes.AccessDenied.equals(response.getResponseStatus()))
				{
					this.requestAuthenticate();
				}
				this.basicResults.putInt("status", response.getResponseStatus().getStatus());
				this.basicResults.putString("error_message", response.getMessage());
				isOK = false;
			}
		}
		return isOK;
	}

	@Override
	protected boolean processOffline()
	{
		// Offline has no work to do, so it reports success without writing any results.
		return true;
	}
}
