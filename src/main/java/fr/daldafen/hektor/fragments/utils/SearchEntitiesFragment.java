/*
 * Search fragment that issues a new request on every text change and shows the results as a list
 * the user can pick from. afterTextChanged and onInit both go through processSearch, which asks
 * the DataAwareActivity for a request, registers this fragment for its callbacks and empties the
 * list. For the latest request id only, onStarted shows the progress view in place of the list
 * container, and onFinished or onError switch them back. Query, request id and params survive
 * recreation through the saved state. A row click stores a one-item selection and calls the
 * processSave hook.
 */
package fr.daldafen.hektor.fragments.utils;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SimpleCursorAdapter;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import fr.daldafen.hektor.R;
import fr.daldafen.hektor.base.DataAwareActivity;
import fr.daldafen.hektor.models.utils.AttributeValue;
import fr.daldafen.hektor.service.helper.ServiceListener;
import fr.daldafen.services.utils.http.StatusCodes;

import java.util.ArrayList;
import java.util.List;

public abstract class SearchEntitiesFragment extends Fragment implements ServiceListener, TextWatcher, AdapterView.OnItemClickListener, 
	android.view.View.OnClickListener, Comparable<SearchEntitiesFragment>, ManagableListFragmentContract
{ 
	protected String query;
	protected List<AttributeValue> selectedValues;
	protected String loadDataRequestId;
	/**
	 * Extra arguments set through setParams; a QUERY_KEY entry in them overrides the typed query.
	 */
	protected Bundle params;
	
	protected abstract void loadAttributeValueData(int index, Cursor data, AttributeValue value);
	protected abstract void loadData(Cursor data, ListView list);
	protected abstract String invokeDataRequest(DataAwareActivity dataContext, String query);
	protected abstract int getHintResId();
	
	private static final String QUERY_KEY = "query";
	private static final String LOAD_DATA_REQUEST_ID_KEY = "load_data";
	private static final String PARAMS_KEY = "params";

	@Override
	public Bundle getParams() {
		return params;
	}
	
	@Override
	public void setParams(Bundle params) {
		this.params = params;
		// Without a view only the field is set, and initInputField fills the box later. With a
		// view, setText goes through the watcher and searches right away.
		if((this.params != null) && (this.params.containsKey(QUERY_KEY)))
		{
			this.query = this.params.getString(QUERY_KEY);
			View view = getView();
			if(view != null)
			{
				EditText comment = (EditText)view.findViewById(R.id.comment);
				comment.setText(query);
			}
		}
	}
	
	protected ListView getListView()
	{
		ListView result = null;
		View view = getView();
		if(view != null)
		{
			result = (ListView) view.findViewById(R.id.list);
		}
		return result;
	}
	
	public void clearList()
	{
		ListView list = getListView();
		if(list != null)
		{
			android.widget.ListAdapter adapter = list.getAdapter();
			if(adapter != null)
			{
				// Empties whichever adapter is installed: a cursor adapter gets a null cursor and
				// an array adapter is cleared. Any other adapter is left as is.
				if(adapter instanceof SimpleCursorAdapter)
				{
					SimpleCursorAdapter cursorAdapter = (SimpleCursorAdapter)adapter;
					cursorAdapter.swapCursor(null);
				}
				else if(adapter instanceof ArrayAdapter)
				{
					ArrayAdapter arrayAdapter = (ArrayAdapter)adapter;
					arrayAdapter.clear();
				}
			}
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		if(savedInstanceState != null)
		{
			if(savedInstanceState.containsKey(LOAD_DATA_REQUEST_ID_KEY))
			{
				this.loadDataRequestId = savedInstanceState.getString(LOAD_DATA_REQUEST_ID_KEY);
			}
			if(savedInstanceState.containsKey(QUERY_KEY))
			{
				this.query = savedInstanceState.getString(QUERY_KEY);
			}
			if(savedInstanceState.containsKey(PARAMS_KEY))
			{
				this.params = savedInstanceState.getBundle(PARAMS_KEY);
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) 
	{
		super.onSaveInstanceState(outState);
		outState.putString(LOAD_DATA_REQUEST_ID_KEY, this.loadDataRequestId);
		outState.putString(QUERY_KEY, this.query);
		outState.putBundle(PARAMS_KEY, this.params);
		// The selection is not written to the saved state, unlike query, request id and params.
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		View result = inflater.inflate(R.layout.autocomplete_search_fragment, container, false);
		initInputField(result);

		// Both buttons are optional in the layout, hence the null checks; when present their
		// clicks reach onClick.
		View saveButton = result.findViewById(R.id.saveButton);
        if(saveButton != null)
        {
        	saveButton.setOnClickListener(this);
        }
        
        View cancelButton = result.findViewById(R.id.cancelButton);
        if(cancelButton != null)
        {
        	cancelButton.setOnClickListener(this);
        }
        
		return result;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) 
	{
		super.onViewCreated(view, savedInstanceState);
		ListView list = getListView();
        TextView emptyView = (TextView)view.findViewById(R.id.empty);  
        // The empty view is shown whenever the adapter has no rows, for example after clearList.
        list.setEmptyView(emptyView);
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		// Results are dropped on pause; the list stays empty until a later result arrives.
		clearList();
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}

	protected void initInputField(View view)
	{
		EditText comment = (EditText)view.findViewById(R.id.comment);
		comment.addTextChangedListener(this);
		// The watcher is attached before setText, so setting a restored query starts a search at
		// once.
		comment.setText(query);
		comment.setHint(getHintResId());
		ListView list = (ListView)view.findViewById(R.id.list);
		list.setOnItemClickListener(this);
		View delete = view.findViewById(R.id.delete);
		delete.setOnClickListener(this);
	}
	
	protected List<AttributeValue> getValue(View view)
	{
		return this.selectedValues;
	}
	
	@Override
	public void onStarted(String requestId) 
	{
		if(requestId.equals(loadDataRequestId))
		{
			View view = getView();
			if(view != null)
			{
				View progress = view.findViewById(R.id.progress);
				View listContainer = view.findViewById(R.id.listContainer);
				progress.setVisibility(View.VISIBLE);
				listContainer.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onFinished(String requestId, Cursor data) 
	{
		if(requestId.equals(loadDataRequestId))
		{
			ListView list = getListView();
			if(list != null)
			{
				android.widget.ListAdapter adapter = list.getAdapter();
				// The subclass builds a fresh adapter unless a SimpleCursorAdapter is already
				// installed, so any other adapter type is replaced rather than cast.
				if((adapter == null) || (!(adapter instanceof SimpleCursorAdapter)))
				{
					loadData(data, list);
				}
				else
				{
					SimpleCursorAdapter cursorAdapter = (SimpleCursorAdapter)adapter;
					cursorAdapter.swapCursor(data);
				}
				View rootView = getView();
				if(rootView != null)
				{
					View listContainer = rootView.findViewById(R.id.listContainer);
					View progress = rootView.findViewById(R.id.progress);
					progress.setVisibility(View.GONE);
					listContainer.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	@Override
	public void onError(String requestId, StatusCodes status, String content) 
	{
		// Offline and Online statuses leave the progress view showing; any other error for the
		// current request brings back the list container.
		if(requestId.equals(loadDataRequestId)
				&& !StatusCodes.Offline.equals(status) && !StatusCodes.Online.equals(status))
		{
			View rootView = getView();
			if(rootView != null)
			{
				View listContainer = rootView.findViewById(R.id.listContainer);
				View progress = rootView.findViewById(R.id.progress);
				progress.setVisibility(View.GONE);
				listContainer.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void afterTextChanged(Editable other) 
	{
		query = other.toString();
		// There is no delay here: every edit, including setText from initInputField or setParams,
		// issues its own request.
		processSearch();
	}

	protected void processSearch()
	{
		FragmentActivity activity = getActivity();
		if(activity instanceof DataAwareActivity)
		{
			DataAwareActivity dataContext = (DataAwareActivity)activity;
			// Each call replaces the id, so results of earlier searches fail the equality checks
			// and are ignored.
			this.loadDataRequestId = invokeDataRequest(dataContext, query);
			dataContext.addForwardListener(this.loadDataRequestId, this);
		}
		// The list is emptied right after the request is issued, and also when the host is not a
		// DataAwareActivity.
		clearList();
	}
	
	@Override
	public void beforeTextChanged(CharSequence query, int start, int count, int after) 
	{
		// rien à faire ici
	}

	@Override
	public void onTextChanged(CharSequence query, int start, int before, int count)
	{
		// rien à faire ici
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		boolean result = processItemSelection(parent, position);
		if(result)
		{
			processSave();
		}
	}
	
	protected boolean processItemSelection(AdapterView<?> parent, int position)
	{
		boolean result = false;
		AttributeValue value = createAttributeValue(parent, position);
		if(value != null)
		{
			// There is no toggle here: clicking the selected row keeps it, and any valid row
			// replaces the selection with a new one-item list.
			List<AttributeValue> values = new ArrayList<AttributeValue>();
			values.add(value);
			this.selectedValues = values;
			result = true;
		}
		return result;
	}

	protected AttributeValue createAttributeValue(AdapterView<?> parent, int position)
	{
		// The cursor adapter's item is the cursor itself; positions past its row count give null
		// and no save.
		Cursor data = (Cursor)parent.getItemAtPosition(position);
		AttributeValue result = null;
		if(data.getCount() > position)
		{
			result = new AttributeValue();
			data.moveToPosition(position);
			loadAttributeValueData(position, data, result);
		}
		return result;
	}
	
	/**
	 * Does nothing here; called after a valid row click and by the save button.
	 */
	protected void processSave()
    {
    }
	
	protected void cleanup()
	{
	}

	@Override
	public void onClick(View view)
	{
		int id = view.getId();
		// Ids without a case, including cancelButton, do nothing here.
		switch(id)
		{
			case R.id.saveButton:
			{
				processSave();
				break;
			}
			case R.id.delete:
			{
				// on efface le texte saisi
				View rootView = getView();
				if(rootView != null)
				{
					EditText comment = (EditText)rootView.findViewById(R.id.comment);
					// Clearing the text goes through the watcher and immediately searches with an
					// empty query.
					comment.setText("");
				}
				break;
			}
		}
	}

	@Override
	public int compareTo(SearchEntitiesFragment other) 
	{
		// Returns 0 only for an equal instance and 1 otherwise, so the result is never negative.
		int result = 1;
		if(this.equals(other))
		{
			result = 0;
		}
		return result;
	}
	
	@Override
	public void onInit()
	{
		// Searches with the current query, which is still null if no text or params have arrived.
		processSearch();
	}
}
