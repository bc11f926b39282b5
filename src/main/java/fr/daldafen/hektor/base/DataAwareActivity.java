package fr.daldafen.hektor.base;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import fr.daldafen.hektor.R;
import fr.daldafen.hektor.app.HektorApplication;
import fr.daldafen.hektor.base.utils.DataHandlers;
import fr.daldafen.hektor.base.utils.DialogDescriptor;
import fr.daldafen.hektor.base.utils.DialogStatuses;
import fr.daldafen.hektor.base.utils.DialogTypes;
import fr.daldafen.hektor.base.utils.InitListener;
import fr.daldafen.hektor.base.utils.InitListenerComparator;
import fr.daldafen.hektor.fragments.OfflineAlertFragment;
import fr.daldafen.hektor.fragments.ProgressFragment;
import fr.daldafen.hektor.models.User;
import fr.daldafen.hektor.models.utils.AttributeValue;
import fr.daldafen.hektor.service.helper.ServiceHelper;
import fr.daldafen.hektor.service.helper.ServiceListener;
import fr.daldafen.services.utils.http.QueryParam;
import fr.daldafen.services.utils.http.StatusCodes;

import java.util.AbstractMap;
import java.util.AbstractQueue;
import java.util.AbstractSet;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ConcurrentSkipListSet;
import java.util.concurrent.CopyOnWriteArraySet;

