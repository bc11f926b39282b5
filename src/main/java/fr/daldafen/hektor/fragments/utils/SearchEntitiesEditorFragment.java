/*
 * Editor fragment that turns typed text into a delayed search and a selection taken from the
 * results list. Each keystroke records lastTypeTime and posts aboutMeSaver, and processQuery runs
 * only after typing has paused for more than TYPE_TEXT_DELAY. processQuery asks the
 * DataAwareActivity for a request and registers this fragment for its callbacks. onStarted,
 * onFinished and onError act only for the latest request id: they fill the list through the
 * subclass or swap the cursor, and call the dataLoadingStarted and dataLoaded hooks. A row click
 * builds an AttributeValue through the subclass, toggles the selection and then saves.
 */
package fr.daldafen.hektor.fragments.utils;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SimpleCursorAdapter;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import fr.daldafen.hektor.R;
import fr.daldafen.hektor.base.DataAwareActivity;
import fr.daldafen.hektor.models.utils.AttributeValue;
import fr.daldafen.hektor.service.helper.ServiceListener;
import fr.daldafen.services.utils.http.StatusCodes;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

/**
 * Fragment utilitaire pour afficher une liste de recherche d'entités
 */

public abstract class SearchEntitiesEditorFragment extends EditBaseFragment implements ServiceListener, TextWatcher, AdapterView.OnItemClickListener
{ 
	protected String query;
	protected List<AttributeValue> selectedValues;
	/**
	 * Id of the latest data request. Each query overwrites it, so callbacks for older requests
	 * fail the equality checks and are ignored.
	 */
	protected String loadDataRequestId;
	
	private Handler handler = new Handler();
	/**
	 * Set by every onTextChanged call and cleared to null once a query has been issued. The
	 * runnable reads it to tell whether typing has paused.
	 */
	private DateTime lastTypeTime = null;
	/**
	 * Runs TYPE_TEXT_DELAY after each edit. Example: keys at 0 and 1000 ms post runs at about 1500
	 * and 2500 ms. The first run sees about 500 ms elapsed and does nothing; the second sees just
	 * over 1500 ms and queries. Clearing lastTypeTime makes any later posted run return without
	 * querying.
	 */
	private Runnable aboutMeSaver = new Runnable() 
	{ 
		@Override 
		public void run()
		{ 
			DateTime timeNow = DateTime.now();
			if(lastTypeTime != null)
			{
				long deltaTime = (timeNow.getMillis() - lastTypeTime.getMillis());
				if(TYPE_TEXT_DELAY < deltaTime)
				{
					processQuery();
					lastTypeTime = null;
				}
			}
		} 
	};
	
	protected abstract void loadAttributeValueData(int index, Cursor data, AttributeValue value);
	protected abstract void loadData(Cursor data, ListView list);
	protected abstract String invokeDataRequest(DataAwareActivity dataContext, String query);
	protected abstract int getHintResId();
	
	private static final int TYPE_TEXT_DELAY = 1500; // milliseconds après lequel on considère que la frappe utilisateur s'est arrêtée
	private static final String QUERY_KEY = "query";
	private static final String LOAD_DATA_REQUEST_ID_KEY = "load_data";

	@Override
	protected int getLayoutId()
	{
		return R.layout.autocomplete_search_fragment;
	}
	
	public void setSelectedValues(List<AttributeValue> selectedValues)
	{
		// Stores a copy, so toggling in processItemSelection never changes the caller's list. Null
		// clears the selection.
		this.selectedValues = (selectedValues != null) ? new ArrayList<AttributeValue>(selectedValues) : null;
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
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) 
	{
		super.onSaveInstanceState(outState);
		// Keeping the request id lets a result for a request started before recreation still pass
		// the id checks in the callbacks.
		outState.putString(LOAD_DATA_REQUEST_ID_KEY, this.loadDataRequestId);
		outState.putString(QUERY_KEY, this.query);
		// The selection is kept after saving state. Only the query and request id are restored
		// in onCreate.
	}
	
	@Override
	protected void initInputField(View view)
	{
		EditText comment = (EditText)view.findViewById(R.id.comment);
		// The watcher is attached before setText, so restoring a saved query goes through it and
		// schedules a new search after the delay.
		comment.addTextChangedListener(this);
		comment.setText(query);
		comment.setHint(getHintResId());
		ListView list = (ListView)view.findViewById(R.id.list);
		list.setOnItemClickListener(this);
		View delete = view.findViewById(R.id.delete);
		delete.setOnClickListener(this);
	}
	
