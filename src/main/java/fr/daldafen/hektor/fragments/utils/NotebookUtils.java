/*
 * Lays out a day timetable inside a RelativeLayout, where vertical distance is proportional to
 * time: one notebook_row_height per hour, counted from the 6 am start of the working day. The row
 * factories shift a day start by six hours and centre the inflated row on the resulting offset.
 * The bubble factories inflate an appointment view and load it from the cursor; the offsetted
 * variants also place and stretch it from its start and end dates. calculateTopOffset and
 * calculateHeight are the shared conversions from time to pixels.
 */
package fr.daldafen.hektor.fragments.utils;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import fr.daldafen.hektor.R;
import fr.daldafen.hektor.utils.DateUtils;
import fr.daldafen.hektor.views.AppointmentBubbleView;

import org.joda.time.DateTime;
import org.joda.time.Minutes;

public class NotebookUtils {

	private static final int START_WORKING_HOUR = 6; // 6 am
	private static final int END_WORKING_HOUR = 20; // 8 pm
	private static final int MINUTES_IN_HOUR = 60;
	
	public static boolean isWorking(int hourOfDay) {
		// Both ends are inclusive, so hours 6 through 20 count as working hours and 21 does not.
		return (START_WORKING_HOUR <= hourOfDay && END_WORKING_HOUR >= hourOfDay);
	}
	
	public static View createNotebookRow(RelativeLayout parent,
			DateTime currentDate) {
		Context context = parent.getContext();
		LayoutInflater inflater = LayoutInflater.from(context);

		View row = inflater.inflate(R.layout.appointments_notebook_row, parent,
				false);

		// calculateTopOffset removes these six hours again, so the offset comes from currentDate's
		// own clock time: midnight gives 0 and 02:30 gives 2.5 rows.
		DateTime dateWithHour = currentDate.plusHours(START_WORKING_HOUR);
		int topOffset = calculateTopOffset(context, dateWithHour);

		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) row
				.getLayoutParams();
		int height = layoutParams.height;
		// Subtracting half the row height centres the row on its time line instead of hanging it
		// below; for example, offset 120 and height 40 give a top margin of 100.
		layoutParams.topMargin = topOffset - height / 2;

		return row;
	}
	
	public static View createHourRow(RelativeLayout parent,
			DateTime currentDate) {
		Context context = parent.getContext();
		LayoutInflater inflater = LayoutInflater.from(context);

		View row = inflater.inflate(R.layout.appointments_hour_row, parent,
				false);

		DateTime dateWithHour = currentDate.plusHours(START_WORKING_HOUR);
		String hour = DateUtils.formatClassicTime(dateWithHour); 
		TextView hourText = (TextView) row.findViewById(R.id.hour);
		hourText.setText(hour);
		
		int topOffset = calculateTopOffset(context, dateWithHour);

		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) row
				.getLayoutParams();
		int height = layoutParams.height;
		layoutParams.topMargin = topOffset - height / 2;

		return row;
	}
		
	private static int calculateTopOffset(Context context, DateTime date) {

		float rowHeight = context.getResources().getDimension(
				R.dimen.notebook_row_height);
	
		// Offsets are measured from 6 am, so a 09:15 start becomes 3:15 and a progress of 3.25;
		// with a 60 px row height that is a 195 px offset.
		DateTime workingDate = date.minusHours(START_WORKING_HOUR);
		float hour = workingDate.getHourOfDay();
		float minute = workingDate.getMinuteOfHour();
		float progress = hour + (minute / MINUTES_IN_HOUR);
		int offset = (int) (progress * rowHeight);
		return offset;
	}

	private static int calculateHeight(Context context, DateTime startDate,
			DateTime endDate) {
		int height = 0;
		float rowHeight = context.getResources().getDimension(
				R.dimen.notebook_row_height);

		// A zero or negative span yields height 0, which calculateLayoutParams treats as keeping
		// the measured size.
		if (endDate.isAfter(startDate)) {

			Minutes minutes = Minutes.minutesBetween(startDate, endDate);
			int min = minutes.getMinutes();
			float hour = (float) min / (float) MINUTES_IN_HOUR;
			// For example, 90 minutes gives 1.5 hours, so 1.5 times the row height, truncated to
			// whole pixels.
			height = (int) (hour * rowHeight);
		}

		return height;
	}

	public static View createAppointmentBubble(ViewGroup parent, Cursor cursor) {		
		return createAppointmentBubble(parent, cursor, false);
	}
	
	public static View createAppointmentBubble(ViewGroup parent, Cursor cursor, boolean isVerbose) {
		Context context = parent.getContext();		
		return createAppointmentBubble(parent, cursor, isVerbose, context);
	}	

	public static View createOffsettedAppointmentBubble(RelativeLayout parent, Cursor cursor) {
		return createOffsettedAppointmentBubble(parent, cursor, false);
	}
	
	public static View createOffsettedAppointmentBubble(RelativeLayout parent,
			Cursor cursor, boolean isVerbose) {
		Context context = parent.getContext();
		AppointmentBubbleView appointmentBubbleView = createAppointmentBubble(
				parent, cursor, isVerbose, context);
		
		calculateLayoutParams(appointmentBubbleView, context);
		
		return appointmentBubbleView;
	}

	protected static void calculateLayoutParams(
			AppointmentBubbleView appointmentBubbleView, Context context) {
		
		Bundle params = appointmentBubbleView.getParams();
		// The dates come from the Bundle the bubble exposes through getParams, so this runs on a
		// bubble that has already been loaded from its cursor.
		DateTime startDate = (DateTime) params.getSerializable("start_date");
		DateTime endDate = (DateTime) params.getSerializable("end_date");
		int topOffset = calculateTopOffset(context, startDate);
		
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) appointmentBubbleView.getLayoutParams();
		layoutParams.topMargin = topOffset;
		
		int height = calculateHeight(context, startDate, endDate);
		
		// Measuring with UNSPECIFIED specs gives the content's natural height, which is compared
		// below with the time-based height.
		appointmentBubbleView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		int currentHeight = appointmentBubbleView.getMeasuredHeight(); 
		
		// The bubble is only stretched to its duration and never shrunk, so a short appointment
		// still shows all its content.
		if(height > 0 && currentHeight < height) {
			layoutParams.height = height;
		}
	}

	protected static AppointmentBubbleView createAppointmentBubble(ViewGroup parent,
			Cursor cursor, boolean isVerbose, Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);

		AppointmentBubbleView appointmentBubbleView = (AppointmentBubbleView) inflater
				.inflate(R.layout.appointment_bubble_item, parent, false);
		appointmentBubbleView.setVerbose(isVerbose);
		appointmentBubbleView.loadData(cursor);
		return appointmentBubbleView;
	}
	
}
