/*
 * Displays one export row and lets the user tick it. loadData stores the Export, fills the logo,
 * title and dates, and sets the tick from the published flag without notifying anyone. The tick is
 * the arrow image's drawable: isSelected reports whether one is set, and the two-argument
 * setSelected puts a tinted check mark there or clears it. A click on the arrow, or
 * toggleSelected, flips that state and notifies the ExportSelectionListener.
 */
package fr.daldafen.hektor.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import fr.daldafen.hektor.R;
import fr.daldafen.hektor.base.utils.CustomizationUtils;
import fr.daldafen.hektor.models.Export;
import fr.daldafen.hektor.views.utils.ExportSelectionListener;
import fr.daldafen.hektor.views.utils.ViewsUtils;

/**
 * Class responsible for displaying an item in a export list.
 * 
 */
public class ExportListItemView extends RelativeLayout implements
		View.OnClickListener {

	/**
	 * Set only by loadData, so getExport returns null until data is loaded.
	 */
	private Export export;
	private ExportSelectionListener listener;

	public Export getExport() {
		return export;
	}

	public ExportSelectionListener getListener() {
		return listener;
	}

	public void setListener(ExportSelectionListener listener) {
		this.listener = listener;
	}

	public ExportListItemView(Context context) {
		super(context);

		init();
	}

	public ExportListItemView(Context context, AttributeSet attrs) {
		super(context, attrs);

		init();
	}

	@TargetApi(11)
	public ExportListItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		init();
	}

	/**
	 * The arrow may be absent from the inflated layout, so its click listener is attached only if
	 * it is found. The final setBackgroundResource call goes through the override below and so
	 * also applies the padding.
	 */
	private void init() {
		LayoutInflater inflater = LayoutInflater.from(getContext());
		inflater.inflate(R.layout.export_row, this);

		setClickable(true);

		View arrow = findViewById(R.id.arrow);
		if (arrow != null) {
			
			arrow.setOnClickListener(this);
		}
	
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		setLayoutParams(layoutParams);
		
		setBackgroundResource(R.drawable.list_item_backgound);
	}
	
	/**
	 * Gives small vertical spacing above and below and no horizontal padding. It runs after each
	 * background change because a new background can replace the view's padding.
	 */
	private void initPadding() {
		int bottomSpacing = getResources().getDimensionPixelSize(
				R.dimen.small_vertical_spacing);
		int topSpacing = getResources().getDimensionPixelSize(
				R.dimen.small_vertical_spacing);
		int horizontalSpacing = 0;
		
		setPadding(horizontalSpacing, topSpacing, horizontalSpacing,
				bottomSpacing);
	}
	
	@TargetApi(16)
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
	 * Load data into the appropriate views.
	 * 
	 */
	public void loadData(Export export) {
		// Store the export
		this.export = export;

		// Get the data
		String title = export.getName();
		String logo = export.getLogo();
		String additionDate = export.getAdditionDate();
		String exportDate = export.getExportDate();
		// The published flag is unboxed when passed to setSelected, so it must not be null.
		Boolean isPublished = export.isPublished();

		// Configure the image
		ImageView image = (ImageView) findViewById(R.id.logo);
		UrlImageViewHelper.setUrlDrawable(image, logo);

		ViewsUtils.setText(this, R.id.title, title);
		ViewsUtils.setText(this, R.id.additionDate, additionDate);
		ViewsUtils.setText(this, R.id.exportDate, exportDate);

		setSelected(isPublished, true);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();

		// Only arrow clicks toggle. isSelected reads the current tick, so the new state is its
		// opposite and the listener is notified.
		switch (id) {
			case R.id.arrow: {

				// Toggle the selection
				setSelected(!isSelected(), false);
			}
				break;

			default:
				break;
		}
	}

	/**
	 * Make the export appears as selected.
	 * 
	 * @param arrow
	 */
	protected void markSelected(ImageView arrow) {
		// Load the mark
		Drawable mark = getResources().getDrawable(R.drawable.check_mark);

		// Get the current color
		ColorStateList currentColor = CustomizationUtils.getCurrentColor();

		// Create the styled drawable
		Drawable styledMark = CustomizationUtils.createStyledDrawable(mark,
				currentColor);
		// The check mark is tinted with the current customization color before it is shown; any
		// non-null drawable here counts as selected for isSelected.
		arrow.setImageDrawable(styledMark);
	}

	/**
	 * Make the export appears as not selected.
	 * 
	 * @param arrow
	 */
	protected void markNotSelected(ImageView arrow) {
		arrow.setImageDrawable(null);
	}

	@Override
	public boolean isSelected() {
		// Selection is read from the arrow's drawable rather than from the View selected flag.
		ImageView arrow = (ImageView) findViewById(R.id.arrow);
		Drawable drawable = arrow.getDrawable();

		return (drawable != null);
	}

	/**
	 * Only updates the base View selected state; the tick and the listener are handled by the
	 * two-argument overload.
	 */
	@Override
	public void setSelected(boolean selected) {
		super.setSelected(selected);
	}

	public void setSelected(boolean selected, boolean silent) {
		ImageView arrow = (ImageView) findViewById(R.id.arrow);
		if (selected) {
			// Mark the export as selected
			markSelected(arrow);
		} else {
			// Mark the export as not selected
			markNotSelected(arrow);
		}

		// Only the non-silent path reaches the listener, which is the arrow click; binding uses
		// the silent one.
		if (listener != null && !silent) {
			// Notify the listener
			listener.onExportSelectionChanged(this);
		}
	}

	/**
	 * Goes through performClick so the arrow's listener runs onClick, which toggles the tick and
	 * notifies the listener just as a user tap would.
	 */
	public void toggleSelected() {
		ImageView arrow = (ImageView) findViewById(R.id.arrow);
		arrow.performClick();
	}
	
	/**
	 * GONE removes the arrow from layout; its drawable, and so isSelected, is left as it was.
	 */
	public void setSelectable(boolean selectable) {
		View arrow = findViewById(R.id.arrow);

		if (selectable) {
			// Make visible
			arrow.setVisibility(View.VISIBLE);
		}
		else {
			// Hide
			arrow.setVisibility(View.GONE);
		}
	}
}
