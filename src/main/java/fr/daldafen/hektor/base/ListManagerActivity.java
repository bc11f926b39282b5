/*
 * Base activity that wires sort items and a search row to a list fragment, then pushes sorting or
 * search parameters to it. addSortItem records each item's parameter name and order, keyed by view
 * id. A click on an inactive sort item activates it and marks the other registered items inactive.
 * Every sort click toggles the item's order and hands the fragment new params. A search row click
 * stacks a SearchFragment in the list container, and onSearch replaces the fragment's params with
 * a query. Both paths end in setFragmentParams, which sets params and calls onInit. Subclasses
 * register items in initItems, which runs from onPostCreate.
 */
package fr.daldafen.hektor.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.SparseArray;
import android.view.View;

import java.util.List;

import fr.daldafen.hektor.R;
import fr.daldafen.hektor.fragments.SearchFragment;
import fr.daldafen.hektor.fragments.utils.ManagableListFragmentContract;
import fr.daldafen.hektor.utils.SortingDetails;
import fr.daldafen.hektor.utils.SortingWays;
import fr.daldafen.hektor.utils.StringUtils;
import fr.daldafen.hektor.views.MenuItemView;
import fr.daldafen.hektor.views.utils.MenuItemViewSortingUtils;

public abstract class ListManagerActivity extends MenuAwareActivity implements
		View.OnClickListener, SearchFragment.Listener {
	protected static final String LIST_TAG = "list";
	/**
	 * Back stack name for the search fragment; dismissSearchFragment pops up to and including this
	 * entry.
	 */
	protected static final String SEARCH_BACKSTACK_TAG = "search";
	/**
	 * Compared with each clicked view id in onClick; it stays 0 until setSearchRow is called.
	 */
	protected int searchRowId;
	/**
	 * Sort settings keyed by menu item view id; onClick walks these keys to mark the other sort
	 * items inactive.
	 */
	protected SparseArray<SortingDetails> itemParamNames = new SparseArray<SortingDetails>();

	/**
	 * The default empty tag makes getListFragment look the fragment up by getListFragmentId
	 * instead.
	 */
	protected String getListFragmentTag() {
		return "";
	}

	/**
	 * Container that holds the list fragment; onClick also adds the search fragment to this
	 * container.
	 */
	protected abstract int getListFragmentId();

	protected int getSearchTitleId() {
		return R.string.search_label;
	}

	/**
	 * Returns null when nothing matches; processSorting and setFragmentParams expect a fragment to
	 * be present.
	 */
	protected ManagableListFragmentContract getListFragment() {
		ManagableListFragmentContract fragment = null;
		FragmentManager fragmentManager = getSupportFragmentManager();
		String listFragmentTag = getListFragmentTag();
		if (!StringUtils.isEmpty(listFragmentTag)) {
			fragment = (ManagableListFragmentContract) fragmentManager
					.findFragmentByTag(listFragmentTag);
		} else {
			fragment = findListFragmentById(fragmentManager, getListFragmentId());
		}
		return fragment;
	}

	private static ManagableListFragmentContract findListFragmentById(
			FragmentManager fragmentManager, int id) {
		// The fragment found by id can be another fragment in the same container, such as the
		// search fragment added by onClick, so a non-matching result falls back to scanning every
		// fragment.
		Fragment found = fragmentManager.findFragmentById(id);
		if (found instanceof ManagableListFragmentContract) {
			return (ManagableListFragmentContract) found;
		}
		List<Fragment> fragments = fragmentManager.getFragments();
		// The list may be null or hold null entries; both are skipped.
		if (fragments != null) {
			for (Fragment candidate : fragments) {
				if (candidate != null && candidate.getId() == id
						&& candidate instanceof ManagableListFragmentContract) {
					return (ManagableListFragmentContract) candidate;
				}
			}
		}
		return null;
	}

	protected void addSortItem(int itemId, String paramName) {
		// The order defaults to ascending.
		addSortItem(itemId, paramName, SortingWays.ASC.name());
	}

	protected void addSortItem(int itemId, String paramName, String orderWay) {
		SortingDetails details = new SortingDetails();
		details.setParamName(paramName);
		details.setOrderWay(orderWay);
		// The settings are stored even if the view is absent, so the id still takes part in the
		// inactive pass in onClick.
		itemParamNames.put(itemId, details);
		View sortItem = findViewById(itemId);
		if (sortItem != null) {
			sortItem.setOnClickListener(this);
			Bundle params = MenuItemViewSortingUtils.createDefaultSortParams(
					paramName, orderWay);
			if (sortItem instanceof MenuItemView) {
				MenuItemView menuItem = (MenuItemView) sortItem;
				Bundle currentParams = menuItem.getParams();
				if (currentParams != null) {
					// Keys already on the view overwrite the freshly built defaults.
					params.putAll(currentParams);
				}
				menuItem.setParams(params);
			}
		}
	}

	/**
	 * Call this after the layout is set, because the row is looked up by id.
	 */
	protected void setSearchRow(int searchRowId) {
		this.searchRowId = searchRowId;
		View searchRow = findViewById(searchRowId);
		if (searchRow != null) {
			searchRow.setOnClickListener(this);
		}
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Items are wired first; the list fragment is then registered as a listener and asked to
		// load.
		initItems();
		ManagableListFragmentContract fragment = getListFragment();
		if (fragment != null) {
			addInitListener(fragment);
			fragment.onInit();
		}
	}

	protected void initItems() {
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == searchRowId) {
			toggleMenu();
			FragmentManager fragmentManager = getSupportFragmentManager();
			SearchFragment fragment = new SearchFragment();
			fragment.setTitleId(getSearchTitleId());
			fragment.setListener(this);
			FragmentTransaction transaction = fragmentManager
					.beginTransaction();
			// The search fragment is added rather than replaced, so the list fragment stays in the
			// container and getListFragment can still find it.
			transaction.add(getListFragmentId(), fragment);
			transaction.addToBackStack(SEARCH_BACKSTACK_TAG);
			transaction.commit();
		} else if (v instanceof MenuItemView) {
			showContent();
			MenuItemView menuItem = (MenuItemView) v;
			Bundle menuItemParams = menuItem.getParams();
			if (menuItemParams != null) {
				boolean active = menuItemParams.getBoolean("active");
				// Clicking the item that is already active skips the inactive pass and only flips
				// the order.
				if (!active) {
					menuItemParams.putBoolean("active", true);
					int length = itemParamNames.size();
					for (int i = 0; i < length; i++) {
						int currentId = itemParamNames.keyAt(i);
						if (currentId != id) {
							MenuItemViewSortingUtils.markInactive(this,
									currentId);
						}
					}
				}

				MenuItemViewSortingUtils.processOrderWayState(this, menuItem,
						menuItemParams);

				processSorting(menuItemParams);
			}
		}
	}

	protected void processSorting(Bundle menuItemParams) {
		String paramName = menuItemParams.getString("param_name");

		// order_way must hold a SortingWays constant name, or valueOf throws. The flipped value is
		// stored back, so the next click starts from it.
		SortingWays current = SortingWays.valueOf(menuItemParams
				.getString("order_way"));
		SortingWays newSortingWay = SortingWays.toggle(current);
		menuItemParams.putString("order_way", newSortingWay.name());

		ManagableListFragmentContract fragment = getListFragment();
		Bundle params = fragment.getParams();
		// Reuses the fragment's current params, so keys other than the two order keys are kept,
		// except a text search: the sort applies to the whole list.
		if (params == null) {
			params = new Bundle();
		}
		params.remove("query");
		params.putString("order_param_name", paramName);
		params.putString("order_way", newSortingWay.name());
		setFragmentParams(params);
	}

	/**
	 * Needs a list fragment; onInit makes it reload with the new params.
	 */
	protected void setFragmentParams(Bundle params) {
		ManagableListFragmentContract fragment = getListFragment();
		fragment.setParams(params);
		fragment.onInit();
	}

	@Override
	public void onCancel() {
		dismissSearchFragment();
	}

	@Override
	public void onSearch(String query) {
		// The search fragment is closed by default.
		onSearch(query, true);
	}

	@Override
	public void onSearch(String query, boolean dismissFragment) {
		if (dismissFragment) {
			dismissSearchFragment();
		}
		// A fresh bundle carries only the query, so earlier order_param_name and order_way values
		// are dropped.
		Bundle params = new Bundle();
		params.putString("query", query);
		setFragmentParams(params);
	}

	protected void dismissSearchFragment() {
		// The immediate pop removes the search fragment before the list fragment is reloaded. It
		// does nothing if no search entry is on the stack.
		getSupportFragmentManager().popBackStackImmediate(SEARCH_BACKSTACK_TAG,
				FragmentManager.POP_BACK_STACK_INCLUSIVE);
	}
}
