/*
 * Searches properties by free text and returns their external ids under "data_ids" in the shared
 * results bundle. processOnline sends the query and scope filter to DataManager.searchProperties
 * and stores the result list through EntityUtils.processPropertiesData. processOffline runs a LIKE
 * match on title and description against the local properties provider, optionally restricted to
 * the current user's agency. Interruption is checked before work, after the network call and on
 * each cursor row. Each such check, like a failed request, writes a "status" code and makes the
 * method return false.
 */
package fr.daldafen.hektor.service.jobs;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.ResultReceiver;

import fr.daldafen.hektor.app.HektorApplication;
import fr.daldafen.hektor.contentprovider.utils.HektorContentProviderContract;
import fr.daldafen.hektor.models.Property;
import fr.daldafen.hektor.models.User;
import fr.daldafen.hektor.rest.DataManager;
import fr.daldafen.hektor.service.jobs.utils.EntityUtils;
import fr.daldafen.hektor.utils.BundleUtils;
import fr.daldafen.services.Operations;
import fr.daldafen.services.utils.http.Response;
import fr.daldafen.services.utils.http.StatusCodes;

import java.util.ArrayList;
import java.util.List;

public class SearchPropertiesJob extends BaseJob
{
	public SearchPropertiesJob(Context context, Intent intent, Bundle results, Operations current,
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
			// Both extras default to empty strings, which are sent to the server as they are.
			String query = BundleUtils.getStringWithDefault(extras, "query", "");
			String scopeFilter = BundleUtils.getStringWithDefault(extras, "scope_filter", "");
			String url = HektorApplication.getCurrentUrl();

			Response<List<Property>> response = DataManager.searchProperties(this.current, url, query, scopeFilter);

			// Re-checked after the blocking request so a cancelled job does not store the
			// properties it received.
			if (Thread.currentThread().isInterrupted())
			{
				this.basicResults.putInt("status", StatusCodes.Interrupted.getStatus());
				isOK = false;
			}
			else if (response.isOK())
			{
				List<Property> properties = response.getEntity();
				// An empty offer id is passed because this search is not tied to any offer.
				ArrayList<String> currentIds = EntityUtils.processPropertiesData(this.context, properties, "");

				this.basicResults.putStringArrayList("data_ids", currentIds);
			}
			else
			{
				// On AccessDenied, authentication is requested before the failure status and
				// message are recorded.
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
			String query = BundleUtils.getStringWithDefault(extras, "query", "");
			// Wraps the text in SQL wildcards, so "villa" becomes "%villa%" and matches anywhere
			// in the column. An empty query becomes "%%".
			query = String.format("%%%s%%", query);
			String scopeFilter = BundleUtils.getStringWithDefault(extras, "scope_filter", "");

			// construct selection query and arguments
			String selection = "title LIKE ? " + //
				"OR " + "description LIKE ?";
			// The query is added twice, once for each placeholder in the selection, in the same
			// order.
			ArrayList<String> selectionArgs = new ArrayList<String>();

			selectionArgs.add(query);
			selectionArgs.add(query);

			// Only the exact value "0" adds the agency restriction. For example, the selection
			// becomes "(title LIKE ? OR description LIKE ?) AND agency_id = ?" with three
			// arguments, the last being the user's agency id.
			if ("0".equals(scopeFilter))
			{
				User user = HektorApplication.getCurrentUser();
				String agencyId = user.getAgencyId();

				selection = "(" + selection + ") AND " + "agency_id" + " = ?";
				selectionArgs.add(agencyId);
			}

			// On va retourner tous les id des stocks en base
			Cursor cursor = this.context.getContentResolver().query(HektorContentProviderContract.PROPERTIES_CONTENT_URI,
				new String[] { "external_id" }, //
				selection, selectionArgs.toArray(new String[0]), null);

			// on retourne les id en resultat
			ArrayList<String> currentIds = new ArrayList<String>();

			if (cursor.moveToFirst())
			{
				while (!cursor.isAfterLast())
				{
					// Checked on each row so a large result can be cancelled. The cursor is closed
					// before the early return.
					if (Thread.currentThread().isInterrupted())
					{
						this.basicResults.putInt("status", StatusCodes.Interrupted.getStatus());
						cursor.close();
						return false;
					}

					int externalIdColumn = cursor.getColumnIndex("external_id");
					String externalId = cursor.getString(externalIdColumn);

					// on ajoute l'id en resultat
					currentIds.add(externalId);

					cursor.moveToNext();
				}
			}
			cursor.close();

			// No matches still store an empty list and return true.
			this.basicResults.putStringArrayList("data_ids", currentIds);
		}
		return isOK;
	}
}
