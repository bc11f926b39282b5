/*
 * Lists upcoming appointments as bubble views in a scroll container. The hosting DataAwareActivity
 * is asked for the first limit of them, and the container is rebuilt each time a matching result
 * arrives. A request is made when the view is created, on each AppointmentUpdate from the
 * application bus (registered only while resumed), and from onScroll when the end is reached and
 * the last result filled the limit, which then grows by step. The current request id lets the
 * forward listener be removed on pause and added again on resume. Tapping a bubble opens
 * AppointmentDetailsActivity for that single appointment.
 */
package fr.daldafen.hektor.fragments;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.squareup.otto.Subscribe;

import fr.daldafen.hektor.AppointmentDetailsActivity;
import fr.daldafen.hektor.R;
import fr.daldafen.hektor.app.HektorApplication;
import fr.daldafen.hektor.base.DataAwareActivity;
import fr.daldafen.hektor.base.utils.CustomizationUtils;
import fr.daldafen.hektor.base.utils.InitListener;
import fr.daldafen.hektor.fragments.utils.FutureAppointmentsListListener;
import fr.daldafen.hektor.fragments.utils.NotebookUtils;
import fr.daldafen.hektor.models.events.AppointmentUpdate;
import fr.daldafen.hektor.service.helper.ServiceListener;
import fr.daldafen.hektor.utils.DateUtils;
import fr.daldafen.hektor.views.AppointmentBubbleView;
import fr.daldafen.services.utils.http.StatusCodes;

import java.util.ArrayList;

import org.joda.time.DateTime;

