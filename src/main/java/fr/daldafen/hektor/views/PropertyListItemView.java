/*
 * Shows one property as a list row. loadData fills the title, price, details line, surface, photo
 * count and a URL-loaded thumbnail from a Property, and keeps that Property for getProperty. No
 * field holds the selection; it is simply whether the arrow image has a drawable, so onClick,
 * markSelected, markNotSelected, isSelected, setSelected and toggleSelected all read or write that
 * one image. Each background setter is overridden to re-apply fixed vertical padding afterwards.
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
import fr.daldafen.hektor.views.utils.ViewsUtils;

public class PropertyListItemView extends RelativeLayout implements View.OnClickListener {
	
	/**
	 * Set by loadData and null until then.
	 */
	private Property property;
	
	public Property getProperty() {
		return property;
	}

	public PropertyListItemView(Context context) {
		super(context);
		
		init();
	}
	
	public PropertyListItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		init();
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public PropertyListItemView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		
		init();
	}
	
	/**
	 * Shared by every constructor. The layout is merged into this view, so its children are found
	 * with findViewById on this. Only the arrow gets a click listener. A missing arrow is
	 * tolerated here, but isSelected, setSelected, toggleSelected and setSelectable use it without
	 * a check.
	 */
	private void init() {
		LayoutInflater.from(getContext()).inflate(R.layout.mergable_properties_list_item, this);
		
		setClickable(true);
		
		View image = findViewById(R.id.arrow);
		if (image != null) {
			image.setOnClickListener(this);
		}
		
        // Full width with height from content, so the row fits a vertical list.
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setLayoutParams(layoutParams);
		// Goes through the overridden setBackgroundResource below, which also applies the padding.
		setBackgroundResource(R.drawable.list_item_backgound);
	}
	
	/**
	 * Top and bottom get small_vertical_spacing; left and right get zero.
	 */
	private void initPadding() {
		int paddingBottom = getResources().getDimensionPixelSize(R.dimen.small_vertical_spacing);
		int paddingTop = getResources().getDimensionPixelSize(R.dimen.small_vertical_spacing);
		int paddingLeft = 0;
		int paddingRight = 0;
		setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
	}

	/**
	 * Setting a background can replace the view's padding with the drawable's own padding. So this
	 * setter and the three below call initPadding after super.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@SuppressWarnings("deprecation")
	@Override
	public void setBackground(Drawable background) {
		super.setBackground(background);
		
		initPadding();
	}
	
	@Override
	public void setBackgroundColor(int color) {
		super.setBackgroundColor(color);

		initPadding();
	}

	@Deprecated
	@Override
	public void setBackgroundDrawable(Drawable d) {
		super.setBackgroundDrawable(d);

		initPadding();
	}
	
	@Override
	public void setBackgroundResource(int resid) {
		super.setBackgroundResource(resid);
		
		initPadding();
	}
	
	/**
	 * Expects a non-null Property, which is kept for getProperty before any text is set.
	 */
	public void loadData(Property property) {
		this.property = property;
		
		String title = property.getTitle();
		String price = property.getPrice();
		
		final String details;
		
		// The layout picks the format. Without a surface view, the surface goes into the details
		// line. With one, details hold only the type and formatted rooms, e.g. "House | " followed
		// by formatRooms' text, and the surface view gets the area with " m&sup2;".
		View surfaceTag = findViewById(R.id.surface);
		if (surfaceTag == null) {
			City city = property.getCity();
			// For example "type | city | rooms | 45 m&sup2;". With no city, that part is empty and
			// two separators stand side by side.
			final String[] detailsArray = {property.getType(), (city != null)?city.getName():"", property.getRooms(), property.getSurface() + " m&sup2;"};
			// Index 2 holds the rooms value, which is replaced by its formatted form before
			// joining.
			detailsArray[2] = PropertyUtils.formatRooms(getContext(), detailsArray[2]);
			details = TextUtils.join(" | ", detailsArray);
		} else {
			final String[] detailsArray = {property.getType(), property.getRooms()};
			detailsArray[1] = PropertyUtils.formatRooms(getContext(), detailsArray[1]);
			details = TextUtils.join(" | ", detailsArray);
			
			ViewsUtils.setText((TextView) surfaceTag, property.getSurface() + " m&sup2;");
		}
		
		// With no photos or an empty id list, pictureCount and thumbnail keep whatever they showed
		// before.
		Photos photos = property.getPhotos();
		if (photos != null) {
			SparseArray<String> pictureIds = photos.getPictureIds();
			if (pictureIds != null && 0 < pictureIds.size()) {
				// e.g. three stored ids give the text "3".
				final String pictureCount = Integer.toString(pictureIds.size());
				ViewsUtils.setText(PropertyListItemView.this, R.id.pictureCount, pictureCount);
				
				String thumbfolder = photos.getThumbfolder();
				
				// SparseArray.get takes a key, so this is the id stored under key 0, or null if
				// that key is absent.
				final String pictureId = pictureIds.get(0);
				
				Uri imageUri = PropertyUtils.createPhotoUri(thumbfolder, pictureId);
				
				final ImageView imageView = (ImageView) findViewById(R.id.thumbnail);
				UrlImageViewHelper.setUrlDrawable(imageView, imageUri.toString());
			}
		}
		
		ViewsUtils.setText(this, R.id.title, title);
		ViewsUtils.setText(this, R.id.price, price);
		ViewsUtils.setText(this, R.id.details, details);
	}

	@Override
	public void onClick(View v) {
		// Only the arrow has this listener, so only its id is handled; a tap flips the check mark.
		final int id = v.getId();
		switch(id) {
		case R.id.arrow:
			ImageView arrow = (ImageView) v;
			
			Drawable drawable = arrow.getDrawable();
			if (drawable != null) {
				markNotSelected(arrow);
			} else {
				markSelected(arrow);
			}
			break;
		}
	}
	
	/**
	 * Shows the check mark tinted with CustomizationUtils' current color; a non-null drawable is
	 * what counts as selected.
	 */
	protected void markSelected(ImageView arrow) {
		Drawable checkMark = getResources().getDrawable(R.drawable.check_mark);
		ColorStateList hektorColor = CustomizationUtils.getCurrentColor();
		checkMark = CustomizationUtils.createStyledDrawable(checkMark, hektorColor);
		arrow.setImageDrawable(checkMark);
	}
	
	/**
	 * Clearing the drawable is what makes isSelected return false.
	 */
	protected void markNotSelected(ImageView arrow) {
		arrow.setImageDrawable(null);
	}

	@Override
	public boolean isSelected() {
		// Reads the arrow's drawable rather than the View's own selected flag, which this class
		// never sets.
		ImageView arrow = (ImageView) findViewById(R.id.arrow);
		Drawable drawable = arrow.getDrawable();
		
		final boolean selected = (drawable != null);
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

	/**
	 * performClick runs onClick for the arrow, so this toggles exactly as a tap does.
	 */
	public void toggleSelected() {
		ImageView arrow = (ImageView) findViewById(R.id.arrow);
		arrow.performClick();
	}

	/**
	 * GONE hides the arrow but keeps its drawable, so isSelected is unchanged.
	 */
	public void setSelectable(boolean selectable) {
		View image = findViewById(R.id.arrow);
		if (selectable) {
			image.setVisibility(View.VISIBLE);
		} else {
			image.setVisibility(View.GONE);
		}
	}

}
