/*
 * A titled search box with search and cancel buttons that reports to a Listener. onCreateView
 * inflates the layout from getLayoutId, which subclasses can replace, sets the title from titleId
 * and routes both buttons to onClick. titleId is read only when the view is created, so it has to
 * be set before then.
 */
package fr.daldafen.hektor.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import fr.daldafen.hektor.R;

public class SearchFragment extends Fragment implements View.OnClickListener, Comparable<SearchFragment> {

	public interface Listener {
		void onSearch(String query, boolean dismissFragment);

		void onSearch(String query);

		void onCancel();
	}

	private int titleId;
	protected Listener listener;

	public int getTitleId() {
		return titleId;
	}

	public void setTitleId(int titleId) {
		this.titleId = titleId;
	}

	protected int getLayoutId() {
		return R.layout.search_fragment;
	}

	/**
	 * Returns an empty string before the view exists; otherwise returns the R.id.input text as
	 * typed, untrimmed.
	 */
	protected String getQuery() {
		String query = "";
		View view = getView();

		if (view != null) {
			final EditText input = (EditText) view.findViewById(R.id.input);

			query = input.getText().toString();

		}

		return query;
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		final View v = inflater.inflate(getLayoutId(), container, false);
		final TextView title = (TextView) v.findViewById(R.id.title);

		title.setText(this.titleId);

		final View searchButton = v.findViewById(R.id.searchButton);

		searchButton.setOnClickListener(this);

		final View cancelButton = v.findViewById(R.id.cancelButton);

		cancelButton.setOnClickListener(this);

		return v;
	}

	/**
	 * Orders fragments by identity hash code and returns 0 for the same fragment; two distinct
	 * fragments with equal hash codes also compare as 0. Only object identity matters here, not
	 * the title or the query.
	 */
	@Override
	public int compareTo(SearchFragment another) {
		int result = 1;

		if (this.equals(another)) {
			result = 0;
		} else if (System.identityHashCode(this) < System.identityHashCode(another)) {
			result = -1;
		} else if (System.identityHashCode(this) == System.identityHashCode(another)) {
			result = 0;
		}

		return result;
	}

	public Listener getListener() {
		return listener;
	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();

		switch (id) {
		case R.id.searchButton: {
			// Without a listener, both buttons do nothing.
			if (getListener() != null) {
				final String query = getQuery();

				// Only the one-argument onSearch is called from this class.
				getListener().onSearch(query);
			}

			break;
		}
		case R.id.cancelButton: {
			if (getListener() != null) {
				getListener().onCancel();
			}

			break;
		}
		default: {
			break;
		}
		}
	}
	
}
