/*
 * Lists sellers, optionally filtered by archived state, and stores their external ids under
 * "data_ids" in the shared result bundle. Online, the server returns sellers sorted by the chosen
 * SellerSortOrders property. EntityUtils.processSellersData receives them with the archived filter
 * and returns the ids. Offline, SELLERS_WITH_DATA_CONTENT_URI is queried directly, capped at 30
 * rows. Both paths echo the resolved sort column and direction under "order_by" and "order_way".
 * Interruptions and failures are reported as a "status" code with a false return.
 */
package fr.daldafen.hektor.service.jobs;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.ResultReceiver;

import fr.daldafen.hektor.app.HektorApplication;
import fr.daldafen.hektor.contentprovider.utils.HektorContentProviderContract;
import fr.daldafen.hektor.models.Seller;
import fr.daldafen.hektor.models.utils.SellerSortOrders;
import fr.daldafen.hektor.rest.DataManager;
import fr.daldafen.hektor.service.jobs.utils.EntityUtils;
import fr.daldafen.hektor.utils.BundleUtils;
import fr.daldafen.hektor.utils.StringUtils;
import fr.daldafen.services.Operations;
import fr.daldafen.services.utils.http.Response;
import fr.daldafen.services.utils.http.StatusCodes;

import java.util.ArrayList;
import java.util.List;

public class GetAllSellersJob extends BaseJob
{

	public GetAllSellersJob(Context context, Intent intent, Bundle basicResults, Operations current, ResultReceiver receiver)
	{
		super(context, intent, basicResults, current, receiver);
	}

	@Override
	protected boolean processOnline()
	{
		boolean success = false;
		if (Thread.currentThread().isInterrupted())
		{
			this.basicResults.putInt("status", StatusCodes.Interrupted.getStatus());
		}
		else
		{
			Bundle extras = this.intent.getExtras();

			String orderByName = BundleUtils.getStringWithDefault(extras, "order_by", SellerSortOrders.Name.name());
			String orderWay = BundleUtils.getStringWithDefault(extras, "order_way", "");

			String archived = BundleUtils.getStringWithDefault(extras, "archived", "");

			// valueOf throws IllegalArgumentException for an order_by that names no
			// SellerSortOrders constant; when the extra is absent, Name is used.
			SellerSortOrders orderBy = SellerSortOrders.valueOf(orderByName);

			// Echoed before the network call, so the sort keys are present even when the call
			// fails or is interrupted.
			this.basicResults.putString("order_by", orderBy.getColumnName());
			this.basicResults.putString("order_way", orderWay);

			String url = HektorApplication.getCurrentUrl();

			// The server is given the enum's property name, while the echoed key and the local
			// query use its column name.
			Response<List<Seller>> response = DataManager.getSellers(this.current, url, orderBy.getPropertyName(), orderWay);
			if (Thread.currentThread().isInterrupted())
			{
				this.basicResults.putInt("status", StatusCodes.Interrupted.getStatus());
			}
			else
			{
				if (response.isOK())
				{
					success = true;
					List<Seller> sellers = response.getEntity();
					// An OK response without an entity still returns true but leaves "data_ids"
					// unset.
					if (sellers != null)
					{
						ArrayList<String> currentIds = EntityUtils.processSellersData(this.context, sellers, archived);
						this.basicResults.putStringArrayList("data_ids", currentIds);
					}
				}
				else
				{
					// Access denied also requests re-authentication before the status and message
					// are stored.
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
			//-- load filters
			Bundle extras = this.intent.getExtras();

			String orderByName = BundleUtils.getStringWithDefault(extras, "order_by", SellerSortOrders.Name.name());
			String orderWay = BundleUtils.getStringWithDefault(extras, "order_way", "");

			String archived = BundleUtils.getStringWithDefault(extras, "archived", "");

			SellerSortOrders orderBy = SellerSortOrders.valueOf(orderByName);

			this.basicResults.putString("order_by", orderBy.getColumnName());
			this.basicResults.putString("order_way", orderWay);

			//-- selection

			String selection = " 1 = 1 ";
			List<String> selectionArgs = new ArrayList<String>();
			// Archived is the only filter applied offline; an empty value drops it and leaves the
			// always-true " 1 = 1 " selection with no arguments.
			if ( !StringUtils.isEmpty(archived) )
			{
				selection += " AND archived = ? ";
				selectionArgs.add(archived);
			}

			// No current-user check precedes this query. The sort string carries LIMIT 30, so at
			// most 30 ids are returned; an empty order_way leaves SQL's default ascending order.
			Cursor cursor = this.context.getContentResolver().query(HektorContentProviderContract.SELLERS_WITH_DATA_CONTENT_URI,
					new String[] { "external_id" },
					selection, selectionArgs.toArray(new String[0]), orderBy.getColumnName()+" "+orderWay+" LIMIT 30" );

			ArrayList<String> currentIds = new ArrayList<String>();
			if ( cursor.moveToFirst() == true )
			{
				while (cursor.isAfterLast() == false)
				{
					// On interrupt the cursor is closed before returning false, and the ids read
					// so far are not stored.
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
			cursor.close();
			this.basicResults.putStringArrayList("data_ids", currentIds);
			success = true;
		}
		return success;
	}

}
