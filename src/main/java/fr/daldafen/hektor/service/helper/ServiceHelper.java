/*
 * Turns UI requests into Intents for DataService and routes the service's answers back to
 * per-request listeners and support loaders. Each public request method draws a random UUID string
 * as the request id. It has initRequest register the listener and attach a receiver pointing back
 * to this helper, adds operation-specific extras, starts the service and returns the id. The
 * service answers through onReceiveResult, which records the latest status per id and hands it to
 * deliverResult; that either notifies the listener or maps the operation to a loader id and starts
 * that loader. The listener, callback and status maps are static, so a later helper can replay a
 * stored status through addListener.
 */
package fr.daldafen.hektor.service.helper;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import fr.daldafen.hektor.app.HektorApplication;
import fr.daldafen.hektor.models.utils.AttributeValue;
import fr.daldafen.hektor.rest.HektorOperations;
import fr.daldafen.hektor.service.BasicReceiver;
import fr.daldafen.hektor.service.DataService;
import fr.daldafen.hektor.service.DataServiceContract;
import fr.daldafen.hektor.service.helper.utils.CursorLoaderCallbackContract;
import fr.daldafen.hektor.service.helper.utils.RequestStatusDescriptor;
import fr.daldafen.hektor.utils.StringUtils;
import fr.daldafen.services.Operations;
import fr.daldafen.services.utils.http.QueryParam;
import fr.daldafen.services.utils.http.StatusCodes;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Serves as the BasicReceiver.Receiver carried by every intent built through initRequest. Each
 * code the service sends back for those requests therefore arrives in onReceiveResult of the
 * helper instance that issued the request.
 */
public class ServiceHelper implements BasicReceiver.Receiver {

	/**
	 * Maps a request id to the listener waiting on it. Being static, it is shared by every
	 * ServiceHelper instance, so an entry written by one helper's request is read by whichever
	 * helper later receives or replays that request's results. The constructor arguments are
	 * initial capacity 8, load factor 0.9 and concurrency level 1. Entries are replaced by
	 * initRequest and addListener and dropped by removeListener.
	 */
	private static final AbstractMap<String, ServiceListener> listeners = new ConcurrentHashMap<String, ServiceListener>(8, 0.9f, 1);
	/**
	 * Maps a request id to the first CursorLoaderCallbacks that invokeLoader recorded for it.
	 * deliverLastResult reuses that stored object on replay and gives it a listener when it has
	 * none; removeListener detaches a listener from it.
	 */
	private static final AbstractMap<String, CursorLoaderCallbacks> callbacks = new ConcurrentHashMap<String, CursorLoaderCallbacks>(
			8, 0.9f, 1);
	/**
	 * Holds, per request id, the result code and Bundle of the most recent onReceiveResult call.
	 * Each new code overwrites the previous one, so a request that reported started and then
	 * finished keeps only its finished entry. deliverLastResult reads this map while holding its
	 * monitor.
	 */
	private static final AbstractMap<String, RequestStatusDescriptor> requestStatuses = new ConcurrentHashMap<String, RequestStatusDescriptor>(
			8, 0.9f, 1);
	/**
	 * Used to build and start every service intent and, in invokeLoader, as the owner of the
	 * support LoaderManager. Loaders only run when this context is a FragmentActivity.
	 */
	private Context context;

	/**
	 * Stores the context as given. A non-activity context can still send requests and have start
	 * and error codes delivered to listeners, but finished results then start no loader.
	 */
	public ServiceHelper(Context context) {
		this.context = context;
	}

	/**
	 * Common setup shared by every request method. The listener is stored before the intent
	 * exists, so it is already registered when the service can first answer. The returned intent
	 * still needs its operation extras and a startService call from the caller. Callers pass a
	 * fresh id; reusing an id would overwrite the listener registered for the earlier request.
	 */
	protected Intent initRequest(ServiceListener listener, String requestId,
			Operations current) {
		listeners.put(requestId, listener);
		final Intent intent = new Intent();
		intent.setClass(context, DataService.class);
		intent.putExtra("request_id", requestId);
		// new Handler() binds to the Looper of the calling thread, so the request methods have to
		// be called on a thread that has one, such as the main thread.
		final BasicReceiver receiver = new BasicReceiver(new Handler());
		receiver.setReceiver(this);
		// The receiver travels inside the intent so the service can send its codes back;
		// setReceiver(this) above is what routes them into onReceiveResult.
		intent.putExtra("receiver", receiver);
		// Only the numeric id of the operation is sent. On the way back, deliverResult reads an
		// int under the same key from finished results and turns it into an operation with
		// HektorOperations.fromId to choose the loader.
		intent.putExtra("operation_id", current.id());
		return intent;
	}

	/**
	 * Requests the prospect source list with only the common extras from initRequest. A finished
	 * result is routed to SOURCES_LOADER, the only loader id that this operation uses.
	 */
	public String getSources(ServiceListener listener) {
		// UUID.randomUUID gives a random version-4 UUID, and its string form has 36 characters.
		// That same string keys all three static maps and is what the caller must keep to call
		// addListener or removeListener for this request later.
		final UUID id = UUID.randomUUID();
		final String requestId = id.toString();
		final Intent intent = initRequest(listener, requestId,
				HektorOperations.GetProspectSources);
		// startService only queues the intent and returns, so the id is handed back right away and
		// all progress arrives later through onReceiveResult.
		context.startService(intent);
		return requestId;
	}

	/**
	 * Sends the property id and the export ids, the latter as one string under "data_ids". A
	 * finished result goes to EXPORTS_LOADER, the same loader GetExports uses, so both operations
	 * restart one shared loader.
	 */
	public String updatePropertyExports(String propertyExternalId,
			String exportsExternalIds, ServiceListener listener) {
		final UUID id = UUID.randomUUID();
		final String requestId = id.toString();
		final Intent intent = initRequest(listener, requestId,
				HektorOperations.UpdatePropertyExports);
		intent.putExtra("external_id", propertyExternalId);
		intent.putExtra("data_ids", exportsExternalIds);
		context.startService(intent);
		return requestId;
	}

	/**
	 * Forwards the cached flag and the property id unchanged. A finished result initialises
	 * EXPORTS_LOADER when it does not exist yet, or restarts it with the new args when it does.
	 */
	public String getExports(boolean cached, String propertyExternalId,
			ServiceListener listener) {
		final UUID id = UUID.randomUUID();
		final String requestId = id.toString();
		final Intent intent = initRequest(listener, requestId,
				HektorOperations.GetExports);
		intent.putExtra("cached", cached);
		intent.putExtra("external_id", propertyExternalId);
		context.startService(intent);
		return requestId;
	}

	/**
	 * Every bound is sent as a string under its own key, unchanged and without range checks, so
	 * null or empty values reach the service as they are. A finished result goes to
	 * CRITERIA_LOADER, which the other criteria updates share.
	 */
	public String updateMultiCriterias(String externalId, String offerTypeId,
			String minPrice, String maxPrice, String minSurface,
			String maxSurface, String minTerrainSurface,
			String maxTerrainSurface, String minRooms, String maxRooms,
			String propertyType, String cities,

			ServiceListener listener) {
		final UUID id = UUID.randomUUID();
		final String requestId = id.toString();

		// The operation id is fixed to UpdateMultiCriterias here; the extras below only matter in
		// combination with it, because the receiver chooses what to read by operation.
		final Intent intent = initRequest(listener, requestId,
				HektorOperations.UpdateMultiCriterias);
		intent.putExtra("external_id", externalId);
		intent.putExtra("offer_id", offerTypeId);
		intent.putExtra("min_price", minPrice);
		intent.putExtra("max_price", maxPrice);
		intent.putExtra("min_surface", minSurface);
		intent.putExtra("max_surface", maxSurface);
		intent.putExtra("min_terrain_surface", minTerrainSurface);
		intent.putExtra("max_terrain_surface", maxTerrainSurface);
		intent.putExtra("min_rooms", minRooms);
		intent.putExtra("max_rooms", maxRooms);
		intent.putExtra("property_type", propertyType);
		intent.putExtra("cities", cities);

		context.startService(intent);
		return requestId;
	}

	/**
	 * Identifies one photo by the property id together with the display and position strings, and
	 * sends the new caption for it. A finished result restarts or creates PROPERTY_DETAILS_LOADER,
	 * which all photo operations share with the property detail operations.
	 */
	public String updatePropertyPhotoCaption(boolean cached,
			String propertyExternalId, String display, String position,
			String caption, ServiceListener listener) {
		final UUID id = UUID.randomUUID();
		final String requestId = id.toString();
		final Intent intent = initRequest(listener, requestId,
				HektorOperations.UpdatePropertyPhotoCaption);
		intent.putExtra("cached", cached);
		intent.putExtra("external_id", propertyExternalId);
		intent.putExtra("display", display);
		intent.putExtra("position", position);
		intent.putExtra("caption", caption);
		context.startService(intent);
		return requestId;
	}

	/**
	 * Sends the same photo identification as the caption update but without a caption, under the
	 * UpdatePropertyPhotoDisplay operation. The result goes to PROPERTY_DETAILS_LOADER.
	 */
	public String updatePropertyPhotoDisplay(boolean cached,
			String propertyExternalId, String display, String position,
			ServiceListener listener) {
		final UUID id = UUID.randomUUID();
		final String requestId = id.toString();
		final Intent intent = initRequest(listener, requestId,
				HektorOperations.UpdatePropertyPhotoDisplay);
		intent.putExtra("cached", cached);
		intent.putExtra("external_id", propertyExternalId);
		intent.putExtra("display", display);
		intent.putExtra("position", position);
		context.startService(intent);
		return requestId;
	}

	/**
	 * Uses the same four keys as the display update and differs only by operation id. A maintainer
	 * renaming any of those keys has to keep all three photo methods in step.
	 */
	public String deletePropertyPhoto(boolean cached,
			String propertyExternalId, String display, String position,
			ServiceListener listener) {
		final UUID id = UUID.randomUUID();
		final String requestId = id.toString();
		final Intent intent = initRequest(listener, requestId,
				HektorOperations.DeletePropertyPhoto);
		intent.putExtra("cached", cached);
		intent.putExtra("external_id", propertyExternalId);
		intent.putExtra("display", display);
		intent.putExtra("position", position);
		context.startService(intent);
		return requestId;
	}

	/**
	 * Routes to NEWSFEED_LOADER like GetNewsfeed, but without a forced reset and without copying a
	 * filter into the loader args. A result of this operation therefore restarts the newsfeed
	 * loader with only selection and ordering args.
	 */
	public String getPropertyNewsfeed(boolean cached,
			String propertyExternalId, ServiceListener listener) {
		final UUID id = UUID.randomUUID();
		final String requestId = id.toString();
		final Intent intent = initRequest(listener, requestId,
				HektorOperations.GetPropertyNewsfeed);
		intent.putExtra("external_id", propertyExternalId);
		intent.putExtra("cached", cached);
		context.startService(intent);
		return requestId;
	}

	/**
	 * Fills "external_id" with the properties ids string and "buyers_ids" with the single buyer
	 * id. These are the same keys setPropertyAppointmentStatus fills, with the roles swapped, and
	 * only the operation id tells them apart. Both route to PROPERTY_APPOINTMENT_STATUS_LOADER.
	 */
	public String setBuyerAppointmentStatus(boolean cached,
			String propertiesExternalIds, String buyerExternalId,
			String status, ServiceListener listener) {
		final UUID id = UUID.randomUUID();
		final String requestId = id.toString();

		final Intent intent = initRequest(listener, requestId,
				HektorOperations.SetBuyerAppointmentsStatus);
		intent.putExtra("external_id", propertiesExternalIds);
		intent.putExtra("buyers_ids", buyerExternalId);
		intent.putExtra("status", status);
		intent.putExtra("cached", cached);
		context.startService(intent);
		return requestId;
	}

