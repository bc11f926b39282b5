/*
 * Lists buyers that match a set of filters and a sort order, and stores their external ids under
 * "data_ids" in the shared result bundle. Both paths read the same extras: archived flag,
 * connected flag, city, type ids, offer ids and price bounds. Both echo the resolved sort column
 * and direction back under "order_by" and "order_way". Online, the server returns buyers sorted by
 * the chosen order, and EntityUtils.processBuyersData receives them with every filter and returns
 * the ids. Offline, the filters become a SQL selection over the local buyers table, capped at 30
 * rows. Interruptions and failures are reported as a "status" code with a false return.
 */
package fr.daldafen.hektor.service.jobs;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.ResultReceiver;

import fr.daldafen.hektor.app.HektorApplication;
import fr.daldafen.hektor.contentprovider.utils.HektorContentProviderContract;
import fr.daldafen.hektor.models.BuyerPerson;
import fr.daldafen.hektor.models.User;
import fr.daldafen.hektor.models.utils.BuyerSortOrders;
import fr.daldafen.hektor.rest.DataManager;
import fr.daldafen.hektor.service.jobs.utils.EntityUtils;
import fr.daldafen.hektor.utils.BundleUtils;
import fr.daldafen.hektor.utils.CollectionUtils;
import fr.daldafen.hektor.utils.StringUtils;
import fr.daldafen.services.Operations;
import fr.daldafen.services.utils.http.Response;
import fr.daldafen.services.utils.http.StatusCodes;

import java.util.ArrayList;
import java.util.List;

public class GetAllBuyersJob extends BaseJob
{

	public GetAllBuyersJob(Context context, Intent intent, Bundle basicResults, Operations current, ResultReceiver receiver)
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

			// order_by must name a BuyerSortOrders constant, because valueOf below throws
			// IllegalArgumentException otherwise; when absent it defaults to Name.
			String orderByName = BundleUtils.getStringWithDefault(extras, "order_by", BuyerSortOrders.Name.name());
			String orderWay = BundleUtils.getStringWithDefault(extras, "order_way", "");

			String archived = BundleUtils.getStringWithDefault(extras, "archived", "");

			boolean connected = extras.getBoolean("connected", false);

			String cityId = BundleUtils.getStringWithDefault(extras, "city_id", "");

			ArrayList<String> typeIds = extras.getStringArrayList("type_ids");

			ArrayList<String> offerIds = extras.getStringArrayList("offer_ids");

			// The price bounds default to "0" and Integer.MAX_VALUE ("2147483647"), so a request
			// without them still carries an all-inclusive range.
			String minPrice = BundleUtils.getStringWithDefault(extras, "min_price", "0");

			String maxPrice = BundleUtils.getStringWithDefault(extras, "max_price", Integer.toString(Integer.MAX_VALUE));

			BuyerSortOrders orderBy = BuyerSortOrders.valueOf(orderByName);

			// The sort keys are echoed before the request, so they appear in the results even when
			// the call fails or is interrupted.
			this.basicResults.putString("order_way", orderWay);
			this.basicResults.putString("order_by", orderBy.getColumnName());

			String url = HektorApplication.getCurrentUrl();

