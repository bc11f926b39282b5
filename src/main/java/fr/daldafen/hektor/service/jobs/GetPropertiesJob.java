/*
 * Loads the property list and returns the matching external ids under data_ids in basicResults.
 * Online, it queries the server with the full set of search filters; offline, it queries the local
 * content provider with a subset of them. Both paths resolve the sort the same way and publish
 * order_by (as a column name) and order_way, so the caller can sort its own query to match.
 * Interruptions and failed requests return false with a status. Online failures also carry the
 * server message, and AccessDenied triggers requestAuthenticate.
 */
package fr.daldafen.hektor.service.jobs;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.ResultReceiver;

import fr.daldafen.hektor.app.HektorApplication;
import fr.daldafen.hektor.contentprovider.utils.HektorContentProviderContract;
import fr.daldafen.hektor.models.PropertiesSearch;
import fr.daldafen.hektor.models.Property;
import fr.daldafen.hektor.models.utils.PropertySortOrders;
import fr.daldafen.hektor.rest.DataManager;
import fr.daldafen.hektor.service.jobs.utils.EntityUtils;
import fr.daldafen.hektor.utils.BundleUtils;
import fr.daldafen.hektor.utils.SortingWays;
import fr.daldafen.hektor.utils.StringUtils;
import fr.daldafen.services.Operations;
import fr.daldafen.services.utils.http.Response;
import fr.daldafen.services.utils.http.StatusCodes;

import java.util.ArrayList;
import java.util.List;

public class GetPropertiesJob extends BaseJob {

	public GetPropertiesJob(Context context, Intent intent, Bundle basicResults, Operations current, ResultReceiver receiver) {
		super(context, intent, basicResults, current, receiver);
	}

	@Override
	protected boolean processOnline() {

		boolean result = true;

		Response<PropertiesSearch> response;

		if (Thread.currentThread().isInterrupted()) {
			basicResults.putInt("status", StatusCodes.Interrupted.getStatus());
			result = false;
		} else {
			Bundle bundle = this.intent.getExtras();
			// Every filter defaults to an empty string when its extra is absent, and empty values
			// are passed to DataManager unchanged.
			String offerId = BundleUtils.getStringWithDefault(bundle, "offer_id", "");
			String typeId = BundleUtils.getStringWithDefault(bundle, "type_id", "");
			String state = BundleUtils.getStringWithDefault(bundle, "state", "");
			String shared = BundleUtils.getStringWithDefault(bundle, "shared", "");
			String status = BundleUtils.getStringWithDefault(bundle, "status", "");
			// order_by defaults to Date and must name a PropertySortOrders constant, since valueOf
			// throws IllegalArgumentException for any other string.
			String orderBy = BundleUtils.getStringWithDefault(bundle, "order_by", PropertySortOrders.Date.name());
			String orderWay = BundleUtils.getStringWithDefault(bundle, "order_way", "");
			String minPrice = BundleUtils.getStringWithDefault(bundle, "min_price", "");
			String maxPrice = BundleUtils.getStringWithDefault(bundle, "max_price", "");
			String minSurface = BundleUtils.getStringWithDefault(bundle, "min_surface", "");
			String maxSurface = BundleUtils.getStringWithDefault(bundle, "max_surface", "");
			String cities = BundleUtils.getStringWithDefault(bundle, "cities", "");
			String userId = BundleUtils.getStringWithDefault(bundle, "user_id", "");
			String network = BundleUtils.getStringWithDefault(bundle, "network", "");

			//date sorting defaults to descending when no way is given
			PropertySortOrders order = PropertySortOrders.valueOf(orderBy);
			// With no order_by and no order_way extras, the order is Date and orderWay becomes
			// DESC. A non-date order with no way keeps the empty string, and an explicit way is
			// always kept as given.
			if (PropertySortOrders.Date.equals(order) && StringUtils.isEmpty(orderWay)) {
				orderWay = SortingWays.DESC.name();
			}
			// The results hold the local column name of the order, while the server request below
			// uses getPropertyName of the same order.
			basicResults.putString("order_by", order.getColumnName());
			basicResults.putString("order_way", orderWay);

			final String url = HektorApplication.getCurrentUrl();
			response = DataManager.getProperties(current, url, offerId, typeId, state, shared, status, order.getPropertyName(), orderWay, minPrice, maxPrice, minSurface, maxSurface,
					cities, userId, network);

			if (Thread.currentThread().isInterrupted()) {
				basicResults.putInt("status", StatusCodes.Interrupted.getStatus());
				result = false;
			} else if (response.isOK()) {
				PropertiesSearch propertiesSearch = response.getEntity();
				// A reply with no body still counts as success and yields an empty data_ids list.
				if (propertiesSearch == null) {
					basicResults.putStringArrayList("data_ids", new ArrayList<String>());
				} else {
					List<Property> properties = propertiesSearch.getProperties();
					// offerId is passed to processPropertiesData together with the properties, and
					// the ids it returns become data_ids.
					ArrayList<String> currentIds = EntityUtils.processPropertiesData(context, properties, offerId);
					basicResults.putStringArrayList("data_ids", currentIds);
				}
			} else {
				if (StatusCodes.AccessDenied.equals(response.getResponseStatus())) {
					requestAuthenticate();
				}

				basicResults.putInt("status", response.getResponseStatus().getStatus());
				basicResults.putString("error_message", response.getMessage());
				result = false;
			}
		}
		return result;
	}