	/**
	 * Sends one property id and a string of buyer ids with the new status. The result shares
	 * PROPERTY_APPOINTMENT_STATUS_LOADER with the buyer-side status update, so the latest of the
	 * two to finish sets that loader's args.
	 */
	public String setPropertyAppointmentStatus(boolean cached,
			String propertyExternalId, String buyersExternalIds,
			String status, ServiceListener listener) {
		final UUID id = UUID.randomUUID();
		final String requestId = id.toString();

		final Intent intent = initRequest(listener, requestId,
				HektorOperations.SetPropertyAppointmentsStatus);
		intent.putExtra("external_id", propertyExternalId);
		intent.putExtra("buyers_ids", buyersExternalIds);
		intent.putExtra("status", status);
		intent.putExtra("cached", cached);
		context.startService(intent);
		return requestId;
	}

	/**
	 * Fetches appointments of one property. The result goes to PROPERTY_APPOINTMENTS_LOADER, which
	 * no other operation in the loader tables uses.
	 */
	public String getPropertyAppointments(boolean cached,
			String propertyExternalId, ServiceListener listener) {
		final UUID id = UUID.randomUUID();
		final String requestId = id.toString();
		final Intent intent = initRequest(listener, requestId,
				HektorOperations.GetPropertyAppointments);
		intent.putExtra("external_id", propertyExternalId);
		intent.putExtra("cached", cached);
		context.startService(intent);
		return requestId;
	}

	/**
	 * Links a seller to a property by ids. The finished result goes to PROPERTIES_LOADER, shared
	 * with the property queries and searches, so it restarts whichever property list the activity
	 * currently has under that id.
	 */
	public String insertPropertySeller(boolean cached,
			String propertyExternalId, String sellerExternalId,
			ServiceListener listener) {
		final UUID id = UUID.randomUUID();
		final String requestId = id.toString();
		final Intent intent = initRequest(listener, requestId,
				HektorOperations.InsertPropertySeller);
		intent.putExtra("external_id", propertyExternalId);
		intent.putExtra("seller", sellerExternalId);
		intent.putExtra("cached", cached);
		context.startService(intent);
		return requestId;
	}

	/**
	 * Mirror of insertPropertySeller with the same keys and loader, differing only in operation
	 * id.
	 */
	public String removePropertySeller(boolean cached,
			String propertyExternalId, String sellerExternalId,
			ServiceListener listener) {
		final UUID id = UUID.randomUUID();
		final String requestId = id.toString();
		final Intent intent = initRequest(listener, requestId,
				HektorOperations.RemovePropertySeller);
		intent.putExtra("external_id", propertyExternalId);
		intent.putExtra("seller", sellerExternalId);
		intent.putExtra("cached", cached);
		context.startService(intent);
		return requestId;
	}

	/**
	 * Puts the seller id under "external_id", the key other methods use for property ids, so the
	 * operation id decides how it is read. The result restarts or creates PROPERTIES_LOADER.
	 */
	public String getSellerProperties(boolean cached,
			String sellerExternalId, ServiceListener listener) {
		final UUID id = UUID.randomUUID();
		final String requestId = id.toString();
		final Intent intent = initRequest(listener, requestId,
				HektorOperations.GetSellerProperties);
		intent.putExtra("external_id", sellerExternalId);
		intent.putExtra("cached", cached);
		context.startService(intent);
		return requestId;
	}

	/**
	 * Sends the query text and cached flag. The result goes to CITIES_LOADER, shared with
	 * getCities, so a search result and the full city list restart the same loader.
	 */
	public String searchCities(boolean cached, String query,
			ServiceListener listener) {
		final UUID id = UUID.randomUUID();
		final String requestId = id.toString();
		final Intent intent = initRequest(listener, requestId,
				HektorOperations.SearchCities);
		intent.putExtra("query", query);
		intent.putExtra("cached", cached);
		context.startService(intent);
		return requestId;
	}

	/**
	 * Sends only the name. The result goes to RESERVATIONS_LOADER together with getReserves.
	 */
	public String createReserves(String name, ServiceListener listener) {
		final UUID id = UUID.randomUUID();
		final String requestId = id.toString();
		final Intent intent = initRequest(listener, requestId,
				HektorOperations.CreateReservations);
		intent.putExtra("name", name);
		context.startService(intent);
		return requestId;
	}

	/**
	 * Result routing matches createReserves: RESERVATIONS_LOADER, initialised if absent and
	 * restarted if present.
	 */
	public String getReserves(boolean cached, ServiceListener listener) {
		final UUID id = UUID.randomUUID();
		final String requestId = id.toString();
		final Intent intent = initRequest(listener, requestId,
				HektorOperations.GetReservations);
		intent.putExtra("cached", cached);
		context.startService(intent);
		return requestId;
	}

	/**
	 * Carries no extras beyond those of initRequest. A finished result goes to CREDENTIALS_LOADER,
	 * whereas deleteCredentials has no loader entry.
	 */
	public String loadCredentials(ServiceListener listener) {
		final UUID id = UUID.randomUUID();
		final String requestId = id.toString();
		final Intent intent = initRequest(listener, requestId,
				HektorOperations.GetCredentials);
		context.startService(intent);
		return requestId;
	}

	/**
	 * Sends URL, username, password and the new-user flag as intent extras. A finished result goes
	 * to USERS_LOADER, not CREDENTIALS_LOADER.
	 */
	public String authenticate(String url, String username, String password,
			boolean newUser, ServiceListener listener) {
		final UUID id = UUID.randomUUID();
		final String requestId = id.toString();
		final Intent intent = initRequest(listener, requestId,
				HektorOperations.Authenticate);
		intent.putExtra("url", url);
		intent.putExtra("username", username);
		intent.putExtra("password", password);
		intent.putExtra("new_user", newUser);
		context.startService(intent);
		return requestId;
	}

	/**
	 * Forwards fourteen string filters, the user id, the network value and the cached flag
	 * unchanged; nulls travel as nulls. A finished result goes to PROPERTIES_LOADER, and ordering
	 * is passed to the loader only through the order values found in the result Bundle.
	 */
	public String getProperties(String offerId, String typeId, String state,
			String shared, String status, String orderBy, String orderWay,
			String minPrice, String maxPrice, String minSurface,
			String maxSurface, String cities, String userId, String network,
			boolean cached, ServiceListener listener) {
		final UUID id = UUID.randomUUID();
		final String requestId = id.toString();
		final Intent intent = initRequest(listener, requestId,
				HektorOperations.GetProperties);
		intent.putExtra("offer_id", offerId);
		intent.putExtra("type_id", typeId);
		intent.putExtra("state", state);
		intent.putExtra("shared", shared);
		intent.putExtra("status", status);
		intent.putExtra("order_by", orderBy);
		intent.putExtra("order_way", orderWay);
		intent.putExtra("min_price", minPrice);
		intent.putExtra("max_price", maxPrice);
		intent.putExtra("min_surface", minSurface);
		intent.putExtra("max_surface", maxSurface);
		intent.putExtra("cities", cities);
		intent.putExtra("cached", cached);
		intent.putExtra("user_id", userId);
		intent.putExtra("network", network);
		context.startService(intent);
		return requestId;
	}

	/**
	 * The int filter goes under "offers_filter", the same key getOfferById fills with a constant
	 * 0. The result goes to OFFERS_LOADER.
	 */
	public String getOffers(int offersFilter, ServiceListener listener) {
		final UUID id = UUID.randomUUID();
		final String requestId = id.toString();
		final Intent intent = initRequest(listener, requestId,
				HektorOperations.GetOffers);
		intent.putExtra("offers_filter", offersFilter);
		context.startService(intent);
		return requestId;
	}

	/**
	 * Year, month and day are sent as separate ints without validation, so the month numbering is
	 * whatever the caller and the service agree on. The result goes to APPOINTMENTS_LOADER, shared
	 * by five appointment queries.
	 */
	public String getAppointmentsByDay(int year, int month, int day,
			boolean cached, ServiceListener listener) {
		final UUID id = UUID.randomUUID();
		final String requestId = id.toString();
		final Intent intent = initRequest(listener, requestId,
				HektorOperations.GetAppointmentsByDay);
		intent.putExtra("year", year);
		intent.putExtra("month", month);
		intent.putExtra("day", day);
		intent.putExtra("cached", cached);
		context.startService(intent);
		return requestId;
	}

	/**
	 * The two ArrayList<String> filters go in through Intent.putExtra's Serializable overload,
	 * because ArrayList is neither Parcelable nor a CharSequence. archived is a string while
	 * cached, cachedOnly and connected are booleans. The result goes to BUYERS_LOADER, shared with
	 * getAllBuyers and searchBuyers.
	 */
	public String getMyBuyers(String orderBy, String orderWay, String archived,
			boolean cached, boolean cachedOnly, boolean connected,
			String cityId, ArrayList<String> typeIds, ArrayList<String> offerIds,
			String minPrice, String maxPrice,
			ServiceListener listener) {
		final UUID id = UUID.randomUUID();
		final String requestId = id.toString();
		final Intent intent = initRequest(listener, requestId,
				HektorOperations.GetMyBuyers);
		intent.putExtra("order_by", orderBy);
		intent.putExtra("order_way", orderWay);
		intent.putExtra("cached", cached);
		intent.putExtra("cached_only", cachedOnly);
		intent.putExtra("archived", archived);
		intent.putExtra("connected", connected);
		intent.putExtra("city_id", cityId);
		intent.putExtra("offer_ids", offerIds);
		intent.putExtra("type_ids", typeIds);
		intent.putExtra("min_price", minPrice);
		intent.putExtra("max_price", maxPrice);
		context.startService(intent);
		return requestId;
	}

	/**
	 * Sends ordering, the archived string and both cache flags. The finished result goes to
	 * SELLER_DETAILS_LOADER, the loader id that the seller search, insert, update and detail
	 * operations also use.
	 */
	public String getSellers(String orderBy, String orderWay, String archived,
			boolean cached, boolean cachedOnly, ServiceListener listener) {
		final UUID id = UUID.randomUUID();
		final String requestId = id.toString();
		final Intent intent = initRequest(listener, requestId,
				HektorOperations.GetSellers);
		intent.putExtra("order_by", orderBy);
		intent.putExtra("archived", archived);
		intent.putExtra("order_way", orderWay);
		intent.putExtra("cached", cached);
		intent.putExtra("cached_only", cachedOnly);
		context.startService(intent);
		return requestId;
	}

	/**
	 * Shorthand for the full overload with no id list and no filter, so both extras are sent as
	 * null.
	 */
	public String getNewsfeed(int page, boolean cached,
			ServiceListener listener) {
		return getNewsfeed(page, null, null, cached, listener);
	}

	/**
	 * GetNewsfeed is the only operation whose live result sets mustBeReset, and the only one whose
	 * "filter" value is copied from the result data into the loader args. The ids list goes in
	 * through the Serializable overload under "data_ids".
	 */
	public String getNewsfeed(int page, ArrayList<String> ids, String filter,
			boolean cached, ServiceListener listener) {
		final UUID id = UUID.randomUUID();
		final String requestId = id.toString();
		final Intent intent = initRequest(listener, requestId,
				HektorOperations.GetNewsfeed);
		intent.putExtra("page", page);
		intent.putExtra("data_ids", ids);
		intent.putExtra("filter", filter);
		intent.putExtra("cached", cached);
		context.startService(intent);
		return requestId;
	}

