/*
 * Shows one appointment as a clickable horizontal list row built from an inflated layout. loadData
 * reads one cursor row by column name and fills the start time, title, time range and type name.
 * It shows the place and contact sections only when they have text. It also rebuilds a Bundle with
 * the row's id and external id for getParams. Padding is forced to zero at init and after every
 * background change.
 */
package fr.daldafen.hektor.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import fr.daldafen.hektor.R;
import fr.daldafen.hektor.base.utils.CustomizationUtils;
import fr.daldafen.hektor.models.AppointmentType;
import fr.daldafen.hektor.utils.AppointmentTypesUtils;
import fr.daldafen.hektor.utils.DateUtils;
import fr.daldafen.hektor.utils.StringUtils;
import fr.daldafen.hektor.views.utils.ViewsUtils;

import org.joda.time.DateTime;

public class AppointmentListItemView extends LinearLayout {

	/**
	 * Replaced on each loadData call. It holds only id and external_id, without the dates.
	 */
	private Bundle params;

	public Bundle getParams() {
		return params;
	}

	public void setParams(Bundle params) {
		this.params = params;
	}

	public AppointmentListItemView(Context context) {
		super(context);
		init();
	}

	public AppointmentListItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	@TargetApi(11)
	public AppointmentListItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// Inflate layout
		LayoutInflater inflater = LayoutInflater.from(getContext());
		inflater.inflate(R.layout.appointment_list_item, this);

		// Set clickable
		setClickable(true);

		// Set orientation
		this.setOrientation(LinearLayout.HORIZONTAL);

		// Set layout params
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		setLayoutParams(layoutParams);

		// Init padding
		initPadding();
	}

	/**
	 * Sets zero padding on all sides. Because every background setter calls this, any padding a
	 * background drawable brings is cleared.
	 */
	private void initPadding() {
		int vertical = 0;
		int horizontal = 0;
		setPadding(horizontal, vertical, horizontal, vertical);
	}

	@Override
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public void setBackground(Drawable background) {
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
		// Indexes
		int startDateIndex = cursor.getColumnIndex("start_date");
		int endDateIndex = cursor.getColumnIndex("end_date");
		int contentIndex = cursor.getColumnIndex("content");
		int idIndex = cursor.getColumnIndex("_id");
		// The type column holds an id that is resolved to an AppointmentType below.
		int typeIndex = cursor.getColumnIndex("type");
		int placeIndex = cursor.getColumnIndex("place");
		int firstNameIndex = cursor.getColumnIndex("first_name");
		int lastNameIndex = cursor.getColumnIndex("last_name");
		int externalIdIndex = cursor.getColumnIndex("external_id");

		// Strings
		String startDateString = cursor.getString(startDateIndex);
		String endDateString = cursor.getString(endDateIndex);

		// Dates & times
		DateTime startDate = DateUtils.parseDateTime(startDateString);
		DateTime endDate = DateUtils.parseDateTime(endDateString);

		// The start time is shown alone in the time view and again at the front of the duration
		// text.
		String startTime = DateUtils.formatClassicTime(startDate);
		String endTime = DateUtils.formatClassicTime(endDate);

		String duration = startTime + " - " + endTime;

		// Content
		String content = cursor.getString(contentIndex);
		String type = cursor.getString(typeIndex);
		AppointmentType appointmentType = AppointmentTypesUtils.findById(type);
		String place = cursor.getString(placeIndex);
		String firstName = cursor.getString(firstNameIndex);
		String lastName = cursor.getString(lastNameIndex);
		// First name "Anne" with an empty last name gives "Anne". An empty first name with last
		// name "Roy" gives "Roy". Both set gives "Anne Roy". An empty first name with a null last
		// name gives "", so contact is never null.
		String contact = StringUtils.isEmpty(firstName) ? (lastName == null ? "" : lastName)
				: (StringUtils.isEmpty(lastName) ? firstName : firstName + " " + lastName);

		// Extras
		int id = cursor.getInt(idIndex);
		String externalId = cursor.getString(externalIdIndex);

		// Bundle params
		params = new Bundle();
		params.putInt("id", id);
		params.putString("external_id", externalId);

		ViewsUtils.setText(this, R.id.time, startTime);
		ViewsUtils.setText(this, R.id.title, content);

		ViewsUtils.setText(this, R.id.duration, duration);

		// When the type id is not found, the type view is left untouched and keeps the text and
		// color from any earlier load.
		if (appointmentType != null) {
			View typeView = findViewById(R.id.type);
			if (typeView != null) {
				// The type text takes the current customization color before its name is set.
				ColorStateList currentColor = CustomizationUtils.getCurrentColor();
				CustomizationUtils.setTextColor(typeView, currentColor);
				String typeName = appointmentType.getName();
				ViewsUtils.setText((TextView) typeView, typeName);
			}
		}

		// Both branches set the visibility, so loading a row without a place hides a container
		// that an earlier load had shown. The old place text stays, hidden.
		if (!StringUtils.isEmpty(place)) {
			ViewsUtils.setText(this, R.id.place, place);

			// Show container
			View container = findViewById(R.id.placeContainer);
			if (container != null) {
				container.setVisibility(View.VISIBLE);
			}
		} else {
			// Hide container
			View container = findViewById(R.id.placeContainer);
			if (container != null) {
				container.setVisibility(View.GONE);
			}
		}

		// Same show or hide rule for the contact section. This test only depends on the names,
		// since contact is built above and never null.
		if (!StringUtils.isEmpty(contact)) {
			ViewsUtils.setText(this, R.id.contact, contact);

			// Show container
			View container = findViewById(R.id.contactContainer);
			if (container != null) {
				container.setVisibility(View.VISIBLE);
			}
		} else {
			// Hide container
			View container = findViewById(R.id.contactContainer);
			if (container != null) {
				container.setVisibility(View.GONE);
			}
		}
	}
}
