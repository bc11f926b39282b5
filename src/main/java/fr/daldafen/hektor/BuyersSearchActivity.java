/*
 * Shows the buyers search list and tints its menu and offline buttons with the current
 * customization color. When the list reports a selection, it opens BuyerDetailsActivity.
 * getListFragmentId gives the ListManagerActivity base the container id of the list fragment.
 */
package fr.daldafen.hektor;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.View;

import fr.daldafen.hektor.base.ListManagerActivity;
import fr.daldafen.hektor.base.utils.CustomizationUtils;
import fr.daldafen.hektor.fragments.BuyersListFragment;

import java.util.ArrayList;

public class BuyersSearchActivity extends ListManagerActivity implements BuyersListFragment.Callbacks {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// If the base onCreate has already ended the activity, no layout is set and no view is
		// tinted.
		if (isFinishing()) {
			return;
		}
		setContentView(R.layout.activity_buyers_search);
		setHeaderTitle(R.string.buyers_list_title);
		
		ColorStateList colors = CustomizationUtils.getCurrentColor();
		View menu = findViewById(R.id.menuButton);
		String screenType = getString(R.string.screen_type);
		// The menu button is tinted only when the screen_type resource reads "phone".
		if ("phone".equals(screenType)) {
			CustomizationUtils.addColorMask(menu, colors);
		}
		
		View offline = findViewById(R.id.offlineButton);
		CustomizationUtils.addColorMask(offline, colors);
	}
	
	/**
	 * Callback method from {@link BuyersListFragment.Callbacks}
	 * indicating that the item with the given ID was selected.
	 */
	@Override
	public void onItemSelected(String id) {
		Intent intent = new Intent(this, BuyerDetailsActivity.class);
		// The details screen takes a list of ids plus a selected position, so the single selection
		// is wrapped in a one-element list at index 0.
		ArrayList<String> ids = new ArrayList<String>();
		ids.add(id);
		intent.putStringArrayListExtra("ids", ids);
		intent.putExtra("selected_position", 0);
		startActivity(intent);
	}

	@Override
	protected int getListFragmentId() {
		return R.id.buyers_search;
	}
}
