/*
 * Feeds an auto-complete style list of prospect sources fetched from the server. The adapter
 * ignores the ArrayAdapter's own storage and serves only resultList. Each filtering pass asks
 * DataManager for the full source list at the current application URL, without using the typed
 * constraint. It then turns the JSON array of names into BasicSource items and publishes them as
 * the new resultList.
 */
package fr.daldafen.hektor.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import fr.daldafen.hektor.app.HektorApplication;
import fr.daldafen.hektor.models.simplified.BasicSource;
import fr.daldafen.hektor.rest.DataManager;
import fr.daldafen.hektor.rest.HektorOperations;
import fr.daldafen.hektor.utils.StringUtils;
import fr.daldafen.services.utils.http.Response;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class SourcesAdapter extends ArrayAdapter<BasicSource> implements Filterable {

	/**
	 * The data shown by the adapter; it stays null until a filter pass publishes results.
	 */
	private ArrayList<BasicSource> resultList;

	/**
	 * @param context
	 * @param textViewResourceId
	 */
	public SourcesAdapter(final Context context, final int textViewResourceId) {
		super(context, textViewResourceId);
	}

	/*
	 * (non-Javadoc)
	 * @see android.widget.ArrayAdapter#getCount()
	 */
	@Override
	public int getCount() {
		return resultList != null ? resultList.size() : 0;
	}

	/*
	 * (non-Javadoc)
	 * @see android.widget.ArrayAdapter#getItem(int)
	 */
	@Override
	public BasicSource getItem(final int index) {
		// Valid only after results have been published, since resultList starts out null.
		return resultList.get(index);
	}

	/*
	 * (non-Javadoc)
	 * @see android.widget.ArrayAdapter#getFilter()
	 */
	@Override
	public Filter getFilter() {
		final Filter filter = new Filter() {

			/*
			 * (non-Javadoc)
			 * @see android.widget.Filter#performFiltering(java.lang.CharSequence)
			 */
			@Override
			protected FilterResults performFiltering(final CharSequence constraint) {
				final FilterResults filterResults = new FilterResults();

				final String url = HektorApplication.getCurrentUrl();
				// Fetched on the Filter's worker thread, so the network call does not block the
				// UI.
				final Response<String> response = DataManager.getProspectSources(HektorOperations.GetProspectSources, url);

				// Retrieve the sources list.
				ArrayList<BasicSource> list = resultList;
				if (response.isOK()) {

					final String entity = response.getEntity();

					final java.util.ArrayList<BasicSource> sources = new java.util.ArrayList<BasicSource>();
					if (!StringUtils.isEmpty(entity)) {
						try {
							final JSONArray names = new JSONArray(entity);
							if (names != null) {
								for (int i = 0, max = names.length(); i < max; i++) {
									final BasicSource current = new BasicSource();
									// Each source's external id is its index in the JSON array;
									// for example, the third name gets "2".
									current.externalId = Integer.toString(i);
									current.name = names.getString(i);

									sources.add(current);
								}
							}
						} catch (final JSONException e) {
							// do nothing
						}
					}
					list = sources;
				}

				// Assign the data to the FilterResults
				filterResults.values = list;
				filterResults.count = list != null ? list.size() : 0;
				return filterResults;
			}

			/*
			 * (non-Javadoc)
			 * @see android.widget.Filter#publishResults(java.lang.CharSequence,
			 * android.widget.Filter.FilterResults)
			 */
			@Override
			protected void publishResults(final CharSequence constraint, final FilterResults results) {
				if (results != null) {
					resultList = (ArrayList<BasicSource>) results.values;
				}
				if (results != null && results.count > 0) {
					notifyDataSetChanged();
				} else {
					notifyDataSetInvalidated();
				}
			}
		};
		return filter;
	}
}
