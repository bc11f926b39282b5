/*
 * Loads the signed-in negotiator's buyers and writes the outcome into the shared basicResults
 * bundle. Online, it fetches the sorted list from the server and passes it, with the intent's
 * filters, to EntityUtils.processBuyersData, whose returned ids go under "data_ids". Offline, it
 * turns the same filters into a parameterised selection on the buyers content provider and reads
 * at most 30 matching external ids. Both paths echo the sort column and direction back to the
 * caller. Both also check the thread's interrupt flag, so a cancelled job reports the Interrupted
 * status and returns false.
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

public class GetMyBuyersJob extends BaseJob
{

	public GetMyBuyersJob(final Context context, final Intent intent, final Bundle basicResults,
		final Operations current, final ResultReceiver receiver)
	{
		super(context, intent, basicResults, current, receiver);
	}

	@Override
	protected boolean processOnline()
	{
		// Success stays true unless a cancel or a failed response sets a status code; an OK
		// response with a null entity still returns true, with no "data_ids" written.
		boolean success = true;
		if (Thread.currentThread().isInterrupted())
		{
			basicResults.putInt("status", StatusCodes.Interrupted.getStatus());
			success = false;
		}
		else
		{
			Bundle extras = intent.getExtras();
			String orderBy = BundleUtils.getStringWithDefault(extras, "order_by", BuyerSortOrders.Name.name());
			String orderWay = BundleUtils.getStringWithDefault(extras, "order_way", "");
			String archived = BundleUtils.getStringWithDefault(extras, "archived", "");
			boolean attachedConnections = extras.getBoolean("connected", false);
			String cityId = BundleUtils.getStringWithDefault(extras, "city_id", "");
			ArrayList<String> typeIds = extras.getStringArrayList("type_ids");
			ArrayList<String> offerIds = extras.getStringArrayList("offer_ids");
			String minPrice = BundleUtils.getStringWithDefault(extras, "min_price", "0");
			// The default bounds, "0" and Integer.MAX_VALUE as text (2147483647), leave the price
			// range open when the caller gives none.
			String maxPrice = BundleUtils.getStringWithDefault(extras, "max_price", Integer.toString(Integer.MAX_VALUE));
	
			// valueOf throws IllegalArgumentException unless "order_by" is exactly the name of a
			// BuyerSortOrders constant; the default is Name.
			BuyerSortOrders buyerSortOrder = BuyerSortOrders.valueOf(orderBy);
			// The caller receives the local column name, while the server request below uses the
			// property name of the same sort order.
			basicResults.putString("order_by", buyerSortOrder.getColumnName());
			basicResults.putString("order_way", orderWay);
			
			// Set up operation task parameters
			String pageUrl = HektorApplication.getCurrentUrl();
			Response<List<BuyerPerson>> response = DataManager.getBuyers(current, pageUrl, buyerSortOrder.getPropertyName(), orderWay);
			// Checked again after the network call so that a response arriving after cancellation
			// is not processed or stored.
			if (Thread.currentThread().isInterrupted())
			{
				basicResults.putInt("status", StatusCodes.Interrupted.getStatus());
				success = false;
			}
			else
			{
				if (response.isOK())
				{
					List<BuyerPerson> buyers = response.getEntity();
					if (buyers != null)
					{
						// The filters go to this call rather than to the server request, and the
						// ids it returns are what the caller gets.
						ArrayList<String> dataIds = EntityUtils.processBuyersData(context, buyers, archived, attachedConnections, cityId, typeIds, offerIds, minPrice, maxPrice);
						basicResults.putStringArrayList("data_ids", dataIds);
					}
				}
				else
				{
					// Access denied: re-authenticate
					if (StatusCodes.AccessDenied.equals(response.getResponseStatus()))
					{
						// Re-authentication is started but the request is not retried, and the job
						// still reports the denial status.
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
			String orderBy = BundleUtils.getStringWithDefault(extras, "order_by", BuyerSortOrders.Name.name());
			String orderWay = BundleUtils.getStringWithDefault(extras, "order_way", "");
			String archived = BundleUtils.getStringWithDefault(extras, "archived", "");
			boolean attachedConnections = extras.getBoolean("connected", false);
			String cityId = BundleUtils.getStringWithDefault(extras, "city_id", "");
			ArrayList<String> typeIds = extras.getStringArrayList("type_ids");
			ArrayList<String> offerIds = extras.getStringArrayList("offer_ids");
			String minPrice = BundleUtils.getStringWithDefault(extras, "min_price", "0");
			String maxPrice = BundleUtils.getStringWithDefault(extras, "max_price", Integer.toString(Integer.MAX_VALUE));
	
			// Retrieve connected user
			User user = HektorApplication.getCurrentUser();
			if (user == null)
			{
				basicResults.putInt("status", StatusCodes.AccessDenied.getStatus());
				success = false;
			}
			else
			{
				// Each "?" appended to selection needs its value appended to paramsList in the
				// same order, so the two must always be extended together.
				List<String> paramsList = new ArrayList<String>();
				String selection = "negotiator_id = ?";
				paramsList.add(user.getExternalId());
				// Archived
				if (!StringUtils.isEmpty(archived))
				{
					selection += " AND archived = ? ";
					paramsList.add(archived);
				}
				// Attached connections
				if (attachedConnections)
				{
					selection += " AND connections_count > 0 ";
				}
				// City Id
				if (!StringUtils.isEmpty(cityId))
				{
					selection += " AND criteria_city_ids LIKE ? ";
					// Wrapping the id in pipes matches one whole entry of a pipe-separated list:
					// for city id 4 the pattern "%|4|%" matches "|2|4|" but not "|14|".
					paramsList.add("%|" + cityId + "|%");
				}
				// Type Ids
				if (!CollectionUtils.isEmpty(typeIds))
				{
					// Each type id adds its own AND clause, so a buyer must list every requested
					// type, not just one of them.
					for (String typeId : typeIds)
					{
						selection += " AND criteria_type_ids LIKE ? ";
						paramsList.add("%|" + typeId + "|%");
					}
				}
				// Offer Ids
				if (!CollectionUtils.isEmpty(offerIds))
				{
					String separator = "";
					// For offer ids "3" and "5" this builds "criteria_offer_id IN (?, ?)", with
					// both values added as parameters.
					selection += " AND criteria_offer_id IN (";
					for (String offerId : offerIds)
					{
						// Each offer id adds one placeholder to the IN list, so a buyer matches any of them.
						selection += separator + "?";
						separator = ", ";
						paramsList.add(offerId);
					}
					selection += ") ";
				}
				// Min price
				if (!StringUtils.isEmpty(minPrice))
				{
					// With the default values both price clauses are added, keeping buyers whose
					// stored range lies within 0 to 2147483647.
					selection += " AND criteria_min_price >= ? ";
					paramsList.add(minPrice);
				}
				// Max price
				if (!StringUtils.isEmpty(maxPrice))
				{
					selection += " AND criteria_max_price <= ? ";
					paramsList.add(maxPrice);
				}
				BuyerSortOrders buyerSortOrder = BuyerSortOrders.valueOf(orderBy);
				basicResults.putString("order_by", buyerSortOrder.getColumnName());
				basicResults.putString("order_way", orderWay);

				// Only a known sort direction goes into the SQL sort clause
				String sortWay = ("ASC".equalsIgnoreCase(orderWay) || "DESC".equalsIgnoreCase(orderWay)) ? orderWay : "";
	
				// Get cursor
				Cursor cursor = context.getContentResolver().query(
					HektorContentProviderContract.BUYERS_CONTENT_URI,
					new String[] { "external_id" },
					selection,
					paramsList.toArray(new String[0]),
					buyerSortOrder.getColumnName() + " " + sortWay
							+ " LIMIT 30");
	
				// The sort string ends with " LIMIT 30", so dataIds holds at most 30 external ids,
				// in the chosen column order.
				ArrayList<String> dataIds = new ArrayList<String>();
				// Move to first row
				if (cursor.moveToFirst())
				{
					// An interrupt stops the loop at once, closes the cursor and returns false
					// without writing "data_ids".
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
		}
		return success;
	}

}
