/*
 * Deletes a surface by its external id and reports the surface ids that remain through the shared
 * result bundle. The online path sends the delete to the server at the current URL. It passes any
 * returned surface list to EntityUtils.processSurfacesData and stores the ids it returns under
 * "data_ids". The offline path reads the ids from the local surfaces table instead. On both paths
 * an interruption or an error writes a "status" code, and the method returns true only on success.
 */
package fr.daldafen.hektor.service.jobs;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.ResultReceiver;

import fr.daldafen.hektor.app.HektorApplication;
import fr.daldafen.hektor.contentprovider.utils.HektorContentProviderContract;
import fr.daldafen.hektor.models.Surface;
import fr.daldafen.hektor.models.User;
import fr.daldafen.hektor.rest.DataManager;
import fr.daldafen.hektor.service.jobs.utils.EntityUtils;
import fr.daldafen.hektor.utils.BundleUtils;
import fr.daldafen.services.Operations;
import fr.daldafen.services.utils.http.Response;
import fr.daldafen.services.utils.http.StatusCodes;

import java.util.ArrayList;
import java.util.List;

public class DeleteSurfaceJob extends BaseJob
{

	public DeleteSurfaceJob(Context context, Intent intent, Bundle basicResults, Operations current, ResultReceiver receiver)
	{
		super(context, intent, basicResults, current, receiver);
	}

	@Override
	protected boolean processOnline()
	{
		boolean success = false;
		// The interrupt flag is checked before any work, so a cancelled job records the
		// Interrupted status and returns false without contacting the server.
		if (Thread.currentThread().isInterrupted())
		{
			this.basicResults.putInt("status", StatusCodes.Interrupted.getStatus());
		}
		else
		{
			Bundle extras = this.intent.getExtras();

			// A missing id falls back to the empty string, which is passed to the server call
			// unchanged.
			String surfaceExternalId = BundleUtils.getStringWithDefault(extras, "external_id", "");

			String url = HektorApplication.getCurrentUrl();

			Response<List<Surface>> response = DataManager.deleteSurface(this.current, url, surfaceExternalId);
			// Checked again after the blocking call: a job interrupted while waiting discards the
			// response, even a successful one.
			if (Thread.currentThread().isInterrupted())
			{
				this.basicResults.putInt("status", StatusCodes.Interrupted.getStatus());
			}
			else
			{
				if (response.isOK())
				{
					success = true;
					List<Surface> surfaces = response.getEntity();
					// An OK response with no entity still counts as success but leaves "data_ids"
					// unset, so callers must handle the key being absent.
					if (surfaces != null)
					{
						ArrayList<String> currentIds = EntityUtils.processSurfacesData(this.getContext(), surfaces);
						this.basicResults.putStringArrayList("data_ids", currentIds);
					}
				}
				else
				{
					// An access-denied reply also triggers re-authentication, and then the status
					// and message are recorded like any other failure.
					if ( StatusCodes.AccessDenied.equals(response.getResponseStatus()) )
					{
						this.requestAuthenticate();
					}
					this.basicResults.putInt("status", response.getResponseStatus().getStatus());
					this.basicResults.putString("error_message", response.getMessage());
				}
			}
		}
		return success;
	}

	@Override
	protected boolean processOffline()
	{
		boolean success = false;
		if (Thread.currentThread().isInterrupted())
		{
			this.basicResults.putInt("status", StatusCodes.Interrupted.getStatus());
		}
		else
		{
			Bundle extras = this.intent.getExtras();

			String propertyExternalId = BundleUtils.getStringWithDefault(extras, "external_id", "");

			User currentUser = HektorApplication.getCurrentUser();
			// Without a logged-in user the local query is skipped and the result is reported as
			// AccessDenied.
			if ( currentUser != null )
			{
				// The "external_id" extra is the surface id, as online: the ids listed are those of
				// the surfaces stored under the same property, in _id order.
				Cursor cursor = this.context.getContentResolver().query(HektorContentProviderContract.SURFACES_CONTENT_URI,
						new String[] { "external_id" },
						"property_id = (SELECT property_id FROM surfaces WHERE external_id = ?)",
						new String[] { propertyExternalId }, "_id ASC" );

				ArrayList<String> currentIds = new ArrayList<String>();
				if ( cursor.moveToFirst() == true )
				{
					while (cursor.isAfterLast() == false)
					{
						if (Thread.currentThread().isInterrupted())
						{
							this.basicResults.putInt("status", StatusCodes.Interrupted.getStatus());
							cursor.close();
							return false;
						}
						int externalIdColumn = cursor.getColumnIndex("external_id");
						String externalId = cursor.getString(externalIdColumn);
						currentIds.add(externalId);

						cursor.moveToNext();
					}
				}
				// The cursor is also closed when the loop returns early on an interrupt.
				cursor.close();
				this.basicResults.putStringArrayList("data_ids", currentIds);
				success = true;
			}
			else
			{
				this.basicResults.putInt("status", StatusCodes.AccessDenied.getStatus());
			}
		}
		return success;
	}

}
