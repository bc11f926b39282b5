/*
 * Shows one City as a clickable row with its name, using an inflated layout. Clicking the arrow
 * view passes this row to a CityListener through onDelete. Any background change reapplies a fixed
 * vertical padding.
 */
package fr.daldafen.hektor.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import fr.daldafen.hektor.R;
import fr.daldafen.hektor.models.City;
import fr.daldafen.hektor.views.utils.CityListener;
import fr.daldafen.hektor.views.utils.ViewsUtils;

public class CityItemView extends RelativeLayout implements View.OnClickListener {

	public City getCity() {
		return propertyType;
	}

	/**
	 * Set by loadData and returned by getCity; null until the first load.
	 */
	private City propertyType;

	public CityListener getListener() {
		return listener;
	}

	public void setListener(CityListener listener) {
		this.listener = listener;
	}

	private CityListener listener;

	public CityItemView(Context context) {
		super(context);
		init();
	}

	public CityItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	@TargetApi(11)
	public CityItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// Inflate layout
		LayoutInflater inflater = LayoutInflater.from(getContext());
		// The layout's children are added directly to this RelativeLayout.
		inflater.inflate(R.layout.city_item, this);

		// Set clickable
		setClickable(true);

		// Arrow
		View arrow = findViewById(R.id.arrow);
		if (arrow != null) {
			// Arrow clicks are routed to onClick below.
			arrow.setOnClickListener(this);
		}
	}

	private void initPadding() {
		// Uses the small_vertical_spacing dimension on top and bottom and zero on the sides. init
		// sets no background, so this padding is applied only when one of the background setters
		// is called.
		Resources resources = getResources();
		int vertical = resources.getDimensionPixelSize(R.dimen.small_vertical_spacing);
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

	/**
	 * The city must be non-null; its name is shown as the title.
	 */
	public void loadData(City property) {
		this.propertyType = property;

		String title = property.getName();

		ViewsUtils.setText(this, R.id.title, title);
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		switch (id) {
		case R.id.arrow:
			if (listener != null) {
				// Reports this row to the listener. With no listener set, the click does nothing.
				listener.onDelete(this);
			}
			break;

		default:
			break;
		}
	}
}
