/*
 * Shows one appointment as a clickable vertical bubble built from an inflated layout. loadData
 * reads one cursor row by column name and fills three text views with a time range, a type and the
 * content. It also rebuilds a Bundle holding the row's id, dates and external id for callers to
 * read through getParams. The verbose flag must be set before loadData, because it is only read
 * there. Releasing a touch brings the bubble to the front of its parent.
 */
package fr.daldafen.hektor.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import fr.daldafen.hektor.R;
import fr.daldafen.hektor.utils.DateUtils;
import fr.daldafen.hektor.views.utils.ViewsUtils;

import org.joda.time.DateTime;

public class AppointmentBubbleView extends LinearLayout {

	/**
	 * When true, loadData puts the formatted start date in front of the time range.
	 */
	private boolean verbose = false;

	/**
	 * Replaced on each loadData call with id, start_date and end_date (as serialized DateTime
	 * values) and external_id.
	 */
	private Bundle params;

	public boolean isVerbose() {
		return verbose;
	}

	public void setVerbose(boolean verbose) {
		this.verbose = verbose;
	}

	public Bundle getParams() {
		return params;
	}

	public void setParams(Bundle params) {
		this.params = params;
	}

	public AppointmentBubbleView(Context context) {
		super(context);
		init();
	}

	public AppointmentBubbleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	@TargetApi(11)
	public AppointmentBubbleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// Inflate layout
		LayoutInflater inflater = LayoutInflater.from(getContext());
		// Passing this as the root attaches the inflated children directly inside this
		// LinearLayout.
		inflater.inflate(R.layout.appointment_bubble, this);

		// Change background
		setBackgroundResource(R.drawable.appointment_bubble_background);

		// Set clickable
		setClickable(true);

		// Set orientation
		this.setOrientation(LinearLayout.VERTICAL);

		// Set layout params
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		// The background was set earlier through the overridden setBackgroundResource, which
		// already ran initPadding.
		setLayoutParams(layoutParams);

		// Init padding
		initPadding();
	}

	private void initPadding() {
	}

	@Override
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public void setBackground(Drawable background) {
		// Each background setter calls initPadding after super, so the view's own padding is
		// reapplied after a new background, which can bring padding of its own.
		super.setBackground(background);
		initPadding();
	}

	@Override
	public void setBackgroundColor(int color) {
		super.setBackgroundColor(color);
		initPadding();
	}

	@Override
	@Deprecated
	public void setBackgroundDrawable(Drawable background) {
		super.setBackgroundDrawable(background);
		initPadding();
	}

	@Override
	public void setBackgroundResource(int resid) {
		super.setBackgroundResource(resid);
		initPadding();
	}

	public void loadData(Cursor cursor) {
		int startDateIndex = cursor.getColumnIndex("start_date");
		int endDateIndex = cursor.getColumnIndex("end_date");
		int contentIndex = cursor.getColumnIndex("content");
		int typeIndex = cursor.getColumnIndex("name");
		int idIndex = cursor.getColumnIndex("_id");
		int externalIdIndex = cursor.getColumnIndex("external_id");

		String startDateString = cursor.getString(startDateIndex);
		String endDateString = cursor.getString(endDateIndex);

		DateTime startDate = DateUtils.parseDateTime(startDateString);
		String startTime = DateUtils.formatSimpleTime(startDate);

		DateTime endDate = DateUtils.parseDateTime(endDateString);
		String endTime = DateUtils.formatSimpleTime(endDate);

		// Start S and end E give "S - E". In verbose mode the date D is added in front: "D | S -
		// E".
		String duration = startTime + " - " + endTime;

		if (verbose) {
			String dateString = DateUtils.formatVerboseDate(startDate);
			duration = dateString + " | " + duration;
		}

		// The displayed type comes from the name column, not from a type column.
		String type = cursor.getString(typeIndex);
		String content = cursor.getString(contentIndex);

		int id = cursor.getInt(idIndex);
		String externalId = cursor.getString(externalIdIndex);

		// A new Bundle each time, so a Bundle obtained earlier from getParams keeps the values of
		// the previous row.
		params = new Bundle();
		params.putInt("id", id);
		params.putSerializable("start_date", startDate);
		params.putSerializable("end_date", endDate);
		params.putString("external_id", externalId);

		ViewsUtils.setText(this, R.id.duration, duration);
		ViewsUtils.setText(this, R.id.type, type);
		ViewsUtils.setText(this, R.id.content, content);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean pressed = super.onTouchEvent(event);

		int action = event.getAction();

		if (MotionEvent.ACTION_UP == action) {
			// On release, the bubble is raised above overlapping siblings. The value from super is
			// returned unchanged, so click handling is not affected.
			bringToFront();
		}
		return pressed;
	}

}