	/**
	 * The limit is sent as an int without bounds checks. The result goes to APPOINTMENTS_LOADER
	 * like the other appointment list queries.
	 */
	public String getFutureAppointments(int limit, boolean cached,
			ServiceListener listener) {
		final UUID id = UUID.randomUUID();
		final String requestId = id.toString();
		final Intent intent = initRequest(listener, requestId,
				HektorOperations.GetFutureAppointments);
		intent.putExtra("limit", limit);
		intent.putExtra("cached", cached);
		context.startService(intent);
		return requestId;
	}

	/**
	 * Gets the list of appointments for a given period
	 * 
	 * @param fromYear
	 *            The start year
	 * @param fromMonth
	 *            The start month
	 * @param fromDay
	 *            The start day
	 * @param toYear
	 *            The end year
	 * @param toMonth
	 *            The end month
	 * @param toDay
	 *            The end day
	 * @param cached
	 *            Whether the data should be retrieved from cache or not
	 * @param listener
	 *            The ServiceListener implementation
	 * @return The request Id
	 */
	public String getAppointmentsByPeriod(int fromYear, int fromMonth,
			int fromDay, int toYear, int toMonth, int toDay, boolean cached,
			ServiceListener listener) {
		final UUID id = UUID.randomUUID();
		final String requestId = id.toString();
		final Intent intent = initRequest(listener, requestId,
				HektorOperations.GetAppointmentsByPeriod);
		// The six date parts are sent unchanged as separate ints; this method neither orders the
		// two dates nor checks their ranges.
		intent.putExtra("from_year", fromYear);
		intent.putExtra("from_month", fromMonth);
		intent.putExtra("from_day", fromDay);
		intent.putExtra("to_year", toYear);
		intent.putExtra("to_month", toMonth);
		intent.putExtra("to_day", toDay);
		intent.putExtra("cached", cached);
		context.startService(intent);
		return requestId;
	}

	/**
	 * Gets details for a given buyer
	 * 
	 * @param buyerExternalId
	 *            The buyer Id
	 * @param cached
	 *            Whether the data should be retrieved from cache or not
	 * @param listener
	 *            The ServiceListener implementation
	 * @return The request Id
	 */
	public String getBuyerDetails(String buyerExternalId, boolean cached,
			ServiceListener listener) {
		final UUID id = UUID.randomUUID();
		final String requestId = id.toString();
		final Intent intent = initRequest(listener, requestId,
				HektorOperations.GetBuyerDetails);
		// The result goes to BUYERS_DETAILS_LOADER, shared with insertBuyer and updateBuyer, so
		// any of them restarts the same detail loader.
		intent.putExtra("external_id", buyerExternalId);
		intent.putExtra("cached", cached);
		context.startService(intent);
		return requestId;
	}

	/**
	 * Defaults cached to false.
	 */
	public String getPropertyDetails(String propertyExternalId,
			ServiceListener listener) {
		return getPropertyDetails(propertyExternalId, false, listener);
	}

	public String getPropertyDetails(String propertyExternalId,
			boolean cached, ServiceListener listener) {
		final UUID id = UUID.randomUUID();
		final String requestId = id.toString();
		final Intent intent = initRequest(listener, requestId,
				HektorOperations.GetPropertyDetails);
		// A finished result goes to PROPERTY_DETAILS_LOADER. That id is shared with property
		// updates, creation, location and every photo operation, so whichever finishes last sets
		// its args.
		intent.putExtra("external_id", propertyExternalId);
		intent.putExtra("cached", cached);
		context.startService(intent);
		return requestId;
	}

	/**
	 * Gets all existing cities
	 * 
	 * @param listener
	 *            The ServiceListener implementation
	 * @return The request Id
	 */
	public String getCities(ServiceListener listener) {
		final UUID id = UUID.randomUUID();
		final String requestId = id.toString();
		// No extras beyond the common ones; the result goes to CITIES_LOADER.
		final Intent intent = initRequest(listener, requestId,
				HektorOperations.GetCities);
		context.startService(intent);
		return requestId;
	}

	/**
	 * Gets all propertyTypes
	 * 
	 * @param listener
	 *            The ServiceListener implementation
	 * @return The request Id
	 */
	public String getPropertyTypes(ServiceListener listener) {
		final UUID id = UUID.randomUUID();
		final String requestId = id.toString();
		// The result goes to PROPERTY_TYPES_LOADER, shared with getPropertyTypeById.
		final Intent intent = initRequest(listener, requestId,
				HektorOperations.GetPropertyTypes);
		context.startService(intent);
		return requestId;
	}

	/**
	 * Gets property type descriptor for a given property type Id
	 * 
	 * @param typeId
	 *            The property type Id
	 * @param listener
	 *            The ServiceListener implementation
	 * @return The request Id
	 */
	public String getPropertyTypeById(String typeId, ServiceListener listener) {
		// Defaults cached to false.
		return getPropertyTypeById(typeId, false, listener);
	}

	public String getPropertyTypeById(String typeId, boolean cached,
			ServiceListener listener) {
		final UUID id = UUID.randomUUID();
		final String requestId = id.toString();
		final Intent intent = initRequest(listener, requestId,
				HektorOperations.GetPropertyTypeById);
		// The type id travels under "external_id", the generic key that the operation id
		// disambiguates on the receiving side.
		intent.putExtra("external_id", typeId);
		intent.putExtra("cached", cached);
		context.startService(intent);
		return requestId;
	}

	/**
	 * Updates details for a given property
	 * 
	 * @param externalId
	 *            The property Id
	 * @param attributeName
	 *            The name of the attribute to be updated
	 * @param value
	 *            The new value to be sent to the server
	 * @param listener
	 *            The ServiceListener implementation
	 * @return The request Id
	 */
	public String updatePropertyDetails(String externalId,
			String attributeName, String value, ServiceListener listener) {
		final UUID id = UUID.randomUUID();
		final String requestId = id.toString();
		final Intent intent = initRequest(listener, requestId,
				HektorOperations.UpdatePropertyDetails);
		// Updates exactly one attribute per request: the attribute name and the new value both go
		// as strings. Changing several attributes means several requests, each with its own id and
		// listener entry.
		intent.putExtra("external_id", externalId);
		intent.putExtra("attribute_name", attributeName);
		intent.putExtra("value", value);
		context.startService(intent);
		return requestId;
	}

	public String getOfferById(String offerExternalId, ServiceListener listener) {
		// Defaults cached to false.
		return getOfferById(offerExternalId, false, listener);
	}

	public String getOfferById(String offerExternalId,
			boolean cached, ServiceListener listener) {
		final UUID id = UUID.randomUUID();
		final String requestId = id.toString();
		final Intent intent = initRequest(listener, requestId,
				HektorOperations.GetOfferById);
		// A constant 0 goes under the key that getOffers fills with its caller-supplied filter;
		// both results route to OFFERS_LOADER.
		intent.putExtra("offers_filter", 0);
		intent.putExtra("external_id", offerExternalId);
		intent.putExtra("cached", cached);
		context.startService(intent);
		return requestId;
	}

	/**
	 * Creates a property using provided fields
	 * 
	 * @param params
	 *            The list of parameters used to build the property
	 * @param listener
	 *            The ServiceListener implementation
	 * @return The request Id
	 */
	public String insertPropertyWithMandatoryData(ArrayList<QueryParam> params,
			ServiceListener listener) {
		final UUID id = UUID.randomUUID();
		final String requestId = id.toString();
		final Intent intent = initRequest(listener, requestId,
				HektorOperations.InsertPropertyWithMandatoryData);
		// putParcelableArrayListExtra needs QueryParam to be Parcelable, so the list is parcelled
		// into the intent. A finished result goes to PROPERTY_DETAILS_LOADER.
		intent.putParcelableArrayListExtra("params", params);
		context.startService(intent);
		return requestId;
	}

	/**
	 * Gets details for a given appointment
	 * 
	 * @param externalId
	 *            The appointment Id
	 * @param listener
	 *            The ServiceListener implementation
	 * @return The request Id
	 */
	public String getAppointmentDetails(String externalId,
			ServiceListener listener) {
		final UUID id = UUID.randomUUID();
		final String requestId = id.toString();
		final Intent intent = initRequest(listener, requestId,
				HektorOperations.GetAppointmentDetails);
		// No cached flag is sent for appointment details. The result goes to
		// APPOINTMENT_DETAILS_LOADER, shared with updateAppointment and insertAppointment.
		intent.putExtra("external_id", externalId);
		context.startService(intent);
		return requestId;
	}

	/**
	 * Updates details for a given appointment
	 * 
	 * @param externalId
	 *            The appointment Id
	 * @param attributeName
	 *            The name of the attribute to be updated
	 * @param value
	 *            The new value to be sent to the server
	 * @param listener
	 *            The ServiceListener implementation
	 * @return The request Id
	 */
	public String updateAppointment(String externalId, String attributeName,
			String value, ServiceListener listener) {
		final UUID id = UUID.randomUUID();
		final String requestId = id.toString();
		final Intent intent = initRequest(listener, requestId,
				HektorOperations.UpdateAppointment);
		// Single-attribute update with the same three keys as the property, surface, buyer, seller
		// and criteria updates.
		intent.putExtra("external_id", externalId);
		intent.putExtra("attribute_name", attributeName);
		intent.putExtra("value", value);
		context.startService(intent);
		return requestId;
	}

	/**
	 * Gets all existing appointments types
	 * 
	 * @param listener
	 *            The ServiceListener implementation
	 * @return The request Id
	 */
	public String getAppointmentTypes(ServiceListener listener) {
		final UUID id = UUID.randomUUID();
		final String requestId = id.toString();
		// No extras beyond the common ones; the result goes to APPOINTMENT_TYPES_LOADER, the only
		// operation on that id.
		final Intent intent = initRequest(listener, requestId,
				HektorOperations.GetAppointmentTypes);
		context.startService(intent);
		return requestId;
	}

	/**
	 * Inserts a new appointment
	 * 
	 * @param content
	 *            The content
	 * @param startDate
	 *            The start date
	 * @param endDate
	 *            The end date
	 * @param type
	 *            The appointment type
	 * @param place
	 *            The place
	 * @param seller
	 *            The seller
	 * @param buyer
	 *            The buyer
	 * @param properties
	 *            The linked properties
	 * @param lastName
	 *            The last name
	 * @param firstName
	 *            The first name
	 * @param phone
	 *            The phone
	 * @param listener
	 *            The ServiceListener implementations
	 * @return The request Id
	 */
	public String insertAppointment(String content, String startDate,
			String endDate, String type, String place,
			String seller, String buyer, String properties, String lastName,
			String firstName, String phone,
			ServiceListener listener) {
		final UUID id = UUID.randomUUID();
		final String requestId = id.toString();
		final Intent intent = initRequest(listener, requestId,
				HektorOperations.InsertAppointment);
		// Dates and every other field are sent as strings without parsing, so their format is
		// fixed by the caller. The type uses the key "appointment_type" rather than "type".
		intent.putExtra("content", content);
		intent.putExtra("start_date", startDate);
		intent.putExtra("end_date", endDate);
		intent.putExtra("appointment_type", type);
		intent.putExtra("place", place);
		intent.putExtra("seller", seller);
		intent.putExtra("buyer", buyer);
		intent.putExtra("properties", properties);
		intent.putExtra("last_name", lastName);
		intent.putExtra("first_name", firstName);
		intent.putExtra("phone", phone);
		context.startService(intent);
		return requestId;
	}

