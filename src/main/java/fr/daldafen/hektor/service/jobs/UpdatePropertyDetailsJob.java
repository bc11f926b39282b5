/*
 * Pushes one attribute change for a property to the server, then stores the returned property
 * details locally along with the negotiator user they reference. After a successful update the
 * details are marked with mode "ecriture" and the negotiator is fetched by id. The details are
 * then processed and broadcast, and the short property data is refreshed; the resulting ids go
 * back as "data_ids". Failures record status and message and return false. Offline, only the
 * property id is echoed.
 */
package fr.daldafen.hektor.service.jobs;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import fr.daldafen.hektor.app.HektorApplication;
import fr.daldafen.hektor.models.PropertyDetails;
import fr.daldafen.hektor.models.User;
import fr.daldafen.hektor.rest.DataManager;
import fr.daldafen.hektor.rest.HektorOperations;
import fr.daldafen.hektor.service.jobs.utils.EntityUtils;
import fr.daldafen.hektor.utils.BundleUtils;
import fr.daldafen.services.Operations;
import fr.daldafen.services.utils.http.Response;
import fr.daldafen.services.utils.http.StatusCodes;

import java.util.ArrayList;

public class UpdatePropertyDetailsJob extends BaseJob
{
	public UpdatePropertyDetailsJob(Context ctx, Intent i, Bundle results, Operations op, ResultReceiver rr)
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
		final String attribute_name = BundleUtils.getStringWithDefault(b, "attribute_name", "");
		final String value = BundleUtils.getStringWithDefault(b, "value", "");

		final String currentUrl = HektorApplication.getCurrentUrl();
		final Response<PropertyDetails> updatePropertyDetailsResponse = DataManager.updatePropertyDetails(this.current, currentUrl, external_id, attribute_name, value);

		if(Thread.currentThread().isInterrupted())
		{
			this.basicResults.putInt("status", StatusCodes.Interrupted.getStatus());
			return false;
		}

		if(updatePropertyDetailsResponse.isOK())
		{
			final PropertyDetails response = updatePropertyDetailsResponse.getEntity();
			// setMode runs before processAndBroadcastPropertyDetailsData and
			// updatePropertyShortData, so both receive details already marked "ecriture".
			response.setMode("ecriture");

			final String negociatorId = response.getNegotiatorId();
			// The negotiator lookup is a second request. If it fails, only the user write is
			// skipped and the job does not fail.
			final Response<User> userResponse = DataManager.getUserById(HektorOperations.GetUserById, currentUrl, negociatorId);
			if(Thread.currentThread().isInterrupted())
			{
				this.basicResults.putInt("status", StatusCodes.Interrupted.getStatus());
				return false;
			}
			else
			{
				if(userResponse.isOK())
				{
					final User user = userResponse.getEntity();
					// The user is stored before the property details, so it is already present
					// when the details are processed and broadcast.
					EntityUtils.processUserData(this.getContext(), user);
				}

				// data_ids comes from processAndBroadcastPropertyDetailsData.
				// updatePropertyShortData runs after it, and its result is not used.
				final ArrayList<String> currentIds = EntityUtils.processAndBroadcastPropertyDetailsData(this.context, response);
				EntityUtils.updatePropertyShortData(this.context, response);
				this.basicResults.putStringArrayList("data_ids", currentIds);
			}
		}
		else
		{
			if(StatusCodes.AccessDenied.equals(updatePropertyDetailsResponse.getResponseStatus()))
			{
				requestAuthenticate();
			}
			this.basicResults.putInt("status", updatePropertyDetailsResponse.getResponseStatus().getStatus());
			this.basicResults.putString("error_message", updatePropertyDetailsResponse.getMessage());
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
		// Offline the property id alone is returned as data_ids, with "0" as the fallback when the
		// extra is absent.
		currentIds.add(external_id);
		this.basicResults.putStringArrayList("data_ids", currentIds);
		return true;
	}
}
