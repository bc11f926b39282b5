/*
 * Searches locally stored sellers by first or last name and returns their external ids under
 * "data_ids". Both processOnline and processOffline query the sellers-with-data provider with the
 * same LIKE selection and make no network call. The online path adds one more interruption check
 * before querying. Either path requires a current user: without one it records AccessDenied and
 * returns false. Interruption at any check records Interrupted and returns false.
 */
package fr.daldafen.hektor.service.jobs;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.ResultReceiver;

import fr.daldafen.hektor.app.HektorApplication;
import fr.daldafen.hektor.contentprovider.utils.HektorContentProviderContract;
import fr.daldafen.hektor.models.User;
import fr.daldafen.hektor.utils.BundleUtils;
import fr.daldafen.services.Operations;
import fr.daldafen.services.utils.http.StatusCodes;

import java.util.ArrayList;

public class SearchSellersJob extends BaseJob
{

	public SearchSellersJob(Context context, Intent intent, Bundle results, Operations current, ResultReceiver receiver)
	{
		super(context, intent, results, current, receiver);
	}

	@Override
	protected boolean processOnline()
	{
		boolean isOK = true;

		// Checked first so a job cancelled before it starts does no query work.
		if (Thread.currentThread().isInterrupted())
		{
			this.basicResults.putInt("status", StatusCodes.Interrupted.getStatus());
			isOK = false;
		}
		else
		{
			Bundle extras = this.intent.getExtras();
			String query = BundleUtils.getStringWithDefault(extras, "query", "");
			// Wraps the text in wildcards for a contains-match, so "dup" becomes "%dup%". An empty
			// query gives "%%".
			query = String.format("%%%s%%", query);

			// construct selection query and arguments
			String selection = "first_name LIKE ? " + //
				"OR " + "s_last_name LIKE ?";
			// Holds one copy of the pattern per placeholder, matching first_name and s_last_name
			// in that order.
			ArrayList<String> selectionArgs = new ArrayList<String>();

			selectionArgs.add(query);
			selectionArgs.add(query);

			User user = HektorApplication.getCurrentUser();
			// A second interruption check, made after building the selection and reading the
			// current user, before the query runs.
			if (Thread.currentThread().isInterrupted())
			{
				this.basicResults.putInt("status", StatusCodes.Interrupted.getStatus());
				isOK = false;
			}
			else if (user != null)
			{
				// On va retourner tous les id des sellers stockés en base
				Cursor cursor = this.context.getContentResolver().query(
					HektorContentProviderContract.SELLERS_WITH_DATA_CONTENT_URI,
					new String[] { "external_id" }, selection, selectionArgs.toArray(new String[0]),
					null);

				// on retourne les id en resultat
				ArrayList<String> currentIds = new ArrayList<String>();

				// The result is left unsorted because the query passes no sort order.
				if (cursor.moveToFirst())
				{
					while (!cursor.isAfterLast())
					{
						// Checked on each row. The cursor is closed before the early return so it
						// is not left open.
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

				// An empty match still stores an empty list, and the method returns true.
				this.basicResults.putStringArrayList("data_ids", currentIds);
			}
			else
			{
				// With no current user, the job records AccessDenied and fails instead of running
				// the search.
				this.basicResults.putInt("status", StatusCodes.AccessDenied.getStatus());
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
			// Same contains-pattern as the online path, for example "%dup%" for "dup".
			query = String.format("%%%s%%", query);

			// construct selection query and arguments
			String selection = "first_name LIKE ? " + //
				"OR " + "s_last_name LIKE ?";
			ArrayList<String> selectionArgs = new ArrayList<String>();

			selectionArgs.add(query);
			selectionArgs.add(query);

			User user = HektorApplication.getCurrentUser();
			// Offline also needs a current user, and when it has none it fails with AccessDenied
			// exactly as the online path does.
			if (user != null)
			{
				// On va retourner tous les id des sellers stockés en base
				Cursor cursor = this.context.getContentResolver().query(
					HektorContentProviderContract.SELLERS_WITH_DATA_CONTENT_URI,
					new String[] { "external_id" }, selection, selectionArgs.toArray(new String[0]),
					null);

				// on retourne les id en resultat
				ArrayList<String> currentIds = new ArrayList<String>();

				if (cursor.moveToFirst())
				{
					while (!cursor.isAfterLast())
					{
						// Per-row cancellation point that closes the cursor before returning
						// false.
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

				// Stores the ids in cursor order under the same key as the online path.
				this.basicResults.putStringArrayList("data_ids", currentIds);
			}
			else
			{
				this.basicResults.putInt("status", StatusCodes.AccessDenied.getStatus());
				isOK = false;
			}
		}
		return isOK;
	}
}