			// The server sorts by the enum's property name, while the echoed "order_by" and the
			// local query use its column name.
			Response<List<BuyerPerson>> response = DataManager.getBuyers(this.current, url, orderBy.getPropertyName(), orderWay);
			if (Thread.currentThread().isInterrupted())
			{
				this.basicResults.putInt("status", StatusCodes.Interrupted.getStatus());
			}
			else
			{
				if (response.isOK())
				{
					success = true;
					List<BuyerPerson> buyers = response.getEntity();
					if (buyers != null)
					{
						// The filters are not sent to the server; they go to processBuyersData
						// together with the returned buyers.
						ArrayList<String> currentIds = EntityUtils.processBuyersData(this.context, buyers, archived, connected, cityId, typeIds, offerIds, minPrice, maxPrice);
						this.basicResults.putStringArrayList("data_ids", currentIds);
					}
				}
				else
				{
					// Access denied also requests re-authentication; the server's status and
					// message are copied into the results either way.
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

			String orderByName = BundleUtils.getStringWithDefault(extras, "order_by", BuyerSortOrders.Name.name());
			String orderWay = BundleUtils.getStringWithDefault(extras, "order_way", "");

			String archived = BundleUtils.getStringWithDefault(extras, "archived", "");

			// The connected flag has no value to bind: when true it adds a fixed clause requiring
			// at least one connection.
			boolean connected = extras.getBoolean("connected", false);

			String cityId = BundleUtils.getStringWithDefault(extras, "city_id", "");

			ArrayList<String> typeIds = extras.getStringArrayList("type_ids");

			ArrayList<String> offerIds = extras.getStringArrayList("offer_ids");

			String minPrice = BundleUtils.getStringWithDefault(extras, "min_price", "0");

			String maxPrice = BundleUtils.getStringWithDefault(extras, "max_price", Integer.toString(Integer.MAX_VALUE));

			//-- selection

			String selection = " 1 = 1 ";
			// The selection starts from the always-true " 1 = 1 ", so each filter can append its
			// own " AND ..." clause without tracking which one comes first. selectionArgs grows in
			// step with every "?" placeholder.
			List<String> selectionArgs = new ArrayList<String>();
			if ( !StringUtils.isEmpty(archived) )
			{
				selection += " AND archived = ? ";
				selectionArgs.add(archived);
			}

			if ( connected == true )
			{
				selection += " AND connections_count > 0 ";
			}

			if ( !StringUtils.isEmpty(cityId) )
			{
				selection += " AND criteria_city_ids LIKE ? ";
				// The pattern requires the city id between pipes: for city "12", "%|12|%" matches
				// "|3|12|" but not "|112|".
				selectionArgs.add("%|"+cityId+"|%");
			}

			if ( CollectionUtils.isEmpty(typeIds) == false )
			{
				// Each type id adds its own AND clause, so a buyer must list every requested type;
				// types 1 and 4 add two LIKE tests, "%|1|%" and "%|4|%".
				for (String typeId : typeIds)
				{
					selection += " AND criteria_type_ids LIKE ? ";
					selectionArgs.add("%|" + typeId + "|%");
				}
			}

			if ( CollectionUtils.isEmpty(offerIds) == false )
			{
				// Offer ids are ORed as equality tests on one column, so the stored offer id must
				// equal one of the requested ones.
				selection += " AND ( 0 = 1 ";
				// The group opens with the always-false " 0 = 1 " so every id can be appended as "
				// OR ..."; offers a and b give "( 0 = 1 OR criteria_offer_id = ? OR
				// criteria_offer_id = ? )".
				for (String offerId : offerIds)
				{
					selection += " OR criteria_offer_id = ? ";
					selectionArgs.add(offerId);
				}
				selection += " ) ";
			}

			// With the defaults, both price clauses are always added; only an explicit empty
			// string in the extras drops one.
			if ( !StringUtils.isEmpty(minPrice) )
			{
				selection += " AND criteria_min_price >= ? ";
				selectionArgs.add(minPrice);
			}

			if ( !StringUtils.isEmpty(maxPrice) )
			{
				selection += " AND criteria_max_price <= ? ";
				selectionArgs.add(maxPrice);
			}

			//-- order

			BuyerSortOrders orderBy = BuyerSortOrders.valueOf(orderByName);

			this.basicResults.putString("order_way", orderWay);
			this.basicResults.putString("order_by", orderBy.getColumnName());

			// An empty order_way leaves just the column name, so SQL's default ascending order
			// applies.
			String sortOrder = orderBy.getColumnName() + " " + orderWay;

			User currentUser = HektorApplication.getCurrentUser();
			// Without a logged-in user no query runs and AccessDenied is reported, after the sort
			// keys have already been echoed.
			if ( currentUser != null )
			{
				//-- do query

				Cursor cursor = this.context.getContentResolver().query(HektorContentProviderContract.BUYERS_CONTENT_URI,
						new String[] { "external_id" },
						selection, selectionArgs.toArray(new String[0]), sortOrder+" LIMIT 30");

				// LIMIT 30 is appended to the sort-order string, so at most 30 ids come back, in
				// the requested order.
				ArrayList<String> currentIds = new ArrayList<String>();
				if ( cursor.moveToFirst() == true )
				{
					while (cursor.isAfterLast() == false)
					{
						// An interrupt in the middle of the scan closes the cursor and returns
						// false, discarding the partial id list.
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
			else
			{
				this.basicResults.putInt("status", StatusCodes.AccessDenied.getStatus());
			}
		}
		return success;
	}

}
