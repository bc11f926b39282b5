/*
 * Resolves a single news item by external id. Online, it fetches the item from the server, stores
 * it through EntityUtils.processNewsData and returns the resulting ids under "data_ids". Offline,
 * it returns the id only if the newsfeed store already holds it. Cancellation and failed responses
 * leave a status code in basicResults.
 */
package fr.daldafen.hektor.service.jobs;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import fr.daldafen.hektor.app.HektorApplication;
import fr.daldafen.hektor.contentprovider.utils.HektorContentProviderContract;
import fr.daldafen.hektor.models.News;
import fr.daldafen.hektor.rest.DataManager;
import fr.daldafen.hektor.service.jobs.utils.EntityUtils;
import fr.daldafen.hektor.utils.BundleUtils;
import fr.daldafen.services.Operations;
import fr.daldafen.services.utils.http.Response;
import fr.daldafen.services.utils.http.StatusCodes;

import java.util.ArrayList;

public class GetNewsByIdJob extends BaseJob
{
	public GetNewsByIdJob(final Context context, final Intent intent, final Bundle basicResults,
		final Operations current, final ResultReceiver receiver)
	{
		super(context, intent, basicResults, current, receiver);
	}

	@Override
	protected boolean processOnline()
	{
		// Starts false so that the early interrupt branch returns failure; it becomes true once
		// the request is set up.
		boolean success = false;
		if (Thread.currentThread().isInterrupted())
		{
			basicResults.putInt("status", StatusCodes.Interrupted.getStatus());
		}
		else
		{
			success = true;
			
			Bundle extras = intent.getExtras();
			// A missing "external_id" falls back to "0".
			String externalId = BundleUtils.getStringWithDefault(extras, "external_id", "0");
	
			String pageUrl = HektorApplication.getCurrentUrl();
			ArrayList<String> dataIds = new ArrayList<String>();
			Response<News> response = DataManager.getNewsById(
				current,
				pageUrl,
				externalId);
			// Checked after the network call so that a cancelled job does not store the fetched
			// item.
			if (Thread.currentThread().isInterrupted())
			{
				basicResults.putInt("status", StatusCodes.Interrupted.getStatus());
				success = false;
			}
			else
			{
				if (response.isOK())
				{
					News news = response.getEntity();
					if (news != null)
					{
						dataIds = EntityUtils.processNewsData(
							context,
							news);
						basicResults.putStringArrayList("data_ids", dataIds);
					}
				}
				else
				{
					// Access denied: re-authenticate
					if (StatusCodes.AccessDenied.equals(response.getResponseStatus()))
					{
						// Re-authentication is requested, but the fetch is not repeated in this
						// job.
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
			dataIds.add(externalId);
			// hasData looks for the listed id in the newsfeed provider's "external_id" column;
			// when it is absent, "data_ids" stays unset, yet the method still returns true.
			boolean hasData = EntityUtils.hasData(context, HektorContentProviderContract.NEWSFEED_CONTENT_URI, "external_id", dataIds);
			if (hasData)
			{
				basicResults.putStringArrayList("data_ids", dataIds);
			}
		}
		return success;
	}

}