	/**
	 * Gets the list of all comments for a given event
	 * 
	 * @param eventExternalId
	 *            The event Id
	 * @param all
	 *            The value sent as the "all" parameter
	 * @param cached
	 *            Whether the data should be retrieved from cache or not
	 * @param listener
	 *            The ServiceListener implementation
	 * @return The request Id
	 */
	public String getComments(String eventExternalId, String all,
			boolean cached, ServiceListener listener) {
		final UUID id = UUID.randomUUID();
		final String requestId = id.toString();
		final Intent intent = initRequest(listener, requestId,
				HektorOperations.GetComments);
		// The "all" value is forwarded as a string, unchanged. The result goes to COMMENTS_LOADER,
		// shared with insertComment.
		intent.putExtra("external_id", eventExternalId);
		intent.putExtra("all", all);
		intent.putExtra("cached", cached);
		context.startService(intent);
		return requestId;
	}

	/**
	 * Gets details for a news
	 * 
	 * @param newsExternalId
	 *            The news Id
	 * @param listener
	 *            The ServiceListener implementation
	 * @return The request Id
	 */
	public String getNewsById(String newsExternalId, ServiceListener listener) {
		// Defaults cached to false.
		return getNewsById(newsExternalId, false, listener);
	}

	public String getNewsById(String newsExternalId,
			boolean cached, ServiceListener listener) {
		final UUID id = UUID.randomUUID();
		final String requestId = id.toString();
		final Intent intent = initRequest(listener, requestId,
				HektorOperations.GetNewsById);
		// The result goes to NEWSFEED_LOADER without a forced reset, so it restarts the loader
		// that getNewsfeed created when one exists and initialises it otherwise.
		intent.putExtra("external_id", newsExternalId);
		intent.putExtra("cached", cached);
		context.startService(intent);
		return requestId;
	}

	/**
	 * Inserts a comment for a given event Id
	 * 
	 * @param eventExternalId
	 *            The event Id
	 * @param content
	 *            The comment content
	 * @param listener
	 *            The ServiceListener implementation
	 * @return The request Id
	 */
	public String insertComment(String eventExternalId, String content,
			ServiceListener listener) {
		final UUID id = UUID.randomUUID();
		final String requestId = id.toString();
		final Intent intent = initRequest(listener, requestId,
				HektorOperations.InsertComment);
		intent.putExtra("external_id", eventExternalId);
		// The comment body goes under "text", not under "content" as in insertAppointment and
		// insertNews.
		intent.putExtra("text", content);
		context.startService(intent);
		return requestId;
	}

	/**
	 * Searches properties using the given query and scope filter
	 * 
	 * @param query
	 *            The query
	 * @param scopeFilter
	 *            The scope filter
	 * @param listener
	 *            The ServiceListener implementation
	 * @return The request Id
	 */
	public String searchProperties(String query, String scopeFilter,
			ServiceListener listener) {
		final UUID id = UUID.randomUUID();
		final String requestId = id.toString();
		final Intent intent = initRequest(listener, requestId,
				HektorOperations.SearchProperties);
		// Sends the query and the scope filter as strings. The result goes to PROPERTIES_LOADER
		// like the other property lists.
		intent.putExtra("query", query);
		intent.putExtra("scope_filter", scopeFilter);
		context.startService(intent);
		return requestId;
	}

	/**
	 * Gets all existing buyers
	 * 
	 * @param listener
	 *            The ServiceListener implementation
	 * @return The request Id
	 */
	public String getAllBuyers(String orderBy, String orderWay,
			String archived, boolean cached, boolean cachedOnly,
			boolean connected, String cityId, ArrayList<String> typeIds, ArrayList<String> offerIds,
			String minPrice, String maxPrice, ServiceListener listener) {
		final UUID id = UUID.randomUUID();
		final String requestId = id.toString();
		final Intent intent = initRequest(listener, requestId,
				HektorOperations.GetAllBuyers);
		// Builds the same extras as getMyBuyers and differs only by operation id, so key changes
		// must be made in both methods.
		intent.putExtra("order_by", orderBy);
		intent.putExtra("order_way", orderWay);
		intent.putExtra("cached", cached);
		intent.putExtra("cached_only", cachedOnly);
		intent.putExtra("archived", archived);
		intent.putExtra("connected", connected);
		intent.putExtra("city_id", cityId);
		intent.putExtra("offer_ids", offerIds);
		intent.putExtra("type_ids", typeIds);
		intent.putExtra("min_price", minPrice);
		intent.putExtra("max_price", maxPrice);
		context.startService(intent);
		return requestId;
	}

	/**
	 * Gets the surfaces of a given property
	 * 
	 * @param propertyExternalId
	 *            The property Id
	 * @param listener
	 *            The ServiceListener implementation
	 * @return The request Id
	 */
	public String getSurfaces(String propertyExternalId,
			ServiceListener listener) {
		final UUID id = UUID.randomUUID();
		final String requestId = id.toString();
		final Intent intent = initRequest(listener, requestId,
				HektorOperations.GetSurfaces);
		// The result goes to SURFACES_LOADER, shared with updateSurface, insertSurface and
		// deleteSurface.
		intent.putExtra("external_id", propertyExternalId);
		context.startService(intent);
		return requestId;
	}

	/**
	 * Updates a surface
	 * 
	 * @param externalId
	 *            The surface Id
	 * @param attributeName
	 *            The name of the attribute to be updated
	 * @param value
	 *            The new value to be sent to the server
	 * @param listener
	 *            The ServiceListener implementation
	 * @return The request Id
	 */
	public String updateSurface(String externalId, String attributeName,
			String value, ServiceListener listener) {
		final UUID id = UUID.randomUUID();
		final String requestId = id.toString();
		final Intent intent = initRequest(listener, requestId,
				HektorOperations.UpdateSurface);
		// Single-attribute surface update. Its result restarts SURFACES_LOADER with ordering and
		// selection args read from the result Bundle.
		intent.putExtra("external_id", externalId);
		intent.putExtra("attribute_name", attributeName);
		intent.putExtra("value", value);
		context.startService(intent);
		return requestId;
	}

	/**
	 * Gets mandatory fields for a property
	 * 
	 * @param offerExternalId
	 *            The offer Id
	 * @param typeExternalId
	 *            The type Id
	 * @param listener
	 *            The ServiceListener implementation
	 * @return The request Id
	 */
	public String getPropertyMandatoryData(String offerExternalId,
			String typeExternalId, ServiceListener listener) {
		final UUID id = UUID.randomUUID();
		final String requestId = id.toString();
		final Intent intent = initRequest(listener, requestId,
				HektorOperations.GetPropertyMandatoryData);
		// The result goes to WIZARD_FIELD_COLLECTIONS_LOADER, which no other operation uses.
		intent.putExtra("offer_id", offerExternalId);
		intent.putExtra("type_id", typeExternalId);
		context.startService(intent);
		return requestId;
	}

	/**
	 * Searches buyers using the given query
	 * 
	 * @param query
	 *            The query
	 * @param listener
	 *            The ServiceListener implementation
	 * @return The request Id
	 */
	public String searchBuyers(String query, boolean cached,
			ServiceListener listener) {
		final UUID id = UUID.randomUUID();
		final String requestId = id.toString();
		final Intent intent = initRequest(listener, requestId,
				HektorOperations.SearchBuyers);
		// Sends the query and the cached flag; the result shares BUYERS_LOADER with the buyer list
		// queries.
		intent.putExtra("query", query);
		intent.putExtra("cached", cached);
		context.startService(intent);
		return requestId;
	}

	/**
	 * Creates a new buyer
	 * 
	 * @param title
	 *            The title
	 * @param lastName
	 *            The last name
	 * @param email
	 *            The e-mail
	 * @param firstName
	 *            The first name
	 * @param phone
	 *            The phone
	 * @param source
	 *            The source
	 * @param note
	 *            A comment
	 * @param listener
	 *            The ServiceListener implementation
	 * @return The request Id
	 */
	public String insertBuyer(String title, String lastName, String email,
			String firstName, String phone, String source, String note,
			ServiceListener listener) {
		final UUID id = UUID.randomUUID();
		final String requestId = id.toString();
		// The operation is InsertBuyerPerson, and the result goes to BUYERS_DETAILS_LOADER, not to
		// the buyer list loader.
		final Intent intent = initRequest(listener, requestId,
				HektorOperations.InsertBuyerPerson);
		intent.putExtra("title", title);
		intent.putExtra("last_name", lastName);
		intent.putExtra("email", email);
		intent.putExtra("first_name", firstName);
		intent.putExtra("phone", phone);
		intent.putExtra("source", source);
		intent.putExtra("note", note);
		context.startService(intent);
		return requestId;
	}

	/**
	 * Gets the criteria list for a given buyer Id
	 * 
	 * @param buyerExternalId
	 *            The buyer Id
	 * @param listener
	 *            The ServiceListener implementation
	 * @return The request Id
	 */
	public String getCriteria(String buyerExternalId, ServiceListener listener) {
		final UUID id = UUID.randomUUID();
		final String requestId = id.toString();
		final Intent intent = initRequest(listener, requestId,
				HektorOperations.GetCriteria);
		// The result goes to CRITERIA_LOADER, shared with every criteria update operation.
		intent.putExtra("external_id", buyerExternalId);
		context.startService(intent);
		return requestId;
	}

	/**
	 * Updates a criterion for a given buyer
	 * 
	 * @param buyerExternalId
	 *            The buyer Id
	 * @param attributeName
	 *            The name of the attribute to be updated
	 * @param value
	 *            The new value to be sent to the server
	 * @param listener
	 *            The ServiceListener implementation
	 * @return The request Id
	 */
	public String updateCriteria(String buyerExternalId, String attributeName,
			String value, ServiceListener listener) {
		final UUID id = UUID.randomUUID();
		final String requestId = id.toString();
		final Intent intent = initRequest(listener, requestId,
				HektorOperations.UpdateCriteria);
		// Single-attribute criteria update using the same keys as the other attribute updates.
		intent.putExtra("external_id", buyerExternalId);
		intent.putExtra("attribute_name", attributeName);
		intent.putExtra("value", value);
		context.startService(intent);
		return requestId;
	}

	/**
	 * Searches sellers using the given query
	 * 
	 * @param query
	 *            The query
	 * @param listener
	 *            The ServiceListener implementation
	 * @return The request Id
	 */
	public String searchSellers(String query, boolean cached,
			ServiceListener listener) {
		final UUID id = UUID.randomUUID();
		final String requestId = id.toString();
		final Intent intent = initRequest(listener, requestId,
				HektorOperations.SearchSellers);
		// The result goes to SELLER_DETAILS_LOADER, the same id as seller details and the seller
		// list.
		intent.putExtra("query", query);
		intent.putExtra("cached", cached);
		context.startService(intent);
		return requestId;
	}

	/**
	 * Creates a new seller
	 * 
	 * @param title
	 *            The title
	 * @param lastName
	 *            The last name
	 * @param email
	 *            The e-mail
	 * @param firstName
	 *            The first name
	 * @param phone
	 *            The phone
	 * @param source
	 *            The source
	 * @param note
	 *            A comment
	 * @param listener
	 *            The ServiceListener implementation
	 * @return The request Id
	 */
	public String insertSeller(String title, String lastName, String email,
			String firstName, String phone, String source, String note,
			ServiceListener listener) {
		final UUID id = UUID.randomUUID();
		final String requestId = id.toString();
		// Same keys as insertBuyer under the InsertSeller operation; the result goes to
		// SELLER_DETAILS_LOADER.
		final Intent intent = initRequest(listener, requestId,
				HektorOperations.InsertSeller);
		intent.putExtra("title", title);
		intent.putExtra("last_name", lastName);
		intent.putExtra("email", email);
		intent.putExtra("first_name", firstName);
		intent.putExtra("phone", phone);
		intent.putExtra("source", source);
		intent.putExtra("note", note);
		context.startService(intent);
		return requestId;
	}