/**A simple appointments list fragment.*/
public class SimpleFutureAppointmentListFragment extends Fragment implements
	ServiceListener, InitListener, Comparable<SimpleFutureAppointmentListFragment>,
	AbsListView.OnScrollListener, View.OnClickListener {

	/**
	 * Bundle key for limit, so a recreated fragment asks for as many rows as before.
	 */
	private static final String LIMIT = "limit";
	private FutureAppointmentsListListener listener;
	/**
	 * Id of the newest request; results carrying any other id are ignored in onFinished.
	 */
	protected String appointmentsRequestId = null;
	/**
	 * Grows by step on each page request: 200, then 400, then 600.
	 */
	protected int limit = 200;
	protected int step = 200;
	/**
	 * True when the last result had at least limit rows, taken to mean more may exist.
	 */
	private boolean hasMoreData = false;
	/**
	 * Set in onScroll before a page request and cleared when the current request finishes.
	 */
	private Boolean isLoading = false;
	
	protected int getLayoutId() {
		return R.layout.appointments_list;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			if (savedInstanceState.containsKey(LIMIT)) {
				limit = savedInstanceState.getInt(LIMIT);
			}
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(LIMIT, limit);
	}
	
	/**
	 * Reloads the whole list with the current limit on any update; delivered only between onResume
	 * and onPause.
	 */
	@Subscribe
	public void onReceiveUpdate(AppointmentUpdate update) {
		onInit();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		FragmentActivity activity = getActivity();
		if (appointmentsRequestId != null && activity instanceof DataAwareActivity) {
			DataAwareActivity dataContext = (DataAwareActivity) activity;
			dataContext.removeForwardListener(appointmentsRequestId, this);
		}
		HektorApplication.getBus().unregister(this);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		FragmentActivity activity = getActivity();
		// Null before the first request, in which case only the bus is registered.
		if (appointmentsRequestId != null && activity instanceof DataAwareActivity) {
			DataAwareActivity dataContext = (DataAwareActivity) activity;
			dataContext.addForwardListener(appointmentsRequestId, this);
		}
		HektorApplication.getBus().register(this);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(getLayoutId(), container, false);
		ViewGroup appointmentsContainer = (ViewGroup) v.findViewById(R.id.appointments);
		int padding = (int) getResources().getDimension(R.dimen.platform_padding);
		appointmentsContainer.setPadding(padding, padding, padding, padding);
		return v;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		processDate();
	}
	
	public FutureAppointmentsListListener getListener() {
		return listener;
	}
	
	public void setListener(FutureAppointmentsListListener listener) {
		this.listener = listener;
	}
	
	/**
	 * Tells the listener before the load starts, so onListLoaded marks a ready view, not arrived
	 * data.
	 */
	private void processDate() {
		if (getListener() != null) {
			getListener().onListLoaded();
		}
		onInit();
	}
	
	/**Methods of the InitListener interface*/
	
	@Override
	public void onInit() {
		FragmentActivity activity = getActivity();
		if (activity instanceof DataAwareActivity){
			DataAwareActivity dataContext = (DataAwareActivity) activity;
			// Replaces the stored id, so results of any earlier request are ignored from now on.
			appointmentsRequestId = dataContext.getFutureAppointments(limit, true);
			dataContext.addForwardListener(appointmentsRequestId, this);
		}
	}
	
	/**Methods of the ServiceListener interface*/
	
	@Override
	public void onStarted(String requestId) {
		View v = getView();
		if (v != null) {
			// The layout must contain both progress and scroller; they are used without null
			// checks.
			View progress = v.findViewById(R.id.progress);
			View scroller = v.findViewById(R.id.scroller);
			progress.setVisibility(View.VISIBLE);
			scroller.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onFinished(String requestId, Cursor data) {
		if (requestId != null && requestId.equals(appointmentsRequestId)){
			isLoading = false;
			// With limit 200, a result of 200 rows sets this true; 150 rows sets it false and
			// scrolling stops asking.
			hasMoreData = data != null && data.getCount() >= limit;
			View v = getView();
			if (v != null) {
				View progress = v.findViewById(R.id.progress);
				View scroller = v.findViewById(R.id.scroller);
				ViewGroup appointmentsContainer = (ViewGroup) v.findViewById(R.id.appointments);
				// Every row from the previous result is dropped before the new rows are added.
				appointmentsContainer.removeAllViews();
				if (data != null && data.getCount() > 0){
					data.moveToFirst();
					while (!data.isAfterLast()){
						View appointment = NotebookUtils.createAppointmentBubble(appointmentsContainer, data, true);
						appointment.setOnClickListener(this);
						appointmentsContainer.addView(appointment);
						data.moveToNext();
					}
				} else {
					// A null or empty cursor shows the empty-state layout, styled by
					// CustomizationUtils.
					getActivity().getLayoutInflater().inflate(R.layout.appointments_empty, appointmentsContainer);
					CustomizationUtils.setDynamicStyles(appointmentsContainer);
				}
				progress.setVisibility(View.GONE);
				scroller.setVisibility(View.VISIBLE);
			}
		}
	}
	
	protected DateTime addDayHeaderLabel(ViewGroup appointmentsContainer, LayoutInflater inflater, 
			DateTime currentDate) {
		// Adds one header label with the formatted date and returns the same date unchanged.
		DateTime nextDate = currentDate;
		String dateString = DateUtils.formatDate(nextDate);
		TextView label = (TextView) inflater.inflate(R.layout.header_label, appointmentsContainer, 
				false);
		label.setText(dateString);
		appointmentsContainer.addView(label);
		return nextDate;
	}
	
	/**
	 * Errors are ignored; the views keep the state onStarted gave them.
	 */
	@Override
	public void onError(String requestId, StatusCodes statusCode, String message) {
	}
	
	/**Methods of the Comparable interface*/
	
	@Override
	public int compareTo(SimpleFutureAppointmentListFragment another) {
		// Gives 0 only when equals holds; every other comparison gives 1.
		int result = 1;
		if (equals(another)){
			result = 0;
		}
		return result;
	}

	/**Methods of the OnScrollListener interface*/
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		boolean endReached = false;
		// With first item 190, 10 visible and 200 in total, 200 >= 200 marks the end.
		if (firstVisibleItem + visibleItemCount >= totalItemCount) {
			endReached = true;
		}
		synchronized(isLoading) {
			// Asks only at the end, when the last page was full and no request is outstanding.
			if (endReached && hasMoreData && !isLoading) {
				isLoading = true;
				FragmentActivity activity = getActivity();
				if (activity instanceof DataAwareActivity){
					limit = limit + step;
					DataAwareActivity dataContext = (DataAwareActivity) activity;
					// Requests the whole larger range again, not just the next step; onFinished
					// redraws every row.
					appointmentsRequestId = dataContext.getFutureAppointments(limit, true);
					dataContext.addForwardListener(appointmentsRequestId, this);
				}
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		//not implemented
	}
	
	/**Methods of the OnClickListener interface*/
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
			default:
				// Only bubble views react; their view id is not used.
				if (v instanceof AppointmentBubbleView) {
					AppointmentBubbleView appointmentBubble = (AppointmentBubbleView) v;
					Intent intent = new Intent(getActivity(), AppointmentDetailsActivity.class);
					String id_external = (String) appointmentBubble.getParams().getString("external_id");
					ArrayList<String> ids = new ArrayList<String>();
					// A one-element id list with position 0 makes the details screen show just
					// this appointment.
					ids.add(id_external);
					intent.putStringArrayListExtra("ids", ids);
					intent.putExtra("selected_position", 0);
					getActivity().startActivity(intent);
				}
				break;
		}
	}
}
