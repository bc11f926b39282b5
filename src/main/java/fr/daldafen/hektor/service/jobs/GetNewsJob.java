/*
 * Pages through the newsfeed. Online, it fetches one page from the server, stores it, and appends
 * the new ids to the "data_ids" list passed in with the intent, so the caller's list grows page by
 * page. A refused request is retried once after re-authentication. Offline, it discards the
 * incoming ids and returns every stored newsfeed id ordered by local row id. The "filter" extra is
 * echoed back in basicResults on both paths.
 */
package fr.daldafen.hektor.service.jobs;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.ResultReceiver;

import fr.daldafen.hektor.app.HektorApplication;
import fr.daldafen.hektor.contentprovider.utils.HektorContentProviderContract;
import fr.daldafen.hektor.models.News;
import fr.daldafen.hektor.rest.DataManager;
import fr.daldafen.hektor.service.jobs.utils.EntityUtils;
import fr.daldafen.services.Operations;
import fr.daldafen.services.utils.http.Response;
import fr.daldafen.services.utils.http.StatusCodes;

import java.util.ArrayList;
import java.util.List;

public class GetNewsJob extends BaseJob
{
	/** The request is relaunched once after a refusal and a new login. */
	private boolean relaunched;

	public GetNewsJob(final Context context, final Intent intent, final Bundle basicResults,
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
			// Bundle.getInt returns 0 when "page" is absent.
			int page = extras.getInt("page");
			String filter = extras.getString("filter");
			basicResults.putString("filter", filter);
	
			String pageUrl = HektorApplication.getCurrentUrl();
			// Ids passed in are kept so the new page's ids land after them; for example, [1, 2]
			// plus page ids [3, 4] gives [1, 2, 3, 4].
			ArrayList<String> dataIds = extras.getStringArrayList("data_ids");
			if (dataIds == null)
			{
				dataIds = new ArrayList<String>();
			}
			Response<List<News>> response = DataManager.getNewsfeed(
				current,
				pageUrl,
				page);
			
			if (Thread.currentThread().isInterrupted())
			{
				basicResults.putInt("status", StatusCodes.Interrupted.getStatus());
				success = false;
			}
			else
			{
				if (response.isOK())
				{
					List<News> newsList = response.getEntity();
					if (newsList != null)
					{
						ArrayList<String> newDataIds = EntityUtils.processNewsData(context, newsList);
						dataIds.addAll(newDataIds);
						basicResults.putStringArrayList("data_ids", dataIds);
					}
				}
				else
				{
					// Access denied: re-authenticate
					if (StatusCodes.AccessDenied.equals(response.getResponseStatus()))
					{
						requestAuthenticate();
						// Relaunch request, once
						if (!relaunched) {
							relaunched = true;
							return processOnline();
						}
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
			String filter = extras.getString("filter");
			basicResults.putString("filter", filter);
			
			// Get data
			ArrayList<String> dataIds = extras.getStringArrayList("data_ids");
			if (dataIds == null)
			{
				dataIds = new ArrayList<String>();
			}
			// With no selection and "_id ASC", the query covers the whole newsfeed table, ordered
			// by local row id.
			Cursor cursor = context.getContentResolver().query(
				HektorContentProviderContract.NEWSFEED_CONTENT_URI,
				new String[] { "external_id" },
				null,
				null,
				"_id ASC");

			// The list read from the extras is emptied so that only stored rows end up in the
			// result.
			dataIds.clear();
			// Move to first row
			if (cursor.moveToFirst())
			{
				while (cursor.isAfterLast() == false)
				{
					// Check canceled
					if (Thread.currentThread().isInterrupted())
					{
						basicResults.putInt("status", StatusCodes.Interrupted.getStatus());
						cursor.close();
						return false;
					}
					int externalIdColumn = cursor.getColumnIndex("external_id");
					String externalId = cursor.getString(externalIdColumn);
					dataIds.add(externalId);

					cursor.moveToNext();
				}
			}
			cursor.close();
			basicResults.putStringArrayList("data_ids", dataIds);
		}
		return success;
	}

}
