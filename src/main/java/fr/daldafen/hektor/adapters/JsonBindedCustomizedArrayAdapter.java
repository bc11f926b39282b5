/*
 * Shows JSON objects in a list or drop-down, placing a separate list of option items ahead of the
 * regular ArrayAdapter items. getCount adds the two sizes, and getItem maps each position to one
 * of the two lists. Each row is inflated from the item layout, or the drop-down layout when one is
 * set. The row is then handed to an optional JsonBinder together with its item, and finally given
 * a background selector built from the current theme color. isEnabled builds a fresh row and reads
 * its enabled state, so enabling depends on what the binder does to the view.
 */
package fr.daldafen.hektor.adapters;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import fr.daldafen.hektor.base.utils.CustomizationUtils;
import fr.daldafen.hektor.viewbinders.JsonBinder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class JsonBindedCustomizedArrayAdapter extends ArrayAdapter<JSONObject> {

	/**
	 * Option items always occupy the first positions. The setter accepts null, so the getters and
	 * mutators below recreate an empty list before using it.
	 */
	private List<JSONObject> optionItems = new ArrayList<JSONObject>();
	protected int layoutId;
	protected int textViewId;
	/**
	 * Stays zero until setDropDownViewResource is called, and zero makes drop-down rows fall back
	 * to layoutId.
	 */
	protected int dropDownLayoutId;
	protected JsonBinder binder;

	private ArrayList<Integer> markedPositions;

	public JsonBindedCustomizedArrayAdapter(final Context context,
			final int textViewResourceId) {
		super(context, textViewResourceId);

		// In the single-resource constructors the resource serves as the whole row layout, and
		// textViewId stays zero.
		layoutId = textViewResourceId;
	}

	public JsonBindedCustomizedArrayAdapter(final Context context, final int resource, final int textViewResourceId) {
		super(context, resource, textViewResourceId);

		layoutId = resource;
		textViewId = textViewResourceId;
	}

	public JsonBindedCustomizedArrayAdapter(final Context context,
			final int resource, final int textViewResourceId,
			final List<JSONObject> objects) {
		super(context, resource, textViewResourceId, objects);

		layoutId = resource;
		textViewId = textViewResourceId;
	}

	public JsonBindedCustomizedArrayAdapter(final Context context,
			final int resource, final int textViewResourceId,
			final JSONObject[] objects) {
		super(context, resource, textViewResourceId, objects);

		layoutId = resource;
		textViewId = textViewResourceId;
	}

	public JsonBindedCustomizedArrayAdapter(final Context context,
			final int textViewResourceId, final List<JSONObject> objects) {
		super(context, textViewResourceId, objects);

		layoutId = textViewResourceId;
	}

	public JsonBindedCustomizedArrayAdapter(final Context context,
			final int textViewResourceId, final JSONObject[] objects) {
		super(context, textViewResourceId, objects);

		layoutId = textViewResourceId;
	}

	public List<JSONObject> getOptionItems() {
		return optionItems;
	}

	public void setOptionItems(final List<JSONObject> optionItems) {
		this.optionItems = optionItems;
	}

	public JsonBinder getBinder() {
		return binder;
	}

	public void setBinder(final JsonBinder binder) {
		this.binder = binder;
	}

	@Override
	public void setDropDownViewResource(final int resource) {
		super.setDropDownViewResource(resource);

		dropDownLayoutId = resource;
	}

	@Override
	public View getView(final int position, final View convertView,
			final ViewGroup parent) {
		return createViewFromResource(position, convertView, parent, layoutId);
	}

	public void setMarkedPositions(final ArrayList<Integer> markedPositions) {
		this.markedPositions = markedPositions;
	}

	public ArrayList<Integer> getMarkedPositions() {
		return markedPositions;
	}

	/**
	 * Inflates a row only when no recycled view is given. The binder is told through the reused
	 * flag whether the view already existed, and it receives the item from this adapter's combined
	 * position mapping.
	 */
	protected View createViewFromResource(final int position, final View convertView, final ViewGroup parent,
			final int resource) {
		View view;
		boolean reused = true;
		if (convertView == null) {
			view = LayoutInflater.from(getContext()).inflate(resource, parent, false);
			reused = false;
		} else {
			view = convertView;
		}

		if (binder != null) {
			final JSONObject data = getItem(position);
			binder.bind(view, data, position, reused);
		}

		// apply the current theme color as the background selector
		final ColorStateList currentColor = CustomizationUtils.getCurrentColor();
		CustomizationUtils.addLightenNonTransperantBackgroundSelectorColor(view, currentColor);

		return view;
	}

	@Override
	public int getCount() {
		int optionsCount = 0;
		if (optionItems != null) {
			optionsCount = optionItems.size();
		}
		// For example, 2 option items and 5 regular items give a count of 7.
		return super.getCount() + optionsCount;
	}

	@Override
	public JSONObject getItem(final int position) {
		if (optionItems == null) {
			optionItems = new ArrayList<JSONObject>();
		}

		JSONObject item;
		final int optionsCount = optionItems.size();
		// With 2 option items, position 1 returns optionItems.get(1), while position 3 returns the
		// regular item at 3 - 2 = 1.
		if (optionsCount > position) {
			item = optionItems.get(position);
		} else {
			item = super.getItem(position - optionsCount);
		}

		return item;
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * android.widget.ArrayAdapter#getDropDownView(int, android.view.View,
	 * android.view.ViewGroup)
	 */
	@Override
	public View getDropDownView(final int position, final View convertView, final ViewGroup parent) {
		// Uses the drop-down layout if one was set; otherwise it uses the same layout as getView.
		return createViewFromResource(position, convertView, parent, dropDownLayoutId != 0 ? dropDownLayoutId : layoutId);
	}

	/**
	 * Adds the objects one at a time, in order, to the regular items and never to the option
	 * items; a null list adds nothing.
	 */
	public void addAll(final List<JSONObject> data) {
		if (data != null) {
			for (final JSONObject object : data) {
				add(object);
			}
		}
	}

	public void addOptionItem(final JSONObject item) {
		if (optionItems == null) {
			optionItems = new ArrayList<JSONObject>();
		}
		optionItems.add(item);

		// Refreshes attached views, because every later position shifts by one.
		notifyDataSetChanged();
	}

	public void removeOptionItem(final JSONObject item) {
		if (optionItems == null) {
			optionItems = new ArrayList<JSONObject>();
		}

		optionItems.remove(item);
		notifyDataSetChanged();
	}

	public int getOptionItemsCount() {
		if (optionItems == null) {
			optionItems = new ArrayList<JSONObject>();
		}
		return optionItems.size();
	}

	@Override
	public boolean areAllItemsEnabled() {
		// Returning false makes list views ask isEnabled for each position instead of treating
		// every row as enabled.
		return false;
	}

	@Override
	public boolean isEnabled(final int position) {
		// Inflates and binds a new row on every call, passing no recycled view and no parent, only
		// to read the enabled flag the binder left on it.
		final View view = getView(position, null, null);
		return view.isEnabled();
	}

}
