/*
 * Searches for properties near a point for one offer and returns their external ids in the shared
 * results bundle under "data_ids". processOnline sends the offer id, coordinates and distance to
 * DataManager.searchNearbyProperties and passes the result list to
 * EntityUtils.processPropertiesData, which returns the ids. processOffline ignores location and
 * lists the external id of every locally stored property in the requested order. When the thread
 * is interrupted or the request fails, each path writes a "status" code and returns false.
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
import fr.daldafen.hektor.models.utils.PropertySortOrders;
import fr.daldafen.hektor.rest.DataManager;
import fr.daldafen.hektor.service.jobs.utils.EntityUtils;
import fr.daldafen.hektor.utils.BundleUtils;
import fr.daldafen.services.Operations;
import fr.daldafen.services.utils.http.Response;
import fr.daldafen.services.utils.http.StatusCodes;

import java.util.ArrayList;
import java.util.List;

public class SearchNearbyPropertiesJob extends BaseJob
{
	public SearchNearbyPropertiesJob(Context context, Intent intent, Bundle results, Operations current,
		ResultReceiver receiver)
	{
		super(context, intent, results, current, receiver);
	}

	@Override
	protected boolean processOnline()
	{
		boolean isOK = true;

		// Checked before any work so a job cancelled while queued records Interrupted without
		// reaching the network.
		if (Thread.currentThread().isInterrupted())
		{
			this.basicResults.putInt("status", StatusCodes.Interrupted.getStatus());
			isOK = false;
		}
		else
		{
			Bundle extras = this.intent.getExtras();
			String offerId = BundleUtils.getStringWithDefault(extras, "offer_id", "");
			// Coordinates and distance are passed on as strings. Missing values fall back to "0",
			// "0" and "1000".
			String latitude = BundleUtils.getStringWithDefault(extras, "latitude", "0");
			String longitude = BundleUtils.getStringWithDefault(extras, "longitude", "0");
			String distance = BundleUtils.getStringWithDefault(extras, "distance", "1000");
			String url = HektorApplication.getCurrentUrl();

			Response<List<Property>> response = DataManager.searchNearbyProperties(this.current, url, offerId, latitude,
				longitude, distance);

			// Checked again after the blocking call so an interrupt raised while waiting discards
			// the response instead of storing it.
			if (Thread.currentThread().isInterrupted())
			{
				this.basicResults.putInt("status", StatusCodes.Interrupted.getStatus());
				isOK = false;
			}
			else if (response.isOK())
			{
				List<Property> properties = response.getEntity();
				// The offer id is passed along with the list, and the ids returned here are what
				// callers read back.
				ArrayList<String> currentIds = EntityUtils.processPropertiesData(this.context, properties, offerId);

				this.basicResults.putStringArrayList("data_ids", currentIds);
			}
			else
			{
				// An AccessDenied reply first triggers re-authentication, then still records the
				// status and server message and fails.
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
			String orderByName = BundleUtils.getStringWithDefault(extras, "order_by", //
				PropertySortOrders.Date.name());
			String orderWay = BundleUtils.getStringWithDefault(extras, "order_way", "");

			// valueOf throws IllegalArgumentException if order_by names no constant. The sort
			// clause is that constant's column plus order_way, so "DESC" gives "<column> DESC" and
			// the empty default gives no direction.
			PropertySortOrders orderBy = PropertySortOrders.valueOf(orderByName);

			// On va retourner tous les id des stocks en base
			Cursor cursor = this.context.getContentResolver().query(HektorContentProviderContract.PROPERTIES_CONTENT_URI,
				new String[] { "external_id" }, null, null, //
				orderBy.getColumnName() + " " + orderWay);

			// on retourne les id en resultat
			ArrayList<String> currentIds = new ArrayList<String>();

			if (cursor.moveToFirst())
			{
				while (!cursor.isAfterLast())
				{
					// Checked on each row so a long scan can stop early. The cursor is closed
					// before returning.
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

			// An empty table still yields an empty "data_ids" list and a true result.
			this.basicResults.putStringArrayList("data_ids", currentIds);
		}
		return isOK;
	}
}
