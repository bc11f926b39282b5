/*
 * Base fragment for a prospect's appointments, listed under day headers. After its view is
 * created, it notifies the listener, asks the subclass to start a background request through the
 * hosting DataAwareActivity, and registers itself for that request's callbacks. onStarted,
 * onFinished and onError then switch between the progress view and the scroller, and onFinished
 * fills the appointments container from the cursor. The external ID is kept in the saved state
 * across recreation, and tapping an item opens the details screen for that single appointment.
 */
package fr.daldafen.hektor.fragments.utils;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import fr.daldafen.hektor.AppointmentDetailsActivity;
import fr.daldafen.hektor.R;
import fr.daldafen.hektor.base.DataAwareActivity;
import fr.daldafen.hektor.base.utils.CustomizationUtils;
import fr.daldafen.hektor.base.utils.InitListener;
import fr.daldafen.hektor.service.helper.ServiceListener;
import fr.daldafen.hektor.utils.DateUtils;
import fr.daldafen.hektor.views.AppointmentListItemView;
import fr.daldafen.services.utils.http.StatusCodes;

import java.util.ArrayList;

import org.joda.time.DateTime;
import org.joda.time.DateTimeComparator;

public abstract class ProspectAppointmentListBaseFragment extends Fragment
		implements ServiceListener, InitListener,
		Comparable<ProspectAppointmentListBaseFragment>, View.OnClickListener {

	/**
	 * Serves both as the saved-state key for the prospect's ID and as the Bundle key holding each
	 * appointment's ID in an item's params.
	 */
	private static final String EXTERNAL_ID = "external_id";

	/**
	 * Stays null until onInit runs; while it is null, onPause and onResume register nothing, and
	 * onFinished and onError ignore every result because no requestId matches.
	 */
	protected String appointmentsRequestId = null;	
	private String externalId;
	private FutureAppointmentsListListener listener;

	public String getExternalId() {
		return externalId;
	}

	public void setExternalId(String externalId) {
		this.externalId = externalId;
	}

	protected int getLayoutId() {
		return R.layout.appointments_list;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// If available, restore the previously supplied parameters
		if (savedInstanceState != null
				&& savedInstanceState.containsKey(EXTERNAL_ID)) {
			setExternalId(savedInstanceState.getString(EXTERNAL_ID));
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(EXTERNAL_ID, getExternalId());
	}

	@Override
	public void onPause() {
		super.onPause();
		FragmentActivity activity = getActivity();

		if (appointmentsRequestId != null && activity instanceof DataAwareActivity) {

			DataAwareActivity context = (DataAwareActivity) activity;
			// Unregistering while paused keeps result callbacks away from the view; onResume
			// registers again for the same request ID.
			context.removeForwardListener(appointmentsRequestId, this);

		}
	}

	@Override
	public void onResume() {
		super.onResume();
		FragmentActivity activity = getActivity();

		if (appointmentsRequestId != null && activity instanceof DataAwareActivity) {

			DataAwareActivity context = (DataAwareActivity) activity;
			context.addForwardListener(appointmentsRequestId, this);

		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View view = inflater.inflate(getLayoutId(), container, false);
		
		return view;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Loading starts here, once the view exists, because the callbacks look up their views
		// through getView().
		processDate();
	}
	
	/**
	 * @return the listener
	 */
	public FutureAppointmentsListListener getListener() {
		return listener;
	}

	/**
	 * @param listener
	 *            the listener to set
	 */
	public void setListener(FutureAppointmentsListListener listener) {
		this.listener = listener;
	}

	private void processDate() {

		if (getListener() != null) {
			// The listener is told the list is loaded before the data request is made, so it is
			// notified even if loading later fails.
			getListener().onListLoaded();
		}
		// request to populate data
		onInit();
	}

	@Override
	public void onInit() {
		FragmentActivity activity = getActivity();

		if (activity instanceof DataAwareActivity) {

			DataAwareActivity context = (DataAwareActivity) activity;

			/*
			 * Get the ID of the request that is currently executing in the
			 * background.
			 */
			appointmentsRequestId = invokeDataLoaderRequest(context,
					getExternalId());

			/*
			 * Register ourselves with the activity our interest on catching the
			 * result of this particular request.
			 */
			context.addForwardListener(appointmentsRequestId, this);

		}

	}

	/**
	 * Subclasses start the concrete request for the given external ID and return its request ID,
	 * the key that callbacks are matched against.
	 */
	protected abstract String invokeDataLoaderRequest(
			DataAwareActivity context, String externalId);
	
	@Override
	public void onStarted(String requestId) {
		// Unlike onFinished, this reacts to any started request, not only the appointments
		// request.
		View view = getView();
		if (view != null) {
			View progress = view.findViewById(R.id.progress);
			View list = view.findViewById(R.id.scroller);

			progress.setVisibility(View.VISIBLE);
			list.setVisibility(View.GONE);

		}
	}

	@Override
	public void onFinished(String requestId, Cursor data) {
		if (requestId != null && requestId.equals(appointmentsRequestId)) {
			View view = getView();

			if (view != null) {
				View progress = view.findViewById(R.id.progress);
				View list = view.findViewById(R.id.scroller);
				ViewGroup container = (ViewGroup) list.findViewById(R.id.appointments);
				// Clearing first means a repeated result replaces the list instead of adding to
				// it.
				container.removeAllViews();

				// Initialize to the minimum
				DateTime date = new DateTime().minusYears(100);
				
				if (data == null || data.getCount() == 0) {
					getActivity().getLayoutInflater().inflate(
							R.layout.appointments_empty, container);
					// The empty-state layout is styled like the items, so its colours follow the
					// current customization.
					CustomizationUtils.setDynamicStyles(container);
				} else {
					DateTimeComparator dateComparator = DateTimeComparator
							.getDateOnlyInstance();
					LayoutInflater inflater = getActivity().getLayoutInflater();
					data.moveToFirst();
					
					// The current colour is read once and reused for each item's background
					// selector.
					ColorStateList currentColor = CustomizationUtils.getCurrentColor();

					while (!data.isAfterLast()) {
						DateTime appointmentDate = DateUtils.parseDateTime(data
								.getString(data.getColumnIndex("start_date")));

						// Because date starts a century back, the first row always gets a header.
						// After that, a header is added only when the appointment's calendar day
						// is later than the last header's; for example, Mon 10:00, Mon 14:00 and
						// Tue 09:00 give headers for Mon and Tue. One header per day therefore
						// depends on the cursor being ordered by start date.
						int comparison = dateComparator.compare(date,
								appointmentDate);

						if (comparison < 0) {
							date = addDayHeaderLabel(container, inflater,
									appointmentDate);
						}
						AppointmentListItemView appointmentView = new AppointmentListItemView(
								getActivity());
						CustomizationUtils.setDynamicStyles(appointmentView);
						CustomizationUtils.setBackgroundSelectorColor(appointmentView, currentColor);
						appointmentView.loadData(data);
						appointmentView.setClickable(true);
						appointmentView.bringToFront();
						// The fragment itself handles the click, opening the details screen for
						// the tapped item.
						appointmentView.setOnClickListener(this);
						container.addView(appointmentView);

						data.moveToNext();

					}
				}
				progress.setVisibility(View.GONE);
				list.setVisibility(View.VISIBLE);

			}
		}

	}

	protected DateTime addDayHeaderLabel(ViewGroup container,
			LayoutInflater inflater, DateTime appointmentDate) {
		DateTime date = appointmentDate;
		String headerDateAsString = DateUtils.formatDate(date);
		TextView headerView = (TextView) inflater.inflate(
				R.layout.header_label, container, false);
		headerView.setText(headerDateAsString);
		container.addView(headerView);
		// Returning the appointment date lets onFinished remember the day of the latest header.
		return date;
	}
	
	/**
	 * On error, the progress indicator is hidden, the list is shown and the message is displayed.
	 */
	@Override
	public void onError(String requestId, StatusCodes error, String message) {
		// Offline and Online statuses are excluded, so only other failures of this request hide
		// the progress indicator and show a toast, which uses the status name when message is
		// null.
		if (requestId != null && requestId.equals(appointmentsRequestId)
				&& !StatusCodes.Offline.equals(error) && !StatusCodes.Online.equals(error)) {
			View view = getView();
			if (view != null) {
				view.findViewById(R.id.progress).setVisibility(View.GONE);
				view.findViewById(R.id.scroller).setVisibility(View.VISIBLE);
				Toast.makeText(getActivity(), message != null ? message : String.valueOf(error),
						Toast.LENGTH_LONG).show();
			}
		}
	}

	@Override
	public int compareTo(ProspectAppointmentListBaseFragment another) {
		// Returns 0 only when equals holds and 1 otherwise, so compareTo never reports one
		// fragment as ordered before another.
		int compare = 1;
		if (equals(another))
			compare = 0;
		return compare;
	}

	@Override
	public void onClick(View v) {
		
		// Retrieve the ID of the container component
		int id = v.getId();
		
		// Test whether the clicked view is an appointment item
		boolean isContainer = (v instanceof AppointmentListItemView);
				
		// Only react if the above situation is true
		if (isContainer) {
			
			// Let's get a reference to the container
			AppointmentListItemView container = (AppointmentListItemView) v;
			
			// Create the intent to be issued for launching the appointment
			// details activity
			Intent intent = new Intent(getActivity(),
					AppointmentDetailsActivity.class);

			// Extract the external ID of the appointment
			String externalId = container.getParams().getString(EXTERNAL_ID);
			
			// Create the list of IDs of appointments to be passed
			ArrayList<String> ids = new ArrayList<String>();
			// The details activity receives a one-element list, so selected_position 0 always
			// points to the tapped appointment.
			ids.add(externalId);
			
			// Create the necessary parameters
			intent.putStringArrayListExtra("ids", ids);
			intent.putExtra("selected_position",
					0);
									
			// Activate the associated activity
			getActivity().startActivity(intent);											
		}	
	
	}

	

	
}