	/**
	 * Creates a new surface
	 * 
	 * @param propertyExternalId
	 *            The property Id
	 * @param groupExternalId
	 *            The group Id
	 * @param order
	 *            The order
	 * @param name
	 *            The name
	 * @param size
	 *            The size
	 * @param note
	 *            The note
	 * @param publicNote
	 *            The public note
	 * @param listener
	 *            The ServiceListener implementation
	 * @return The request Id
	 */
	public String insertSurface(String propertyExternalId, String groupExternalId,
			String order, String name, String size, String note,
			String publicNote, ServiceListener listener) {
		final UUID id = UUID.randomUUID();
		final String requestId = id.toString();
		final Intent intent = initRequest(listener, requestId,
				HektorOperations.InsertSurface);
		// Unlike the other methods, the property id and group id use the keys
		// "property_external_id" and "group_external_id" instead of "external_id". The order and
		// size values are strings.
		intent.putExtra("property_external_id", propertyExternalId);
		intent.putExtra("group_external_id", groupExternalId);
		intent.putExtra("order", order);
		intent.putExtra("name", name);
		intent.putExtra("size", size);
		intent.putExtra("note", note);
		intent.putExtra("public_note", publicNote);
		context.startService(intent);
		return requestId;
	}

	/**
	 * Gets details for a seller
	 * 
	 * @param sellerExternalId
	 *            The seller Id
	 * @param cached
	 *            Whether the data should be retrieved from cache or not
	 * @param listener
	 *            The ServiceListener implementation
	 * @return The request Id
	 */
	public String getSellerDetails(String sellerExternalId, boolean cached,
			ServiceListener listener) {
		final UUID id = UUID.randomUUID();
		final String requestId = id.toString();
		final Intent intent = initRequest(listener, requestId,
				HektorOperations.GetSellerDetails);
		// The result goes to SELLER_DETAILS_LOADER.
		intent.putExtra("external_id", sellerExternalId);
		intent.putExtra("cached", cached);
		context.startService(intent);
		return requestId;
	}

	/**
	 * Gets appointments for a given seller Id
	 * 
	 * @param sellerExternalId
	 *            The seller Id
	 * @param listener
	 *            The ServiceListener implementation
	 * @return The request Id
	 */
	public String getAppointmentsForSeller(String sellerExternalId,
			ServiceListener listener) {
		// Defaults cached to false.
		return getAppointmentsForSeller(sellerExternalId, false, listener);
	}

	public String getAppointmentsForSeller(String sellerExternalId,
			boolean cached, ServiceListener listener) {
		final UUID id = UUID.randomUUID();
		final String requestId = id.toString();
		final Intent intent = initRequest(listener, requestId,
				HektorOperations.GetAppointmentsForSeller);
		// The result goes to APPOINTMENTS_LOADER, so it replaces whatever appointment list args
		// that loader last had.
		intent.putExtra("external_id", sellerExternalId);
		intent.putExtra("cached", cached);
		context.startService(intent);
		return requestId;
	}

	/**
	 * Gets appointments for a given buyer Id
	 * 
	 * @param buyerExternalId
	 *            The buyer Id
	 * @param listener
	 *            The ServiceListener implementation
	 * @return The request Id
	 */
	public String getAppointmentsForBuyer(String buyerExternalId,
			ServiceListener listener) {
		// Defaults cached to false.
		return getAppointmentsForBuyer(buyerExternalId, false, listener);
	}

	public String getAppointmentsForBuyer(String buyerExternalId,
			boolean cached, ServiceListener listener) {
		final UUID id = UUID.randomUUID();
		final String requestId = id.toString();
		final Intent intent = initRequest(listener, requestId,
				HektorOperations.GetAppointmentsForBuyer);
		// Same routing as the seller variant: APPOINTMENTS_LOADER.
		intent.putExtra("external_id", buyerExternalId);
		intent.putExtra("cached", cached);
		context.startService(intent);
		return requestId;
	}

	/**
	 * Updates details for a given buyer
	 * 
	 * @param externalId
	 *            The buyer Id
	 * @param attributeName
	 *            The name of the attribute to be updated
	 * @param value
	 *            The new value to be sent to the server
	 * @param listener
	 *            The ServiceListener implementation
	 * @return The request Id
	 */
	public String updateBuyer(String externalId, String attributeName,
			String value, ServiceListener listener) {
		final UUID id = UUID.randomUUID();
		final String requestId = id.toString();
		final Intent intent = initRequest(listener, requestId,
				HektorOperations.UpdateBuyer);
		// The result goes to BUYERS_DETAILS_LOADER.
		intent.putExtra("external_id", externalId);
		intent.putExtra("attribute_name", attributeName);
		intent.putExtra("value", value);
		context.startService(intent);
		return requestId;
	}

	/**
	 * Updates details for a given seller
	 * 
	 * @param externalId
	 *            The seller Id
	 * @param attributeName
	 *            The name of the attribute to be updated
	 * @param value
	 *            The new value to be sent to the server
	 * @param listener
	 *            The ServiceListener implementation
	 * @return The request Id
	 */
	public String updateSeller(String externalId, String attributeName,
			String value, ServiceListener listener) {
		final UUID id = UUID.randomUUID();
		final String requestId = id.toString();
		final Intent intent = initRequest(listener, requestId,
				HektorOperations.UpdateSeller);
		// The result goes to SELLER_DETAILS_LOADER.
		intent.putExtra("external_id", externalId);
		intent.putExtra("attribute_name", attributeName);
		intent.putExtra("value", value);
		context.startService(intent);
		return requestId;
	}

	/**
	 * Moves up a photo
	 * 
	 * @param externalId
	 *            The external Id
	 * @param index
	 *            The photo index
	 * @param listener
	 *            The ServiceListener implementation
	 * @return The request Id
	 */
	public String moveUpPhoto(String externalId, String index,
			ServiceListener listener) {
		final UUID id = UUID.randomUUID();
		final String requestId = id.toString();
		final Intent intent = initRequest(listener, requestId,
				HektorOperations.MoveUpPhoto);
		// The photo index is sent as a string under "photo_index". The result goes to
		// PROPERTY_DETAILS_LOADER.
		intent.putExtra("external_id", externalId);
		intent.putExtra("photo_index", index);
		context.startService(intent);
		return requestId;
	}

	public String insertNews(String content, String scope,
			String linkedObjectType, String linkedObjectId,
			ServiceListener listener) {
		final UUID id = UUID.randomUUID();
		final String requestId = id.toString();
		final Intent intent = initRequest(listener, requestId,
				HektorOperations.InsertNews);
		// Sends the content, the scope and the linked object type and id as strings. The result
		// goes to NEWSFEED_LOADER without a forced reset.
		intent.putExtra("content", content);
		intent.putExtra("scope", scope);
		intent.putExtra("linked_object_type", linkedObjectType);
		intent.putExtra("linked_object_id", linkedObjectId);
		context.startService(intent);
		return requestId;
	}

	/**
	 * Sends only the keys of the AttributeValue objects, not the objects themselves, so the
	 * service receives two plain id lists: the selected ones and the current ones.
	 */
	public String updateCriteriaType(String objectId,
			List<AttributeValue> selectedValues,
			List<AttributeValue> currentValues, ServiceListener listener) {
		final UUID id = UUID.randomUUID();
		final String requestId = id.toString();
		final Intent intent = initRequest(listener, requestId,
				HektorOperations.UpdateCriteriaType);

		// For example, selected values with keys "3" and "7" become ["3", "7"]; a null list
		// becomes an empty list rather than a null extra.
		ArrayList<String> selectedIds = new ArrayList<String>();
		if (selectedValues != null) {
			for (AttributeValue attributeValue : selectedValues) {
				selectedIds.add(attributeValue.getKey());
			}
		}

		ArrayList<String> currentIds = new ArrayList<String>();
		if (currentValues != null) {
			for (AttributeValue attributeValue : currentValues) {
				currentIds.add(attributeValue.getKey());
			}
		}
		intent.putExtra("external_id", objectId);
		// Both lists go through putExtra's Serializable overload. The result goes to
		// CRITERIA_LOADER.
		intent.putExtra("selected_ids", selectedIds);
		intent.putExtra("current_ids", currentIds);
		context.startService(intent);
		return requestId;
	}

	/**
	 * Same conversion and keys as updateCriteriaType under a different operation id, so the two
	 * key-list blocks have to change together.
	 */
	public String updateCriteriaCity(String objectId,
			List<AttributeValue> selectedValues,
			List<AttributeValue> currentValues, ServiceListener listener) {
		final UUID id = UUID.randomUUID();
		final String requestId = id.toString();
		final Intent intent = initRequest(listener, requestId,
				HektorOperations.UpdateCriteriaCity);

		// Each AttributeValue contributes getKey(); duplicates and order are kept as they appear
		// in the input list.
		ArrayList<String> selectedIds = new ArrayList<String>();
		if (selectedValues != null) {
			for (AttributeValue attributeValue : selectedValues) {
				selectedIds.add(attributeValue.getKey());
			}
		}

		ArrayList<String> currentIds = new ArrayList<String>();
		if (currentValues != null) {
			for (AttributeValue attributeValue : currentValues) {
				currentIds.add(attributeValue.getKey());
			}
		}
		intent.putExtra("external_id", objectId);
		intent.putExtra("selected_ids", selectedIds);
		intent.putExtra("current_ids", currentIds);
		context.startService(intent);
		return requestId;
	}

	public String uploadPhoto(String propertyId, Uri data,
			Uri contentUri, ServiceListener listener) {
		final UUID id = UUID.randomUUID();
		final String requestId = id.toString();
		final Intent intent = initRequest(listener, requestId,
				HektorOperations.UploadPhoto);
		intent.putExtra("external_id", propertyId);
		// Both Uri values go through the Parcelable overload of putExtra. The result goes to
		// PROPERTY_DETAILS_LOADER.
		intent.putExtra("data", data);
		intent.putExtra("data_uri", contentUri);
		context.startService(intent);
		return requestId;
	}

	/**
	 * Deletes an existing surface by its ID
	 * 
	 * @param externalId
	 *            The surface Id
	 * @param listener
	 *            The ServiceListener implementation
	 * @return The request Id
	 */
	public String deleteSurface(String externalId, ServiceListener listener) {
		final UUID id = UUID.randomUUID();
		final String requestId = id.toString();
		final Intent intent = initRequest(listener, requestId,
				HektorOperations.DeleteSurface);
		// The result goes to SURFACES_LOADER.
		intent.putExtra("external_id", externalId);
		context.startService(intent);
		return requestId;
	}

	/**
	 * Searches properties near a given location
	 * 
	 * @param offerExternalId
	 *            The offer Id
	 * @param latitude
	 *            The latitude
	 * @param longitude
	 *            The longitude
	 * @param distance
	 *            The distance
	 * @param listener
	 *            The ServiceListener implementation
	 * @return The request Id
	 */
	public String searchNearbyProperties(String offerExternalId, String latitude,
			String longitude, String distance, ServiceListener listener) {
		final UUID id = UUID.randomUUID();
		final String requestId = id.toString();
		final Intent intent = initRequest(listener, requestId,
				HektorOperations.SearchNearbyProperties);
		// The coordinates and the distance are strings, forwarded without parsing. The result goes
		// to PROPERTIES_LOADER.
		intent.putExtra("offer_id", offerExternalId);
		intent.putExtra("latitude", latitude);
		intent.putExtra("longitude", longitude);
		intent.putExtra("distance", distance);
		context.startService(intent);
		return requestId;
	}

