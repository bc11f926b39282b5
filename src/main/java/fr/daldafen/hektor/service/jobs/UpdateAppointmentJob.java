/*
 * Changes one attribute of an appointment on the server and stores the updated appointment
 * locally. processOnline sends external_id, attribute_name and value to
 * DataManager.updateAppointment and passes the returned appointment to
 * EntityUtils.processAppointmentDetailsData. The ids that method returns go under "data_ids".
 * processOffline changes nothing and echoes the requested external id as the only entry in
 * "data_ids", so callers read the same key on either path.
 */
package fr.daldafen.hektor.service.jobs;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import fr.daldafen.hektor.app.HektorApplication;
import fr.daldafen.hektor.models.Appointment;
import fr.daldafen.hektor.rest.DataManager;
import fr.daldafen.hektor.service.jobs.utils.EntityUtils;
import fr.daldafen.hektor.utils.BundleUtils;
import fr.daldafen.services.Operations;
import fr.daldafen.services.utils.http.Response;
import fr.daldafen.services.utils.http.StatusCodes;

import java.util.ArrayList;

public class UpdateAppointmentJob extends BaseJob
{
	public UpdateAppointmentJob(Context context, Intent intent, Bundle results, Operations current,
		ResultReceiver receiver)
	{
		super(context, intent, results, current, receiver);
	}

	@Override
	protected boolean processOnline()
	{
		boolean isOK = true;

		if (Thread.currentThread().isInterrupted())
		{
			this.basicResults.putInt("status", StatusCodes.Interrupted.getStatus());
			isOK = false;
		}
		else
		{
			Bundle extras = this.intent.getExtras();
			// Missing extras fall back to "0" for the id, an empty attribute name, and a single
			// space for the value.
			String externalId = BundleUtils.getStringWithDefault(extras, "external_id", "0");
			String attributeName = BundleUtils.getStringWithDefault(extras, "attribute_name", "");
			String value = BundleUtils.getStringWithDefault(extras, "value", " ");
			String url = HektorApplication.getCurrentUrl();

			Response<Appointment> response = DataManager.updateAppointment(this.current, //
				url, externalId, attributeName, value);

			// Re-checked after the blocking request so a cancelled job does not write the returned
			// appointment.
			if (Thread.currentThread().isInterrupted())
			{
				this.basicResults.putInt("status", StatusCodes.Interrupted.getStatus());
				isOK = false;
			}
			else if (response.isOK())
			{
				Appointment appointment = response.getEntity();
				// The returned ids come from storing the server's appointment, not from the
				// request extras.
				ArrayList<String> currentIds = EntityUtils.processAppointmentDetailsData( //
					this.context, appointment);

				this.basicResults.putStringArrayList("data_ids", currentIds);
			}
			else
			{
				// AccessDenied first requests authentication, then the status and server message
				// are still recorded and the call fails.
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
		boolean isOK = true;

		if (Thread.currentThread().isInterrupted())
		{
			this.basicResults.putInt("status", StatusCodes.Interrupted.getStatus());
			isOK = false;
		}
		else
		{
			Bundle extras = this.intent.getExtras();
			// Offline makes no local change: for example, external_id "42" yields "data_ids" =
			// ["42"]. A missing id yields ["0"].
			String externalId = BundleUtils.getStringWithDefault(extras, "external_id", "0");

			ArrayList<String> currentIds = new ArrayList<String>();
			currentIds.add(externalId);

			this.basicResults.putStringArrayList("data_ids", currentIds);
		}
		return isOK;
	}
}
