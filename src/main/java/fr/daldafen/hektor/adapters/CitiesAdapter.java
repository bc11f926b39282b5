package fr.daldafen.hektor.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import fr.daldafen.hektor.app.HektorApplication;
import fr.daldafen.hektor.models.City;
import fr.daldafen.hektor.rest.DataManager;
import fr.daldafen.hektor.rest.HektorOperations;
import fr.daldafen.services.utils.http.Response;

import java.util.List;

/**
 * Autocomplete suggestions of cities: each filtering asks the server for the cities matching the
 * typed text. Contents come only from resultList; getCount and getItem ignore the ArrayAdapter's
 * own list.
 */
public class CitiesAdapter extends ArrayAdapter<City> implements Filterable {

	private List<City> resultList;

	/**
	 * @param context
	 * @param textViewResourceId
	 */
	public CitiesAdapter(final Context context, final int textViewResourceId) {
		super(context, textViewResourceId);
	}

	@Override
	public int getCount() {
		// 0 until a filtering has filled the list.
		return resultList != null ? resultList.size() : 0;
	}

	@Override
	public City getItem(final int index) {
		return resultList.get(index);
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
					final Response<List<City>> response = DataManager.searchCities(HektorOperations.SearchCities, url,
							constraint.toString());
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
					resultList = (List<City>) results.values;
				}
				if (getCount() > 0) {
					notifyDataSetChanged();
				} else {
					notifyDataSetInvalidated();
				}
			}
		};
	}
}