	/**
	 * DeleteCredentials has no entry in either operation-to-loader table, so its finished result
	 * reaches invokeLoader with loader id -1. Start and error codes still reach the listener
	 * directly.
	 */
	public String deleteCredentials(ServiceListener listener) {
		final UUID id = UUID.randomUUID();
		final String requestId = id.toString();
		final Intent intent = initRequest(listener, requestId,
				HektorOperations.DeleteCredentials);
		context.startService(intent);
		return requestId;
	}

	public String getNotifications(ServiceListener listener) {
		final UUID id = UUID.randomUUID();
		final String requestId = id.toString();
		// The result goes to NOTIFICATIONS_LOADER.
		final Intent intent = initRequest(listener, requestId,
				HektorOperations.GetNotifications);
		context.startService(intent);
		return requestId;
	}

	public String updatePropertyLocation(String propertyId, String lat,
			String lng, ServiceListener listener) {
		final UUID id = UUID.randomUUID();
		final String requestId = id.toString();
		final Intent intent = initRequest(listener, requestId,
				HektorOperations.UpdatePropertyLocation);
		// Uses the "latitude" and "longitude" keys that searchNearbyProperties also uses. The
		// result goes to PROPERTY_DETAILS_LOADER.
		intent.putExtra("external_id", propertyId);
		intent.putExtra("latitude", lat);
		intent.putExtra("longitude", lng);
		context.startService(intent);
		return requestId;
	}

	/**
	 * Detaches a listener from one request and announces the request id on the application bus. It
	 * does not touch requestStatuses, so a later addListener for the same id still replays the
	 * last status.
	 */
	public void removeListener(String requestId, ServiceListener listener) {
		if (listener != null) {
			// Drops the map entry for this id whatever listener it holds, even when that is not
			// the one passed in.
			listeners.remove(requestId);
			final CursorLoaderCallbacks cursorLoaderCallbacks = callbacks
					.get(requestId);
			// Clears the listener of the stored callbacks only when it equals the given listener,
			// so callbacks already bound to another listener keep it.
			if (cursorLoaderCallbacks != null
					&& listener.equals(cursorLoaderCallbacks.getListener())) {
				cursorLoaderCallbacks.setListener(null);
			}
		}
		// Posted in every case, including when listener is null and nothing was removed.
		HektorApplication.getBus().post(requestId);
	}

	/**
	 * Removes every request registered for this listener; each match goes through
	 * removeListener(requestId, listener) and so posts its own bus event.
	 */
	public void removeListener(ServiceListener listener) {
		if (listener != null) {
			// The ConcurrentHashMap key set is weakly consistent, so removing entries from inside
			// this loop does not throw ConcurrentModificationException.
			final Set<String> keySet = listeners.keySet();
			for (String requestId : keySet) {
				final ServiceListener item = listeners.get(requestId);
				if (item.equals(listener)) {
					removeListener(requestId, listener);
				}
			}
		}
	}

	/**
	 * Used to reattach a listener to a known request id, for example after the caller was
	 * recreated: it replaces the map entry and immediately replays the last stored status. A null
	 * listener is ignored and nothing is replayed.
	 */
	public void addListener(String requestId, ServiceListener listener) {
		if (listener != null) {
			listeners.put(requestId, listener);
			deliverLastResult(requestId, listener);
		}
	}

