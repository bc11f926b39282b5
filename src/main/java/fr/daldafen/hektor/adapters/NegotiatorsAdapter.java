package fr.daldafen.hektor.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import fr.daldafen.hektor.app.HektorApplication;
import fr.daldafen.hektor.models.User;
import fr.daldafen.hektor.models.utils.PersonUtils;
import fr.daldafen.hektor.rest.DataManager;
import fr.daldafen.hektor.rest.HektorOperations;
import fr.daldafen.services.utils.http.Response;

import java.util.List;

/**
 * Autocomplete suggestions of negotiators (users): each filtering asks the server for the users
 * matching the typed text. Rows and the picked text show the user's full name.
 */
public class NegotiatorsAdapter extends ArrayAdapter<User> implements Filterable {

	private List<User> resultList;

	/**
	 * @param context
	 * @param textViewResourceId
	 */
	public NegotiatorsAdapter(final Context context, final int textViewResourceId) {
		super(context, textViewResourceId);
	}

	@Override
	public int getCount() {
		// 0 until a filtering has filled the list.
		return resultList != null ? resultList.size() : 0;
	}

	@Override
	public User getItem(final int index) {
		return resultList.get(index);
	}

	@Override
	public View getView(final int position, final View convertView, final ViewGroup parent) {
		// The row layout is a single TextView (android.R.layout.simple_dropdown_item_1line).
		final TextView view = (TextView) super.getView(position, convertView, parent);
		view.setText(PersonUtils.getFullName(getItem(position)));
		return view;
	}

	@Override
	public Filter getFilter() {
		return new Filter() {

			@Override
			protected FilterResults performFiltering(final CharSequence constraint) {
				// Runs on the filter's worker thread, so the request blocks no UI.
				final FilterResults filterResults = new FilterResults();
				if (constraint != null) {
					final String url = HektorApplication.getCurrentUrl();
					final Response<List<User>> response = DataManager.searchNegotiators(HektorOperations.SearchNegotiators,
							url, constraint.toString());
					if (response.isOK() && response.getEntity() != null) {
						filterResults.values = response.getEntity();
						filterResults.count = response.getEntity().size();
					}
				}
				return filterResults;
			}

			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(final CharSequence constraint, final FilterResults results) {
				// A failed request keeps the previous suggestions.
				if (results != null && results.values != null) {
					resultList = (List<User>) results.values;
				}
				if (getCount() > 0) {
					notifyDataSetChanged();
				} else {
					notifyDataSetInvalidated();
				}
			}

			@Override
			public CharSequence convertResultToString(final Object resultValue) {
				// The text put in the field when a suggestion is picked.
				return PersonUtils.getFullName((User) resultValue);
			}
		};
	}
}
