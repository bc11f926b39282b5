package fr.daldafen.hektor.fragments.utils;

import android.os.Bundle;
import android.support.v4.app.ListFragment;

/**
 * Base of the list fragments driven through a params Bundle: the host sets the params, then calls
 * onInit, which each subclass implements to load its list from them. The params are kept across
 * recreation.
 */
public abstract class ManagableListFragment extends ListFragment implements ManagableListFragmentContract {

	private static final String PARAMS_KEY = "params";

	protected Bundle params;

	@Override
	public Bundle getParams() {
		return params;
	}

	/**
	 * Only stores the params; the host calls onInit to reload with them.
	 */
	@Override
	public void setParams(Bundle params) {
		this.params = params;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null && savedInstanceState.containsKey(PARAMS_KEY)) {
			params = savedInstanceState.getBundle(PARAMS_KEY);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBundle(PARAMS_KEY, params);
	}

}