	@Override
	protected List<AttributeValue> getValue(View view)
	{
		return this.selectedValues;
	}
	
	public void dataLoadingStarted()
	{
		// permet de procéder à des actions spécifiques dans la classe fille au début du chargement
	}
	
	@Override
	public void onStarted(String requestId) 
	{
		if(requestId.equals(loadDataRequestId))
		{
			dataLoadingStarted();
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
				// The first result has no adapter yet, so the subclass's loadData builds one.
				// Later results reuse that adapter by swapping the cursor, which only works if
				// loadData installed a SimpleCursorAdapter, since it is cast.
				if(adapter == null)
				{
					loadData(data, list);
				}
				else
				{
					SimpleCursorAdapter cursorAdapter = (SimpleCursorAdapter)adapter;
					cursorAdapter.swapCursor(data);
				}
				// Only reached when the list view exists; with no view the result is dropped and
				// dataLoaded is not called.
				dataLoaded();
			}
		}
	}

	public void dataLoaded()
	{
		// permet de procéder à des actions spécifiques dans la classe fille à la fin du chargement
	}

	@Override
	public void onError(String requestId, StatusCodes status, String content) 
	{
		// Offline and Online statuses for the current request leave loading unfinished. Any other
		// status ends it through the same dataLoaded hook as a success.
		if(requestId.equals(loadDataRequestId)
				&& !StatusCodes.Offline.equals(status) && !StatusCodes.Online.equals(status))
		{
			// fin du chargement, même en cas d'erreur
			dataLoaded();
		}
	}

	@Override
	public void afterTextChanged(Editable other) 
	{
		query = other.toString();
		// Each edit posts its own run without cancelling earlier ones; the lastTypeTime check
		// inside the runnable decides which run queries.
		handler.postDelayed(aboutMeSaver, TYPE_TEXT_DELAY);
	}

	protected void processQuery()
	{
		FragmentActivity activity = getActivity();
		if(activity instanceof DataAwareActivity)
		{
			DataAwareActivity dataContext = (DataAwareActivity)activity;
			this.loadDataRequestId = invokeDataRequest(dataContext, query);
			// Registering under the returned id routes onStarted, onFinished and onError for that
			// request back to this fragment.
			dataContext.addForwardListener(this.loadDataRequestId, this);
		}
	}
	
	@Override
	public void beforeTextChanged(CharSequence query, int start, int count, int after) 
	{
		// rien à faire ici
	}

	@Override
	public void onTextChanged(CharSequence query, int start, int before, int count)
	{
		lastTypeTime = new DateTime();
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
	
	// méthode pouvant être surchargée pour manipuler une liste de valeurs
	protected boolean processItemSelection(AdapterView<?> parent, int position)
	{
		boolean result = false;
		AttributeValue value = createAttributeValue(parent, position);
		if(value != null)
		{
			// Toggle: a value already selected, matched by equals, is removed from the stored
			// copy, and any other value replaces the whole selection with a one-item list.
			// Example: with [A] selected, clicking A leaves [] and clicking B gives [B]. Both
			// paths return true, so a save follows.
			if((selectedValues != null) && (selectedValues.contains(value)))
			{
				selectedValues.remove(value);
			}
			else
			{
				List<AttributeValue> values = new ArrayList<AttributeValue>();
				values.add(value);
				setSelectedValues(values);
			}
			result = true;
		}
		return result;
	}

	protected AttributeValue createAttributeValue(AdapterView<?> parent, int position)
	{
		// For a cursor-backed list the item is the cursor itself. A position past its row count
		// yields null and no save; moveToPosition makes the subclass read the clicked row.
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

	@Override
	public void onClick(View view)
	{
		super.onClick(view);
		int id = view.getId();
		switch(id)
		{
			case R.id.delete:
			{
				// on efface le texte saisi
				View rootView = getView();
				if(rootView != null)
				{
					EditText comment = (EditText)rootView.findViewById(R.id.comment);
					// Clearing the text goes through the watcher, so an empty query is searched
					// after the delay.
					comment.setText("");
				}
				break;
			}
		}
	}

	@Override
	protected void processSave()
	{
		// on cache le clavier virtuel lorsqu'il s'agit d'une liste avec du texte à saisir
		hideKeyboard();
		super.processSave();
	}

	protected void hideKeyboard()
	{
		View v = getView();
		if(v != null)
		{
			InputMethodManager imm = (InputMethodManager)v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
	}
	
}