public class DataAwareActivity extends CustomizedActivity implements ServiceListener,
		OfflineAlertFragment.Listener, InitManager {

	/**
	 * Poll period in milliseconds for the dialog queue. It is also the delay before the first tick
	 * after every resume.
	 */
	private static final int PROGRESS_DIALOG_DELAY = 100;
	private static final String REQUEST_IDS_KEY = "request_ids";
	private static final String OFFLINE_ALERT_DIALOG = "offline_alert_dialog";

	private ServiceHelper helper;
	/**
	 * Ids of every request posted through this activity. Nothing shown here ever removes one, so
	 * the set only grows during the activity's life. It is saved and restored with the instance
	 * state, and onResume re-registers this activity as listener for each id.
	 */
	private AbstractSet<String> requestIds = new ConcurrentSkipListSet<String>();
	/**
	 * Initial capacity 8, load factor 0.9 and concurrency level 1. Keys are request ids; values
	 * are the listeners that receive that request's callbacks.
	 */
	private AbstractMap<String, AbstractSet<ServiceListener>> forwardListeners = new ConcurrentHashMap<String, AbstractSet<ServiceListener>>(
			8, 0.9f, 1);
	private AbstractQueue<DialogDescriptor> progressDialogsQueue = new ConcurrentLinkedQueue<DialogDescriptor>();
	/**
	 * Ordered and deduplicated by InitListenerComparator. init runs listeners in that order. Two
	 * listeners that compare as equal count as one, so the second add is ignored.
	 */
	private AbstractSet<InitListener> initListeners = new ConcurrentSkipListSet<InitListener>(
			new InitListenerComparator());
	/**
	 * Null means no override for this activity; isShowOfflineAlert then falls back to the
	 * application default.
	 */
	private Boolean showOfflineAlert = null;
	/**
	 * Created during field initialisation, so it posts to the looper of the thread building the
	 * activity. Dialog fragments are thus handled on that thread.
	 */
	private Handler progressHandler = new Handler();
	/**
	 * Each tick handles at most one queued dialog request and then reposts itself. N queued
	 * requests therefore take about N × 100 ms: a show queued with a hide is shown near 100 ms and
	 * removed near 200 ms. The loop runs only between onResume and onPause, so fragment
	 * transactions are never started while the activity is paused.
	 */
	private Runnable progressRunnable = new Runnable() {

		@Override
		public void run() {
			processProgressDialog();
			progressHandler.postDelayed(this, PROGRESS_DIALOG_DELAY);
		}
	};
	private DataHandlers handlers = new DataHandlers(this);

	/**
	 * The per-activity override wins over the application-wide default whenever it has been set.
	 */
	public boolean isShowOfflineAlert() {
		boolean result = HektorApplication.isDefaultShowOfflineAlert();
		if (showOfflineAlert != null) {
			result = showOfflineAlert;
		}
		return result;
	}

	public void setShowOfflineAlert(boolean showOfflineAlert) {
		this.showOfflineAlert = showOfflineAlert;
	}

	/**
	 * Subclasses return false for screens that may open without a logged-in user; only onCreate
	 * reads this.
	 */
	protected boolean requersUser() {
		return true;
	}

	/**
	 * Creates a helper on demand, so request methods work even if called before onCreate or after
	 * setHelper(null).
	 */
	protected ServiceHelper getHelper() {
		if (helper == null) {
			helper = new ServiceHelper(this);
		}
		return helper;
	}

	protected void setHelper(ServiceHelper helper) {
		this.helper = helper;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Replaces any helper created lazily before this point. finish() does not end onCreate, so
		// each screen's onCreate returns after super.onCreate when it is finishing.
		setHelper(new ServiceHelper(this));
		if (requersUser()) {
			User currentUser = HektorApplication.getCurrentUser();
			if (currentUser == null) {
				finish();
			}
		}
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);

		// The button is optional in the layout. When present, its clicks go to the shared handlers
		// object.
		View offlineButton = findViewById(R.id.offlineButton);
		if (offlineButton != null) {
			offlineButton.setOnClickListener(handlers);
		}

		// Runs after onCreate, onStart and onRestoreInstanceState. Listeners registered in a
		// subclass onCreate are therefore called, and restored request ids are already tracked.
		init();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Bundles store lists, not sets, so the ids are copied into an ArrayList.
		outState.putStringArrayList(REQUEST_IDS_KEY, new ArrayList<String>(requestIds));
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		if (savedInstanceState != null) {
			if (savedInstanceState.containsKey(REQUEST_IDS_KEY)) {
				ArrayList<String> list = savedInstanceState.getStringArrayList(REQUEST_IDS_KEY);
				// Merges into the ids already tracked, such as requests posted in onCreate, rather
				// than replacing them. The set collapses duplicates.
				requestIds.addAll(list);
			}
		}
	}

	/**
	 * The skip-list iterator is weakly consistent. A listener added or removed from inside onInit
	 * may or may not be visited, and no ConcurrentModificationException is thrown.
	 */
	public void init() {
		for (InitListener listener : initListeners) {
			listener.onInit();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Drops this activity as listener for every request, so no callbacks reach it or its
		// forward listeners while paused. onResume re-attaches it using requestIds, which is why
		// every request method must record its id.
		getHelper().removeListener(this);

		progressHandler.removeCallbacks(progressRunnable);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Checked on every resume, including screens that returned false from requersUser.
		// Execution continues after processNoUser, so listeners and the poll loop are still set
		// up.
		User currentUser = HektorApplication.getCurrentUser();
		if (currentUser == null) {
			processNoUser();
		}

		if (getHelper() != null) {
			for (String requestId : requestIds) {
				getHelper().addListener(requestId, this);
			}
		}

		// The first queued dialog is handled about 100 ms after resuming.
		progressHandler.postDelayed(progressRunnable, PROGRESS_DIALOG_DELAY);
	}

	/**
	 * The default closes the screen; subclasses override to react differently.
	 */
	protected void processNoUser() {
		finish();
	}

	/**
	 * A null result from poll means an empty queue. Statuses other than Show and Hide are consumed
	 * and ignored.
	 */
	protected void processProgressDialog() {
		DialogDescriptor progressDescriptor = progressDialogsQueue.poll();
		if (progressDescriptor != null) {
			DialogStatuses status = progressDescriptor.getStatus();
			String tag = progressDescriptor.getTag();
			DialogTypes type = progressDescriptor.getType();
			switch (status) {
			case Show: {
				showDialog(type, tag);
				break;
			}
			case Hide: {
				hideDialog(tag);
				break;
			}
			default:
				break;
			}
		}
	}

	/**
	 * Queues the alert and then switches the alert off, both for this activity and
	 * application-wide. A burst of Offline errors from several requests thus yields one alert. It
	 * stays off until onRetry turns it back on.
	 */
	public void requestOfflineAlertDialog(String tag) {
		synchronized (progressDialogsQueue) {
			DialogDescriptor descriptor = new DialogDescriptor();
			descriptor.setStatus(DialogStatuses.Show);
			descriptor.setTag(tag);
			descriptor.setType(DialogTypes.OfflineAlert);
			progressDialogsQueue.add(descriptor);
		}
		showOfflineAlert = false;
		HektorApplication.setDefaultShowOfflineAlert(false);
	}

	/**
	 * A fragment is created only when none carries the tag. Repeated show requests for one tag
	 * therefore yield a single dialog. Only Progress and OfflineAlert have a fragment class here.
	 */
	protected void showDialog(DialogTypes type, String tag) {
		// Get a FragmentManager
		FragmentManager fragmentManager = getSupportFragmentManager();
		// Create and show the dialog
		DialogFragment dialogFragment = (DialogFragment) fragmentManager.findFragmentByTag(tag);
		if (dialogFragment == null) {
			// Create a new Transaction
			FragmentTransaction transaction = fragmentManager.beginTransaction();
			switch (type) {
			case Progress: {
				dialogFragment = new ProgressFragment();
				break;
			}
			case OfflineAlert: {
				dialogFragment = new OfflineAlertFragment();
				break;
			}
			default:
				break;
			}
			dialogFragment.show(transaction, tag);
		}
	}

	/**
	 * Removes the fragment directly in a new transaction. It does nothing if no fragment carries
	 * the tag yet. That includes a show whose transaction has not run when this tick comes, so the
	 * hide is dropped and not retried.
	 */
	protected void hideDialog(String tag) {
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		Fragment progressFragment = fragmentManager.findFragmentByTag(tag);
		if (progressFragment != null) {
			transaction.remove(progressFragment);
			transaction.commit();
		}
	}

	public void requestProgressDialog(String tag) {
		synchronized (progressDialogsQueue) {
			DialogDescriptor descriptor = new DialogDescriptor();
			descriptor.setStatus(DialogStatuses.Show);
			descriptor.setTag(tag);
			descriptor.setType(DialogTypes.Progress);
			progressDialogsQueue.add(descriptor);
		}
	}

	/**
	 * The descriptor carries no type because hideDialog uses only the tag. Any fragment with that
	 * tag is removed, the offline alert included.
	 */
	public void dismissProgressDialog(String tag) {
		synchronized (progressDialogsQueue) {
			DialogDescriptor descriptor = new DialogDescriptor();
			descriptor.setStatus(DialogStatuses.Hide);
			descriptor.setTag(tag);
			progressDialogsQueue.add(descriptor);
		}
	}

	/**
	 * The per-id set is created on first use and then kept, even once empty. The set keeps
	 * listeners in insertion order and deduplicates them by equals.
	 */
	public void addForwardListener(String requestId, ServiceListener listener) {
		if (!forwardListeners.containsKey(requestId)) {
			AbstractSet<ServiceListener> listeners = new CopyOnWriteArraySet<ServiceListener>();
			forwardListeners.put(requestId, listeners);
		}
		forwardListeners.get(requestId).add(listener);
		// The helper's last result for this id is handed straight to the listener just added.
		getHelper().deliverLastResult(requestId, listener);
	}

	/**
	 * A null id is ignored here, since ConcurrentHashMap rejects null keys. Removing the last
	 * listener leaves an empty set in the map.
	 */
	public void removeForwardListener(String requestId, ServiceListener listener) {
		if (requestId != null) {
			if (forwardListeners.containsKey(requestId)) {
				forwardListeners.get(requestId).remove(listener);
			}
		}
	}

	/**
	 * Add an {@link InitListener}
	 * 
	 * @param listener
	 */
	@Override
	public void addInitListener(InitListener listener) {
		// Membership is decided by the comparator, not equals.
		if (!initListeners.contains(listener)) {
			initListeners.add(listener);
		}
	}

	/**
	 * Delete a {@link InitListener}
	 * 
	 * @param listener
	 */
	@Override
	public void removeInitListener(InitListener listener) {
		// Removal also matches by comparator, so any listener comparing equal is removed.
		if (initListeners.contains(listener)) {
			initListeners.remove(listener);
		}
	}

	/**
	 * Empty the initListeners list
	 */
	public void clearInitListener() {
		initListeners.clear();
	}

	/**
	 * Posts a request to get the sources
	 * 
	 * @return the {@link ServiceHelper} request id
	 */
	public String getSources() {
		// Every request method follows this pattern. The id is recorded so this activity is
		// re-attached as listener on resume and after recreation, then returned so callers can
		// register forward listeners.
		String requestId = getHelper().getSources(this);
		requestIds.add(requestId);
		return requestId;
	}

	public String updatePropertyExports(String externalId, String exportsExternalIds) {
		String requestId = getHelper().updatePropertyExports(externalId, exportsExternalIds, this);
		requestIds.add(requestId);
		return requestId;
	}

	public String getExports(boolean cached, String externalId) {
		String requestId = getHelper().getExports(cached, externalId, this);
		requestIds.add(requestId);
		return requestId;
	}

	public String updateMultiCriteria(String externalId, String offerTypeId, String minPrice,
			String maxPrice, String minSurface, String maxSurface, String minTerrainSurface, String maxTerrainSurface,
			String minRooms, String maxRooms, String propertyType, String cities) {
		String requestId = getHelper().updateMultiCriterias(externalId, offerTypeId, minPrice, maxPrice,
				minSurface, maxSurface, minTerrainSurface, maxTerrainSurface, minRooms, maxRooms, propertyType, cities,
				this);
		requestIds.add(requestId);
		return requestId;
	}

	public String updatePropertyPhotoCaption(boolean cached, String propertyExternalId, String display,
			String position, String caption) {
		String requestId = getHelper().updatePropertyPhotoCaption(cached, propertyExternalId, display, position,
				caption, this);
		requestIds.add(requestId);
		return requestId;
	}

	public String updatePropertyPhotoDisplay(boolean cached, String propertyExternalId, String display,
			String position) {
		String requestId = getHelper().updatePropertyPhotoDisplay(cached, propertyExternalId, display,
				position, this);
		requestIds.add(requestId);
		return requestId;
	}

	public String deletePropertyPhoto(boolean cached, String propertyExternalId, String display, String position) {
		String requestId = getHelper().deletePropertyPhoto(cached, propertyExternalId, display, position, this);
		requestIds.add(requestId);
		return requestId;
	}

	public String getPropertyNewsfeed(boolean cached, String propertyExternalId) {
		String requestId = getHelper().getPropertyNewsfeed(cached, propertyExternalId, this);
		requestIds.add(requestId);
		return requestId;
	}

	public String setBuyerAppointmentStatus(boolean cached, String propertiesExternalIds, String buyerExternalId,
			String status) {
		String requestId = getHelper().setBuyerAppointmentStatus(cached, propertiesExternalIds, buyerExternalId, status,
				this);
		requestIds.add(requestId);
		return requestId;
	}

	public String setPropertyAppointmentStatus(boolean cached, String propertyExternalId, String buyersExternalIds,
			String status) {
		String requestId = getHelper().setPropertyAppointmentStatus(cached, propertyExternalId, buyersExternalIds,
				status, this);
		requestIds.add(requestId);
		return requestId;
	}

	public String getPropertyAppointments(boolean cached, String propertyExternalId) {
		String requestId = getHelper().getPropertyAppointments(cached, propertyExternalId, this);
		requestIds.add(requestId);
		return requestId;
	}

	public String insertPropertySeller(boolean cached, String propertyExternalId, String sellerExternalId) {
		String requestId = getHelper().insertPropertySeller(cached, propertyExternalId, sellerExternalId, this);
		requestIds.add(requestId);
		return requestId;
	}

	public String removePropertySeller(boolean cached, String propertyExternalId, String sellerExternalId) {
		String requestId = getHelper().removePropertySeller(cached, propertyExternalId, sellerExternalId, this);
		requestIds.add(requestId);
		return requestId;
	}

	public String getSellerProperties(boolean cached, String sellerExternalId) {
		String requestId = getHelper().getSellerProperties(cached, sellerExternalId, this);
		requestIds.add(requestId);
		return requestId;
	}

	public String searchCities(boolean cached, String query) {
		String requestId = getHelper().searchCities(cached, query, this);
		requestIds.add(requestId);
		return requestId;
	}

	public String createReservation(String name) {
		String requestId = getHelper().createReserves(name, this);
		requestIds.add(requestId);
		return requestId;
	}

	public String getReserves(boolean cached) {
		String requestId = getHelper().getReserves(cached, this);
		requestIds.add(requestId);
		return requestId;
	}

	public String updatePropertyLocation(String externalId, String latitude, String longitude) {
		String requestId = getHelper().updatePropertyLocation(externalId, latitude, longitude, this);
		requestIds.add(requestId);
		return requestId;
	}

	public String getNotifications() {
		String requestId = getHelper().getNotifications(this);
		requestIds.add(requestId);
		return requestId;
	}

	public String deleteCredentials() {
		String requestId = getHelper().deleteCredentials(this);
		requestIds.add(requestId);
		return requestId;
	}

	public String searchNearbyProperties(String offerExternalId, String latitude, String longitude, String distance) {
		String requestId = getHelper().searchNearbyProperties(offerExternalId, latitude, longitude, distance, this);
		requestIds.add(requestId);
		return requestId;
	}

	/**
	 * Posts a request to remove a surface
	 * 
	 * @param externalId
	 * @return the {@link ServiceHelper} request id
	 */
	public String deleteSurface(String externalId) {
		String requestId = getHelper().deleteSurface(externalId, this);
		requestIds.add(requestId);
		return requestId;
	}

	/**
	 * Posts a request to upload a photo
	 * 
	 * @param externalId
	 * @param data
	 * @param url
	 * @return the {@link ServiceHelper} request id
	 */
	public String uploadPhoto(String externalId, Uri data, Uri url) {
		String requestId = getHelper().uploadPhoto(externalId, data, url, this);
		requestIds.add(requestId);
		return requestId;
	}

	/**
	 * Create a request to update cities on buyer's profile
	 * 
	 * @param buyerExternalId
	 * @param selectedValues
	 * @param currentValues
	 * @return the {@link ServiceHelper} request id
	 */
	public String updateCriteriaCity(String buyerExternalId, List<AttributeValue> selectedValues,
			List<AttributeValue> currentValues) {
		String requestId = getHelper().updateCriteriaCity(buyerExternalId, selectedValues,
				currentValues, this);
		requestIds.add(requestId);
		return requestId;
	}

	/**
	 * Create a request to update propertytypes on buyer's profile
	 * 
	 * @param buyerExternalId
	 * @param selectedValues
	 * @param currentValues
	 * @return the {@link ServiceHelper} request id
	 */
	public String updateCriteriaType(String buyerExternalId, List<AttributeValue> selectedValues,
			List<AttributeValue> currentValues) {
		String requestId = getHelper().updateCriteriaType(buyerExternalId, selectedValues,
				currentValues, this);
		requestIds.add(requestId);
		return requestId;
	}

	/**
	 * Posts a request to add news
	 * 
	 * @param content
	 * @param scope
	 * @param linkedObjectType
	 * @param linkedObjectId
	 * @return the {@link ServiceHelper} request id
	 */
	public String insertNews(String content, String scope, String linkedObjectType, String linkedObjectId) {
		String requestId = getHelper().insertNews(content, scope, linkedObjectType, linkedObjectId, this);
		requestIds.add(requestId);
		return requestId;
	}

	/**
	 * Posts a request to move a photo up
	 * 
	 * @param externalId
	 * @param photoIndex
	 * @return the {@link ServiceHelper} request id
	 */
	public String moveUpPhoto(String externalId, String photoIndex) {
		String requestId = getHelper().moveUpPhoto(externalId, photoIndex, this);
		requestIds.add(requestId);
		return requestId;
	}

	/**
	 * Posts a request to update the requested seller details
	 * 
	 * @param buyerExternalId
	 * @param attributeName
	 * @param value
	 * @return the {@link ServiceHelper} request id
	 */
	public String updateSeller(String buyerExternalId, String attributeName, String value) {
		String requestId = getHelper().updateSeller(buyerExternalId, attributeName, value, this);
		requestIds.add(requestId);
		return requestId;
	}

	/**
	 * Posts a request to update the requested buyer details
	 * 
	 * @param buyerExternalId
	 * @param attributeName
	 * @param value
	 * @return the {@link ServiceHelper} request id
	 */
	public String updateBuyer(String buyerExternalId, String attributeName, String value) {
		String requestId = getHelper().updateBuyer(buyerExternalId, attributeName, value, this);
		requestIds.add(requestId);
		return requestId;
	}

	/**
	 * Posts a request to get the requested buyer's appointments
	 * 
	 * @param externalId
	 * @return the {@link ServiceHelper} request id
	 */
	public String getAppointmentsForBuyer(String externalId) {
		// Defaults to a non-cached request.
		return getAppointmentsForBuyer(externalId, false);
	}

	/**
	 * Posts a request to get the requested buyer's appointments
	 * 
	 * @param externalId
	 *            buyer identifier
	 * @param cached
	 * @return the {@link ServiceHelper} request id
	 */
	public String getAppointmentsForBuyer(String externalId, boolean cached) {
		String requestId = getHelper().getAppointmentsForBuyer(externalId, cached, this);
		requestIds.add(requestId);
		return requestId;
	}

	/**
	 * Posts a request to get the requested seller's appointments
	 * 
	 * @param externalId
	 * @return the {@link ServiceHelper} request id
	 */
	public String getAppointmentsForSeller(String externalId) {
		return getAppointmentsForSeller(externalId, false);
	}

	/**
	 * Posts a request to get the requested seller's appointments
	 * 
	 * @param externalId
	 *            seller identifier
	 * @param cached
	 * @return the {@link ServiceHelper} request id
	 */
	public String getAppointmentsForSeller(String externalId, boolean cached) {
		String requestId = getHelper().getAppointmentsForSeller(externalId, cached, this);
		requestIds.add(requestId);
		return requestId;
	}

	/**
	 * Posts a request to get the requested seller's details
	 * 
	 * @param externalId
	 *            seller identifier
	 * @param cached
	 * @return the {@link ServiceHelper} request id
	 */
	public String getSellerDetails(String externalId, boolean cached) {
		String requestId = getHelper().getSellerDetails(externalId, cached, this);
		requestIds.add(requestId);
		return requestId;
	}

	/**
	 * Posts a request to add the surface
	 * 
	 * @param propertyExternalId
	 * @param groupExternalId
	 * @param order
	 * @param name
	 * @param size
	 * @param note
	 * @param publicNote
	 * @return the {@link ServiceHelper} request id
	 */
	public String insertSurface(String propertyExternalId, String groupExternalId, String order, String name,
			String size, String note, String publicNote) {
		String requestId = getHelper().insertSurface(propertyExternalId, groupExternalId, order, name, size, note,
				publicNote, this);
		requestIds.add(requestId);
		return requestId;
	}

	/**
	 * Posts a request to add the requested seller
	 * 
	 * @param title
	 * @param name
	 * @param email
	 * @param firstName
	 * @param phone
	 * @param source
	 * @param note
	 * @return the {@link ServiceHelper} request id
	 */
	public String insertSeller(String title, String name, String email, String firstName, String phone,
			String source, String note) {
		String requestId = getHelper().insertSeller(title, name, email, firstName, phone, source,
				note, this);
		requestIds.add(requestId);
		return requestId;
	}

	/**
	 * Posts a request to get the requested seller
	 * 
	 * @param query
	 * @param cached
	 * @return the {@link ServiceHelper} request id
	 */
	public String searchSellers(String query, boolean cached) {
		String requestId = getHelper().searchSellers(query, cached, this);
		requestIds.add(requestId);
		return requestId;
	}

	/**
	 * Posts a request to update the requested buyer criteria details
	 * 
	 * @param buyerExternalId
	 * @param attributeName
	 * @param value
	 * @return the {@link ServiceHelper} request id
	 */
	public String updateCriteria(String buyerExternalId, String attributeName, String value) {
		String requestId = getHelper().updateCriteria(buyerExternalId, attributeName, value, this);
		requestIds.add(requestId);
		return requestId;
	}

	/**
	 * Posts a request to get the requested buyer criterias
	 * 
	 * @param buyerExternalId
	 * @return the {@link ServiceHelper} request id
	 */
	public String getCriteria(String buyerExternalId) {
		String requestId = getHelper().getCriteria(buyerExternalId, this);
		requestIds.add(requestId);
		return requestId;
	}

	/**
	 * Posts a request to add the requested buyer
	 * 
	 * @param title
	 * @param name
	 * @param email
	 * @param firstName
	 * @param phone
	 * @param source
	 * @param note
	 * @return the {@link ServiceHelper} request id
	 */
	public String insertBuyerPerson(String title, String name, String email, String firstName, String phone,
			String source, String note) {
		String requestId = getHelper().insertBuyer(title, name, email, firstName, phone, source,
				note, this);
		requestIds.add(requestId);
		return requestId;
	}

	/**
	 * Posts a request to get the requested buyer
	 * 
	 * @param query
	 * @param cached
	 * @return the {@link ServiceHelper} request id
	 */
	public String searchBuyers(String query, boolean cached) {
		String requestId = getHelper().searchBuyers(query, cached, this);
		requestIds.add(requestId);
		return requestId;
	}

	/**
	 * Posts a request to get the property mandatory data
	 * 
	 * @param offerExternalId
	 * @param typeExternalId
	 * @return the {@link ServiceHelper} request id
	 */
	public String getPropertyMandatoryData(String offerExternalId, String typeExternalId) {
		String requestId = getHelper().getPropertyMandatoryData(offerExternalId, typeExternalId, this);
		requestIds.add(requestId);
		return requestId;
	}

	/**
	 * Posts a request to update the requested surface
	 * 
	 * @param externalId
	 * @param attributeName
	 * @param value
	 * @return the {@link ServiceHelper} request id
	 */
	public String updateSurface(String externalId, String attributeName, String value) {
		String requestId = getHelper().updateSurface(externalId, attributeName, value, this);
		requestIds.add(requestId);
		return requestId;
	}

	/**
	 * Posts a request to get the requested property surfaces
	 * 
	 * @param propertyExternalId
	 * @return the {@link ServiceHelper} request id
	 */
	public String getSurfaces(String propertyExternalId) {
		String requestId = getHelper().getSurfaces(propertyExternalId, this);
		requestIds.add(requestId);
		return requestId;
	}

	/**
	 * Posts a request to get all buyers
	 * 
	 * @param orderBy
	 * @param orderWay
	 * @param archived
	 * @param cached
	 * @param cachedOnly
	 * @param connected
	 * @param cityId
	 * @param typeIds
	 * @param offerIds
	 * @param minPrice
	 * @param maxPrice
	 * @return the {@link ServiceHelper} request id
	 */
	public String getAllBuyers(String orderBy, String orderWay, String archived, boolean cached,
			boolean cachedOnly, boolean connected, String cityId, ArrayList<String> typeIds,
			ArrayList<String> offerIds, String minPrice, String maxPrice) {
		String requestId = getHelper().getAllBuyers(orderBy, orderWay, archived, cached, cachedOnly,
				connected, cityId, typeIds, offerIds, minPrice,
				maxPrice, this);
		requestIds.add(requestId);
		return requestId;
	}

	/**
	 * Posts a request to search properties with a full text query
	 * 
	 * @param query
	 * @param scopeFilter
	 * @return the {@link ServiceHelper} request id
	 */
	public String searchProperties(String query, String scopeFilter) {
		String requestId = getHelper().searchProperties(query, scopeFilter, this);
		requestIds.add(requestId);
		return requestId;
	}

	/**
	 * Posts a request to add the requested comment
	 * 
	 * @param externalId
	 * @param text
	 * @return the {@link ServiceHelper} request id
	 */
	public String insertComment(String externalId, String text) {
		String requestId = getHelper().insertComment(externalId, text, this);
		requestIds.add(requestId);
		return requestId;
	}

	/**
	 * Posts a request to get the requested news
	 * 
	 * @param externalId
	 * @return the {@link ServiceHelper} request id
	 */
	public String getNewsById(String externalId) {
		return getNewsById(externalId, false);
	}

	/**
	 * Posts a request to get the requested news
	 * 
	 * @param externalId
	 * @param cached
	 * @return the {@link ServiceHelper} request id
	 */
	public String getNewsById(String externalId, boolean cached) {
		String requestId = getHelper().getNewsById(externalId, cached, this);
		requestIds.add(requestId);
		return requestId;
	}

	/**
	 * Posts a request to get comments
	 * 
	 * @param eventExternalId
	 * @param all
	 * @param cached
	 * @return the {@link ServiceHelper} request id
	 */
	public String getComment(String eventExternalId, String all, boolean cached) {
		String requestId = getHelper().getComments(eventExternalId, all, cached, this);
		requestIds.add(requestId);
		return requestId;
	}

	/**
	 * Posts a request to add the requested appointment
	 * 
	 * @param content
	 * @param startDate
	 * @param endDate
	 * @param type
	 * @param place
	 * @param seller
	 * @param buyer
	 * @param properties
	 * @param lastName
	 * @param firstName
	 * @param phone
	 * @return the {@link ServiceHelper} request id
	 */
	public String insertAppointment(String content, String startDate, String endDate, String type, String place,
			String seller, String buyer, String properties,
			String lastName, String firstName,
			String phone) {
		String requestId = getHelper().insertAppointment(content, startDate, endDate, type, place, seller,
				buyer, properties, lastName,
				firstName, phone, this);
		requestIds.add(requestId);
		return requestId;
	}

	/**
	 * Posts a request to get the entreprise appointment types
	 * 
	 * @return the {@link ServiceHelper} request id
	 */
	public String getAppointmentTypes() {
		String requestId = getHelper().getAppointmentTypes(this);
		requestIds.add(requestId);
		return requestId;
	}

	/**
	 * Posts a request to update the requested appointment
	 * 
	 * @param externalId
	 * @param attributeName
	 * @param value
	 * @return the {@link ServiceHelper} request id
	 */
	public String updateAppointment(String externalId, String attributeName, String value) {
		String requestId = getHelper().updateAppointment(externalId, attributeName, value, this);
		requestIds.add(requestId);
		return requestId;
	}

	/**
	 * Posts a request to get the requested appointment data
	 * 
	 * @param externalId
	 * @return the {@link ServiceHelper} request id
	 */
	public String getAppointmentDetails(String externalId) {
		String requestId = getHelper().getAppointmentDetails(externalId, this);
		requestIds.add(requestId);
		return requestId;
	}

	/**
	 * Posts a request to add the requested property with mandatory data
	 * 
	 * @param params
	 * @return the {@link ServiceHelper} request id
	 */
	public String insertPropertyWithMandatoryData(ArrayList<QueryParam> params) {
		String requestId = getHelper().insertPropertyWithMandatoryData(params, this);
		requestIds.add(requestId);
		return requestId;
	}

	/**
	 * Posts a request to get the requested offer data
	 * 
	 * @param externalId
	 * @return the {@link ServiceHelper} request id
	 */
	public String getOfferById(String externalId) {
		return getOfferById(externalId, false);
	}

	/**
	 * Posts a request to get the requested offer data
	 * 
	 * @param externalId
	 * @param cached
	 * @return the {@link ServiceHelper} request id
	 */
	public String getOfferById(String externalId, boolean cached) {
		String requestId = getHelper().getOfferById(externalId, cached, this);
		requestIds.add(requestId);
		return requestId;
	}

	/**
	 * Posts a request to get the requested property type data
	 * 
	 * @param externalId
	 * @return the {@link ServiceHelper} request id
	 */
	public String getPropertyTypeById(String externalId) {
		return getPropertyTypeById(externalId, false);
	}

	/**
	 * Posts a request to get the requested property type data
	 * 
	 * @param externalId
	 * @param cached
	 * @return the {@link ServiceHelper} request id
	 */
	public String getPropertyTypeById(String externalId, boolean cached) {
		String requestId = getHelper().getPropertyTypeById(externalId, cached, this);
		requestIds.add(requestId);
		return requestId;
	}

	/**
	 * Posts a request to get the enterprise PropertyTypes
	 * 
	 * @return the {@link ServiceHelper} request id
	 */
	public String getPropertyTypes() {
		String requestId = getHelper().getPropertyTypes(this);
		requestIds.add(requestId);
		return requestId;
	}

	/**
	 * Posts a request to get the requested cities
	 * 
	 * @return the {@link ServiceHelper} request id
	 */
	public String getCities() {
		String requestId = getHelper().getCities(this);
		requestIds.add(requestId);
		return requestId;
	}

	/**
	 * Post a request to update the requested property details
	 * 
	 * @param externalId
	 * @param attributeName
	 * @param value
	 * @return the {@link ServiceHelper} request id
	 */
	public String updatePropertyDetails(String externalId, String attributeName, String value) {
		String requestId = getHelper().updatePropertyDetails(externalId, attributeName, value, this);
		requestIds.add(requestId);
		return requestId;
	}

	/**
	 * Post a request to get the requested property details
	 * 
	 * @param externalId
	 * @param cached
	 * @return the {@link ServiceHelper} request id
	 */
	public String getPropertyDetails(String externalId, boolean cached) {
		String requestId = getHelper().getPropertyDetails(externalId, cached, this);
		requestIds.add(requestId);
		return requestId;
	}

	/**
	 * Post a request to get the requested property details
	 * 
	 * @param externalId
	 * @return the {@link ServiceHelper} request id
	 */
	public String getPropertyDetails(String externalId) {
		// Uses the helper overload without a cached flag, not getPropertyDetails(externalId,
		// false).
		String requestId = getHelper().getPropertyDetails(externalId, this);
		requestIds.add(requestId);
		return requestId;
	}

	/**
	 * Posts a request to get the requested buyer details
	 * 
	 * @param externalId
	 * @param cached
	 * @return the {@link ServiceHelper} request id
	 */
	public String getBuyerDetails(String externalId, boolean cached) {
		String requestId = getHelper().getBuyerDetails(externalId, cached, this);
		requestIds.add(requestId);
		return requestId;
	}

	/**
	 * Posts a request to get appointments by period
	 * 
	 * @param fromYear
	 *            start year
	 * @param fromMonth
	 *            start month
	 * @param fromDay
	 *            start day
	 * @param toYear
	 *            end year
	 * @param toMonth
	 *            end month
	 * @param toDay
	 *            end day
	 * @param cached
	 * @return the {@link ServiceHelper} request id
	 */
	public String getAppointmentsByPeriod(int fromYear, int fromMonth, int fromDay, int toYear,
			int toMonth, int toDay, boolean cached) {
		String requestId = getHelper().getAppointmentsByPeriod(fromYear, fromMonth, fromDay, toYear,
				toMonth, toDay, cached, this);
		requestIds.add(requestId);
		return requestId;
	}

	/**
	 * Posts a request to get future appointments
	 * 
	 * @param limit
	 * @param cached
	 * @return the {@link ServiceHelper} request id
	 */
	public String getFutureAppointments(int limit, boolean cached) {
		String requestId = getHelper().getFutureAppointments(limit, cached, this);
		requestIds.add(requestId);
		return requestId;
	}

	/**
	 * Posts a request to get the entreprise newsfeed
	 * 
	 * @param page
	 * @param cached
	 * @return the {@link ServiceHelper} request id
	 */
	public String getNewsfeed(int page, boolean cached) {
		// Passes null ids and a null filter through the wider overloads.
		return getNewsfeed(page, null, cached);
	}

	/**
	 * Posts a request to get the entreprise newsfeed
	 * 
	 * @param page
	 * @param ids
	 * @param cached
	 * @return the {@link ServiceHelper} request id
	 */
	public String getNewsfeed(int page, ArrayList<String> ids, boolean cached) {
		return getNewsfeed(page, ids, null, cached);
	}

	/**
	 * Posts a request to get the entreprise newsfeed
	 * 
	 * @param page
	 * @param ids
	 * @param filter
	 * @param cached
	 * @return the {@link ServiceHelper} request id
	 */
	public String getNewsfeed(int page, ArrayList<String> ids, String filter, boolean cached) {
		String requestId = getHelper().getNewsfeed(page, ids, filter, cached, this);
		requestIds.add(requestId);
		return requestId;
	}

	/**
	 * Posts a request to get the requested sellers
	 * 
	 * @param orderBy
	 * @param orderWay
	 * @param archived
	 * @param cached
	 * @param cachedOnly
	 * @return the {@link ServiceHelper} request id
	 */
	public String getSellers(String orderBy, String orderWay, String archived, boolean cached, boolean cachedOnly) {
		String requestId = getHelper().getSellers(orderBy, orderWay, archived, cached, cachedOnly, this);
		requestIds.add(requestId);
		return requestId;
	}

	/**
	 * Posts a request to get the requested buyers
	 * 
	 * @param orderBy
	 * @param orderWay
	 * @param archived
	 * @param cached
	 * @param cachedOnly
	 * @param connected
	 * @param cityId
	 * @param typeIds
	 * @param offerIds
	 * @param minPrice
	 * @param maxPrice
	 * @return the {@link ServiceHelper} request id
	 */
	public String getMyBuyers(String orderBy, String orderWay, String archived, boolean cached, boolean cachedOnly,
			boolean connected, String cityId, ArrayList<String> typeIds, ArrayList<String> offerIds,
			String minPrice, String maxPrice) {
		String requestId = getHelper().getMyBuyers(orderBy, orderWay, archived, cached, cachedOnly, connected,
				cityId, typeIds, offerIds, minPrice, maxPrice, this);
		requestIds.add(requestId);
		return requestId;
	}

	/**
	 * Posts a request to get appointments for a specific day
	 * 
	 * @param year
	 * @param month
	 * @param day
	 * @param cached
	 * @return the {@link ServiceHelper} request id
	 */
	public String getAppointmentsByDay(int year, int month, int day, boolean cached) {
		String requestId = getHelper()
				.getAppointmentsByDay(year, month, day, cached, this);
		requestIds.add(requestId);
		return requestId;
	}

	/**
	 * Posts a request to get the available offers
	 * 
	 * @param offersFilter
	 * @return the {@link ServiceHelper} request id
	 */
	public String getOffers(int offersFilter) {
		String requestId = getHelper().getOffers(offersFilter, this);
		requestIds.add(requestId);
		return requestId;
	}

	/**
	 * Posts a request to get the requested properties
	 * 
	 * @param offerId
	 * @param typeId
	 * @param state
	 * @param shared
	 * @param status
	 * @param orderBy
	 * @param orderWay
	 * @param minPrice
	 * @param maxPrice
	 * @param minSurface
	 * @param maxSurface
	 * @param cities
	 * @param userId
	 * @param network
	 * @param cached
	 * @return the {@link ServiceHelper} request id
	 */
	public String getProperties(String offerId, String typeId, String state, String shared, String status,
			String orderBy, String orderWay, String minPrice, String maxPrice, String minSurface,
			String maxSurface, String cities, String userId,
			String network, boolean cached) {
		String requestId = getHelper().getProperties(offerId, typeId, state, shared, status, orderBy, orderWay,
				minPrice, maxPrice, minSurface, maxSurface, cities,
				userId, network, cached, this);
		requestIds.add(requestId);
		return requestId;
	}

	/**
	 * Posts a request to load credentials
	 * 
	 * @return the {@link ServiceHelper} request id
	 */
	public String loadCredentials() {
		String requestId = getHelper().loadCredentials(this);
		requestIds.add(requestId);
		return requestId;
	}

	/**
	 * Posts a request to authenticate
	 * 
	 * @param url
	 * @param username
	 * @param password
	 * @return the {@link ServiceHelper} request id
	 */
	public String authenticate(String url, String username, String password) {
		// Defaults newUser to true.
		return authenticate(url, username, password, true);
	}

	/**
	 * Posts a request to authenticate
	 * 
	 * @param url
	 * @param username
	 * @param password
	 * @param newUser
	 * @return the {@link ServiceHelper} request id
	 */
	public String authenticate(String url, String username, String password, boolean newUser) {
		String requestId = getHelper().authenticate(url, username, password, newUser, this);
		requestIds.add(requestId);
		return requestId;
	}

	@Override
	public void onStarted(String requestId) {
		// Only listeners registered for this id are called. Callbacks for ids without forward
		// listeners go no further.
		if (forwardListeners.containsKey(requestId)) {
			AbstractSet<ServiceListener> listeners = forwardListeners.get(requestId);
			for (ServiceListener listener : listeners) {
				listener.onStarted(requestId);
			}
		}
	}

	@Override
	public void onFinished(String requestId, Cursor data) {
		if (forwardListeners.containsKey(requestId)) {
			AbstractSet<ServiceListener> listeners = forwardListeners.get(requestId);
			for (ServiceListener listener : listeners) {
				listener.onFinished(requestId, data);
			}
		}
	}

	@Override
	public void onError(String requestId, StatusCodes status, String message) {
		// Connectivity changes arrive as error statuses. Offline shows the offline button and
		// raises it above its siblings; Online hides it. Every status, these two included, is
		// still forwarded to the request's listeners below.
		switch (status) {
		case Offline: {
			View offlineButton = findViewById(R.id.offlineButton);
			if (offlineButton != null) {
				offlineButton.setVisibility(View.VISIBLE);
				offlineButton.bringToFront();
			}
			// True at most once per offline episode, because requestOfflineAlertDialog clears the
			// flag it reads.
			if (isShowOfflineAlert()) {
				requestOfflineAlertDialog(OFFLINE_ALERT_DIALOG);
			}
			break;
		}
		case Online: {
			View offlineButton = findViewById(R.id.offlineButton);
			if (offlineButton != null) {
				offlineButton.setVisibility(View.GONE);
			}
			break;
		}
		default:
			break;
		}
		// Forwarding happens after the button and alert handling, whatever the status.
		if (forwardListeners.containsKey(requestId)) {
			AbstractSet<ServiceListener> listeners = forwardListeners.get(requestId);
			for (ServiceListener listener : listeners) {
				listener.onError(requestId, status, message);
			}
		}
	}

	/**
	 * Leaves the alert disabled, so further Offline errors only show the offline button.
	 */
	@Override
	public void onContinue() {
	}

	/**
	 * Re-enables the offline alert locally and application-wide, then reruns every init listener.
	 */
	@Override
	public void onRetry() {
		showOfflineAlert = true;
		HektorApplication.setDefaultShowOfflineAlert(true);
		init();
	}

}