	@Override
	protected boolean processOffline() {

		boolean result = true;

		if (Thread.currentThread().isInterrupted()) {
			basicResults.putInt("status", StatusCodes.Interrupted.getStatus());
			result = false;
		} else {

			Bundle bundle = this.intent.getExtras();
			// Offline filtering uses only offer_id, shared, state and status. The type, price,
			// surface, city, user and network filters apply online only.
			String offerId = BundleUtils.getStringWithDefault(bundle, "offer_id", "");
			String shared = BundleUtils.getStringWithDefault(bundle, "shared", "");
			String state = BundleUtils.getStringWithDefault(bundle, "state", "");
			String status = BundleUtils.getStringWithDefault(bundle, "status", "");
			String orderBy = BundleUtils.getStringWithDefault(bundle, "order_by", PropertySortOrders.Date.name());
			String orderWay = BundleUtils.getStringWithDefault(bundle, "order_way", "");

			List<String> clauses = new ArrayList<String>();
			// Starting from the always-true 1 = 1 lets each filter append with AND. For example,
			// offer_id 12 and state A give "1 = 1 AND offer = ? AND state = ?" with arguments [12,
			// A]; with no filters, every stored property matches.
			String selection = "1 = 1";

			if (!StringUtils.isEmpty(offerId)) {
				selection += " AND offer = ?";
				clauses.add(offerId);
			}
			if (!StringUtils.isEmpty(shared)) {
				selection += " AND shared = ?";
				clauses.add(shared);
			}
			if (!StringUtils.isEmpty(state)) {
				selection += " AND state = ?";
				clauses.add(state);
			}
			if (!StringUtils.isEmpty(status)) {
				selection += " AND status = ?";
				clauses.add(status);
			}

			//date sorting defaults to descending when no way is given
			PropertySortOrders order = PropertySortOrders.valueOf(orderBy);
			if (PropertySortOrders.Date.equals(order) && StringUtils.isEmpty(orderWay)) {
				orderWay = SortingWays.DESC.name();
			}
			basicResults.putString("order_by", order.getColumnName());
			basicResults.putString("order_way", orderWay);

			// The sort clause is the order's column name, a space, then the way, for example the
			// Date column followed by DESC.
			Cursor cursor = context.getContentResolver().query(HektorContentProviderContract.PROPERTIES_CONTENT_URI, new String[] { "external_id" }, selection,
					clauses.toArray(new String[] {}), order.getColumnName() + " " + orderWay);

			ArrayList<String> currentIds = new ArrayList<String>();

			// Rows are read in the provider's order, so data_ids follows the requested sort. On
			// interruption the cursor is closed before the early return.
			if (cursor.moveToFirst()) {
				while (cursor.isAfterLast() == false) {
					if (Thread.currentThread().isInterrupted()) {
						basicResults.putInt("status", StatusCodes.Interrupted.getStatus());
						cursor.close();
						return false;
					} else {
						int columnIndex = cursor.getColumnIndex("external_id");
						final String externalId = cursor.getString(columnIndex);

						currentIds.add(externalId);
						cursor.moveToNext();
					}
				}
			}

			cursor.close();
			basicResults.putStringArrayList("data_ids", currentIds);
		}
		return result;
	}
}
