/*
 * Shows one Property as a clickable list row inside a RelativeLayout: title, city, price, surface,
 * details, and photo count with the first thumbnail. The arrow view has two roles. Clicking it
 * reports the row to the listener through onDelete. Its drawable also holds the selection state,
 * with a tinted check mark meaning selected and no drawable meaning not selected. setSelectable
 * shows or hides the arrow. The property shown is kept so callers can read it back from
 * getProperty.
 */
package fr.daldafen.hektor.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import fr.daldafen.hektor.R;
import fr.daldafen.hektor.base.utils.CustomizationUtils;
import fr.daldafen.hektor.models.City;
import fr.daldafen.hektor.models.Photos;
import fr.daldafen.hektor.models.Property;
import fr.daldafen.hektor.models.utils.PropertyUtils;
import fr.daldafen.hektor.utils.StringUtils;
import fr.daldafen.hektor.views.utils.AppointmentPropertyListener;
import fr.daldafen.hektor.views.utils.ViewsUtils;

public class AppointmentPropertyListItemView extends RelativeLayout implements View.OnClickListener {

	public Property getProperty() {
		return property;
	}

	/**
	 * Set by loadData; null until the first load.
	 */
	private Property property;

	public AppointmentPropertyListener getListener() {
		return listener;
	}

	public void setListener(AppointmentPropertyListener listener) {
		this.listener = listener;
	}

	/**
	 * Receives onDelete when the arrow is clicked; may be null.
	 */
	private AppointmentPropertyListener listener;

	public AppointmentPropertyListItemView(Context context) {
		super(context);
		init();
	}

	public AppointmentPropertyListItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	@TargetApi(11)
	public AppointmentPropertyListItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// Inflate layout
		LayoutInflater inflater = LayoutInflater.from(getContext());
		// The merge layout's children are added directly to this RelativeLayout.
		inflater.inflate(R.layout.mergable_appointmnent_properties_list_item, this);

		// Set clickable
		setClickable(true);

		// Arrow
		View arrow = findViewById(R.id.arrow);
		if (arrow != null) {
			// Arrow clicks are routed to onClick below.
			arrow.setOnClickListener(this);
		}

		// Set layout params
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		setLayoutParams(layoutParams);

		// Set background
		setBackgroundResource(R.drawable.list_item_backgound);
	}

	private void initPadding() {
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
	 * The property must be non-null. Its city may be null, which shows an empty city name.
	 */
	public void loadData(Property property) {
		this.property = property;

		String title = property.getTitle();
		City city = property.getCity();
		String cityName = "";
		if (city != null) {
			cityName = city.getName();
		}
		// The euro suffix is added after the raw price value, with no other formatting.
		String price = property.getPrice() + " €";
		View surface = findViewById(R.id.surface);
		String[] parts = {property.getType(), property.getRooms()};
		// Only the rooms slot is formatted. Type T and formatted rooms R give the details text "T
		// | R".
		parts[1] = PropertyUtils.formatRooms(getContext(), parts[1]);

		String surfaceString = property.getSurface();
		if (!StringUtils.isEmpty(surfaceString) && "null".equals(surfaceString)) {
			// TODO: Masquer le conteneur contenant la surface
		}
		// The surface view is cast to TextView, so the layout must provide one under R.id.surface.
		ViewsUtils.setText((TextView) surface, property.getSurface() + " m&sup2;");
		String details = TextUtils.join(" | ", parts);

		Photos photos = property.getPhotos();
		if (photos != null) {
			SparseArray<String> picturesIds = photos.getPictureIds();
			// The count and thumbnail are set only when there is at least one picture. Otherwise
			// those views keep whatever an earlier load put there.
			if (picturesIds != null && picturesIds.size() > 0) {
				String count = Integer.toString(picturesIds.size());

				ViewsUtils.setText(this, R.id.pictureCount, count);

				String thumbfolder = photos.getThumbfolder();

				// Reads the path stored under key 0, combined with the thumb folder into the image
				// URI.
				String firstPicture = picturesIds.get(0);

				Uri pictureUri = PropertyUtils.createPhotoUri(thumbfolder, firstPicture);

				ImageView imageView = (ImageView) findViewById(R.id.thumbnail);
				UrlImageViewHelper.setUrlDrawable(imageView, pictureUri.toString());
			}
		}
		ViewsUtils.setText(this, R.id.title, title);
		ViewsUtils.setText(this, R.id.city, cityName);
		ViewsUtils.setText(this, R.id.price, price);
		ViewsUtils.setText(this, R.id.details, details);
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

	/**
	 * Shows the check mark tinted with the current customization color. A non-null arrow drawable
	 * is what isSelected reads as selected.
	 */
	protected void markSelected(ImageView arrow) {
		Drawable drawable = getResources().getDrawable(R.drawable.check_mark);
		ColorStateList color = CustomizationUtils.getCurrentColor();
		drawable = CustomizationUtils.createStyledDrawable(drawable, color);

		arrow.setImageDrawable(drawable);
	}

	protected void markNotSelected(ImageView arrow) {
		// Clearing the drawable is what makes isSelected report false.
		arrow.setImageDrawable(null);
	}

	@Override
	public boolean isSelected() {
		ImageView arrow = (ImageView) findViewById(R.id.arrow);
		Drawable drawable = arrow.getDrawable();
		boolean selected = drawable != null;
		return selected;
	}

	@Override
	public void setSelected(boolean selected) {
		ImageView arrow = (ImageView) findViewById(R.id.arrow);
		if (selected) {
			markSelected(arrow);
		} else {
			markNotSelected(arrow);
		}
	}

	public void toggleSelected() {
		ImageView arrow = (ImageView) findViewById(R.id.arrow);
		// performClick runs onClick, which calls listener.onDelete. It does not change the arrow
		// drawable itself.
		arrow.performClick();
	}

	/**
	 * GONE also removes the arrow from the layout, so it can't be clicked while hidden.
	 */
	public void setSelectable(boolean selectable) {
		View arrow = findViewById(R.id.arrow);
		if (selectable) {
			arrow.setVisibility(View.VISIBLE);
		} else {
			arrow.setVisibility(View.GONE);
		}
	}
}
