/*
 * Shows one property type as a selectable list row titled from a BasicPropertyType. Selection is
 * whether the arrow image holds a drawable. A tap anywhere on the row or its arrow flips it, then
 * tells the PropertyTypeListener which type was selected or unselected. setSelected changes the
 * mark without notifying the listener, while toggleSelected goes through the click path and does
 * notify. Each background setter re-applies fixed vertical padding.
 */
package fr.daldafen.hektor.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import fr.daldafen.hektor.R;
import fr.daldafen.hektor.base.utils.CustomizationUtils;
import fr.daldafen.hektor.models.simplified.BasicPropertyType;
import fr.daldafen.hektor.views.utils.PropertyTypeListener;
import fr.daldafen.hektor.views.utils.ViewsUtils;

public class PropertyTypeItemView extends RelativeLayout implements View.OnClickListener {
	
	/**
	 * Set by loadData; before that, listener calls receive null.
	 */
	private BasicPropertyType propertyType;
	
	private PropertyTypeListener listener;
	
	public BasicPropertyType getPropertyType() {
		return propertyType;
	}

	public PropertyTypeListener getListener() {
		return listener;
	}

	public void setListener(PropertyTypeListener listener) {
		this.listener = listener;
	}

	public PropertyTypeItemView(Context context) {
		super(context);
		
		init();
	}
	
	public PropertyTypeItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		init();
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public PropertyTypeItemView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		
		init();
	}
	
	/**
	 * The layout is merged into this view. Both the arrow and the row itself use this as click
	 * listener, so a tap on either toggles.
	 */
	private void init() {
		LayoutInflater.from(getContext()).inflate(R.layout.property_type_item, this);
		
		setClickable(true);
		
		View image = findViewById(R.id.arrow);
		if (image != null) {
			image.setOnClickListener(this);
		}
		
		setOnClickListener(this);
		
		// Goes through the overridden setBackgroundResource, which also applies the padding.
		setBackgroundResource(R.drawable.list_item_backgound);
	}
	
	private void initPadding() {
		int paddingBottom = getResources().getDimensionPixelSize(R.dimen.small_vertical_spacing);
		int paddingTop = getResources().getDimensionPixelSize(R.dimen.small_vertical_spacing);
		int paddingLeft = 0;
		int paddingRight = 0;
		setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
	}

	/**
	 * Setting a background can replace the padding with the drawable's own padding, so each
	 * background setter calls initPadding after super.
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
	 * Keeps the type for later listener calls and shows its title field.
	 */
	public void loadData(BasicPropertyType property) {
		propertyType = property;
		
		final String title = property.title;
		
		ViewsUtils.setText(this, R.id.title, title);
	}

	@Override
	public void onClick(View v) {
		// The clicked view is ignored, so row taps and arrow taps both toggle the arrow.
		ImageView arrow = (ImageView) findViewById(R.id.arrow);
		
		Drawable drawable = arrow.getDrawable();
		// The mark changes before the listener is told, so isSelected already reports the new
		// state inside the callback.
		if (drawable != null) {
			markNotSelected(arrow);
			
			if (listener != null) {
				listener.onPropertyTypeUnselected(propertyType);
			}
		} else {
			markSelected(arrow);
			
			if (listener != null) {
				listener.onPropertyTypeSelected(propertyType);
			}
		}
	}
	
	protected void markSelected(ImageView arrow) {
		Drawable checkMark = getResources().getDrawable(R.drawable.check_mark);
		ColorStateList hektorColor = CustomizationUtils.getCurrentColor();
		checkMark = CustomizationUtils.createStyledDrawable(checkMark, hektorColor);
		arrow.setImageDrawable(checkMark);
	}
	
	protected void markNotSelected(ImageView arrow) {
		arrow.setImageDrawable(null);
	}

	/**
	 * Reads the arrow's drawable, not the View's own selected flag.
	 */
	@Override
	public boolean isSelected() {
		ImageView arrow = (ImageView) findViewById(R.id.arrow);
		Drawable drawable = arrow.getDrawable();
		
		final boolean selected = (drawable != null);
		return selected;
	}
	
	/**
	 * Changes only the check mark; the listener is not called.
	 */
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
	 * performClick on the arrow runs onClick, so the listener is notified just as on a tap.
	 */
	public void toggleSelected() {
		ImageView arrow = (ImageView) findViewById(R.id.arrow);
		arrow.performClick();
	}

	/**
	 * GONE hides the arrow but keeps its drawable, so the selection stays.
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