	/**
	 * Replays the last status stored for requestId to the given listener. 100 calls onStarted
	 * again. 101 restarts the loader for the operation. 102 calls onError. An unknown code, or a
	 * request with no stored status, delivers nothing. The whole replay holds the lock on
	 * requestStatuses.
	 */
	public void deliverLastResult(String requestId, ServiceListener listener) {
		// Only replays take this monitor; onReceiveResult writes the map without it and relies on
		// the map's own thread safety.
		synchronized (requestStatuses) {

			// Looked up before the status check, so a listener is attached to existing callbacks
			// even when no status is stored.
			CursorLoaderCallbacks cursorLoaderCallbacks = callbacks
					.get(requestId);
			// Fills in the listener only when the callbacks has none, which is the state
			// removeListener leaves it in.
			if (cursorLoaderCallbacks != null
					&& cursorLoaderCallbacks.getListener() == null) {
				cursorLoaderCallbacks.setListener(listener);
			}

			final RequestStatusDescriptor descriptor = requestStatuses
					.get(requestId);
			// With no stored status nothing is delivered, but the listener registered by
			// addListener still gets later results live.
			if (descriptor != null) {
				final int code = descriptor.getCode();
				final Bundle resultData = descriptor.getResultData();
				switch (code) {
				case DataServiceContract.RESULT_CODE_STARTED:
					deliverStarted(requestId, listener);
					break;
				case DataServiceContract.RESULT_CODE_FINISHED:
					final int operationId = resultData
							.getInt("operation_id");
					final Operations current = HektorOperations.fromId(operationId);

					// Stays -1 for operations missing from the table below.
					int loaderId = -1;
					Bundle args = new Bundle();
					// For example, a stored data_ids of ["12", "15"] becomes selection_ids ["12",
					// "15"] in the loader args. The order values are always put, as null when
					// absent.
					ArrayList<String> dataIds = resultData
							.getStringArrayList("data_ids");
					if (dataIds != null) {
						args.putStringArrayList(
								"selection_ids", dataIds);
					}

					String orderBy = resultData
							.getString("order_by");
					args.putString("order_by", orderBy);
					String orderWay = resultData
							.getString("order_way");
					args.putString("order_way", orderWay);

					// Declared in this case and reassigned in the error case, because all cases of
					// a switch share one scope.
					int status = resultData.getInt("status");
					// This operation-to-loader table must stay identical to the one in
					// deliverResult. The newest result for an operation then drives the same
					// loader whether it arrives live or is replayed. Several operations share one
					// id: GetPropertyDetails, UpdatePropertyDetails, UploadPhoto and the photo
					// operations all use PROPERTY_DETAILS_LOADER. A result for any of them restarts that one loader
					// with the newest args. An operation missing from the table leaves loaderId at
					// -1.
					if (HektorOperations.GetCredentials.equals(current)) {
						loaderId = CursorLoaderCallbackContract.CREDENTIALS_LOADER;
					} else if (HektorOperations.Authenticate.equals(current)) {
						loaderId = CursorLoaderCallbackContract.USERS_LOADER;
					} else if (HektorOperations.GetProperties.equals(current)) {
						loaderId = CursorLoaderCallbackContract.PROPERTIES_LOADER;
					} else if (HektorOperations.GetOffers.equals(current)) {
						loaderId = CursorLoaderCallbackContract.OFFERS_LOADER;
					} else if (HektorOperations.GetAppointmentsByDay.equals(current)) {
						loaderId = CursorLoaderCallbackContract.APPOINTMENTS_LOADER;
					} else if (HektorOperations.GetMyBuyers.equals(current)) {
						loaderId = CursorLoaderCallbackContract.BUYERS_LOADER;
					} else if (HektorOperations.GetSellers.equals(current)) {
						loaderId = CursorLoaderCallbackContract.SELLER_DETAILS_LOADER;
					} else if (HektorOperations.GetNewsfeed.equals(current)) {
						loaderId = CursorLoaderCallbackContract.NEWSFEED_LOADER;
						String filter = resultData
								.getString("filter");
						args.putString("filter", filter);
					} else if (HektorOperations.GetFutureAppointments.equals(current)) {
						loaderId = CursorLoaderCallbackContract.APPOINTMENTS_LOADER;
					} else if (HektorOperations.GetAppointmentsByPeriod.equals(current)) {
						loaderId = CursorLoaderCallbackContract.APPOINTMENTS_LOADER;
					} else if (HektorOperations.GetBuyerDetails.equals(current)) {
						loaderId = CursorLoaderCallbackContract.BUYERS_DETAILS_LOADER;
					} else if (HektorOperations.GetPropertyDetails.equals(current)) {
						loaderId = CursorLoaderCallbackContract.PROPERTY_DETAILS_LOADER;
					} else if (HektorOperations.UpdatePropertyDetails.equals(current)) {
						loaderId = CursorLoaderCallbackContract.PROPERTY_DETAILS_LOADER;
					} else if (HektorOperations.GetCities.equals(current)) {
						loaderId = CursorLoaderCallbackContract.CITIES_LOADER;
					} else if (HektorOperations.GetPropertyTypes.equals(current)) {
						loaderId = CursorLoaderCallbackContract.PROPERTY_TYPES_LOADER;
					} else if (HektorOperations.GetOfferById.equals(current)) {
						loaderId = CursorLoaderCallbackContract.OFFERS_LOADER;
					} else if (HektorOperations.GetPropertyTypeById.equals(current)) {
						loaderId = CursorLoaderCallbackContract.PROPERTY_TYPES_LOADER;
					} else if (HektorOperations.InsertPropertyWithMandatoryData.equals(current)) {
						loaderId = CursorLoaderCallbackContract.PROPERTY_DETAILS_LOADER;
					} else if (HektorOperations.GetAppointmentDetails.equals(current)) {
						loaderId = CursorLoaderCallbackContract.APPOINTMENT_DETAILS_LOADER;
					} else if (HektorOperations.UpdateAppointment.equals(current)) {
						loaderId = CursorLoaderCallbackContract.APPOINTMENT_DETAILS_LOADER;
					} else if (HektorOperations.GetAppointmentTypes.equals(current)) {
						loaderId = CursorLoaderCallbackContract.APPOINTMENT_TYPES_LOADER;
					} else if (HektorOperations.InsertAppointment.equals(current)) {
						loaderId = CursorLoaderCallbackContract.APPOINTMENT_DETAILS_LOADER;
					} else if (HektorOperations.GetComments.equals(current)) {
						loaderId = CursorLoaderCallbackContract.COMMENTS_LOADER;
					} else if (HektorOperations.GetNewsById.equals(current)) {
						loaderId = CursorLoaderCallbackContract.NEWSFEED_LOADER;
					} else if (HektorOperations.InsertComment.equals(current)) {
						loaderId = CursorLoaderCallbackContract.COMMENTS_LOADER;
					} else if (HektorOperations.SearchProperties.equals(current)) {
						loaderId = CursorLoaderCallbackContract.PROPERTIES_LOADER;
					} else if (HektorOperations.GetAllBuyers.equals(current)) {
						loaderId = CursorLoaderCallbackContract.BUYERS_LOADER;
					} else if (HektorOperations.GetSurfaces.equals(current)) {
						loaderId = CursorLoaderCallbackContract.SURFACES_LOADER;
					} else if (HektorOperations.UpdateSurface.equals(current)) {
						loaderId = CursorLoaderCallbackContract.SURFACES_LOADER;
					} else if (HektorOperations.GetPropertyMandatoryData.equals(current)) {
						loaderId = CursorLoaderCallbackContract.WIZARD_FIELD_COLLECTIONS_LOADER;
					} else if (HektorOperations.SearchBuyers.equals(current)) {
						loaderId = CursorLoaderCallbackContract.BUYERS_LOADER;
					} else if (HektorOperations.InsertBuyerPerson.equals(current)) {
						loaderId = CursorLoaderCallbackContract.BUYERS_DETAILS_LOADER;
					} else if (HektorOperations.GetCriteria.equals(current)) {
						loaderId = CursorLoaderCallbackContract.CRITERIA_LOADER;
					} else if (HektorOperations.UpdateCriteria.equals(current)) {
						loaderId = CursorLoaderCallbackContract.CRITERIA_LOADER;
					} else if (HektorOperations.SearchSellers.equals(current)) {
						loaderId = CursorLoaderCallbackContract.SELLER_DETAILS_LOADER;
					} else if (HektorOperations.InsertSeller.equals(current)) {
						loaderId = CursorLoaderCallbackContract.SELLER_DETAILS_LOADER;
					} else if (HektorOperations.InsertSurface.equals(current)) {
						loaderId = CursorLoaderCallbackContract.SURFACES_LOADER;
					} else if (HektorOperations.GetSellerDetails.equals(current)) {
						loaderId = CursorLoaderCallbackContract.SELLER_DETAILS_LOADER;
					} else if (HektorOperations.GetAppointmentsForSeller.equals(current)) {
						loaderId = CursorLoaderCallbackContract.APPOINTMENTS_LOADER;
					} else if (HektorOperations.GetAppointmentsForBuyer.equals(current)) {
						loaderId = CursorLoaderCallbackContract.APPOINTMENTS_LOADER;
					} else if (HektorOperations.UpdateBuyer.equals(current)) {
						loaderId = CursorLoaderCallbackContract.BUYERS_DETAILS_LOADER;
					} else if (HektorOperations.UpdateSeller.equals(current)) {
						loaderId = CursorLoaderCallbackContract.SELLER_DETAILS_LOADER;
					} else if (HektorOperations.MoveUpPhoto.equals(current)) {
						loaderId = CursorLoaderCallbackContract.PROPERTY_DETAILS_LOADER;
					} else if (HektorOperations.InsertNews.equals(current)) {
						loaderId = CursorLoaderCallbackContract.NEWSFEED_LOADER;
					} else if (HektorOperations.UpdateCriteriaType.equals(current)) {
						loaderId = CursorLoaderCallbackContract.CRITERIA_LOADER;
					} else if (HektorOperations.UpdateCriteriaCity.equals(current)) {
						loaderId = CursorLoaderCallbackContract.CRITERIA_LOADER;
					} else if (HektorOperations.UploadPhoto.equals(current)) {
						loaderId = CursorLoaderCallbackContract.PROPERTY_DETAILS_LOADER;
					} else if (HektorOperations.DeleteSurface.equals(current)) {
						loaderId = CursorLoaderCallbackContract.SURFACES_LOADER;
					} else if (HektorOperations.SearchNearbyProperties
							.equals(current)) {
						loaderId = CursorLoaderCallbackContract.PROPERTIES_LOADER;
					} else if (HektorOperations.GetNotifications.equals(current)) {
						loaderId = CursorLoaderCallbackContract.NOTIFICATIONS_LOADER;
					} else if (HektorOperations.UpdatePropertyLocation.equals(current)) {
						loaderId = CursorLoaderCallbackContract.PROPERTY_DETAILS_LOADER;
					} else if (HektorOperations.GetReservations.equals(current)) {
						loaderId = CursorLoaderCallbackContract.RESERVATIONS_LOADER;
					} else if (HektorOperations.CreateReservations.equals(current)) {
						loaderId = CursorLoaderCallbackContract.RESERVATIONS_LOADER;
					} else if (HektorOperations.SearchCities.equals(current)) {
						loaderId = CursorLoaderCallbackContract.CITIES_LOADER;
					} else if (HektorOperations.GetSellerProperties
							.equals(current)) {
						loaderId = CursorLoaderCallbackContract.PROPERTIES_LOADER;
					} else if (HektorOperations.RemovePropertySeller
							.equals(current)) {
						loaderId = CursorLoaderCallbackContract.PROPERTIES_LOADER;
					} else if (HektorOperations.InsertPropertySeller
							.equals(current)) {
						loaderId = CursorLoaderCallbackContract.PROPERTIES_LOADER;
					} else if (HektorOperations.GetPropertyAppointments
							.equals(current)) {
						loaderId = CursorLoaderCallbackContract.PROPERTY_APPOINTMENTS_LOADER;
					} else if (HektorOperations.SetPropertyAppointmentsStatus
							.equals(current)) {
						loaderId = CursorLoaderCallbackContract.PROPERTY_APPOINTMENT_STATUS_LOADER;
					} else if (HektorOperations.GetPropertyNewsfeed
							.equals(current)) {
						loaderId = CursorLoaderCallbackContract.NEWSFEED_LOADER;
					} else if (HektorOperations.DeletePropertyPhoto
							.equals(current)) {
						loaderId = CursorLoaderCallbackContract.PROPERTY_DETAILS_LOADER;
					} else if (HektorOperations.UpdatePropertyPhotoDisplay
							.equals(current)) {
						loaderId = CursorLoaderCallbackContract.PROPERTY_DETAILS_LOADER;
					} else if (HektorOperations.UpdatePropertyPhotoCaption
							.equals(current)) {
						loaderId = CursorLoaderCallbackContract.PROPERTY_DETAILS_LOADER;
					} else if (HektorOperations.UpdateMultiCriterias
							.equals(current)) {
						loaderId = CursorLoaderCallbackContract.CRITERIA_LOADER;
					} else if (HektorOperations.GetExports.equals(current)) {
						loaderId = CursorLoaderCallbackContract.EXPORTS_LOADER;
					} else if (HektorOperations.UpdatePropertyExports
							.equals(current)) {
						loaderId = CursorLoaderCallbackContract.EXPORTS_LOADER;
					} else if (HektorOperations.SetBuyerAppointmentsStatus
							.equals(current)) {
						loaderId = CursorLoaderCallbackContract.PROPERTY_APPOINTMENT_STATUS_LOADER;
					} else if (HektorOperations.GetProspectSources
							.equals(current)) {
						loaderId = CursorLoaderCallbackContract.SOURCES_LOADER;
					}

					// Replay always passes true, so restartLoader runs even when no loader with
					// that id exists. It passes whatever the callbacks map held for this id, which
					// is null for a request that invokeLoader never recorded.
					invokeLoader(requestId, loaderId, args,
							cursorLoaderCallbacks, true);
					break;
				case DataServiceContract.RESULT_CODE_ERROR:
					// A missing "status" reads as 0. The raw int goes through StatusCodes.valueOf
					// before being handed to onError.
					status = resultData.getInt("status", 0);
					StatusCodes statusCode = StatusCodes.valueOf(status);
					String errorMessage = resultData.getString(
							"error_message");
					// Delivers to the listener passed into this replay, not to the one held in the
					// listeners map.
					deliverError(requestId, statusCode, errorMessage, listener);
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * A null listener makes this a no-op; nothing is queued for later, and only the stored status
	 * allows a replay.
	 */
	private void deliverError(String requestId, StatusCodes status,
			String errorMessage, ServiceListener listener) {
		if (listener != null) {
			listener.onError(requestId, status, errorMessage);
		}
	}

	/**
	 * Same null handling as deliverError.
	 */
	private void deliverStarted(String requestId, ServiceListener listener) {
		if (listener != null) {
			listener.onStarted(requestId);
		}
	}

	/**
	 * Entry point for every code the service sends back. It stores the code and the Bundle as the
	 * latest status before delivering, so a listener attached later can get the same outcome. For
	 * example, after started then finished, a subsequent addListener replays only finished.
	 */
	@Override
	public void onReceiveResult(int resultCode, Bundle resultData) {
		final String requestId = resultData
				.getString("request_id");
		// Results whose request id StringUtils.isEmpty rejects are dropped entirely, neither
		// stored nor delivered.
		if (!StringUtils.isEmpty(requestId)) {
			RequestStatusDescriptor descriptor = new RequestStatusDescriptor();
			descriptor.setCode(resultCode);
			descriptor.setResultData(resultData);
			requestStatuses.put(requestId, descriptor);

			// May be null after removeListener. Start and error codes are then dropped, while a
			// finished result still drives the loader with callbacks holding a null listener.
			final ServiceListener listener = listeners.get(requestId);
			deliverResult(resultCode, resultData, requestId, listener);
		}
	}

	/**
	 * Live counterpart of deliverLastResult. Start and error codes go straight to the listener; a
	 * finished code picks the loader id for the operation and starts it with new callbacks bound
	 * to this listener and request.
	 */
	private void deliverResult(int resultCode, Bundle resultData,
			final String requestId, final ServiceListener listener) {
		switch (resultCode) {
		case DataServiceContract.RESULT_CODE_STARTED:
			deliverStarted(requestId, listener);
			break;
		case DataServiceContract.RESULT_CODE_FINISHED:
			final int operationId = resultData
					.getInt("operation_id");
			final Operations current = HektorOperations.fromId(operationId);

			int loaderId = -1;
			Bundle args = new Bundle();
			ArrayList<String> dataIds = resultData
					.getStringArrayList("data_ids");
			if (dataIds != null) {
				args.putStringArrayList("selection_ids",
						dataIds);
			}

			String orderBy = resultData.getString("order_by");
			args.putString("order_by", orderBy);
			String orderWay = resultData.getString("order_way");
			args.putString("order_way", orderWay);

			// A new callbacks object is built for each finished result, carrying the listener as
			// it was at arrival time.
			CursorLoaderCallbacks cursorLoaderCallbacks = new CursorLoaderCallbacks(
					context, listener, requestId);
			// Only GetNewsfeed sets this. It matters only when no loader with the id exists yet,
			// choosing restartLoader over initLoader.
			boolean mustBeReset = false;
			if (HektorOperations.GetCredentials.equals(current)) {
				loaderId = CursorLoaderCallbackContract.CREDENTIALS_LOADER;
			} else if (HektorOperations.Authenticate.equals(current)) {
				loaderId = CursorLoaderCallbackContract.USERS_LOADER;
			} else if (HektorOperations.GetProperties.equals(current)) {
				loaderId = CursorLoaderCallbackContract.PROPERTIES_LOADER;
			} else if (HektorOperations.GetOffers.equals(current)) {
				loaderId = CursorLoaderCallbackContract.OFFERS_LOADER;
			} else if (HektorOperations.GetAppointmentsByDay.equals(current)) {
				loaderId = CursorLoaderCallbackContract.APPOINTMENTS_LOADER;
			} else if (HektorOperations.GetMyBuyers.equals(current)) {
				loaderId = CursorLoaderCallbackContract.BUYERS_LOADER;
			} else if (HektorOperations.GetSellers.equals(current)) {
				loaderId = CursorLoaderCallbackContract.SELLER_DETAILS_LOADER;
			} else if (HektorOperations.GetNewsfeed.equals(current)) {
				loaderId = CursorLoaderCallbackContract.NEWSFEED_LOADER;
				mustBeReset = true;
				String filter = resultData
						.getString("filter");
				// The only operation-specific arg added to the loader; the other operations pass
				// just selection and ordering.
				args.putString("filter", filter);
			} else if (HektorOperations.GetFutureAppointments.equals(current)) {
				loaderId = CursorLoaderCallbackContract.APPOINTMENTS_LOADER;
			} else if (HektorOperations.GetAppointmentsByPeriod.equals(current)) {
				loaderId = CursorLoaderCallbackContract.APPOINTMENTS_LOADER;
			} else if (HektorOperations.GetBuyerDetails.equals(current)) {
				loaderId = CursorLoaderCallbackContract.BUYERS_DETAILS_LOADER;
			} else if (HektorOperations.GetPropertyDetails.equals(current)) {
				loaderId = CursorLoaderCallbackContract.PROPERTY_DETAILS_LOADER;
			} else if (HektorOperations.UpdatePropertyDetails.equals(current)) {
				loaderId = CursorLoaderCallbackContract.PROPERTY_DETAILS_LOADER;
			} else if (HektorOperations.GetCities.equals(current)) {
				loaderId = CursorLoaderCallbackContract.CITIES_LOADER;
			} else if (HektorOperations.GetPropertyTypes.equals(current)) {
				loaderId = CursorLoaderCallbackContract.PROPERTY_TYPES_LOADER;
			} else if (HektorOperations.GetOfferById.equals(current)) {
				loaderId = CursorLoaderCallbackContract.OFFERS_LOADER;
			} else if (HektorOperations.GetPropertyTypeById.equals(current)) {
				loaderId = CursorLoaderCallbackContract.PROPERTY_TYPES_LOADER;
			} else if (HektorOperations.InsertPropertyWithMandatoryData.equals(current)) {
				loaderId = CursorLoaderCallbackContract.PROPERTY_DETAILS_LOADER;
			} else if (HektorOperations.GetAppointmentDetails.equals(current)) {
				loaderId = CursorLoaderCallbackContract.APPOINTMENT_DETAILS_LOADER;
			} else if (HektorOperations.UpdateAppointment.equals(current)) {
				loaderId = CursorLoaderCallbackContract.APPOINTMENT_DETAILS_LOADER;
			} else if (HektorOperations.GetAppointmentTypes.equals(current)) {
				loaderId = CursorLoaderCallbackContract.APPOINTMENT_TYPES_LOADER;
			} else if (HektorOperations.InsertAppointment.equals(current)) {
				loaderId = CursorLoaderCallbackContract.APPOINTMENT_DETAILS_LOADER;
			} else if (HektorOperations.GetComments.equals(current)) {
				loaderId = CursorLoaderCallbackContract.COMMENTS_LOADER;
			} else if (HektorOperations.GetNewsById.equals(current)) {
				loaderId = CursorLoaderCallbackContract.NEWSFEED_LOADER;
			} else if (HektorOperations.InsertComment.equals(current)) {
				loaderId = CursorLoaderCallbackContract.COMMENTS_LOADER;
			} else if (HektorOperations.SearchProperties.equals(current)) {
				loaderId = CursorLoaderCallbackContract.PROPERTIES_LOADER;
			} else if (HektorOperations.GetAllBuyers.equals(current)) {
				loaderId = CursorLoaderCallbackContract.BUYERS_LOADER;
			} else if (HektorOperations.GetSurfaces.equals(current)) {
				loaderId = CursorLoaderCallbackContract.SURFACES_LOADER;
			} else if (HektorOperations.UpdateSurface.equals(current)) {
				loaderId = CursorLoaderCallbackContract.SURFACES_LOADER;
			} else if (HektorOperations.GetPropertyMandatoryData.equals(current)) {
				loaderId = CursorLoaderCallbackContract.WIZARD_FIELD_COLLECTIONS_LOADER;
			} else if (HektorOperations.SearchBuyers.equals(current)) {
				loaderId = CursorLoaderCallbackContract.BUYERS_LOADER;
			} else if (HektorOperations.InsertBuyerPerson.equals(current)) {
				loaderId = CursorLoaderCallbackContract.BUYERS_DETAILS_LOADER;
			} else if (HektorOperations.GetCriteria.equals(current)) {
				loaderId = CursorLoaderCallbackContract.CRITERIA_LOADER;
			} else if (HektorOperations.UpdateCriteria.equals(current)) {
				loaderId = CursorLoaderCallbackContract.CRITERIA_LOADER;
			} else if (HektorOperations.SearchSellers.equals(current)) {
				loaderId = CursorLoaderCallbackContract.SELLER_DETAILS_LOADER;
			} else if (HektorOperations.InsertSeller.equals(current)) {
				loaderId = CursorLoaderCallbackContract.SELLER_DETAILS_LOADER;
			} else if (HektorOperations.InsertSurface.equals(current)) {
				loaderId = CursorLoaderCallbackContract.SURFACES_LOADER;
			} else if (HektorOperations.GetSellerDetails.equals(current)) {
				loaderId = CursorLoaderCallbackContract.SELLER_DETAILS_LOADER;
			} else if (HektorOperations.GetAppointmentsForSeller.equals(current)) {
				loaderId = CursorLoaderCallbackContract.APPOINTMENTS_LOADER;
			} else if (HektorOperations.GetAppointmentsForBuyer.equals(current)) {
				loaderId = CursorLoaderCallbackContract.APPOINTMENTS_LOADER;
			} else if (HektorOperations.UpdateBuyer.equals(current)) {
				loaderId = CursorLoaderCallbackContract.BUYERS_DETAILS_LOADER;
			} else if (HektorOperations.UpdateSeller.equals(current)) {
				loaderId = CursorLoaderCallbackContract.SELLER_DETAILS_LOADER;
			} else if (HektorOperations.MoveUpPhoto.equals(current)) {
				loaderId = CursorLoaderCallbackContract.PROPERTY_DETAILS_LOADER;
			} else if (HektorOperations.InsertNews.equals(current)) {
				loaderId = CursorLoaderCallbackContract.NEWSFEED_LOADER;
			} else if (HektorOperations.UpdateCriteriaType.equals(current)) {
				loaderId = CursorLoaderCallbackContract.CRITERIA_LOADER;
			} else if (HektorOperations.UpdateCriteriaCity.equals(current)) {
				loaderId = CursorLoaderCallbackContract.CRITERIA_LOADER;
			} else if (HektorOperations.UploadPhoto.equals(current)) {
				loaderId = CursorLoaderCallbackContract.PROPERTY_DETAILS_LOADER;
			} else if (HektorOperations.DeleteSurface.equals(current)) {
				loaderId = CursorLoaderCallbackContract.SURFACES_LOADER;
			} else if (HektorOperations.SearchNearbyProperties.equals(current)) {
				loaderId = CursorLoaderCallbackContract.PROPERTIES_LOADER;
			} else if (HektorOperations.GetNotifications.equals(current)) {
				loaderId = CursorLoaderCallbackContract.NOTIFICATIONS_LOADER;
			} else if (HektorOperations.UpdatePropertyLocation.equals(current)) {
				loaderId = CursorLoaderCallbackContract.PROPERTY_DETAILS_LOADER;
			} else if (HektorOperations.GetReservations.equals(current)) {
				loaderId = CursorLoaderCallbackContract.RESERVATIONS_LOADER;
			} else if (HektorOperations.CreateReservations.equals(current)) {
				loaderId = CursorLoaderCallbackContract.RESERVATIONS_LOADER;
			} else if (HektorOperations.SearchCities.equals(current)) {
				loaderId = CursorLoaderCallbackContract.CITIES_LOADER;
			} else if (HektorOperations.GetSellerProperties.equals(current)) {
				loaderId = CursorLoaderCallbackContract.PROPERTIES_LOADER;
			} else if (HektorOperations.RemovePropertySeller.equals(current)) {
				loaderId = CursorLoaderCallbackContract.PROPERTIES_LOADER;
			} else if (HektorOperations.InsertPropertySeller.equals(current)) {
				loaderId = CursorLoaderCallbackContract.PROPERTIES_LOADER;
			}  else if (HektorOperations.GetPropertyAppointments
					.equals(current)) {
				loaderId = CursorLoaderCallbackContract.PROPERTY_APPOINTMENTS_LOADER;
			} else if (HektorOperations.SetPropertyAppointmentsStatus
					.equals(current)) {
				loaderId = CursorLoaderCallbackContract.PROPERTY_APPOINTMENT_STATUS_LOADER;
			} else if (HektorOperations.GetPropertyNewsfeed
					.equals(current)) {
				loaderId = CursorLoaderCallbackContract.NEWSFEED_LOADER;
			} else if (HektorOperations.DeletePropertyPhoto
					.equals(current)) {
				loaderId = CursorLoaderCallbackContract.PROPERTY_DETAILS_LOADER;
			} else if (HektorOperations.UpdatePropertyPhotoDisplay
					.equals(current)) {
				loaderId = CursorLoaderCallbackContract.PROPERTY_DETAILS_LOADER;
			} else if (HektorOperations.UpdatePropertyPhotoCaption
					.equals(current)) {
				loaderId = CursorLoaderCallbackContract.PROPERTY_DETAILS_LOADER;
			} else if (HektorOperations.UpdateMultiCriterias
					.equals(current)) {
				loaderId = CursorLoaderCallbackContract.CRITERIA_LOADER;
			} else if (HektorOperations.GetExports
					.equals(current)
					|| HektorOperations.UpdatePropertyExports
							.equals(current)) {
				// GetExports and UpdatePropertyExports share one branch here; the replay table
				// lists them separately with the same loader id, so both tables still agree.
				loaderId = CursorLoaderCallbackContract.EXPORTS_LOADER;
			} else if (HektorOperations.SetBuyerAppointmentsStatus
					.equals(current)) {
				loaderId = CursorLoaderCallbackContract.PROPERTY_APPOINTMENT_STATUS_LOADER;
			} else if (HektorOperations.GetProspectSources
					.equals(current)) {
				loaderId = CursorLoaderCallbackContract.SOURCES_LOADER;
			}
			// Loader ids are per activity, so two requests mapping to the same id drive one
			// loader, and the later call replaces its args.
			invokeLoader(requestId, loaderId, args, cursorLoaderCallbacks,
					mustBeReset);
			break;
		case DataServiceContract.RESULT_CODE_ERROR:
			// Declared here because the status read in the finished case belongs to
			// deliverLastResult, not to this switch.
			int status = resultData.getInt("status", 0);
			StatusCodes statusCode = StatusCodes.valueOf(status);
			String errorMessage = resultData
					.getString("error_message");
			deliverError(requestId, statusCode, errorMessage, listener);
			break;
		default:
			break;
		}
	}

	/**
	 * Shorthand with mustBeReset false, so an existing loader is restarted and a missing one is
	 * initialised.
	 */
	protected void invokeLoader(final String requestId, int loaderId,
			Bundle args, CursorLoaderCallbacks cursorLoaderCallbacks) {
		invokeLoader(requestId, loaderId, args, cursorLoaderCallbacks, false);
	}

	/**
	 * Starts the loader for a finished result and records which callbacks serve the request.
	 * Nothing happens unless the context is a FragmentActivity.
	 */
	protected void invokeLoader(final String requestId, int loaderId,
			Bundle args, CursorLoaderCallbacks cursorLoaderCallbacks,
			boolean mustBeReset) {
		// For any other context, neither the loader call nor the callbacks registration takes
		// place.
		if (context instanceof FragmentActivity) {
			final FragmentActivity activity = (FragmentActivity) context;
			final LoaderManager loaderManager = activity
					.getSupportLoaderManager();
			// Looked up in this activity's support LoaderManager; the loader id is passed as
			// given, including -1.
			Loader<Object> loader = loaderManager.getLoader(loaderId);
			// An existing loader is restarted with the new args and callbacks. A missing one is
			// created by restartLoader when mustBeReset is true and by initLoader otherwise.
			if (loader != null || mustBeReset) {
				loaderManager.restartLoader(loaderId, args,
						cursorLoaderCallbacks);
			} else {
				// Reached only when no loader with this id exists, so initLoader creates it with
				// these args and callbacks.
				loaderManager.initLoader(loaderId, args, cursorLoaderCallbacks);
			}

			// Only the first callbacks recorded for a request id is kept. Later finished results
			// for the same id hand new callbacks to the LoaderManager, but removeListener and
			// deliverLastResult keep seeing the first one.
			if (!callbacks.containsKey(requestId)) {
				callbacks.put(requestId, cursorLoaderCallbacks);
			}
		}
	}

}
